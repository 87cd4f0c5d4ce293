package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

/*
The canvas class for the game. This class is responsable for all the
onscreen drawing, keypad checking, level loading and threading
related duties.
*/
public final class GameCanvas extends Canvas {
    public Display display;

    /*
    Game/Level control methods, game related stuff, including the Board
    attributes for level data
    */
    public Board level;
    public Board drawn;
    public boolean dirty;

    public char heroDir;                        // where is the hero heading?
    private int levelCount = 0;
    public boolean paused;
    public boolean redrawAll;
    public boolean levelDone = false;

    // handle which way to change level
    public int levelChangeDir = 0;


    public int screenWidth , screenHeight ;

    // default values for font size etc.
    public int tileSize = 16;
    public int smallLineHeight = 14;
    public int largeLineHeight = 14;
    public int speed;

    public Font smallFont;
    public Font largeFont;

    public String statusText = null;
    public String messageText = null;

    public int levelIndex = 0;
    public GameLoop gameLoop = null;
    public Assets tiles;

    // drawing state, updated on every paint
    private int viewCols;
    private int viewRows;
    private int viewX;
    private int viewY;

    private int clipWidth;
    private int clipHeight;

    private int heroX;
    private int heroY;
    private int levelWidth;
    private int levelHeight;
    private int offsetX;
    private int offsetY;

