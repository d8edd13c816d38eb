import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

// ════════════════════════════════════════════════════════
//   StringTable — load string theo key từ resource g.csr
// ════════════════════════════════════════════════════════
final class StringTable {
    // cache key -> value (chỉ các key tìm thấy)
    private static Hashtable cache = new Hashtable();

    StringTable() {
        cache = new Hashtable();
    }

    // ─── Đọc value của key từ g.csr (DataInputStream) ──────
    // Format file:
    //   [int count]
    //   [UTF key][UTF value] x count
    //
    // Đọc tuần tự; lỗi hoặc không tìm thấy -> null.
    private static String loadFromResource(String key) {
        InputStream stream = null;
        try {
            stream = StringTable.class.getResourceAsStream("/g.csr");
            DataInputStream dis = new DataInputStream(stream);
            int count = dis.readInt();
            while (count > 0) {
                String entryKey   = dis.readUTF();
                String entryValue = dis.readUTF();
                if (entryKey.equals(key)) {
                    return entryValue.trim();   // tìm thấy -> return trim
                }
                count--;
            }
        } catch (Throwable t) {
            // bỏ qua lỗi — return null
        } finally {
            if (stream != null) {
                try { stream.close(); } catch (Throwable x) {}
            }
        }
        return null;   // không tìm thấy
    }

    // ─── Lấy string theo key — có cache ─────────────────
    // - Hit cache = key đã từng load → return nhanh
    // - Miss = load từ resource + lưu cache → lần sau hit
    static final String lookup(String key) {
        if (cache.containsKey(key)) {
            return (String) cache.get(key);
        }
        String value = loadFromResource(key);
        if (value != null) cache.put(key, value);
        return value;
    }
}
