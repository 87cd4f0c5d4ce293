/*
 * Defines the single characters used for grid cells in the level maps and on the board, plus an
 * instance that keeps only the image it is given.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Tile
{
    public static char EMPTY = ' ';
    public static char WALL = 'W';
    public static char SAND = 'S';
    public static char ROCK = 'O';
    public static char ELEVATOR = 'H';
    public static char PLAYER = 'X';
    public static char DIAMOND = '*';
    public static char SPARK = '.';
    public static char PLAYER_IN_ELEVATOR = '+';

    public Image image;

    public Tile(char infoCode, Image i)
    {
        image = i;
    }
}
