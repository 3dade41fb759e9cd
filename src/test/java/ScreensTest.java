/*
 * Walks the screens before play, from the logo through the music choice, the cover and the menu,
 * into help, about and scores, and out again. The tests check canvas state numbers and fields
 * after each key. The shared helper assertLooping confirms that the current track has started and
 * is set to loop.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The screens before play, as a user reaches them with the phone's keys. */
public class ScreensTest {
    @Test
    public void logoGivesWayToMusicChoiceAfterAboutTwentyTicks() {
        Phone phone = Phone.start();
        Phone.await(() -> phone.midlet.display.getCurrent() == phone.canvas);
        long shown = System.currentTimeMillis();
        assertEquals(0, phone.canvas.state);
        phone.awaitState(1);
        // The logo (state 0) lasts at least 500 ms after the canvas is shown, on a 240 by 320
        // canvas.
        assertTrue(System.currentTimeMillis() - shown >= 500);
        assertEquals(240, phone.canvas.width);
        assertEquals(320, phone.canvas.height);
    }

    @Test
    public void musicOnStartsTheMenuTrackLooping() throws Exception {
        Phone phone = Phone.start();
        phone.awaitState(1);
        phone.press(Phone.DOWN);
        assertEquals(1, phone.canvas.selection);
        phone.press(Phone.DOWN);
        // The music choice has two entries, and DOWN wraps from 1 back to 0.
        assertEquals(0, phone.canvas.selection);
        phone.press(Phone.FIRE);
        phone.awaitState(2);
        assertTrue(phone.canvas.musicOn);
        assertLooping(phone.canvas.music);
    }

    /**
     * Reads the private loop count of the emulator's Player through reflection. A value of -1 is
     * the MMAPI value for endless looping.
     */
    static void assertLooping(MusicPlayer music) throws Exception {
        // The first track may take the sound system a while to open.
        Phone.await(() -> music.track != null);
        Player track = music.track;
        assertEquals(Player.STARTED, track.getState());
        java.lang.reflect.Field loops = track.getClass().getDeclaredField("iLoopCount");
        loops.setAccessible(true);
        assertEquals(-1, loops.getInt(track));
    }

    @Test
    public void musicOffLeadsToTheCoverWhereAnyKeyOpensTheMenu() {
        Phone phone = Phone.start();
        phone.awaitState(1);
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        phone.awaitState(2);
        assertFalse(phone.canvas.musicOn);
        assertNull(phone.canvas.music.track);
        // With music off, no track is opened and the music icons stay unloaded.
        assertNull(phone.canvas.musicIcons);
        phone.press('9');
        assertEquals(3, phone.canvas.state);
        // Any key, here '9', leaves the cover for the menu (state 3) and releases the cover image.
        assertNull(phone.canvas.coverImage);
    }

    @Test
    public void menuWrapsOpensPageOneTogglesMusicAndQuits() throws Exception {
        Phone phone = Phone.start();
        phone.toMenu();
        phone.press(Phone.UP);
        // The main menu has six entries, so UP from entry 0 wraps to 5.
        assertEquals(5, phone.canvas.menuIndex);
        phone.press(Phone.DOWN);
        assertEquals(0, phone.canvas.menuIndex);
        phone.press(Phone.FIRE);
        assertEquals(1, phone.canvas.menuPage);
        phone.press(Phone.UP);
        // Page one has two entries: UP from 0 wraps to 1. The right soft key returns to page 0 at
        // entry 0.
        assertEquals(1, phone.canvas.menuIndex);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, phone.canvas.menuPage);
        assertEquals(0, phone.canvas.menuIndex);

        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        // Entry 2 toggles music: the first press starts the looping track, and the second stops it
        // and clears the track.
        phone.press(Phone.FIRE);
        assertTrue(phone.canvas.musicOn);
        assertLooping(phone.canvas.music);
        phone.press(Phone.FIRE);
        assertFalse(phone.canvas.musicOn);
        assertNull(phone.canvas.music.track);

        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        assertEquals(5, phone.canvas.menuIndex);
        phone.press(Phone.FIRE);
        // Entry 5 quits; the emulator's current MIDlet changes.
        Phone.await(() -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
    }

    @Test
    public void helpAndAboutTurnTheirPagesAndReturn() {
        Phone phone = Phone.start();
        phone.toMenu();
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals(4, phone.canvas.state);
        TextPager help = phone.canvas.textPanel;
        // The shipped help fits on one page, and '6' does not move past it.
        assertEquals(1, help.pageCount);
        phone.press('6');
        assertEquals(1, help.currentPage);
        // a text of two pages, laid out as the help screen lays out its own
        help.layout("a$b$c$d$e$f$g$h$i$j$k$l$m$n$o$p$q$r$s$t$u$v$w$x$y$z$1$2$", phone.canvas.font, 240, 320, 15, 36, 26, 35);
        assertEquals(2, help.pageCount);
        phone.press('6');
        assertEquals(2, help.currentPage);
        phone.press(Phone.RIGHT);
        assertEquals(2, help.currentPage);
        phone.press('4');
        assertEquals(1, help.currentPage);
        phone.press(Phone.LEFT);
        assertEquals(1, help.currentPage);
        // a last word with no space after it
        help.layout("Konec", phone.canvas.font, 240, 320, 15, 36, 26, 35);
        // The final word is kept even without a trailing separator.
        assertArrayEquals(new String[] {"Konec"}, help.textRows);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, phone.canvas.state);

        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        // This entry opens state 6, a one-page text where RIGHT stays on page 1.
        assertEquals(6, phone.canvas.state);
        assertEquals(1, phone.canvas.textPanel.pageCount);
        phone.press(Phone.RIGHT);
        assertEquals(1, phone.canvas.textPanel.currentPage);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, phone.canvas.state);
    }

    @Test
    public void scoresShowFiveZerosOnANewPhone() {
        Phone phone = Phone.start();
        phone.toMenu();
        phone.press(Phone.UP);
        phone.press(Phone.UP);
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        assertEquals(5, phone.canvas.state);
        // A new store holds five zero scores, and the large digit images are loaded for the table.
        assertArrayEquals(new long[5], phone.canvas.scores);
        assertNotNull(phone.canvas.bigLetters[0]);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, phone.canvas.state);
    }
}
