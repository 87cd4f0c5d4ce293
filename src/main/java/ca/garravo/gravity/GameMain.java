/*
 * Runs a MIDlet that shows a four-entry main menu, opens the game canvas and keeps the last played
 * level index as a single byte in the "GRocksSettings" record store. The constructor builds the
 * menu and reads the saved level, or seeds the store with 0 on first run. Menu picks and the
 * Pause, Back and Exit commands all arrive in commandAction, which dispatches to the screen
 * helpers. Play creates the canvas only once and loads the saved level only on the first start. On
 * exit, destroyApp takes the canvas's current level and writes it back to the same record.
 */
package ca.garravo.gravity;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import unnamed.GameCanvas;

public class GameMain extends MIDlet implements CommandListener
{
    private boolean gameStarted = false;
    /**
     * Set to 0 only by showMenu; commandAction treats a non-command selection as a menu pick only
     * while this is 0.
     */
    private int menuState;
    /**
     * Level index read from record 1 at start-up, given to the canvas on the first Play, and
     * written back by destroyApp.
     */
    private int savedLevel = 0;

    public Display display;
    public GameCanvas gameCanvas = null;
    public List menuList;

    private Command exitCommand = new Command("Exit", Command.EXIT, 2);
    private Command backCommand = new Command("Back", Command.BACK, 0);
    private Command pauseCommand = new Command("Pause", Command.SCREEN, 1);

    public GameMain()
    {
        display = Display.getDisplay(this);
        menuList = new List("G-Rocks!", Choice.IMPLICIT);
        menuList.append("Play", null);
        menuList.append("Instructions", null);
        menuList.append("About", null);
        menuList.append("Reset Game", null);
        menuList.addCommand(exitCommand);
        menuList.setCommandListener(this);

        RecordStore rs = null;
        try
        {
            // Passing true creates the store on first run; in a fresh store the first addRecord
            // gets record id 1, which both reads and writes here rely on.
            rs = RecordStore.openRecordStore("GRocksSettings", true);

            if (rs.getNumRecords() > 0)
            {
                byte[] b = rs.getRecord(1);

                savedLevel = b[0];
            }
            else
            {
                // Seeds the record on first run, because destroyApp only overwrites an existing
                // record and never adds one.
                byte[] b = new byte[1];
                b[0] = (byte) savedLevel;
                rs.addRecord(b, 0, 1);
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            try
            {
                // If the open failed, rs is null and the resulting exception is swallowed by this
                // inner catch.
                rs.closeRecordStore();
            }
            catch (Exception e)
            {
            }
        }
    }

    private void showMenu()
    {
        menuState = 0;
        display.setCurrent(menuList);

        // Returning to the menu pauses a running game so it does not keep playing behind the list.
        if (gameStarted && gameCanvas != null)
        {
            gameCanvas.pause();
        }
    }

    private void startGame()
    {
        // The canvas is built lazily and reused on later Play picks until resetGame or destroyApp
        // drops it.
        if (gameCanvas == null)
        {
            gameCanvas = new GameCanvas(display, menuList);
            gameCanvas.addCommand(backCommand);
            gameCanvas.addCommand(pauseCommand);
            gameCanvas.setCommandListener(this);
        }

        // The level is loaded only on the first start, so choosing Play again resumes the current
        // level instead of reloading it.
        if (!gameStarted)
        {
            gameStarted = true;
            gameCanvas.levelIndex = savedLevel;
            gameCanvas.loadLevel();
        }

        display.setCurrent(gameCanvas);
        gameCanvas.startGame();
    }

    private void showAbout()
    {
        StringItem s = new StringItem(null, "G-Rocks 1.0.0\n\nAuthor:\nSam Rivers\n\nVisit http://grocks.example for more...");
        Form f = new Form("About");
        f.append(s);
        f.addCommand(backCommand);
        f.setCommandListener(this);
        display.setCurrent(f);
    }

    private void resetGame()
    {
        // Stopping and discarding the canvas makes the next Play build a new one that starts at
        // level 0.
        if (gameStarted)
        {
            if (gameCanvas != null)
            {
                gameCanvas.stopGame();
                gameCanvas = null;
            }

            gameStarted = false;
        }

        // Only the in-memory value is cleared here; the store is updated when destroyApp runs.
        savedLevel = 0;

        StringItem s = new StringItem(null, "G-Rocks is now reset and previously saved level information is lost.");
        Form f = new Form("G-Rocks");
        f.append(s);
        f.addCommand(backCommand);
        f.setCommandListener(this);
        display.setCurrent(f);
    }

    private void showInstructions()
    {
        StringItem s = new StringItem(null, "Collect required number of diamonds and enter elevator to move to the next level.\n\nYou can push rocks left and right as long as there are something beneath. Any rock that falls on your head will kill you. However, you can stand under rocks or diamonds. To make if more difficult, levels are also time limited!\n\nStatus line shows level (L), number of diamonds collected/required (S) and the remaining time in seconds (T).\n\nGame will remember the last played level on exit. To start from the beginning choose Reset Game option. You can cheat and move to the next or previous level with # and * keys!");

        Form f = new Form("Instructions");
        f.append(s);
        f.addCommand(backCommand);
        f.setCommandListener(this);
        display.setCurrent(f);
    }

    public void startApp() throws MIDletStateChangeException
    {
        showMenu();
    }

    public void pauseApp()
    {
        if (gameStarted && gameCanvas != null)
        {
            gameCanvas.pause();
        }
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        if (gameCanvas != null)
        {
            // Taking the canvas's level keeps progress made during play, even if the level was not
            // finished.
            savedLevel = gameCanvas.levelIndex;
            gameCanvas.stopThread();
        }

        gameCanvas = null;

        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore("GRocksSettings", true);

            // Writes only when record 1 already exists, which the constructor ensures on first
            // run.
            if (rs.getNumRecords() > 0)
            {
                byte[] b = new byte[1];
                b[0] = (byte) savedLevel;
                rs.setRecord(1, b, 0, 1);
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            try
            {
                rs.closeRecordStore();
            }
            catch (Exception e)
            {
            }
        }
    }

    public void commandAction(Command c, Displayable s)
    {
        if (c == pauseCommand)
        {
            // Pause works as a toggle based on the canvas's paused flag.
            if (gameCanvas.paused)
            {
                gameCanvas.startGame();
            }
            else
            {
                gameCanvas.pause();
            }
        }
        else if (c == backCommand)
        {
            showMenu();
        }
        else if (c == exitCommand)
        {
            exitMIDlet();
        }
        else
        {
            // Any command other than the three above is taken to be the implicit list's select, so
            // the current screen is cast to List.
            List l = (List) display.getCurrent();

            if (menuState == 0)
            {
                // The indices follow the append order in the constructor: Play, Instructions,
                // About, Reset Game.
                switch (l.getSelectedIndex())
                {
                    case 0:
                        startGame();
                        break;
                    case 1:
                        showInstructions();
                        break;
                    case 2:
                        showAbout();
                        break;
                    case 3:
                        resetGame();
                        break;
                }
            }
        }
    }

    public void exitMIDlet()
    {
        try
        {
            // Saves the level before notifying the platform; a state-change exception is
            // swallowed.
            destroyApp(false);
            notifyDestroyed();
        }
        catch (MIDletStateChangeException e)
        {
        }
    }
}
