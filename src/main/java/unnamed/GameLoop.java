/*
 * Drives play on one level as a Runnable. Each frame it sleeps frameDelay, applies the canvas's
 * heroDir move to the board and counts the timer down once a second. Rock and diamond gravity runs
 * at most once per 250 ms, and the loop hands death or completion to canvas.endLevel. It shares
 * state with the canvas by reading heroDir and levelChangeDir, setting dirty and asking for
 * repaints. The board holds the grid, the per-cell falling flags, the hero position and the
 * diamond and time counters. The loop ends only when stopped becomes true.
 */
package unnamed;

public final class GameLoop implements Runnable
{
    /**
     * Milliseconds slept per frame and for how long sparks stay visible; the constructor replaces
     * the default with canvas.speed.
     */
    public int frameDelay = 75;
    public boolean stopped;
    /**
     * Set by a crushing rock, an explosion touching the hero, or the timer running out; run clears
     * it at start.
     */
    public boolean playerDied;
    /**
     * Set only when the player steps into the elevator with enough diamonds; run clears it at
     * start.
     */
    public boolean levelComplete;

    public GameCanvas canvas;
    public Board board;

    /**
     * Copied from board.heroCol and heroRow at the top of each frame before the move methods use
     * them.
     */
    private int playerCol;
    private int playerRow;

    public GameLoop(GameCanvas c)
    {
        canvas = c;
        // The board reference is fixed here, so this loop works on whatever canvas.level held at
        // construction.
        board = canvas.level;
        frameDelay = canvas.speed;
    }

    /**
     * Each move takes one of four cases: dig through empty or sand, collect a diamond, push a rock
     * (sideways only), or enter the elevator; walls and other tiles leave the player in place.
     */
    private void moveLeft()
    {
        char newCell = board.getCell(playerCol - 1, playerRow);

        if (newCell == Tile.EMPTY || newCell == Tile.SAND)
        {
            board.setCell(playerCol, playerRow, Tile.EMPTY);
            board.setCell(playerCol - 1, playerRow, Tile.PLAYER);
        }
        else if (newCell == Tile.DIAMOND)
        {
            board.setCell(playerCol, playerRow, Tile.EMPTY);
            board.setCell(playerCol - 1, playerRow, Tile.PLAYER);
            board.addDiamond();
        }
        else if (newCell == Tile.ROCK)
        {
            // The target column must be above 0: a player at column 3 can push a rock from 2 to 1,
            // but a player at column 2 cannot push into column 0.
            if (playerCol - 2 > 0)
            {
                char rockAt = board.getCell(playerCol - 2, playerRow);
                // A rock moves only into a truly empty cell; sand behind it blocks the push.
                if (rockAt == Tile.EMPTY)
                {
                    board.setCell(playerCol, playerRow, Tile.EMPTY);
                    board.setCell(playerCol - 1, playerRow, Tile.PLAYER);
                    board.setCell(playerCol - 2, playerRow, Tile.ROCK);
                }
            }
        }
        else if (newCell == Tile.ELEVATOR)
        {
            // With too few diamonds the elevator acts like a wall and nothing changes.
            if (board.diamondsCollected >= board.diamondsRequired)
            {
                levelComplete = true;
                board.setCell(playerCol, playerRow, Tile.EMPTY);
                board.setCell(playerCol - 1, playerRow, Tile.PLAYER_IN_ELEVATOR);
            }
        }

        // Marked dirty even when the move was blocked.
        canvas.dirty = true;
    }

