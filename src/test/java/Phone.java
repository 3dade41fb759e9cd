import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's headless mode on a 240 x 320 device and presses its keys
 * through the emulator's display, as the window does.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    final GameMIDlet midlet;
    final GameCanvas canvas;

    private Phone(GameMIDlet midlet) {
        this.midlet = midlet;
        this.canvas = midlet.game;
    }

    /** Starts the MIDlet; options go before its class name, e.g. "--propertiesjad", a file. */
    static Phone start(String... options) {
        // MicroEmulator wants its options before --appclassloader
        List<String> args = new ArrayList<>(Arrays.asList(options));
        args.addAll(Arrays.asList("--appclassloader", "system", "--resizableDevice", "240", "320", "GameMIDlet"));
        Headless.main(args.toArray(new String[0]));
        await(() -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
        return new Phone((GameMIDlet) MIDletBridge.getCurrentMIDlet());
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            sleep(10);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses and releases a key, letting the game tick once between. */
    void press(int key) {
        hold(key, 60);
    }

    void hold(int key, long millis) {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(key);
        sleep(millis);
        display.keyReleased(key);
        // Display.callSerially runs after the events before it, so the keys have been handled.
        CountDownLatch handled = new CountDownLatch(1);
        midlet.display.callSerially(handled::countDown);
        try {
            handled.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    void awaitState(int state) {
        await(() -> canvas.state == state);
    }

    /** From the logo through the music choice (music off) and the cover to the menu. */
    void toMenu() {
        toMenu(false);
    }

    void toMenu(boolean music) {
        awaitState(1);
        if (!music) press(DOWN);
        press(FIRE);
        awaitState(2);
        press(FIRE);
        awaitState(3);
    }

    /** Menu page 1, first or second entry, then the loading screen until play. */
    GameScene play(int entry) {
        press(FIRE);
        if (entry == 1) press(DOWN);
        press(FIRE);
        awaitState(8);
        awaitState(10);
        return canvas.scene;
    }

    /** Changes the level in play while it is paused (right soft key), then resumes it. */
    void arrange(Runnable change) {
        GameScene scene = canvas.scene;
        press(RIGHT_SOFT);
        await(() -> scene.paused);
        sleep(100);
        change.run();
        press(RIGHT_SOFT);
        await(() -> !scene.paused);
    }

    /** The paused level's only mosquito sits boxed in beside the player, facing him. */
    static void corner(GameScene scene) {
        scene.enemies.removeAllElements();
        place(scene, 5, 1);
        scene.tiles[5][3] = 5;
        scene.tiles[5][2] = 90;
        scene.enemies.addElement(new TileWalker(scene, 5, 2, 0, scene.enemyFrames, scene.enemyImages));
    }

    /** Moves the player to a cell of the paused level, as if he had walked there. */
    static void place(GameScene scene, int row, int col) {
        scene.tiles[scene.player.y / 32][scene.player.x / 32] = 0;
        scene.player.setPosition(col, row);
        if (scene.tiles[row][col] < 56) scene.tiles[row][col] = 100;
    }
}
