/*
 * Runs the game as a MIDlet and paints the menu screen for the game canvas. The constructor loads
 * the two music tracks. startApp builds or resumes the shared static gameCanvas and shows it.
 * showMenu builds a Grid menu sized to the screen the first time and makes it current, and reset
 * switches back to the canvas and drops the menu so it is rebuilt next time. The painter methods
 * draw the background, soft-key labels and highlights with the canvas's bitmap font and button
 * sprite, so they need gameCanvas to exist first.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// ════════════════════════════════════════════════════════
//   GameMidlet — class chính (MIDlet entry point) implement TextPainter
// ════════════════════════════════════════════════════════
public class GameMidlet extends MIDlet implements TextPainter {

    static ZombieGameCanvas gameCanvas = null;
    static GameMidlet instance;
    public static SoundPlayer soundPlayer = null;
    private static int leftSoftKey = -6;
    private static int rightSoftKey = -7;
    public static Grid menuScreen = null;  // màn menu
    // Đường dẫn file nhạc MIDI
    private static final String[] midiPaths = { "/menu.mid", "/game.mid" };
    /**
     * Each entry indexes SoundPlayer's MIME list, where 0 selects "audio/midi", so both tracks
     * load as MIDI.
     */
    private static final byte[] midiMimeIndices = { 0, 0 };  // chỉ số MIME type của từng track (0 = midi)
    private static final byte[] midiTrackIds    = { 0, 1 };
    public static int backgroundColor = 0xF3F5C0;
    private static Font font;    // font mặc định cho menu

    public GameMidlet() {
        instance = this;
        soundPlayer = new SoundPlayer(1);
        soundPlayer.load(midiPaths, midiMimeIndices, midiTrackIds);  // nạp 2 nhạc MIDI
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);   // font nhỏ
    }

    public void startApp() {
        // The first start creates the canvas; later starts only call showNotify on the existing
        // one.
        if (gameCanvas == null) {
            gameCanvas = new ZombieGameCanvas();
        } else {
            gameCanvas.showNotify();  // resume khi quay lại
        }
        Display.getDisplay(instance).setCurrent(gameCanvas);
    }

    public void pauseApp() { gameCanvas.hideNotify(); }
    public void destroyApp(boolean unconditional) {}

    static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    // ─── Hiện màn menu ──────────────────────────────────
    public final void showMenu() {
        if (menuScreen == null) {
            // Tính layout menu dựa trên kích thước màn
            int paddingH = 10;
            int startX   = 10;
            int availH   = ScreenSize.height - gameCanvas.margin - gameCanvas.getMenuButtonHeight();
            // Centres ten menu rows vertically; the subtraction happens before the shift. Example:
            // row padding 1 and font height 10 give 12 px per row, 120 in all; with screen height
            // 208, button height 20 and margin 8, startY = (208-120-20-8)>>1 = 30.
            int startY   = (ScreenSize.height
                          - ((getRowPadding() << 1) + gameCanvas.fontProvider.getHeight()) * 10
                          - gameCanvas.getMenuButtonHeight() - gameCanvas.margin) >> 1;
            int availW   = ScreenSize.width - 20;
            int headerH  = 28;

            int horizPad;

            // On a 128-wide screen the menu fills the screen from the origin with no header
            // offset, and two font lines of height are reserved.
            if (ScreenSize.width == 128) {
                // Màn rộng 128: chế độ compact
                horizPad = 5;
                startX   = 0;
                availH   = ScreenSize.height - (gameCanvas.fontProvider.getHeight() << 1);
                startY   = 0;
                availW   = ScreenSize.width;
                headerH  = 0;
            } else {
                horizPad = paddingH;
            }

            // The box is inset by horizPad on every side. Example: width 240 gives availW 220, so
            // x = 20 and width = 200.
            menuScreen = new Grid("zombiequest", this, font,
                    Math.abs(leftSoftKey), Math.abs(rightSoftKey),
                    startX + horizPad, startY + horizPad,
                    availW - (horizPad << 1), availH - (horizPad << 1),
                    ScreenSize.width, ScreenSize.height);

            // The name and password fields start 9 px plus the header offset from the left: 37
            // normally, 9 on 128-wide screens.
            menuScreen.setNameX(9 + headerH);
            menuScreen.setNameY(menuScreen.nameLabelY);
            menuScreen.setPasswordX(9 + headerH);
            // The password row sits below the name field by 6 px, one font height and 2 px more.
            menuScreen.setPasswordY(menuScreen.nameFieldY + 6
                    + ZombieGameCanvas.font.getHeight() + 2);
        }
        gameCanvas.repaint();
        Display.getDisplay(instance).setCurrent(menuScreen);
        menuScreen.refresh();
    }

    // ─── Đóng menu, quay lại màn game ───────────────────
    public final void reset() {
        gameCanvas.screenState = 1;
        ZombieGameCanvas.lastFrameTime = System.currentTimeMillis();
        Display.getDisplay(instance).setCurrent(gameCanvas);
        // Dropping the menu makes the next showMenu build a new Grid.
        menuScreen = null;
        System.gc();
    }

    public final void drawRegion(Graphics g, int x, int y, int w, int h) {
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, w, h);
        g.setColor(0xFFFFFF);
    }

    public final int getRowPadding() {
        // Returns 1 on screens up to 176 wide and 3 otherwise; showMenu doubles it per row.
        return ScreenSize.width <= 176 ? 1 : 3;
    }

    public final void paint(Graphics g) {
        // Restores the full-screen clip, so the canvas background is not cut short by an earlier
        // clip.
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        gameCanvas.drawMenuBackground(g);  // delegate cho gameCanvas
    }

    // ─── Vẽ text canh PHẢI (nút bên phải) ───────────────
    public final void drawTextRight(Graphics g, String text) {
        // Two spaces on each side widen the button around the label.
        String padded = new StringBuffer().append("  ").append(text).append("  ").toString();
        int textW = gameCanvas.fontProvider.measureWidth(padded);
        gameCanvas.menuButtonSprite.setFrame(0);
        // The sprite ends at the right edge, so its width past textW is off-screen.
        gameCanvas.menuButtonSprite.setPosition(
            ScreenSize.width - textW,
            ScreenSize.height - gameCanvas.menuButtonSprite.getHeight());
        gameCanvas.menuButtonSprite.paint(g);
        // The label is centred vertically in the sprite. Example: sprite height 20 and font height
        // 12 give an offset of (20-12)>>1 = 4.
        gameCanvas.fontProvider.drawText(g,
            ScreenSize.width - gameCanvas.fontProvider.measureWidth(padded),
            ScreenSize.height - gameCanvas.menuButtonSprite.getHeight()
            + (gameCanvas.menuButtonSprite.getHeight() - gameCanvas.fontProvider.getHeight() >> 1),
            padded);
    }

    // ─── Vẽ text canh TRÁI (nút bên trái) ───────────────
    public final void drawText(Graphics g, String text) {
        String padded = new StringBuffer().append("  ").append(text).append("  ").toString();
        int textW = gameCanvas.fontProvider.measureWidth(padded);
        gameCanvas.menuButtonSprite.setFrame(0);
        // Placed at textW minus its width, only the sprite's rightmost textW pixels show, behind
        // text drawn from x 0.
        gameCanvas.menuButtonSprite.setPosition(
            -gameCanvas.menuButtonSprite.getWidth() + textW,
            ScreenSize.height - gameCanvas.menuButtonSprite.getHeight());
        gameCanvas.menuButtonSprite.paint(g);
        gameCanvas.fontProvider.drawText(g, 0,
            ScreenSize.height - gameCanvas.menuButtonSprite.getHeight()
            + (gameCanvas.menuButtonSprite.getHeight() - gameCanvas.fontProvider.getHeight() >> 1),
            padded);
    }

    // ─── Vẽ "highlight" cho mục đang được chọn (viền sáng) ──
    public final void drawHighlight(Graphics g, int y, int w, int h, boolean selected) {
        g.setColor(0xFFFFFF);
        if (selected) {
            g.setColor(0xFFFFFF);
            // The two rectangles, each offset by 1 px, make a double border with notched corners,
            // and only when the row is selected.
            g.drawRect(1, y + 2, w - 2, h - 4);
            g.drawRect(2, y + 1, w - 4, h - 2);
        }
        g.setColor(0xFFFFFF);
    }
}