    private void moveRight()
    {
        char newCell = board.getCell(playerCol + 1, playerRow);

        if (newCell == Tile.EMPTY || newCell == Tile.SAND)
        {
            board.setCell(playerCol, playerRow, Tile.EMPTY);
            board.setCell(playerCol + 1, playerRow, Tile.PLAYER);
        }
        else if (newCell == Tile.DIAMOND)
        {
            board.setCell(playerCol, playerRow, Tile.EMPTY);
            board.setCell(playerCol + 1, playerRow, Tile.PLAYER);
            board.addDiamond();
        }
        else if (newCell == Tile.ROCK)
        {
            // Mirrors the left push: from column 12 a rock at 13 can go to 14 only if 14 is below
            // the board width.
            if (playerCol + 2 < board.getWidth())
            {
                char rockAt = board.getCell(playerCol + 2, playerRow);
                if (rockAt == Tile.EMPTY)
                {
                    board.setCell(playerCol, playerRow, Tile.EMPTY);
                    board.setCell(playerCol + 1, playerRow, Tile.PLAYER);
                    board.setCell(playerCol + 2, playerRow, Tile.ROCK);
                }
            }
        }
        else if (newCell == Tile.ELEVATOR)
        {
            if (board.diamondsCollected >= board.diamondsRequired)
            {
                levelComplete = true;
                board.setCell(playerCol, playerRow, Tile.EMPTY);
                board.setCell(playerCol + 1, playerRow, Tile.PLAYER_IN_ELEVATOR);
            }
        }

        canvas.dirty = true;
    }

    /**
     * Vertical moves have no rock case, so a rock above or below simply blocks the player.
     */
    private void moveUp()
    {
        char newCell = board.getCell(playerCol, playerRow - 1);

        if (newCell == Tile.EMPTY || newCell == Tile.SAND)
        {
            board.setCell(playerCol, playerRow, Tile.EMPTY);
            board.setCell(playerCol, playerRow - 1, Tile.PLAYER);
        }
        else if (newCell == Tile.DIAMOND)
        {
            board.setCell(playerCol, playerRow, Tile.EMPTY);
            board.setCell(playerCol, playerRow - 1, Tile.PLAYER);
            board.addDiamond();
        }
        else if (newCell == Tile.ELEVATOR)
        {
            if (board.diamondsCollected >= board.diamondsRequired)
            {
                levelComplete = true;
                board.setCell(playerCol, playerRow, Tile.EMPTY);
                board.setCell(playerCol, playerRow - 1, Tile.PLAYER_IN_ELEVATOR);
            }
        }

        canvas.dirty = true;
    }

    private void moveDown()
    {
        char newCell = board.getCell(playerCol, playerRow + 1);

        if (newCell == Tile.EMPTY || newCell == Tile.SAND)
        {
            board.setCell(playerCol, playerRow, Tile.EMPTY);
            board.setCell(playerCol, playerRow + 1, Tile.PLAYER);
        }
        else if (newCell == Tile.DIAMOND)
        {
            board.setCell(playerCol, playerRow, Tile.EMPTY);
            board.setCell(playerCol, playerRow + 1, Tile.PLAYER);
            board.addDiamond();
        }
        else if (newCell == Tile.ELEVATOR)
        {
            if (board.diamondsCollected >= board.diamondsRequired)
            {
                levelComplete = true;
                board.setCell(playerCol, playerRow, Tile.EMPTY);
                board.setCell(playerCol, playerRow + 1, Tile.PLAYER_IN_ELEVATOR);
            }
        }

        canvas.dirty = true;
    }

    /**
     * Only wall, elevator and player-in-elevator resist an explosion; sand, rocks, diamonds and
     * the player are all overwritten.
     */
    private boolean isFree(int x, int y)
    {
        char c = board.getCell(x, y);

        boolean r = true;

        if (c == Tile.WALL || c == Tile.ELEVATOR || c == Tile.PLAYER_IN_ELEVATOR)
        {
            r = false;
        }

        return r;
    }

