import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The level in play. GameCanvas makes it on the loading screen, sets startLevel, startScore and
 * startLives, and runs the loading steps once each in this order: loadGatesAndKeys, loadEnemies,
 * loadBombsAndTiles, loadLevel, startRound, initWorld, loadTransition, then beginPlay just before
 * play. Then it calls update once a tick, draw, and the key handlers.
 *
 * A level is the text resource /level/n.txt: a header line (map width, map height, track, bombs),
 * then its rows of tile ids. 100 is the player's start, 90 a mosquito, 53 to 55 a gate's barrier,
 * 19 to 24 a key block, 56 to 58 a switch floor and 32 an item. The map shows in a 240 x 240 view
 * at the top of the screen, with the score line below it.
 */
public final class GameScene {
    GameCanvas canvas;
    MusicPlayer sound;
    Random random = new Random();

    int startLevel;
    int startScore;
    int startLives;
    int level;

    int[] header;
    int[][] tiles;
    int[][] switchTiles;
    int mapWidth;
    int mapHeight;
    int startRow;
    int startCol;
    int cameraX;
    int cameraY;

    Player player;
    SpriteAnimation playerSprite;
    SpriteAnimation transitionSprite;
    SpriteAnimation pointer;
    SpriteAnimation marker;

    Vector enemies = new Vector();
    Vector gates = new Vector();
    Vector bullets = new Vector();
    Vector keyTriggers = new Vector();

    Image[] tileImages;
    Image[] playerImages;
    Image[] enemyImages;
    Image[] gateImages;
    Image[] keyImages;
    Image[] bulletImages;
    Image[] transitionImages;
    FrameSet playerFrames;
    FrameSet enemyFrames;
    FrameSet gateFrames;
    FrameSet keyFrames;
    FrameSet bulletFrames;
    FrameSet transitionFrames;

    boolean firstSwitchOn;
    boolean secondSwitchOn;
    boolean thirdSwitchOn;
    int remainingLives;
    boolean roundOver;
    boolean gameOver;
    boolean paused;

    boolean keyUpPressed;
    boolean keyDownPressed;
    boolean keyLeftPressed;
    boolean keyRightPressed;
    boolean keyFirePressed;
    boolean keyChangePressed;

    public GameScene(GameCanvas canvas) {
        this.canvas = canvas;
        this.sound = canvas.music;
        playerFrames = new FrameSet("/sprite/player.txt");
        playerImages = loadImages("player", playerFrames);
    }

    private static Image[] loadImages(String name, FrameSet frames) {
        Image[] images = new Image[frames.imageCount];
        for (int i = 0; i < images.length; i++)
            images[i] = GameCanvas.loadImage("/sprite/" + name + String.valueOf(i) + ".png");
        return images;
    }

    /** Loads the gates' and key blocks' images and frame tables. */
    public final void loadGatesAndKeys() {
        gateFrames = new FrameSet("/sprite/gate.txt");
        gateImages = loadImages("gate", gateFrames);
        keyFrames = new FrameSet("/sprite/key.txt");
        keyImages = loadImages("key", keyFrames);
    }

    /** Loads the mosquitoes' images and frame table; the loading screen's markers show one. */
    public final void loadEnemies() {
        enemyFrames = new FrameSet("/sprite/mosquito.txt");
        enemyImages = loadImages("mosquito", enemyFrames);
        marker = new SpriteAnimation(enemyFrames, enemyImages, 0);
    }

    /** Loads the bombs' images and frame table, and the tile images, items among them. */
    public final void loadBombsAndTiles() {
        bulletFrames = new FrameSet("/sprite/bomb.txt");
        bulletImages = loadImages("bomb", bulletFrames);
        tileImages = new Image[59];
        for (int i = 1; i < tileImages.length; i++)
            tileImages[i] = GameCanvas.loadImage("/tile/" + String.valueOf(i) + ".png");
    }

