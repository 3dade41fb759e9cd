import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One sprite's running animation over a FrameSet. Mode 0 loops the animation; mode 1 plays it once
 * and holds its last frame.
 */
public final class SpriteAnimation {
    FrameSet frameSet;
    Image[] images;
    int animation;
    int mode;
    /** index in the running animation */
    int frame;

    public SpriteAnimation(FrameSet frameSet, Image[] images, int animation) {
        this.frameSet = frameSet;
        this.images = images;
        setAnimation(animation, 0);
    }

    public final void setAnimation(int animation, int mode) {
        this.animation = animation;
        this.mode = mode;
        frame = 0;
    }

    public final void nextFrame() {
        if (frame < frameSet.frames[animation].length - 1) {
            frame++;
        } else if (mode == 0) {
            frame = 0;
        }
    }

    /**
     * Draws the current image centred on (x, y).
     */
    public final void draw(Graphics g, int x, int y) {
        Image image = images[frameSet.frames[animation][frame]];
        if (image != null) {
            g.drawImage(image, x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
