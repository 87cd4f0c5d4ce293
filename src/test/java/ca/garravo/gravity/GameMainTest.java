/*
 * Drives the G-Rocks game end to end inside the headless MicroEmulator, with each test acting as
 * the phone's user. A test may first overwrite entries of the static Levels tables, then start()
 * boots GameMain and waits for its menu, and play() selects the first menu item and waits for the
 * unpaused game canvas. Keys go straight to the canvas and soft keys go through
 * GameMain.commandAction, and every result is polled with waitFor because the game loop runs on
 * its own thread. tearDown exits the MIDlet and puts the saved Levels tables back so the next test
 * sees the unaltered levels.
 */
package ca.garravo.gravity;

import static org.junit.Assert.*;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletEntry;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.ui.CommandUI;

import unnamed.Board;
import unnamed.GameCanvas;
import unnamed.Levels;

/**
 * Plays G-Rocks as MicroEmulator hosts it: the headless emulator starts
 * GameMain, the test gives the commands and keys that the phone would.
 */
public class GameMainTest
{
    /**
     * Shallow copies taken when each test instance is built; map() and timeLimits writes replace
     * elements of the live arrays, so reassigning these copies in tearDown undoes them.
     */
    private final String[][] maps = Levels.maps.clone();
    private final int[] diamonds = Levels.requiredDiamonds.clone();
    private final int[] times = Levels.timeLimits.clone();

    private GameMain game;
    private GameCanvas canvas;

    @After
    public void tearDown()
    {
        // Tests that fail before start() leave game null.
        if (game != null)
        {
            game.exitMIDlet();
        }
        Levels.maps = maps;
        Levels.requiredDiamonds = diamonds;
        Levels.timeLimits = times;
    }

    private void start()
    {
        // The game's class name comes last so the emulator launches it once the options are read.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", GameMain.class.getName()});
        game = (GameMain) MIDletBridge.getCurrentMIDlet();
        // The menu list being current marks the end of startup; until then, commands and fields
        // may not be ready.
        waitFor(() -> game.display.getCurrent() == game.menuList);
    }

    // A level of the test's own, given before the game loads it
    private void map(int index, int required, String... rows)
    {
        // Must run before start(), since the board is built from Levels when the level loads.
        Levels.maps[index] = rows;
        Levels.requiredDiamonds[index] = required;
    }