    /**
     * The only constructor, sets the reference to the display
     * and defines the game speed
     */
    public GameCanvas(Display display, List menu) {
        this.display = display;

        // defaults
        tileSize = 16;
        this.speed = 75;
        tiles = new Assets(tileSize);

        // select fonts, work out sizes so text is centered
        smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                Font.SIZE_SMALL);
        smallLineHeight = smallFont.getHeight() + 1;
        largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                Font.SIZE_LARGE);
        largeLineHeight = largeFont.getHeight() + 2;

        // Screen size is read only once, here.
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();

        // Count the levels, necessary information
        levelCount = Assets.levelCount();

        // Starts paused so the first startGame launches the game loop thread.
        paused = true;
    }

    /**
     * Render the game map on the canvas, drawing only the cells
     * that changed since the last paint
     */
    public final void paint(Graphics g) {
        g.setFont(smallFont);

        // retreive the drawing context
        g.getClipX();
        g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();

        heroX = level.heroCol;
        heroY = level.heroRow;
        levelWidth = level.getWidth();
        levelHeight = level.getHeight();

        // fill background only when necessary
        g.setColor(0);
        if (redrawAll) {
            redrawAll = false;
            g.fillRect(0, 0, clipWidth, clipHeight);
        }

        // work out the visible part of the level, centred on the hero
        viewCols = (clipWidth + 2) / tileSize;
        viewRows = (clipHeight + 2) / tileSize;
        offsetX = (clipWidth - (viewCols * tileSize)) / 2;
        offsetY = (clipHeight - (viewRows * tileSize)) / 2;
        viewX = 0;
        viewY = 0;
        if (viewCols > levelWidth) {
            viewCols = levelWidth;
        } else {
            // Centre on the hero, then clamp to the level edge. With a level 40 wide and 15
            // columns, a hero at 3 gives viewX 0 and a hero at 30 gives 23. A hero at 38 gives 31,
            // which is clamped to 25.
            if (heroX >= viewCols / 2) {
                viewX = heroX - viewCols / 2;
                if (viewX > (levelWidth - viewCols)) {
                    viewX = levelWidth - viewCols;
                }
            }
        }
        if (viewRows > levelHeight) {
            viewRows = levelHeight;
        } else {
            if (heroY >= viewRows / 2) {
                viewY = heroY - viewRows / 2;
                if (viewY > (levelHeight - viewRows)) {
                    viewY = levelHeight - viewRows;
                }
            }
        }

        for (int mapY = 0; mapY < viewRows; mapY++) {
            for (int mapX = 0; mapX < viewCols; mapX++) {
                int drawX = (mapX * tileSize) + offsetX;
                int drawY = (mapY * tileSize) + offsetY;
                if ((mapX + viewX) < levelWidth && (mapY + viewY) < levelHeight) {
                    char ch = level.getCell(mapX + viewX, mapY + viewY);
                    // drawn holds what is on screen by view position, not level position, so only
                    // changed cells are redrawn. It is sized to the level, which is never smaller
                    // than the clamped view.
                    if (ch != drawn.getCell(mapX, mapY)) {
                        drawn.setCell(mapX, mapY, ch);
                        // A cell character with no tileMap entry gives a null tile and fails on
                        // the next line.
                        Tile t = (Tile)tiles.tileMap.get(new Integer(ch));
                        g.drawImage(t.image, drawX, drawY, g.TOP | g.LEFT);
                    }
                }
            }
        }

        // display the status bar
        if (paused) {
            statusText = "PAUSED";
        } else {
            statusText  = "L:" + (levelIndex + 1) + " S:" + level.diamondsCollected
                    + "/" + level.diamondsRequired + " T:" + level.timeLeft;
        }

        if (messageText != null) {
            g.setFont(largeFont);
            g.setColor(0xFFFFFF);
            g.fillRect(0, (screenHeight - largeLineHeight) / 2, screenWidth,
                    largeLineHeight);
            g.setColor(0x000000);
            g.drawString(messageText, screenWidth / 2,
                    (screenHeight - largeLineHeight + 1) / 2,
                    g.HCENTER | g.TOP);
            // While a message is shown, the status bar shows this prompt instead.
            statusText = "PRESS OK TO CONTINUE";
        }
        if (statusText != null) {
            g.setFont(smallFont);
            g.setColor(0xFFFFFF);
            g.fillRect(0, screenHeight - smallLineHeight, screenWidth,
                    smallLineHeight);
            g.setColor(0x000000);
            g.drawString(statusText, screenWidth / 2,
                    screenHeight - smallLineHeight + 1, g.HCENTER | g.TOP);
            // Cleared after each paint so the status is rebuilt every time.
            statusText = null;
        }
    }


    /**
     * Handle keyPresses, change the currently held direction here
     */
    public final void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);

        // FIRE restarts only once a level has ended. The direction switch below still runs for the
        // same key.
        if (levelDone && (action == FIRE)) {
            restart();
        }

        // interpret key presses into attempted movement
        switch (action) {
            case LEFT:
                heroDir = 'L';
                break;
            case RIGHT:
                heroDir = 'R';
                break;
            case UP:
                heroDir = 'U';
                break;
            case DOWN:
                heroDir = 'D';
                break;
            default:
                break;
        }
        // Only recorded here; changeLevel resets it to 0.
        if (keyCode == KEY_POUND) {
            levelChangeDir = 1;
        } else if (keyCode == KEY_STAR) {
            levelChangeDir = -1;
        }
    }

    /**
     * Disengage movement if the released key is the same as the
     * current direction
     */
    public final void keyReleased(int keyCode) {
        int action = getGameAction(keyCode);
        // A direction is cleared only when its own key is released, so pressing a new direction
        // before releasing the old one keeps the new one. '0' means no direction.
        if (gameLoop != null) {
            switch (action) {
                case LEFT:
                    if (heroDir == 'L')
                        heroDir = '0';
                    break;
                case RIGHT:
                    if (heroDir == 'R')
                        heroDir = '0';
                    break;
                case UP:
                    if (heroDir == 'U')
                        heroDir = '0';
                    break;
                case DOWN:
                    if (heroDir == 'D')
                        heroDir = '0';
                    break;
                default:
                    break;
            }
            dirty = false;
        }
    }

    public final void stopGame() {
        paused = false;
        dirty = true;
        heroDir = '0';
        if (gameLoop != null) {
            gameLoop.stopped = true;
            gameLoop = null;
        }
    }

    public final void endLevel(boolean playerDied, boolean levelCleared, boolean timeExpired) {
        stopGame();
        levelDone = true;
        // Later checks override earlier ones: a cleared level beats time expired, which beats
        // death.
        if (playerDied) {
            messageText = "TRY AGAIN!";
        }
        if (timeExpired) {
            messageText = "TIME EXPIRED!";
        }
        if (levelCleared) {
            messageText = "LEVEL CLEAR";
            levelIndex += 1;
            // Wraps to the first level after the last.
            if (levelIndex >= levelCount) {
                levelIndex = 0;
            }
        }
        this.repaint();
        // Forces the message to paint before this returns.
        this.serviceRepaints();
    }

    private void restart() {
        messageText = null;
        // paused goes false, then true, around loadLevel so that startGame takes its paused
        // branch. That branch starts a thread for the loop that loadLevel just created.
        paused = false;
        dirty = true;
        levelDone = false;
        loadLevel();
        paused = true;
        startGame();
    }

    public final void changeLevel(int dir) {
        levelChangeDir = 0;
        paused = false;
        dirty = true;
        if (gameLoop != null) {
            gameLoop.stopped = true;
            gameLoop = null;
        }
        if (dir < 0) {
            levelIndex -= 1;
            // Wraps both ways; with 10 levels, going back from 0 gives 9.
            if (levelIndex < 0) {
                levelIndex = levelCount - 1;
            }
        }
        if (dir > 0) {
            levelIndex += 1;
            if (levelIndex >= levelCount) {
                levelIndex = 0;
            }
        }
        loadLevel();
        paused = true;
        startGame();
    }

    /**
     * Stop and drop the running game loop
     */
    public final void stopThread() {
        if (gameLoop != null) {
            gameLoop.stopped = true;
            gameLoop = null;
        }
    }

    /**
     * Pause the game and stop the game loop
     */
    public final void pause() {
        // Stops the loop but keeps the reference, unlike stopThread.
        if (!paused) {
            paused = true;
            if (gameLoop != null) {
                gameLoop.stopped = true;
            }
        }
        this.repaint();
    }

    /**
     * Start the game loop if paused and reset the drawn cells
     * so the whole level gets painted
     */
    public final void startGame() {
        heroDir = '0';
        redrawAll = true;
        dirty = true;

        if (paused) {
            paused = false;
            display.setCurrent(this);
            (new Thread(gameLoop)).start();
        }
        //"dirty" the drawing area
        drawn = null;
        // Filled with '?' so every cell counts as changed and the whole view is repainted, unless
        // a level uses '?' itself.
        drawn = new Board(level.getWidth(), level.getHeight(),'?');
        this.repaint();
    }

    /**
     * Load the current level and create a new game loop for it
     */
    public final void loadLevel() {
        if (level != null) {
            level = null;
            drawn = null;
        }
        messageText = null;
        levelDone = false;
        // levelIndex must be a valid level. The new loop is created here but only started by
        // startGame.
        level = Assets.buildLevel(levelIndex);

        drawn = new Board(level.getWidth(), level.getHeight(), '?');

        gameLoop = new GameLoop(this);
        this.repaint();
    }
}