    /** Reads the level's file into the grid and makes its mosquitoes, gates and key blocks. */
    public final void loadLevel(int level) {
        int[][] table = FrameSet.readTable("/level/" + String.valueOf(level) + ".txt");
        header = table[0];
        mapWidth = header[0];
        mapHeight = header[1];
        tiles = new int[mapHeight][mapWidth];
        switchTiles = new int[mapHeight][mapWidth];
        enemies.removeAllElements();
        gates.removeAllElements();
        bullets.removeAllElements();
        keyTriggers.removeAllElements();

        for (int row = 0; row < mapHeight; row++) {
            for (int col = 0; col < mapWidth; col++) {
                int tile = tiles[row][col] = table[row + 1][col];
                if (tile == 100) {
                    startRow = row;
                    startCol = col;
                } else if (tile == 90) {
                    enemies.addElement(new TileWalker(this, row, col, 0, enemyFrames, enemyImages));
                } else if (tile >= 53 && tile <= 55) {
                    gates.addElement(new Gate(this, row, col, tile - 3, gateFrames, gateImages));
                } else if (tile >= 56 && tile <= 58) {
                    switchTiles[row][col] = tile - 6;
                } else if (tile >= 19 && tile <= 24) {
                    keyTriggers.addElement(new KeyTrigger(this, row, col, tile, keyFrames, keyImages));
                }
            }
        }
    }

    /** Makes the Player at the level's start cell, with the level's bombs. */
    public final void startRound() {
        playerSprite = new SpriteAnimation(playerFrames, playerImages, 0);
        pointer = new SpriteAnimation(playerFrames, playerImages, 0);
        player = new Player(this, header[3], startRow * mapWidth + startCol);
        player.setPosition(startCol, startRow);
    }

    /** Sets the camera on the player, the switches off and the round running. */
    public final void initWorld() {
        cameraX = Math.max(0, Math.min(player.x - 104, mapWidth * 32 - 248));
        cameraY = Math.max(0, Math.min(player.y - 144, mapHeight * 32 - 248));
        firstSwitchOn = false;
        secondSwitchOn = false;
        thirdSwitchOn = false;
        roundOver = false;
        gameOver = false;
    }

    /** Loads the animation that shows when a round ends. */
    public final void loadTransition() {
        transitionFrames = new FrameSet("/sprite/round.txt");
        transitionImages = loadImages("round", transitionFrames);
        transitionSprite = new SpriteAnimation(transitionFrames, transitionImages, 0);
    }

    /** The level starts in play with the run's tries. */
    public final void beginPlay(int level) {
        this.level = level;
        remainingLives = startLives;
    }

    /** The i-th header value of the level's file: 0 width, 1 height, 2 track, 3 bombs. */
    public final int levelHeader(int i) {
        return header[i];
    }

    public final int randomInt(int n) {
        return random.nextInt(n);
    }

    /** True when a bomb already lies in the cell. */
    public final boolean isOccupied(int row, int col) {
        for (int i = 0; i < bullets.size(); i++) {
            Bullet bullet = (Bullet) bullets.elementAt(i);
            if (bullet.row == row && bullet.col == col) return true;
        }
        return false;
    }

    public final int score() {
        return startScore + player.score;
    }

    private void setKey(int key, boolean down) {
        if (key == Canvas.KEY_NUM2 || key == 1) keyUpPressed = down;
        else if (key == Canvas.KEY_NUM8 || key == 2) keyDownPressed = down;
        else if (key == Canvas.KEY_NUM4 || key == 3) keyLeftPressed = down;
        else if (key == Canvas.KEY_NUM6 || key == 4) keyRightPressed = down;
        else if (key == Canvas.KEY_NUM5 || key == 5) keyFirePressed = down;
        else if (key == 6) keyChangePressed = down;
    }

    /** Key 7 (right soft) pauses and resumes play. */
    public final void keyPressed(int key) {
        if (key == 7) {
            paused = !paused;
            return;
        }
        if (paused) return;
        setKey(key, true);
        player.handleKey(key);
    }

    public final void keyReleased(int key) {
        if (key == 7) return;
        setKey(key, false);
        // Fire's release only ends the press: a switch throw (state 19) must reach its frame 8.
        if (key == Canvas.KEY_NUM5 || key == 5) player.moving = false;
        else player.updateTurn();
    }

