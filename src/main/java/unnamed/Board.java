/*
 * Holds one level's map as a grid of cell characters with a parallel grid of falling flags, both
 * indexed by column then row. Writing a player cell also records the hero's position, and public
 * counters track the collected and required diamonds and the time left.
 */
package unnamed;

/**
 * Data storage for the map data in the game.
 */
public final class Board {

    private char cells[][];
    private boolean falling[][];

    public int heroCol;
    public int heroRow;

    public int diamondsRequired = 0;
    public int diamondsCollected = 0;
    public int timeLeft;

    public Board(int width, int height) {
        cells = new char[width][height];
        falling = new boolean[width][height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                falling[x][y] = false;
            }
        }
    }

    public Board(int width, int height, char defaultCell) {
        cells = new char[width][height];
        falling = new boolean[width][height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                cells[x][y] = defaultCell;
                falling[x][y] = false;
            }
        }
    }

    public final int getWidth() {
        return cells.length;
    }

    public final int getHeight() {
        // The height is read from column 0, so a board built with width zero throws here.
        return cells[0].length;
    }

    public final char getCell(int x, int y) {
        return cells[x][y];
    }

    public final void setCell(int x, int y, char cell) {
        cells[x][y] = cell;
        // The hero position follows the most recent player write; earlier player cells are not
        // cleared.
        if (cell == Tile.PLAYER) {
            heroCol = x;
            heroRow = y;
        }
    }

    public final boolean isFalling(int x, int y) {
        return falling[x][y];
    }

    public final void setFalling(int x, int y, boolean v) {
        falling[x][y] = v;
    }

    public final void addDiamond() {
        diamondsCollected += 1;
    }

    public final void addTime(int value) {
        // A negative value subtracts time, since nothing clamps the result.
        timeLeft += value;
    }
}
