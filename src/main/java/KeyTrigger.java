/*
 * Waits for one of six keys on its GameScene, and the first time that key's flag is set it
 * switches its animation and leaves the waiting state. update is meant to run each frame. Once
 * state is 1 no branch matches, so later calls do nothing.
 */
import javax.microedition.lcdui.Image;


public final class KeyTrigger {
    int row;
    int col;
    int pixelY;
    int pixelX;
    int keyCode;
    int state;
    SpriteAnimation animation;
    GameScene engine;

    /**
     * The pixel position is the tile position times 32, so row 3 and column 5 give pixelX 160 and
     * pixelY 96.
     */
    public KeyTrigger(GameScene engine, int row, int col, int keyCode, FrameSet frames, Image[] images) {
        this.engine = engine;
        this.row = row;
        this.col = col;
        this.keyCode = keyCode;
        this.pixelY = this.row * 32;
        this.pixelX = this.col * 32;
        this.animation = new SpriteAnimation(frames, images, 0);
        state = 0;
    }

    public final void update() {
        switch (state) {
            case 0:
                // keyCode 19 to 24 picks the up, down, left, right, fire or change flag; any other
                // code never triggers.
                switch (keyCode) {
                    case 19:
                        if (engine.keyUpPressed) {
                            state = 1;
                            // setAnimation runs only once, on the change of state from 0 to 1.
                            animation.setAnimation(1, 1);
                        }
                        break;
                    case 20:
                        if (engine.keyDownPressed) {
                            state = 1;
                            animation.setAnimation(1, 1);
                        }
                        break;
                    case 21:
                        if (engine.keyLeftPressed) {
                            state = 1;
                            animation.setAnimation(1, 1);
                        }
                        break;
                    case 22:
                        if (engine.keyRightPressed) {
                            state = 1;
                            animation.setAnimation(1, 1);
                        }
                        break;
                    case 23:
                        if (engine.keyFirePressed) {
                            state = 1;
                            animation.setAnimation(1, 1);
                        }
                        break;
                    case 24:
                        if (engine.keyChangePressed) {
                            state = 1;
                            animation.setAnimation(1, 1);
                        }
                        break;
                }
                break;
        }
    }
}
