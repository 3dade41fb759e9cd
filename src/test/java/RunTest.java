/*
 * Checks what outlives a phone: the run saved for Continue, and the score table kept in the record
 * store. With "--rms file", later Phone instances started in the same test read what earlier ones
 * wrote. Each later instance is started only after the earlier one has reached the state that
 * writes the data.
 */
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

/** The saved run, Continue and the score table, kept in the RecordStore "RECORD". */
public class RunTest {
    @Test
    public void continueWithoutASaveStartsANewGame() {
        Phone phone = Phone.start();
        phone.toMenu();
        // Menu entry 1 is Continue. With no save it gives a fresh run: level 1, score 0, eight
        // lives.
        GameScene scene = phone.play(1);
        assertEquals(1, scene.level);
        assertEquals(0, scene.score());
        assertEquals(8, scene.remainingLives);
    }

    @Test
    public void aWonLevelIsSavedForContinueAndAFinishedRunEntersTheTableAcrossRestarts() {
        // Removes the emulator's storage folder under the user's home, so the file-backed store
        // starts empty.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        Phone phone = Phone.start("--rms", "file");
        phone.toMenu();
        GameScene first = phone.play(0);
        phone.arrange(() -> {
            PlayTest.clearItems(first);
            first.tiles[1][2] = 32;
            // A reserve of 5 instead of the default 8 shows that the restored value comes from the
            // save.
            first.remainingLives = 5;
        });
        phone.press(Phone.RIGHT);
        phone.awaitState(8);
        phone.awaitState(10);

        Phone again = Phone.start("--rms", "file");
        again.toMenu();
        GameScene second = again.play(1);
        assertEquals(2, second.level);
        assertEquals(1, second.score());
        assertEquals(5, second.remainingLives);
        again.arrange(() -> {
            PlayTest.clearItems(second);
            // The table entry written at the end of the run is 40, which is the value set here as
            // startScore.
            second.startScore = 40;
        });
        again.awaitState(20);
        // Pressing '0' on the win screen leads to the scores screen, state 5.
        again.press('0');
        again.awaitState(5);

        Phone third = Phone.start("--rms", "file");
        third.toMenu();
        // Three UPs wrap from entry 0 to entry 3, which opens the score table.
        third.press(Phone.UP);
        third.press(Phone.UP);
        third.press(Phone.UP);
        third.press(Phone.FIRE);
        assertArrayEquals(new long[] { 40, 0, 0, 0, 0 }, third.canvas.scores);
    }

    static void delete(File file) {
        // Children are deleted first because File.delete fails on a folder that is not empty.
        // listFiles returns null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    @Test
    public void aLostRunTakesItsPlaceInTheTableAndTheMenuTrackReturns() throws Exception {
        Phone phone = Phone.start();
        phone.toMenu(true);
        phone.canvas.records.addScore(3);
        phone.canvas.records.addScore(10);
        phone.canvas.records.addScore(5);
        GameScene scene = phone.play(0);
        phone.arrange(() -> {
            Phone.corner(scene);
            scene.remainingLives = 0;
            scene.player.lives = 1;
            scene.startScore = 7;
        });
        phone.awaitState(30);
        phone.press(Phone.FIRE);
        assertEquals(5, phone.canvas.state);
        // The five slots are sorted from high to low: the lost run's 7 falls between 10 and 5, and
        // the unused slot stays 0.
        assertArrayEquals(new long[] { 10, 7, 5, 3, 0 }, phone.canvas.scores);
        ScreensTest.assertLooping(phone.canvas.music);
    }
}