    // Shows sparks on the 3x3 area around (x, y), then fills it with newCell
    private void explodeAt(int x, int y, char newCell) throws InterruptedException
    {
        // Uses the board's hero position, so the player dies if within one cell of the centre: for
        // x=5 that means hx from 4 to 6.
        int hx = board.heroCol;
        int hy = board.heroRow;

        if (hx > x - 2 && hx < x + 2 && hy > y - 2 && hy < y + 2)
        {
            playerDied = true;
        }

        if (isFree(x, y))
        {
            board.setCell(x, y, Tile.SPARK);
        }

        if (isFree(x - 1, y))
        {
            board.setCell(x - 1, y, Tile.SPARK);
        }

        if (isFree(x + 1, y))
        {
            board.setCell(x + 1, y, Tile.SPARK);
        }

        if (isFree(x, y - 1))
        {
            board.setCell(x, y - 1, Tile.SPARK);
        }

        if (isFree(x - 1, y - 1))
        {
            board.setCell(x - 1, y - 1, Tile.SPARK);
        }

        if (isFree(x + 1, y - 1))
        {
            board.setCell(x + 1, y - 1, Tile.SPARK);
        }

        if (isFree(x, y + 1))
        {
            board.setCell(x, y + 1, Tile.SPARK);
        }

        if (isFree(x - 1, y + 1))
        {
            board.setCell(x - 1, y + 1, Tile.SPARK);
        }

        if (isFree(x + 1, y + 1))
        {
            board.setCell(x + 1, y + 1, Tile.SPARK);
        }

        // serviceRepaints forces the sparks to be drawn before the sleep, so they show for one
        // frame delay.
        canvas.repaint();
        canvas.serviceRepaints();
        Thread.sleep(frameDelay);

        // Second pass over the same nine cells, replacing sparks and anything else free with
        // newCell.
        if (isFree(x, y))
        {
            board.setCell(x, y, newCell);
        }

        if (isFree(x - 1, y))
        {
            board.setCell(x - 1, y, newCell);
        }

        if (isFree(x + 1, y))
        {
            board.setCell(x + 1, y, newCell);
        }

        if (isFree(x, y - 1))
        {
            board.setCell(x, y - 1, newCell);
        }

        if (isFree(x - 1, y - 1))
        {
            board.setCell(x - 1, y - 1, newCell);
        }

        if (isFree(x + 1, y - 1))
        {
            board.setCell(x + 1, y - 1, newCell);
        }

        if (isFree(x, y + 1))
        {
            board.setCell(x, y + 1, newCell);
        }

        if (isFree(x - 1, y + 1))
        {
            board.setCell(x - 1, y + 1, newCell);
        }

        if (isFree(x + 1, y + 1))
        {
            board.setCell(x + 1, y + 1, newCell);
        }

        canvas.repaint();
    }

    /**
     * Applies one step of rock gravity to the whole board, using the falling flags to decide which
     * rocks can kill.
     */
    private void updateRocks() throws InterruptedException
    {
        // Scanning bottom-up means a rock moved into row y+1 lands in a row already handled, so
        // each rock moves at most one step per pass.
        for (int y = board.getHeight() - 1; y >= 0; y--)
        {
            for (int x = 0; x < board.getWidth(); x++)
            {
                char c = board.getCell(x, y);
                
                if (c == Tile.ROCK)
                {
                    char down = board.getCell(x, y + 1);
                    boolean moved = false;

                    // a rock that was already falling kills the player below it
                    if (board.isFalling(x, y) && board.getCell(x, y + 1) == Tile.PLAYER)
                    {
                        explodeAt(x, y + 1, Tile.EMPTY);
                        playerDied = true;
                    }

                    // A player below counts as not empty, so the rock stays put and its falling
                    // flag is cleared further down.
                    if (down == Tile.EMPTY)
                    {
                        board.setCell(x, y, Tile.EMPTY);
                        board.setCell(x, y + 1, Tile.ROCK);

                        board.setFalling(x, y, false);
                        board.setFalling(x, y + 1, true);

                        moved = true;
                    }
                    else if (down == Tile.ROCK || down == Tile.DIAMOND || down == Tile.WALL)
                    {
                        // Rocks roll only off rocks, diamonds or walls, trying right before left;
                        // the side cell and the cell below it must both be empty.
                        if (board.getCell(x + 1, y + 1) == Tile.EMPTY && board.getCell(x + 1, y) == Tile.EMPTY)
                        {
                            board.setCell(x, y, Tile.EMPTY);
                            board.setCell(x + 1, y + 1, Tile.ROCK);
                            board.setFalling(x, y, false);
                            board.setFalling(x + 1, y + 1, true);
                            moved = true;
                        }
                        else if (board.getCell(x - 1, y + 1) == Tile.EMPTY && board.getCell(x - 1, y) == Tile.EMPTY)
                        {
                            board.setCell(x, y, Tile.EMPTY);
                            board.setCell(x - 1, y + 1, Tile.ROCK);
                            board.setFalling(x, y, false);
                            board.setFalling(x - 1, y + 1, true);
                            moved = true;
                        }
                    }

                    // A stopped rock loses its falling flag, so it must fall again before it can
                    // crush the player.
                    if (!moved)
                    {
                        board.setFalling(x, y, false);
                    }
                }
            }
        }
    }