    public final void update() {
        if (paused) return;
        if (roundOver) {
            transitionSprite.nextFrame();
            if (transitionSprite.frame == transitionFrames.frames[0].length - 1) endRound();
            return;
        }

        // A bite clears player.active; the hurt animation of state 17 starts here.
        if (!player.active) {
            playerSprite.setAnimation(10, 1);
            player.active = true;
        }
        player.update();
        for (int i = 0; i < enemies.size(); i++) ((TileWalker) enemies.elementAt(i)).update();
        for (int i = bullets.size() - 1; i >= 0; i--) {
            Bullet bullet = (Bullet) bullets.elementAt(i);
            bullet.update();
            if (!bullet.active) bullets.removeElementAt(i);
        }
        for (int i = 0; i < gates.size(); i++) ((Gate) gates.elementAt(i)).update();
        for (int i = 0; i < keyTriggers.size(); i++) ((KeyTrigger) keyTriggers.elementAt(i)).update();

        if (!roundOver && itemsLeft() == 0) endLevel();
    }

    private int itemsLeft() {
        int count = 0;
        for (int row = 0; row < mapHeight; row++)
            for (int col = 0; col < mapWidth; col++)
                if (tiles[row][col] == 32) count++;
        return count;
    }

    /** After the round's animation: the level again with a new Player, or the fail screen. */
    private void endRound() {
        if (gameOver) {
            canvas.records.addScore(score());
            canvas.setState(30);
            canvas.reloadAssets();
            return;
        }
        loadLevel(level);
        startRound();
        initWorld();
    }

    /**
     * A won level saves the run at the next level and loads it through the loading screen, which
     * reads the save as Continue does; after the last level the win screen follows.
     */
    private void endLevel() {
        InputStream next = getClass().getResourceAsStream("/level/" + String.valueOf(level + 1) + ".txt");
        if (next != null) {
            try {
                next.close();
            } catch (IOException exception) {
            }
            canvas.records.saveLevel(level + 1, score(), remainingLives);
            canvas.menuIndex = 1;
            canvas.progress = 0;
            canvas.loadCounter = 0;
            canvas.setState(8);
        } else {
            canvas.records.addScore(score());
            canvas.setState(20);
        }
        canvas.reloadAssets();
    }

    public final void draw(Graphics g) {
        g.setClip(0, 0, 240, 240);
        for (int row = cameraY / 32; row < mapHeight && row * 32 < cameraY + 240; row++) {
            for (int col = cameraX / 32; col < mapWidth && col * 32 < cameraX + 240; col++) {
                int tile = tiles[row][col];
                if (tile > 0 && tile < tileImages.length && tileImages[tile] != null)
                    g.drawImage(tileImages[tile], col * 32 - cameraX, row * 32 - cameraY, 0);
            }
        }
        for (int i = 0; i < gates.size(); i++) ((Gate) gates.elementAt(i)).draw(g);
        for (int i = 0; i < keyTriggers.size(); i++) {
            KeyTrigger key = (KeyTrigger) keyTriggers.elementAt(i);
            key.animation.draw(g, key.pixelX + 16 - cameraX, key.pixelY + 16 - cameraY);
        }
        for (int i = 0; i < bullets.size(); i++) ((Bullet) bullets.elementAt(i)).draw(g);
        for (int i = 0; i < enemies.size(); i++) ((TileWalker) enemies.elementAt(i)).draw(g);
        player.draw(g);
        if (roundOver) transitionSprite.draw(g, 120, 120);

        g.setClip(0, 0, 240, 320);
        g.setColor(255, 255, 255);
        g.drawString("SCORE " + score() + "  BOMB " + player.ammo, 8, 250, Graphics.LEFT | Graphics.TOP);
        g.drawString("LIFE " + player.lives + "  TRY " + remainingLives, 8, 270, Graphics.LEFT | Graphics.TOP);
        if (paused) g.drawString("PAUSE", 120, 295, Graphics.HCENTER | Graphics.TOP);
    }
}
