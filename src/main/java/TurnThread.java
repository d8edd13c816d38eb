final class TurnThread extends Thread {
    
    private final Grid game;
    
    TurnThread(Grid game) {
        this.game = game;
    }
    
    public final void run() {
        Grid.setStatus(game, 3);
        int result;
        if ((result = Grid.validate(game,
                (Grid.getTextA(game)).toString(), (Grid.getTextB(game)).toString())) == 0) {
            Grid.setStatus(game, 5);
            Grid.getNames(game)[game.row][game.column] = (Grid.getTextA(game)).toString();
            Grid.getValues(game)[game.row][game.column] = (Grid.getTextB(game)).toString();
            if ((result = Grid.checkCell(game, game.column)) == 0)
                Grid.getFlags(game)[game.row][game.column] = true;
            game.advance();
            if (result == 0) {
                Grid.setStatus(game, 2);
            }
        }
        if (result > 0) {
            Grid.setStatus(game, 7);
        } else if (result < 0) {
            Grid.setStatus(game, 6);
        }
        game.finish();
    }
}
