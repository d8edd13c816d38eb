// ════════════════════════════════════════════════════════
//   PathFinder — thuật toán A* tìm đường
// ════════════════════════════════════════════════════════
// Chỉ xét 4 ô kề trực giao (N/E/S/W)
// Cost: trực giao = 10 (nhánh chéo = 14 vẫn có trong code)
// Heuristic: Manhattan distance × 10
final class PathFinder {

    // ─── Cấu hình map ───────────────────────────────────
    // Map 21×21 = 441 ô, 1 byte một ô
    private static int gridWidth  = 21;
    private static int gridHeight = 21;

    // ─── Internal state A* ──────────────────────────────
    private int cols;       // số cột map
    private int rows;       // số hàng map
    private int openSetSize = (gridWidth * gridHeight) / 8;  // kích thước mảng open set / đường đi

    private int[] costs   = new int[openSetSize];  // g(n): cost đã đi tới ô này
    private int openCount   = 1;                  // số node đang ở "open set"
    private int currentIndex = 0;                  // index ô đang xét lúc này
    private int[] nodeIds = new int[openSetSize];   // id của ô trong open set
    private byte[] nodeFlags = new byte[gridWidth * gridHeight];  // hướng tới từ ô cha của mỗi ô (-1 = chưa xét)

    // ─── Kết quả đường đi ───────────────────────────────
    int[] pathX = new int[200];   // tọa độ X của từng bước (max 200 bước)
    int[] pathY = new int[200];   // tọa độ Y của từng bước
    int pathLength = 0;           // số bước đã ghi (cộng dồn qua các lần tìm)

    // ─── Flag bit cho từng ô ────────────────────────────
    // Mỗi ô dùng 1 byte để encode hướng đi từ ô cha tới ô này.
    private byte stepDown  = 1;   // hướng "đi xuống" -> bit 0
    private byte stepUp    = 64;  // hướng "đi lên" -> bit 6
    private byte stepRight = 4;   // hướng phải -> bit 2
    private byte stepLeft  = 16;  // hướng trái -> bit 4

    // ─── Heuristic mode & data ──────────────────────────
    private int[] heuristics = new int[openSetSize];   // f(n) = g + h
    private boolean found = false; // đường đã tìm ra chưa
    private int[] pathCells = new int[openSetSize];     // chỉ số ô của từng bước
    private int HEURISTIC_MANHATTAN = 1;
    private int HEURISTIC_DIAGONAL  = 2;
    private int diagonalPenalty = 20;
    private int heuristicMode = HEURISTIC_MANHATTAN; // chọn Manhattan
    String pathLog     = "";   // chuỗi "x,y,x,y,..." các bước đã ghi
    private int moveCount;     // số bước đã ghi

    // ─── Constructor — kích thước map 10x10 ─────────────
    public PathFinder() {
        cols = 10;
        rows = 10;
    }

