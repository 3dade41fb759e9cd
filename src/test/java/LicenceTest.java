/*
 * Runs GameMIDlet in the headless emulator with JAD properties and checks the licence form it
 * shows in place of the game canvas. Each test starts a Phone from a JAD file, waits for checkForm
 * to carry the expected commands, and asserts that the canvas is not on display. It then leaves
 * through choose, which sends a command and waits until the MIDlet is no longer current. Private
 * fields and commands are read by reflection through field and command.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The subscription check of carrier builds, started as MicroEmulator starts the MIDlet with a JAD. */
public class LicenceTest {
    /** Each test is a fresh phone, whose VM would hold a fresh static status line. */
    @After
    public void freshStatusLine() {
        GameMIDlet.statusItem = new StringItem("", "");
    }

    @Test
    public void theLicenceStandInRefusesAndQuitEndsTheMIDlet() throws Exception {
        // Starts stubs/LicenceServer.java with the running JDK's java launcher, which runs a
        // single source file directly, on port 8765. The next line polls until a socket connects.
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/LicenceServer.java", "8765").inheritIO().start();
        try {
            Phone.await(() -> listening(8765));
            Phone phone = Phone.start("--propertiesjad", "stubs/licence.jad");
            Form form = (Form) field(phone.midlet, "checkForm");
            Phone.await(() -> commands(form).contains(command("subscribeCommand")));
            assertTrue(commands(form).contains(command("quitCommand")));
            assertFalse(commands(form).contains(command("cancelCommand")));
            assertNotSame(phone.canvas, phone.midlet.display.getCurrent());
            choose(phone, form, "quitCommand");
        } finally {
            // The finally block ends the server process even when an assertion fails, so the port
            // is free for later runs.
            server.destroy();
        }
    }

    @Test
    public void withNoServerListeningTheFormCanStillBeLeft() throws Exception {
        // Binding port 0 gets a free port from the system, and closing the socket leaves nothing
        // listening there for the check URL.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Phone phone = Phone.start("--propertiesjad", jad("TYPE: TCC", "URL_CHECK: http://127.0.0.1:" + port + "/check"));
        Form form = (Form) field(phone.midlet, "checkForm");
        Phone.await(() -> phone.midlet.display.getCurrent() == form);
        // After a second with the connection unanswered, the form must still be shown and the
        // status line must still hold the asserted text.
        Phone.sleep(1000);
        assertEquals("連接月租伺服機中...", GameMIDlet.statusItem.getText());
        assertNotSame(phone.canvas, phone.midlet.display.getCurrent());
        choose(phone, form, "cancelCommand");
    }

    @Test
    public void anExpiredTrialOffersQuitAndSubscribeAndNeverOpensTheGame() throws Exception {
        Phone phone = Phone.start("--propertiesjad", jad("TYPE: FET", "DL_DATE: 20200101"));
        Form form = (Form) field(phone.midlet, "checkForm");
        Phone.await(() -> commands(form).contains(command("subscribeCommand")));
        assertTrue(commands(form).contains(command("quitCommand")));
        // Waits half a second, then checks that the form has still not been replaced by the game.
        Phone.sleep(500);
        assertSame(form, phone.midlet.display.getCurrent());
        choose(phone, form, "quitCommand");
    }

    static boolean listening(int port) {
        // A refused connection throws IOException and counts as not yet listening. The try block
        // closes the probe socket either way.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static String jad(String... lines) throws IOException {
        File file = File.createTempFile("licence", ".jad");
        file.deleteOnExit();
        try (FileWriter out = new FileWriter(file)) {
            // Writes the MIDlet attributes every test needs, followed by the test's own lines.
            out.write("MIDlet-Name: Digger\nMIDlet-Vendor: Example Games\nMIDlet-Version: 1.0\n"
                    + "MIDlet-1: Digger, , GameMIDlet\ngameid: 1\n" + String.join("\n", lines) + "\n");
        }
        return file.getPath();
    }

    /** Chooses a command of the shown form, as the phone's soft keys do, and sees the MIDlet end. */
    static void choose(Phone phone, Form form, String name) throws Exception {
        // Dispatches the command through the emulator's display access, as a soft key does. The
        // await then passes once a different MIDlet, or none, is current.
        MIDletBridge.getMIDletAccess(phone.midlet).getDisplayAccess().commandAction(command(name), form);
        Phone.await(() -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
    }

    static Object field(Object owner, String name) throws Exception {
        // Always looks the field up on GameMIDlet. An owner of null reads a static field, which is
        // how command uses it.
        Field field = GameMIDlet.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static Command command(String name) {
        try {
            return (Command) field(null, name);
        } catch (Exception e) {
            // Turns reflection failures into unchecked errors so that lambdas given to Phone.await
            // can call this method.
            throw new AssertionError(e);
        }
    }

    static Vector<?> commands(Form form) {
        try {
            // Reads the form's commands by invoking Displayable's declared getCommands through
            // reflection.
            java.lang.reflect.Method commands = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
            commands.setAccessible(true);
            return (Vector<?>) commands.invoke(form);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
