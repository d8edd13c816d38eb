// ════════════════════════════════════════════════════════
//   ScreenSize — kích thước màn hình
// ════════════════════════════════════════════════════════
public final class ScreenSize {
    public static int width  = -9999;   // = -9999 nghĩa là chưa khởi tạo
    public static int height = -9999;
}