    // ─── HÀM CHÍNH: tìm đường từ (startX, startY) đến (targetX, targetY) ──
    // Trả về true nếu tìm được đường, false nếu không có đường hoặc tọa độ ngoài map
    public final boolean findPath(int startX, int startY, int targetX, int targetY) {
        // kiểm tra tham số hợp lệ trong grid
        if (startX < 0 || startY < 0 || startX > cols - 1 || startY > rows - 1
            || targetX < 0 || targetY < 0 || targetX > cols - 1 || targetY > rows - 1) {
            return false;
        }

        found = false;

        // 1) Reset tất cả flag ô về -1 (chưa visit)
        for (int idx = 0; idx <= cols * rows - 1; idx++) {
            nodeFlags[idx] = -1;
        }

        // 2) Init open set với node đầu (chính là startX,startY - cost 0)
        openCount = 1;
        currentIndex = 0;
        costs[currentIndex] = 0;                           // g(start) = 0
        nodeIds[currentIndex] = toIndex(startX, startY);   // node đầu
        nodeFlags[nodeIds[currentIndex]] = 0;              // ô xuất phát: không có hướng cha
        int absDx = Math.abs(nodeIds[0] % cols - targetX); // |x_node - X| 
        int absDy = Math.abs(toRow(nodeIds[0]) - targetY); // |y_node - Y|

        // 3) Heuristic Manhattan hoặc Diagonal
        if (heuristicMode == HEURISTIC_MANHATTAN) heuristics[0] = (absDx + absDy) * 10;
        if (heuristicMode == HEURISTIC_DIAGONAL) {
            if (absDx > absDy) heuristics[0] = (absDx - absDy) * 10 + absDy * diagonalPenalty;
            else heuristics[0] = (absDy - absDx) * 10 + absDx * diagonalPenalty;
        }
        heuristics[0] = heuristics[0] + costs[0]; // f = g + h

        // 4) Vòng lặp chính A* — chừng nào chưa tìm thấy & open set còn node
        while (!found) {
            // 5) Tìm node có f thấp nhất trong open set (linear scan)
            currentIndex = 0;
            for (int idx = 0; idx <= openCount - 1; idx++) {
                if (heuristics[idx] < heuristics[currentIndex]) currentIndex = idx;
            }

            // 6) Giới hạn dx, dy để không ra ngoài map
            int minDx; if (nodeIds[currentIndex] % cols <= 0)        minDx = 0; else minDx = -1;
            int maxDx; if (nodeIds[currentIndex] % cols >= cols - 1)  maxDx = 0; else maxDx = 1;
            int minDy; if (toRow(nodeIds[currentIndex]) <= 0)         minDy = 0; else minDy = -1;
            int maxDy; if (toRow(nodeIds[currentIndex]) >= rows - 1)  maxDy = 0; else maxDy = 1;

            // 7) Duyệt 4 ô kề (trên/dưới/trái/phải)
            for (int dx = minDx; dx <= maxDx; dx++) {
                for (int dy = minDy; dy <= maxDy; dy++) {
                    if (Math.abs(dx) == Math.abs(dy)) continue;
                    int nodeX = nodeIds[currentIndex] % cols + dx;
                    int nodeY = toRow(nodeIds[currentIndex]) + dy;
                    if ((dx != 0 || dy != 0) && toIndex(nodeX, nodeY) != toIndex(startX, startY)) {
                        boolean walkable = false;
                        int[][] grid = ZombieGameCanvas.pathGrid;
                        if (grid[nodeX][nodeY] == 0) walkable = true;
                        if (grid[nodeX][nodeY] == 1) walkable = false;
                        if (walkable) {
                            int cost = 0;
                            if (dx != 0) cost = cost + 10;  // hướng ngang
                            if (dy != 0) cost = cost + 10;  // hướng dọc
                            if (cost == 20) cost = 14;    // chéo: 14 (≈√2×10)

                            // 8) Nếu node đã trong open list -> chỉ update g nếu path mới ngắn hơn
                            if (nodeFlags[toIndex(nodeX, nodeY)] > 0) {
                                boolean inOpen = false;
                                int targetIdx = 0;
                                for (targetIdx = 0; targetIdx <= openCount - 1; targetIdx++) {
                                    if (nodeIds[targetIdx] == toIndex(nodeX, nodeY)) { inOpen = true; break; }
                                }
                                if (inOpen && costs[currentIndex] + cost < costs[targetIdx]) {
                                    costs[targetIdx] = costs[currentIndex] + cost;
                                    int adx = Math.abs(nodeX - targetX);
                                    int ady = Math.abs(nodeY - targetY);
                                    if (heuristicMode == HEURISTIC_MANHATTAN) heuristics[targetIdx] = (adx + ady) * 10;
                                    if (heuristicMode == HEURISTIC_DIAGONAL) {
                                        if (adx > ady) heuristics[targetIdx] = (adx - ady) * 10 + ady * diagonalPenalty;
                                        else heuristics[targetIdx] = (ady - adx) * 10 + adx * diagonalPenalty;
                                    }
                                    heuristics[targetIdx] = heuristics[targetIdx] + costs[targetIdx];
                                    nodeFlags[nodeIds[targetIdx]] = 0;
                                    if (dx == 1)  nodeFlags[nodeIds[targetIdx]] += stepRight;
                                    if (dx == -1) nodeFlags[nodeIds[targetIdx]] += stepLeft;
                                    if (dy == 1)  nodeFlags[nodeIds[targetIdx]] += stepDown;
                                    if (dy == -1) nodeFlags[nodeIds[targetIdx]] += stepUp;
                                }
                                continue;
                            }

                            // 9) Node mới, chưa trong open -> thêm vào cuối open set
                            nodeIds[openCount] = toIndex(nodeX, nodeY);
                            costs[openCount] = costs[currentIndex] + cost;
                            int adx = Math.abs(nodeX - targetX);
                            int ady = Math.abs(nodeY - targetY);
                            if (heuristicMode == HEURISTIC_MANHATTAN) heuristics[openCount] = (adx + ady) * 10;
                            if (heuristicMode == HEURISTIC_DIAGONAL) {
                                if (adx > ady) heuristics[openCount] = (adx - ady) * 10 + ady * diagonalPenalty;
                                else heuristics[openCount] = (ady - adx) * 10 + adx * diagonalPenalty;
                            }
                            heuristics[openCount] = heuristics[openCount] + costs[openCount];
                            nodeFlags[nodeIds[openCount]] = 0;
                            if (dx == 1)  nodeFlags[nodeIds[openCount]] += stepRight;
                            if (dx == -1) nodeFlags[nodeIds[openCount]] += stepLeft;
                            if (dy == 1)  nodeFlags[nodeIds[openCount]] += stepDown;
                            if (dy == -1) nodeFlags[nodeIds[openCount]] += stepUp;
                            openCount++;
                        }
                    }
                }
            }

            // 10) Đánh dấu tìm thấy nếu node đang xét là đích
            if (found) continue;
            if (nodeIds[currentIndex] == toIndex(targetX, targetY)) found = true;

            // 11) Open set chỉ còn 1 node -> dừng; ngược lại bỏ node đang xét khỏi open set
            if (openCount == 1) break;
            for (int idx = currentIndex + 1; idx <= openCount - 1; idx++) {
                costs[idx - 1] = costs[idx];
                nodeIds[idx - 1] = nodeIds[idx];
                heuristics[idx - 1] = heuristics[idx];
            }
            openCount--;
        }

        if (!found) return false;

        // 12) Dựng lại đường: đi ngược từ đích về điểm xuất phát — đếm bước từ 0
        int backX = targetX;
        int backY = targetY;
        int stepIdx = 0;
        while (backX != startX || backY != startY) {
            if (nodeFlags[toIndex(backX, backY)] == stepRight) { recordStep(stepIdx, backX, backY); backX = backX - 1; }
            else if (nodeFlags[toIndex(backX, backY)] == stepRight + stepDown) { recordStep(stepIdx, backX, backY); backX = backX - 1; backY = backY - 1; }
            else if (nodeFlags[toIndex(backX, backY)] == stepDown) { recordStep(stepIdx, backX, backY); backY = backY - 1; }
            else if (nodeFlags[toIndex(backX, backY)] == stepLeft + stepDown) { recordStep(stepIdx, backX, backY); backX = backX + 1; backY = backY - 1; }
            else if (nodeFlags[toIndex(backX, backY)] == stepLeft) { recordStep(stepIdx, backX, backY); backX = backX + 1; }
            else if (nodeFlags[toIndex(backX, backY)] == stepLeft + stepUp) { recordStep(stepIdx, backX, backY); backX = backX + 1; backY = backY + 1; }
            else if (nodeFlags[toIndex(backX, backY)] == stepUp) { recordStep(stepIdx, backX, backY); backY = backY + 1; }
            else if (nodeFlags[toIndex(backX, backY)] == stepRight + stepUp) { recordStep(stepIdx, backX, backY); backX = backX - 1; backY = backY + 1; }
            stepIdx++;
        }
        // Chuyển các bước từ cuối mảng pathCells về đầu mảng (thứ tự từ xuất phát tới đích)
        for (int idx = 0; idx <= stepIdx - 1; idx++) {
            pathCells[idx] = pathCells[openSetSize - stepIdx + idx];
        }
        return true;
    }

    // ─── Utility chuyển (x,y) -> index linear (y*cols + x) ──
    private int toIndex(int x, int y) { return y * this.cols + x; }
    private int toRow(int index)       { return (index - index % this.cols) / this.cols; }

    // ─── Ghi 1 bước vào log + array (pathCells ghi từ cuối mảng ngược về) ──
    private void recordStep(int step, int x, int y) {
        pathLength++;
        pathCells[openSetSize - step - 1] = toIndex(x, y);
        pathX[pathLength] = x;
        pathY[pathLength] = y;
        pathLog = new StringBuffer().append(pathLog).append(Integer.toString(x)).append(",").append(Integer.toString(y)).append(",").toString();
        moveCount++;
    }
}
