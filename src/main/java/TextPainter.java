/*
 * Declares a text painter's operations, each taking a Graphics target: painting, region and
 * highlight drawing, text output, padding and reset.
 */
import javax.microedition.lcdui.Graphics;

public interface TextPainter {
    void paint(Graphics g);
    int getRowPadding();
    void drawRegion(Graphics g, int x, int y, int width, int height);
    void drawHighlight(Graphics g, int y, int w, int h, boolean selected);

    void reset();
    void drawText(Graphics g, String text);
    void drawTextRight(Graphics g, String text);
}