    private static void waitFor(BooleanSupplier condition)
    {
        // Polls every 10 ms for up to 10 seconds and fails the test with "timed out" once the
        // deadline passes.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            sleep(10);
        }
    }

    private static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
        }
    }

    // Lets the game clock run two seconds, so the loop has surely seen the held key
    private void waitSeconds()
    {
        // The board is captured once, so the wait stays on this level even if the canvas loads
        // another.
        final Board board = canvas.level;
        // From a fresh level-0 clock of 60 this waits until timeLeft is 58 or less.
        final int t = board.timeLeft - 2;
        waitFor(() -> board.timeLeft <= t);
    }

    private void select(int index)
    {
        waitFor(() -> game.display.getCurrent() == game.menuList);
        // The index is set before SELECT_COMMAND because the game reads the selection when it
        // handles the command.
        game.menuList.setSelectedIndex(index, true);
        game.commandAction(List.SELECT_COMMAND, game.menuList);
    }

    // The soft key with this label on the current screen
    private Command command(String label)
    {
        // Reads the commands the emulator shows for the current screen, so a label works only
        // while its screen is current.
        Vector v = MIDletBridge.getMIDletAccess(game).getDisplayAccess().getCurrentUI().getCommandsUI();
        for (int i = 0; i < v.size(); i++)
        {
            Command c = ((CommandUI) v.elementAt(i)).getCommand();
            if (c.getLabel().equals(label))
            {
                return c;
            }
        }
        throw new AssertionError("no command " + label);
    }

    private void press(String label)
    {
        // The current displayable is passed as the source, as the emulator does for a soft key.
        game.commandAction(command(label), game.display.getCurrent());
    }

    private void play()
    {
        select(0);
        canvas = game.gameCanvas;
        // Index 0 is "Play"; waiting for !paused ensures the loop is running before keys are sent.
        waitFor(() -> game.display.getCurrent() == canvas && !canvas.paused);
    }

    private void hold(int action)
    {
        // Only a press, so the action stays held across loop ticks until release() is called.
        canvas.keyPressed(canvas.getKeyCode(action));
    }

    private void release(int action)
    {
        canvas.keyReleased(canvas.getKeyCode(action));
    }

    private void key(int code)
    {
        // A press and immediate release suits one-shot keys such as FIRE, star and pound.
        canvas.keyPressed(code);
        canvas.keyReleased(code);
    }

    // loadLevel drops the old board before it builds the new one
    private void waitForLevel(final int index)
    {
        waitFor(() ->
        {
            Board b = canvas.level;
            // The board is read once into b, and matching diamondsRequired ensures the board is
            // the one built for this index, not the previous level's.
            return canvas.levelIndex == index && b != null && b.diamondsRequired == Levels.requiredDiamonds[index] && !canvas.paused;
        });
    }

    // Play on to level 2 and Exit from the menu; then the phone's launcher starts
    // G-Rocks again, with the same record stores, and Play
    private void exitAtLevelTwoAndStartAgain()
    {
        start();
        play();
        key(Canvas.KEY_POUND);
        waitForLevel(1);
        waitSeconds(); // the game loop has shown level 2, so it can't take the screen back from the menu
        press("Back");
        waitFor(() -> game.display.getCurrent() == game.menuList);
        // The entry makes the launcher offer G-Rocks once the game exits to it.
        Launcher.addMIDletEntry(new MIDletEntry("G-Rocks", GameMain.class));
        press("Exit");
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        final Launcher launcher = (Launcher) MIDletBridge.getCurrentMIDlet();
        final DisplayAccess screen = MIDletBridge.getMIDletAccess(launcher).getDisplayAccess();
        waitFor(() -> screen.getCurrent() != null);
        // Selects the launcher's current screen's choice, which starts GameMain again in the same
        // emulator and record stores.
        launcher.commandAction(List.SELECT_COMMAND, screen.getCurrent());
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof GameMain);
        game = (GameMain) MIDletBridge.getCurrentMIDlet();
        play();
    }

    private String formText(String title)
    {
        waitFor(() -> game.display.getCurrent() instanceof Form);
        Form f = (Form) game.display.getCurrent();
        assertEquals(title, f.getTitle());
        // Each text screen holds its text as the form's first item, a StringItem.
        return ((StringItem) f.get(0)).getText();
    }

    @Test
    public void startShowsMenu()
    {
        start();
        assertEquals("G-Rocks!", game.menuList.getTitle());
        // Indices 0 to 3 are Play, Instructions, About and Reset Game, as select() uses them in
        // the other tests.
        assertEquals(4, game.menuList.size());
        assertEquals("Play", game.menuList.getString(0));
        assertEquals("Reset Game", game.menuList.getString(3));
        assertEquals(Command.EXIT, command("Exit").getCommandType());
    }

    @Test
    public void playDigsUntilTheWallWhileTheClockRuns()
    {
        start();
        play();
        final Board b = canvas.level;
        assertEquals(0, canvas.levelIndex);
        assertEquals(0, b.diamondsCollected);
        assertEquals(4, b.diamondsRequired);
        assertEquals(60, b.timeLeft);
        hold(Canvas.LEFT);
        // The hero starts at column 7 on row 5; after reaching column 1 every cell it left behind
        // on that row is empty.
        waitFor(() -> b.heroCol == 1);
        for (int x = 2; x <= 7; x++)
        {
            assertEquals(' ', b.getCell(x, 5));
        }
        // Still at column 1 after two seconds means the cell at column 0 stops the hero while LEFT
        // is held.
        waitSeconds();
        assertEquals(1, b.heroCol);
        assertEquals('X', b.getCell(1, 5));
    }

    @Test
    public void fallingRockKillsAndOkRetriesTheLevel()
    {
        // The rock at (2,1) has an empty cell below it, so it falls onto the hero at (2,3); zero
        // required diamonds keeps the level from clearing.
        map(0, 0, "WWWWW", "W O W", "W   W", "W X W", "WWWWW");
        start();
        play();
        Board dead = canvas.level;
        waitFor(() -> "TRY AGAIN!".equals(canvas.messageText));
        // A new Board at the same index with no message means FIRE restarted the level.
        key(canvas.getKeyCode(Canvas.FIRE));
        assertNotSame(dead, canvas.level);
        assertEquals(0, canvas.levelIndex);
        assertNull(canvas.messageText);
    }

    @Test
    public void timeLimitExpiresAndOkRetriesTheLevel()
    {
        // With a one-second limit, the retried board starts again at timeLeft 1.
        Levels.timeLimits[0] = 1;
        start();
        play();
        waitFor(() -> "TIME EXPIRED!".equals(canvas.messageText));
        key(canvas.getKeyCode(Canvas.FIRE));
        assertEquals(0, canvas.levelIndex);
        assertEquals(1, canvas.level.timeLeft);
        assertNull(canvas.messageText);
    }

    @Test
    public void elevatorOpensWithEnoughDiamondsAndTheLastLevelLeadsToTheFirst()
    {
        // Level 5 is reached from level 0 by star, which wraps back; the diamond sits at column 1,
        // the hero at 2, the 'H' cell at 3.
        map(5, 1, "WWWWW", "W*XHW", "WWWWW");
        start();
        play();
        key(Canvas.KEY_STAR);
        waitForLevel(5);
        final Board b = canvas.level;
        // Without the one required diamond the hero cannot enter column 3 and no message appears.
        hold(Canvas.RIGHT);
        waitSeconds();
        assertEquals(2, b.heroCol);
        assertNull(canvas.messageText);
        release(Canvas.RIGHT);
        hold(Canvas.LEFT);
        waitFor(() -> b.diamondsCollected == 1);
        release(Canvas.LEFT);
        hold(Canvas.RIGHT);
        waitFor(() -> "LEVEL CLEAR".equals(canvas.messageText));
        // After the clear, the 'H' cell at (3,1) reads '+'.
        assertEquals('+', b.getCell(3, 1));
        key(canvas.getKeyCode(Canvas.FIRE));
        waitForLevel(0);
        // Level 0 was not replaced in this test, so a width of 15 shows the stock first level
        // loaded after the last one.
        assertEquals(15, canvas.level.getWidth());
    }

    @Test
    public void pauseStopsTheGameAndBackKeepsIt()
    {
        start();
        play();
        final Board b = canvas.level;
        hold(Canvas.LEFT);
        waitFor(() -> b.heroCol < 7);
        press("Pause");
        assertTrue(canvas.paused);
        // This short wait lets any step already underway finish before the column and clock are
        // sampled.
        sleep(300);
        final int col = b.heroCol;
        int time = b.timeLeft;
        sleep(1500);
        assertEquals(col, b.heroCol);
        assertEquals(time, b.timeLeft);

        press("Pause");
        assertFalse(canvas.paused);
        hold(Canvas.LEFT);
        waitFor(() -> b.heroCol < col);
        release(Canvas.LEFT);

        // The emulator's own pause of the app also sets the canvas paused.
        MIDletBridge.getMIDletAccess(game).pauseApp();
        assertTrue(canvas.paused);
        press("Pause");
        press("Back");
        waitFor(() -> game.display.getCurrent() == game.menuList);
        assertTrue(canvas.paused);

        GameCanvas before = canvas;
        play();
        // Play after Back resumes the same canvas and board instead of starting a new game.
        assertSame(before, canvas);
        assertSame(b, canvas.level);
    }

    @Test
    public void poundAndStarChangeLevelWrappingAtBothEnds()
    {
        start();
        play();
        // Levels run 0 to 5: pound goes 0→1 and 5→0, star goes 1→0 and 0→5.
        key(Canvas.KEY_POUND);
        waitForLevel(1);
        key(Canvas.KEY_STAR);
        waitForLevel(0);
        key(Canvas.KEY_STAR);
        waitForLevel(5);
        key(Canvas.KEY_POUND);
        waitForLevel(0);
    }

    @Test
    public void instructionsAndAboutShowTheirTextAndBackReturns()
    {
        start();
        select(1);
        assertTrue(formText("Instructions").startsWith("Collect required number of diamonds"));
        press("Back");
        select(2);
        assertTrue(formText("About").startsWith("G-Rocks 1.0.0"));
    }

    @Test
    public void exitSavesTheLevelForTheNextStart()
    {
        // Index 1 is level 2, so the restarted game resumes where it exited.
        exitAtLevelTwoAndStartAgain();
        assertEquals(1, canvas.levelIndex);
    }

    @Test
    public void resetGameStopsTheGameAndPlayStartsAtLevelOne()
    {
        exitAtLevelTwoAndStartAgain();
        waitForLevel(1);
        press("Back");
        GameCanvas old = canvas;
        select(3);
        assertTrue(formText("G-Rocks").startsWith("G-Rocks is now reset"));
        // Reset clears the old canvas's loop reference, stopping the game.
        assertNull(old.gameLoop);
        press("Back");
        play();
        assertEquals(0, canvas.levelIndex);
    }

    @Test
    public void movesPushRocksOnlyIntoEmptyCellsAndCountDiamonds()
    {
        // Row 1 holds a rock at column 2, a diamond at 3, the hero at 4, a rock at 5, an empty
        // cell at 6 and a rock at 7.
        map(0, 1, "WWWWWWWWW", "W O*XO OW", "WWWWWWWWW");
        start();
        play();
        final Board b = canvas.level;
        hold(Canvas.RIGHT);
        // Moving right pushes the rock at 5 into the empty cell 6, leaving the hero at 5.
        waitFor(() -> b.heroCol == 5 && b.getCell(6, 1) == 'O');
        waitSeconds();
        // The hero stays at 5 because the rock at 6 cannot be pushed into the occupied cell 7.
        assertEquals(5, b.heroCol);
        assertEquals('O', b.getCell(7, 1));
        release(Canvas.RIGHT);
        // Moving left takes the diamond at 3, then pushes the rock from 2 into the empty cell 1,
        // ending the hero at column 2.
        hold(Canvas.LEFT);
        waitFor(() -> b.getCell(1, 1) == 'O');
        assertEquals(2, b.heroCol);
        assertEquals(1, b.diamondsCollected);
    }

    @Test
    public void rocksAndDiamondsFallAndRollButARestingRockDoesNotKill()
    {
        // Rocks at columns 1 and 7 of row 1 rest on rocks, with empty cells diagonally below; the
        // diamond at column 5 has an empty cell beneath; the rock at column 4 rests on the hero.
        map(0, 0, "WWWWWWWWW", "WO  O* OW", "WO  X  OW", "WWWWWWWWW");
        start();
        play();
        final Board b = canvas.level;
        // The left rock rolls down-right to (2,2), the right rock rolls down-left to (6,2), and
        // the diamond drops to (5,2).
        waitFor(() -> b.getCell(2, 2) == 'O' && b.getCell(6, 2) == 'O' && b.getCell(5, 2) == '*');
        assertEquals(' ', b.getCell(1, 1));
        assertEquals(' ', b.getCell(7, 1));
        assertEquals(' ', b.getCell(5, 1));
        waitSeconds();
        // The rock above the hero never moved, so it did not fall onto him and no message is
        // shown.
        assertEquals('O', b.getCell(4, 1));
        assertEquals('X', b.getCell(4, 2));
        assertNull(canvas.messageText);
    }
}
