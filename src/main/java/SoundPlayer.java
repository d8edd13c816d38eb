import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// ════════════════════════════════════════════════════════
//   SoundPlayer — phát nhạc qua Manager.createPlayer
// ════════════════════════════════════════════════════════
public final class SoundPlayer {
    // MIME types: index 0 = midi, 1 = wav
    private static final String[] mimeTypes = { "audio/midi", "audio/x-wav" };

    private boolean enabled = true;       // bật/tắt phát nhạc
    private boolean loaded;               // true nếu đã nạp danh sách track
    private String[] resourceNames;       // vd ["/menu.mid", "/game.mid"]
    private byte[] mimeIndices;           // type tương ứng cho mỗi track
    private int[] volumes   = new int[1]; // âm lượng 0..100
    private Player[] players = new Player[1];  // player đang dùng (1 slot)
    private int[] currentTracks = new int[1];  // track nào đang phát
    private byte[] trackIds;              // chỉ dùng để đếm số track khi nạp lại

    public SoundPlayer(int trackCount) {
        for (int i = 1; i-- != 0;) {
            volumes[0] = 100;  // âm lượng 100%
            currentTracks[0] = -1;   // chưa phát track nào
        }
    }

    // ─── Tạo Player + realize -> trả null nếu fail ──
    private Player createPlayer(Player player, String resourceName, int mimeIndex) {
        try {
            player = Manager.createPlayer(
                getClass().getResourceAsStream(resourceName),
                mimeTypes[mimeIndex]);
            player.realize();
            return player;
        } catch (Throwable t) {
            if (player != null) player.close();
            return null;
        }
    }

    // ─── Nạp danh sách track ────────────────────────────
    public final boolean load(String[] resourceNames, byte[] mimeIndices, byte[] trackIds) {
        if (loaded) {
            // dừng track đang phát trước khi nạp lại
            for (int track = 0; track < this.trackIds.length; track++) {
                if (currentTracks[0] == track) {
                    currentTracks[0] = -1;
                    releasePlayer(0);
                }
            }
            this.trackIds = null;
            loaded = false;
        }
        this.trackIds = trackIds;
        this.resourceNames  = resourceNames;
        this.mimeIndices    = mimeIndices;
        loaded = true;
        return true;
    }

    // ─── Phát 1 track lặp vô hạn ──────
    // Flow:
    // - Nếu track cũ ≠ new −> release + tạo player mới
    // - Nếu cùng track → stop + setMediaTime(-1L)
    // - Gọi prefetch/setLevel/start
    // - currentTracks lưu track ID để lần sau nhận ra cùng track
    public final boolean play(int track, int volumeOverride) {
        if (!GameMidlet.gameCanvas.musicOn) return true;   // nhạc đang tắt
        if (!enabled || !loaded) return true;
        if (volumes[0] == 0) return true;

        if (currentTracks[0] != track) {
            releasePlayer(0);
            players[0] = createPlayer(players[0], resourceNames[track], mimeIndices[track]);
        } else {
            try {
                players[0].stop();
                players[0].setMediaTime(-1L);
            } catch (Throwable t) {}
        }
        if (players[0] == null) return false;
        players[0].setLoopCount(-1);            // INFINITE
        try {
            players[0].prefetch();
            VolumeControl vc = (VolumeControl) players[0].getControl("VolumeControl");
            if (vc != null) vc.setLevel(volumes[0]);
            players[0].start();
        } catch (Throwable t) {
            currentTracks[0] = -1;
            return false;
        }
        currentTracks[0] = track;
        return true;
    }

    // ─── Stop + release player ────────────────────────────────
    public final void stopAll() {
        for (int track = 0; track < 1; track++) {
            releasePlayer(0);
        }
    }

    // ─── Helper: stop + close player slot, giải phóng native resource ──
    private void releasePlayer(int slot) {
        if (players[0] == null) return;
        try {
            int state = players[0].getState();
            if (state == Player.PREFETCHED || state == Player.STARTED) {
                players[0].stop();
            }
        } catch (Throwable t) {}
        players[0].close();
        players[0] = null;
        currentTracks[0] = -1;
    }
}
