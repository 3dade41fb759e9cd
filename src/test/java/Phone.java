import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
        List<String> args = new ArrayList<>(Arrays.asList("--appclassloader", "system", "--resizableDevice", "240", "320"));
        args.addAll(Arrays.asList(options));
        args.add("GameMIDlet");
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
        sleep(60);
    }

    void awaitState(int state) {
        await(() -> canvas.state == state);
    }

    /** From the logo through the music choice (music off) and the cover to the menu. */
    void toMenu() {
        awaitState(1);
        press(DOWN);
        press(FIRE);
        awaitState(2);
        press(FIRE);
        awaitState(3);
    }
}
