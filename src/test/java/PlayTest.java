/*
 * Drives the game through the Phone harness: each test starts a fresh phone, reaches the menu,
 * starts play from a menu entry, then presses keys and polls the live GameScene until a condition
 * holds. Every write to scene state goes through phone.arrange. The tiles grid is indexed
 * tiles[row][col] with 32-pixel cells, so x 64 is column 2. As these tests use the codes, 100
 * marks the digger's cell, 0 an empty one, 32 an item, 53 a closed barrier and 45 a pipe.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Play on the shipped levels, through GameCanvas and GameScene as the game joins them. */
public class PlayTest {
    @Test
    public void loadingFillsTheBarWalksTheFiguresAndStartsTheLevelTrack() throws Exception {
        Phone phone = Phone.start();
        phone.toMenu(true);
        // Two presses of FIRE: the first opens menu page one from entry 0, and the second picks
        // that page's first entry.
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE);
        phone.awaitState(8);
        // Progress reaching 1 is the full loading bar; no track plays during loading.
        Phone.await(() -> phone.canvas.progress == 1);
        assertNull(phone.canvas.music.track);
        assertEquals(4, phone.canvas.scene.pointer.animation);
        assertNotNull(phone.canvas.scene.marker);
        phone.awaitState(10);
        GameScene scene = phone.canvas.scene;
        assertEquals(1, scene.level);
        // A new run starts with eight lives in reserve, three bombs and level 1 in the header.
        assertEquals(8, scene.remainingLives);
        assertEquals(3, scene.player.ammo);
        assertEquals(1, scene.levelHeader(2));
        ScreensTest.assertLooping(phone.canvas.music);
    }

    @Test
    public void theDiggerDigsTileByTileWallsStopHimAndTheCameraFollows() {
        Phone phone = Phone.start();
        phone.toMenu();
        GameScene scene = phone.play(0);
        // The digger starts at row 1, column 1.
        assertEquals(100, scene.tiles[1][1]);
        // On the keypad, '2' is up. The wall above holds him at y 32 for the whole wait.
        phone.press('2');
        Phone.sleep(300);
        assertEquals(32, scene.player.y);
        phone.press('6');
        // A step is finished only when moveProgress returns to 0, so each wait checks both the
        // position and the progress.
        Phone.await(() -> scene.player.x == 64 && scene.player.moveProgress == 0);
        assertEquals(0, scene.tiles[1][1]);
        assertEquals(100, scene.tiles[1][2]);
        // At x 64 the camera has not moved. After two more steps, at x 128, it has scrolled one
        // cell, to 32.
        assertEquals(0, scene.cameraX);
        phone.press(Phone.RIGHT);
        Phone.await(() -> scene.player.x == 96 && scene.player.moveProgress == 0);
        phone.press(Phone.RIGHT);
        Phone.await(() -> scene.player.x == 128 && scene.player.moveProgress == 0);
        assertEquals(32, scene.cameraX);
        phone.press('8');
        Phone.await(() -> scene.player.y == 64 && scene.player.moveProgress == 0);
        // Stepping down from column 4 leaves row 1, column 4 dug out to 0.
        assertEquals(0, scene.tiles[1][4]);
    }

    @Test
    public void enteringAnItemAddsOneToTheScore() {
        Phone phone = Phone.start();
        phone.toMenu();
        GameScene scene = phone.play(0);
        // An item is placed directly below the start cell, so one DOWN step walks into it.
        phone.arrange(() -> scene.tiles[2][1] = 32);
        phone.press(Phone.DOWN);
        Phone.await(() -> scene.player.y == 64 && scene.player.moveProgress == 0);
        assertEquals(1, scene.score());
        assertEquals(1, scene.player.score);
    }

    @Test
    public void aBombBlastsItsCrossButNotTheOuterWall() {
        Phone phone = Phone.start();
        phone.toMenu();
        GameScene scene = phone.play(0);
        TileWalker[] mosquito = new TileWalker[1];
        phone.arrange(() -> {
            scene.enemies.removeAllElements();
            // The digger is set at row 2, column 2, with blocks and an enemy around him, so the
            // blast has something to clear on each arm of the cross.
            Phone.place(scene, 2, 2);
            scene.tiles[1][1] = 5;
            scene.tiles[3][2] = 1;
            scene.tiles[1][2] = 90;
            mosquito[0] = new TileWalker(scene, 1, 2, 0, scene.enemyFrames, scene.enemyImages);
            scene.enemies.addElement(mosquito[0]);
        });
        phone.press(Phone.FIRE);
        Phone.await(() -> scene.bullets.size() == 1);
        assertEquals(2, scene.player.ammo);
        phone.press(Phone.FIRE);
        // A second FIRE while the first bomb is still live spends no bomb and adds no bullet.
        assertEquals(2, scene.player.ammo);
        assertEquals(1, scene.bullets.size());
        Phone.await(() -> scene.bullets.isEmpty());
        assertEquals(0, scene.tiles[3][2]);
        assertEquals(0, scene.tiles[2][3]);
        assertEquals(0, scene.tiles[2][1]);
        assertEquals(0, scene.tiles[1][2]);
        // The four neighbours are cleared and the mosquito is removed, but the digger's own cell
        // stays 100.
        assertEquals(100, scene.tiles[2][2]);
        assertFalse(scene.enemies.contains(mosquito[0]));

        phone.arrange(() -> Phone.place(scene, 1, 1));
        // The second bomb is fired only once player.state has dropped below 15.
        Phone.await(() -> scene.player.state < 15);
        phone.press(Phone.FIRE);
        Phone.await(() -> scene.bullets.size() == 1);
        Phone.await(() -> scene.bullets.isEmpty());
        // From row 1, column 1, two arms of the cross reach row 0 and column 0, and those tiles
        // keep their value 1.
        assertEquals(1, scene.tiles[0][1]);
        assertEquals(1, scene.tiles[1][0]);
    }

    @Test
    public void aSwitchOpensItsBarrierUntilTheDiggerLeavesIt() {
        Phone phone = Phone.start();
        phone.toMenu();
        GameScene scene = phone.play(0);
        phone.arrange(() -> Phone.place(scene, 7, 5));
        phone.press(Phone.RIGHT);
        Phone.sleep(300);
        // The closed barrier (53) at row 7, column 6 stops him at column 5, x 160.
        assertEquals(160, scene.player.x);
        assertEquals(53, scene.tiles[7][6]);
        phone.press(Phone.FIRE);
        // After FIRE he reaches x 192, the barrier's column.
        Phone.await(() -> scene.player.x == 192 && scene.player.moveProgress == 0);
        Phone.sleep(300);
        assertEquals(192, scene.player.x);
        assertFalse(scene.firstSwitchOn);
        // Once he has moved off the switch, firstSwitchOn is false, yet the barrier cell holds the
        // digger (100) while he stands there.
        assertEquals(100, scene.tiles[7][6]);
        phone.press(Phone.LEFT);
        Phone.await(() -> scene.player.x == 160 && scene.player.moveProgress == 0);
        // Stepping back to column 5 puts the closed barrier back in place.
        assertEquals(53, scene.tiles[7][6]);
    }

    @Test
    public void aPipeCarriesTheDiggerToItsOtherEnd() {
        Phone phone = Phone.start();
        phone.toMenu();
        GameScene scene = phone.play(0);
        phone.arrange(() -> Phone.place(scene, 3, 2));
        phone.press(Phone.RIGHT);
        // State 15 is held while he travels through the pipe.
        Phone.await(() -> scene.player.state == 15);
        // The pipe entered at row 3, column 2 leaves him at column 7 (x 224), row 3 (y 96). The
        // start cell is emptied.
        Phone.await(() -> scene.player.x == 7 * 32 && scene.player.moveProgress == 0);
        assertEquals(96, scene.player.y);
        assertEquals(100, scene.tiles[3][7]);
        assertEquals(0, scene.tiles[3][2]);
        // a pipe entered downward that turns right lets him out facing right
        Phone.await(() -> scene.player.state == 4 && scene.player.moveProgress == 0);
        phone.arrange(() -> {
            Phone.place(scene, 9, 2);
            // Tile 45 is placed below the digger at row 10.
            scene.tiles[10][2] = 45;
        });
        phone.press(Phone.DOWN);
        Phone.await(() -> scene.player.state != 15);
        assertEquals(320, scene.player.y);
        // He comes out at row 10 (y 320) in state 3.
        assertEquals(3, scene.player.state);
    }

    @Test
    public void mosquitoesWanderAndBiteUntilTheRoundAndThenTheGameEnds() {
        Phone phone = Phone.start();
        phone.toMenu();
        GameScene scene = phone.play(0);
        TileWalker wanderer = (TileWalker) scene.enemies.elementAt(0);
        int col = wanderer.col;
        Phone.await(() -> wanderer.col != col);

        phone.arrange(() -> Phone.corner(scene));
        // Phone.corner leads to a bite that takes lives from 3 to 2.
        Phone.await(() -> scene.player.lives == 2);
        phone.arrange(() -> scene.player.lives = 1);
        Phone.await(() -> scene.roundOver);
        Phone.await(() -> !scene.roundOver);
        // Losing the last life ends the round. The next round takes one life from the reserve (8
        // to 7), refills lives to 3 and returns the digger to the start cell.
        assertEquals(7, scene.remainingLives);
        assertEquals(3, scene.player.lives);
        assertEquals(100, scene.tiles[1][1]);

        phone.arrange(() -> {
            Phone.corner(scene);
            scene.remainingLives = 0;
            scene.player.lives = 1;
        });
        // With no reserve left, a lost round leads to state 30.
        phone.awaitState(30);
    }

    @Test
    public void aLevelWithNoItemLeftLeadsToTheNextAndTheLastToTheWinScreen() {
        Phone phone = Phone.start();
        phone.toMenu();
        GameScene first = phone.play(0);
        phone.arrange(() -> {
            clearItems(first);
            // Clearing every item but one, placed to the right of the start, lets a single step
            // finish the level.
            first.tiles[1][2] = 32;
        });
        phone.press(Phone.RIGHT);
        phone.awaitState(8);
        phone.awaitState(10);
        GameScene second = phone.canvas.scene;
        assertEquals(2, second.level);
        // Level 2 carries over the score of 1 and the eight lives in reserve, and starts with four
        // bombs.
        assertEquals(1, second.score());
        assertEquals(8, second.remainingLives);
        assertEquals(4, second.player.ammo);
        phone.arrange(() -> clearItems(second));
        // Clearing level 2 leads to state 20.
        phone.awaitState(20);
    }

    static void clearItems(GameScene scene) {
        // Turns every item tile (32) into 5, so no item is left on the level.
        for (int[] row : scene.tiles)
            for (int col = 0; col < row.length; col++)
                if (row[col] == 32) row[col] = 5;
    }

    @Test
    public void theRightSoftKeyPausesAndResumesPlay() {
        Phone phone = Phone.start();
        phone.toMenu();
        GameScene scene = phone.play(0);
        phone.press(Phone.RIGHT_SOFT);
        // The right soft key sets paused at once.
        assertTrue(scene.paused);
        phone.hold(Phone.DOWN, 400);
        // While paused, holding DOWN for 400 ms moves nothing.
        assertEquals(32, scene.player.y);
        phone.press(Phone.RIGHT_SOFT);
        assertFalse(scene.paused);
        phone.press(Phone.DOWN);
        Phone.await(() -> scene.player.y == 64);
    }
}
