import javax.microedition.lcdui.Graphics;

public interface TextPainter {
    void paint(Graphics g);
    int getLineHeight();
    void drawRegion(Graphics g, int srcX, int srcY, int width, int height);
    void drawHighlight(Graphics g, int cx, int listViewY, int rowW, boolean focused);

    void reset();
    void drawText(Graphics g, String text);
    void drawTextCentered(Graphics g, String text);
}
