package unnamed;

/**
 * Data storage for the map data in the game.
 */
public final class Board {

    private char cells[][];
    private boolean visited[][];

    public int heroCol;
    public int heroRow;

    public int undos = 0;
    public int steps = 0;
    public int score;

    public Board(int width, int height) {
        cells = new char[width][height];
        visited = new boolean[width][height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                visited[x][y] = false;
            }
        }
    }

    public Board(int width, int height, char defaultCell) {
        cells = new char[width][height];
        visited = new boolean[width][height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                cells[x][y] = defaultCell;
                visited[x][y] = false;
            }
        }
    }

    public final int getWidth() {
        return cells.length;
    }

    public final int getHeight() {
        return cells[0].length;
    }

    public final char getCell(int x, int y) {
        return cells[x][y];
    }

    public final void setCell(int x, int y, char cell) {
        cells[x][y] = cell;
        if (cell == Tile.PLAYER) {
            heroCol = x;
            heroRow = y;
        }
    }

    public final boolean isVisited(int x, int y) {
        return visited[x][y];
    }

    public final void setVisited(int x, int y, boolean v) {
        visited[x][y] = v;
    }

    public final void addStep() {
        steps += 1;
    }

    public final void addScore(int value) {
        score += value;
    }
}
