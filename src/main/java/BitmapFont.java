import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ════════════════════════════════════════════════════════
//   BitmapFont — font bitmap tự implement (không dùng Font chuẩn)
// ════════════════════════════════════════════════════════
// Đọc ảnh font + bảng charcode -> tọa độ X trong ảnh + độ rộng.
// Tự vẽ từng ký tự với độ rộng riêng.
// Ký tự '\\' cùng ký tự theo sau bị bỏ qua khi đo và vẽ.
public final class BitmapFont {
    private short[] charCodes;     // mã unicode mỗi ký tự (sorted ascending)
    private short[] charX;         // toạ độ X bắt đầu của ký tự trong ảnh font
    private byte[] charWidths;     // độ rộng từng char trong ảnh
    private Image image;            // ảnh chứa tất cả ký tự cùng hàng
    private int height;             // chiều cao ký tự (= height img)
    private int baseX;              // luôn = 0, không dùng
    private int digitWidth;         // độ rộng lớn nhất của chữ số
    private int maxCharWidth;       // độ rộng lớn nhất của ký tự không phải chữ số

    // ─── Sort short[] tăng dần tại chỗ, trả về thứ tự index ban đầu ──
    private static short[] sortIndices(short[] values, boolean ascending) {
        short[] indices = new short[values.length];
        for (int i = indices.length; i-- != 0;) indices[i] = (short) i;
        for (int i = 0; i < values.length - 1; i++) {
            int minIdx = i;
            for (int j = i + 1; j < values.length; j++)
                if (values[j] < values[minIdx]) minIdx = j;
            short tmp = values[minIdx]; values[minIdx] = values[i]; values[i] = tmp;
            short tmpIdx = indices[minIdx]; indices[minIdx] = indices[i]; indices[i] = tmpIdx;
        }
        return indices;
    }

    // ─── Constructor từ ảnh + bảng char ───────────────────────
    public BitmapFont(Image image, short[] codes, short[] xs, byte[] widths,
                      int slot, boolean flag) {
        this.image = image;
        height = image.getHeight();
        baseX = 0;
        charCodes = codes;
        charX = xs;
        charWidths = widths;
        maxCharWidth = 0;
        digitWidth = 0;
        // Sort các array theo charCode tăng dần (để binary search)
        short[] order = sortIndices(codes, true);
        short[] sortedX = new short[order.length];
        byte[] sortedWidths = new byte[order.length];
        System.arraycopy(xs, 0, sortedX, 0, order.length);
        System.arraycopy(widths, 0, sortedWidths, 0, order.length);
        int i = order.length;
        while (i-- != 0) {
            charX[i] = sortedX[order[i]];
            charWidths[i] = sortedWidths[order[i]];
        }
        // Tính digitWidth (chữ số 0-9) + maxCharWidth
        for (i = charCodes.length; i-- != 0;) {
            byte width = charWidths[i];
            short code = charCodes[i];
            if (code >= 48 && code <= 57) {  // ký tự 0-9
                if (width > digitWidth) digitWidth = width;
            } else if (width > maxCharWidth) {
                maxCharWidth = width;
            }
        }
    }

    // ─── Binary search short[]: trả index, hoặc ~insertionPoint nếu không có ──
    private static final int binarySearch(short[] values, short key) {
        int low = 0;
        int high = values.length - 1;
        while (low <= high) {
            int mid = low + high >>> 1;
            short midVal = values[mid];
            if (midVal < key) low = mid + 1;
            else if (midVal > key) high = mid - 1;
            else return mid;
        }
        return ~low;
    }

    // ─── Đo chiều rộng text (px) — KHÔNG vẽ ──
    public final int measureWidth(String text) {
        int length = text.length();
        int charIndex = 0;
        int totalWidth = 0;
        while (length-- > 0) {
            short ch;
            if ((ch = (short) text.charAt(charIndex++)) != '\\') {
                int idx;
                if ((idx = binarySearch(charCodes, ch)) >= 0)
                    totalWidth += charWidths[idx];
            } else { charIndex++; length--; }
        }
        return totalWidth;
    }

    // ─── Vẽ text tại (x,y), trả về x sau ký tự cuối ──────────
    // "\\X" → bỏ qua 2 char
    // Ký tự ' ' chỉ dịch chuyển, không vẽ
    public final int drawText(Graphics graphics, int x, int y, String text) {
        int length = text.length();
        int charIndex = 0;
        int drawX = x;
        int clipTop    = graphics.getClipY();
        int clipHeight = graphics.getClipHeight();
        int clipLeft   = graphics.getClipX();
        int clipWidth  = graphics.getClipWidth();
        while (length-- > 0) {
            short ch;
            if ((ch = (short) text.charAt(charIndex++)) != '\\') {
                int idx;
                if ((idx = binarySearch(charCodes, ch)) >= 0) {
                    byte advance = charWidths[idx];
                    if (ch != ' ') {
                        // set clip cho vùng vẽ rồi drawImage lệch theo charX để cắt đúng ký tự
                        graphics.clipRect(drawX, y, advance, height);
                        graphics.drawImage(image, drawX - charX[idx], y,
                            Graphics.LEFT | Graphics.TOP);
                    }
                    drawX += advance;
                }
            } else { charIndex++; length--; }   // escape "\X"
            graphics.setClip(clipLeft, clipTop, clipWidth, clipHeight);
        }
        graphics.setClip(clipLeft, clipTop, clipWidth, clipHeight);
        return drawX;
    }

    public final int getHeight() { return height; }
}
