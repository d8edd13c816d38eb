/**
 * Submits the buffered name and password on its own thread. When validation returns zero, it
 * stores them at the current slot and row, uploads the score, marks it submitted only on a zero
 * upload result, saves, and then refreshes.
 */
final class TurnThread extends Thread {
    
    private final Grid game;
    
    TurnThread(Grid game) {
        this.game = game;
    }
    
    public final void run() {
        Grid.accessSetState(game, 3);
        int result;
        if ((result = Grid.validate(game,
                Grid.getNameBuffer(game).toString(), Grid.getPasswordBuffer(game).toString())) == 0) {
            Grid.accessSetState(game, 5);
            Grid.getNames(game)[game.slot][game.selectedRow] = Grid.getNameBuffer(game).toString();
            Grid.getPasswords(game)[game.slot][game.selectedRow] = Grid.getPasswordBuffer(game).toString();
            if ((result = Grid.accessUploadScore(game, game.selectedRow)) == 0)
                Grid.getSubmitted(game)[game.slot][game.selectedRow] = true;
            game.save();
            if (result == 0) {
                Grid.accessSetState(game, 2);
            }
        }
        // A nonzero code from validation or upload picks state 7 when positive and state 6 when
        // negative.
        if (result > 0) {
            Grid.accessSetState(game, 7);
        } else if (result < 0) {
            Grid.accessSetState(game, 6);
        }
        game.refresh();
    }
}
