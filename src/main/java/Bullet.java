import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bomb in a cell. Its fuse burns for the given number of ticks while its animation plays; then
 * it blasts its own cell and the four beside it and is gone. The blast empties earth and blocks
 * there, never the map's outer ring, the player's cell, items, key blocks, gates or switches, and
 * kills the mosquitoes there.
 */
public final class Bullet {
    private static final int[] BLAST_ROWS = { 0, -1, 1, 0, 0 };
    private static final int[] BLAST_COLS = { 0, 0, 0, -1, 1 };

    GameScene world;
    int row;
    int col;
    int fuse;
    boolean active;
    SpriteAnimation sprite;

    public Bullet(GameScene world, int row, int col, int fuse, Image[] images, FrameSet frames) {
        this.world = world;
        this.row = row;
        this.col = col;
        this.fuse = fuse;
        this.sprite = new SpriteAnimation(frames, images, 0);
    }

    public final void update() {
        if (!active) return;
        sprite.nextFrame();
        if (--fuse > 0) return;

        for (int i = 0; i < BLAST_ROWS.length; i++) {
            int r = row + BLAST_ROWS[i];
            int c = col + BLAST_COLS[i];
            if (r < 1 || c < 1 || r > world.mapHeight - 2 || c > world.mapWidth - 2) continue;

            int tile = world.tiles[r][c];
            if (tile != 100 && tile != 32 && (tile < 19 || tile > 24) && (tile < 53 || tile > 58)) {
                world.tiles[r][c] = 0;
            }
            for (int index = world.enemies.size() - 1; index >= 0; --index) {
                TileWalker enemy = (TileWalker) world.enemies.elementAt(index);
                if (enemy.row == r && enemy.col == c) world.enemies.removeElementAt(index);
            }
        }
        active = false;
    }

    public final void draw(Graphics g) {
        sprite.draw(g, col * 32 + 16 - world.cameraX, row * 32 + 16 - world.cameraY);
    }
}
