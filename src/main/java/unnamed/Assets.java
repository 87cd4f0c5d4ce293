package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/*
Create the set of Tiles from image resources and build levels
from the level data.

Hard-coded Image location in here too!
*/
public final class Assets {

    // Accessible images
    public Image emptyImage = null;
    public Image whiteImage = null;
    public Image rockImage = null;
    public Image soilImage = null;
    public Image homeImage = null;
    public Image heroImage = null;
    public Image starImage = null;
    public Image explodeImage = null;
    public Image houseImage = null;

    //The tile map
    public Hashtable tileMap = new Hashtable();

    /**
     * The only constructor, loads the tile images.
     */
    public Assets(int tileSize) {
        // Load the images and tiles
        loadImages(tileSize);
    }

    /**
     * Load the images in for the level,
     * keeps the hard-coded image location here
     */
    private void loadImages(int tileSize) {
        try {
            // Only a tile size of 16 has images. Any other size leaves every image null, and the
            // tiles below are then built with null images.
            if (tileSize == 16) {
                // Load the images for the map
                whiteImage = Image.createImage("/whitewall-16.png");
                emptyImage = Image.createImage("/empty-16.png");
                rockImage = Image.createImage("/rock-16.png");
                soilImage = Image.createImage("/soil-16.png");
                homeImage = Image.createImage("/home-16.png");
                heroImage = Image.createImage("/hero-16.png");
                starImage = Image.createImage("/star-16.png");
                explodeImage = Image.createImage("/explode-16.png");
                houseImage = Image.createImage("/inthehouse-16.png");
            }
        } catch (IOException ex) {
            // Rethrown unchecked so the constructor needs no throws clause. A missing resource
            // stops construction.
            throw new RuntimeException("Unable to load Image: " + ex);
        }

        // Add all of the mappings from char to Tile
        tileMap.put(new Integer(Tile.WALL), new Tile(Tile.WALL, whiteImage));
        tileMap.put(new Integer(Tile.EMPTY), new Tile(Tile.EMPTY, emptyImage));
        tileMap.put(new Integer(Tile.ROCK), new Tile(Tile.ROCK, rockImage));
        tileMap.put(new Integer(Tile.SAND), new Tile(Tile.SAND, soilImage));
        tileMap.put(new Integer(Tile.ELEVATOR), new Tile(Tile.SAND, homeImage));
        tileMap.put(new Integer(Tile.PLAYER), new Tile(Tile.PLAYER, heroImage));
        tileMap.put(new Integer(Tile.DIAMOND), new Tile(Tile.DIAMOND, starImage));
		tileMap.put(new Integer(Tile.SPARK), new Tile(Tile.SPARK, explodeImage));
		tileMap.put(new Integer(Tile.PLAYER_IN_ELEVATOR), new Tile(Tile.PLAYER_IN_ELEVATOR, houseImage));
    }

    public static Board buildLevel(int levelNumber) {
        String[] level = Levels.maps[levelNumber];
        int mapWidth = level[0].length();
        int mapHeight = level.length;
        Board levelData = new Board(mapWidth, mapHeight);
        for (int row = 0; row < mapHeight; row++) {
            String lineData = level[row];
            for (int col = 0; col < lineData.length(); col++) {
                // setCell records the hero position, so when several PLAYER cells appear, the last
                // one in row-by-row order wins.
                levelData.setCell(col, row, lineData.charAt(col));
            }

        }
        // levelNumber must be a valid index into Levels.maps and into these parallel arrays.
        levelData.diamondsRequired = Levels.requiredDiamonds[levelNumber];
        levelData.timeLeft = Levels.timeLimits[levelNumber];
        return levelData;
    }

    public static int levelCount() {
        return Levels.levelCount;
    }
}