    /**
     * Same falling and rolling rules as rocks, but diamonds carry no falling flag and never kill
     * the player.
     */
    private void updateDiamonds()
    {
        for (int y = board.getHeight() - 1; y >= 0; y--)
        {
            for (int x = 0; x < board.getWidth(); x++)
            {
                char c = board.getCell(x, y);

                if (c == Tile.DIAMOND)
                {
                    char down = board.getCell(x, y + 1);

                    if (down == Tile.EMPTY)
                    {
                        board.setCell(x, y, Tile.EMPTY);
                        board.setCell(x, y + 1, Tile.DIAMOND);
                    }
                    else if (down == Tile.ROCK || down == Tile.DIAMOND || down == Tile.WALL)
                    {
                        if (board.getCell(x + 1, y + 1) == Tile.EMPTY && board.getCell(x + 1, y) == Tile.EMPTY)
                        {
                            board.setCell(x, y, Tile.EMPTY);
                            board.setCell(x + 1, y + 1, Tile.DIAMOND);
                        }
                        else if (board.getCell(x - 1, y + 1) == Tile.EMPTY && board.getCell(x - 1, y) == Tile.EMPTY)
                        {
                            board.setCell(x, y, Tile.EMPTY);
                            board.setCell(x - 1, y + 1, Tile.DIAMOND);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs until stopped is set; flags are reset at the start so the same loop can be run again on
     * a new level.
     */
    public final void run()
    {
        long currentTime = System.currentTimeMillis();
        long decTime = currentTime;
        long physicsTime = currentTime;
        boolean physicsTriggered = false;

        stopped = false;
        playerDied = false;
        canvas.dirty = true;
        levelComplete = false;

        while (!stopped)
        {
            try
            {
                // A pending level change is drawn first, held for 300 ms, then passed to the
                // canvas.
                if (canvas.levelChangeDir != 0)
                {
                    int direction = canvas.levelChangeDir;
                    canvas.repaint();
                    canvas.serviceRepaints();
                    Thread.sleep(300);
                    canvas.changeLevel(direction);
                }

                Thread.sleep(frameDelay);

                playerCol = board.heroCol;
                playerRow = board.heroRow;

                // Any heroDir other than L, R, U or D makes no move this frame.
                switch (canvas.heroDir)
                {
                    case 'L':
                        moveLeft();
                        break;
                    case 'R':
                        moveRight();
                        break;
                    case 'U':
                        moveUp();
                        break;
                    case 'D':
                        moveDown();
                        break;
                }

                long d = System.currentTimeMillis() - decTime;
                // The strict test and resetting decTime to the current time make each tick fall
                // slightly later than one second apart.
                if (d > 1000)
                {
                    board.addTime(-1);
                    decTime = System.currentTimeMillis();
                }

                long v = System.currentTimeMillis() - physicsTime;
                // Physics runs on the first frame and then only after more than 250 ms; at a 75 ms
                // delay that means roughly every fourth frame.
                if (v > 250)
                {
                    physicsTriggered = false;
                    physicsTime = System.currentTimeMillis();
                }

                if (!physicsTriggered)
                {
                    physicsTriggered = true;
                    updateRocks();
                    updateDiamonds();
                }

                // Death comes only below zero, so a 60-second limit lasts until the tick that
                // reaches -1, about 61 seconds.
                if (board.timeLeft < 0)
                {
                    playerDied = true;
                }

                // Neither flag is cleared in this loop; the completed board is drawn first so the
                // player is seen in the elevator.
                if (playerDied || levelComplete)
                {
                    if (levelComplete)
                    {
                        canvas.repaint();
                        canvas.serviceRepaints();
                    }

                    Thread.sleep(200);
                    // The third argument is true only when the timer ran out.
                    canvas.endLevel(playerDied, levelComplete, board.timeLeft < 0);
                }
    
                canvas.repaint();
            }
            catch (InterruptedException e)
            {
            }
        }
    }
}
