import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A gate on a barrier tile 53, 54 or 55, of type 50, 51 or 52: while the switch of its type is on
 * the barrier is open (empty) and the gate shows animation 1; when the switch goes off it closes
 * again, but not while anyone stands in it.
 */
public final class Gate {
    GameScene world;
    int type;
    int x;
    int y;
    SpriteAnimation sprite;

    public Gate(GameScene world, int row, int col, int type, FrameSet frames, Image[] images) {
        this.world = world;
        this.type = type;
        this.x = col * 32;
        this.y = row * 32;
        this.sprite = new SpriteAnimation(frames, images, 0);
    }

    public final void update() {
        boolean open = type == 50 ? world.firstSwitchOn : type == 51 ? world.secondSwitchOn : world.thirdSwitchOn;
        if (open && world.tiles[y / 32][x / 32] == type + 3) {
            world.tiles[y / 32][x / 32] = 0;
            sprite.setAnimation(1, 1);
        } else if (!open && world.tiles[y / 32][x / 32] == 0) {
            world.tiles[y / 32][x / 32] = type + 3;
            sprite.setAnimation(0, 0);
        }
        sprite.nextFrame();
    }

    public final void draw(Graphics g) {
        sprite.draw(g, x + 16 - world.cameraX, y + 16 - world.cameraY);
    }
}
