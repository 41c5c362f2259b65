/*
 * Drives the title, its menu and the screens they open with GameHarness's keys and commands,
 * checking the selected index, menu mode, screen id and saved progress after each step. JUnit runs
 * startGame before each test, so every test begins at the end of loading; a test that needs a save
 * writes it with scoreBoard.saveProgress first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import player.SoundClip;

/** The title, its menu and the screens that the menu opens. */
public class MenuTest extends GameHarness {

    @Test
    public void startShowsLoadingThenTitleThenMenu() throws Exception {
        // With the record stores deleted, the restarted phone has no save and loaded() watches its
        // loading screen from the start; the early key must not leave the intro.
        stopGame();
        MIDletBridge.getRecordStoreManager().deleteStores();
        restartGame();
        press('5'); // dropped while loading
        loaded();
        assertTrue(sawLoading);
        assertTrue(midlet.titleCanvas.showingIntro);
        assertNotNull(MainMidlet.titleImage);
        // SELECT leaves the intro for menu mode 1 with index 1 selected, the item newGame starts
        // from.
        press(SELECT);
        assertFalse(midlet.titleCanvas.showingIntro);
        assertEquals(1, midlet.titleCanvas.menuMode);
        assertEquals(1, midlet.titleCanvas.selectedIndex);
    }

    @Test
    public void menuSelectionWrapsAndOffersResumeOnlyWithASave() throws Exception {
        // Without a save, index 0 is skipped: UP wraps 1 to 4, '8' wraps 4 to 1, '2' steps back to
        // 4, the two DOWNs give 1 and 2, and '1' changes nothing.
        press(SELECT);
        int[] keys = {UP, '8', '2', DOWN, DOWN, '1'};
        int[] without = {4, 1, 4, 1, 2, 2};
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
            assertEquals(without[i], midlet.titleCanvas.selectedIndex);
        }
        midlet.scoreBoard.saveProgress(3, 2, 40);
        press('1');
        // After the save, '1' brings menu mode 2, where UP reaches 0 and wraps from 0 to 4.
        assertEquals(2, midlet.titleCanvas.menuMode);
        int[] with = {1, 0, 4, 0};
        int[] moves = {UP, '2', UP, DOWN};
        for (int i = 0; i < moves.length; i++) {
            press(moves[i]);
            assertEquals(with[i], midlet.titleCanvas.selectedIndex);
        }
    }

    @Test
    public void newGameShowsStoryAndInstructionsThenLevelOne() throws Exception {
        press(SELECT, '5');
        assertSame(midlet.menuCanvas, midlet.display.getCurrent());
        assertEquals(21, midlet.menuCanvas.screenId);
        // The story scrolls in one 96-pixel step and stays between 0 and -96, so a repeated key
        // changes nothing.
        int[] keys = {UP, DOWN, DOWN, UP};
        int[] scroll = {0, -96, -96, 0};
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
            assertEquals(scroll[i], midlet.menuCanvas.scrollY);
        }
        command(MainMidlet.nextCommand);
        assertEquals(22, midlet.menuCanvas.screenId);
        command(MainMidlet.nextCommand);
        waitFor("level 1", () -> midlet.display.getCurrent() == midlet.gameCanvas);
        assertEquals(1, BombGameCanvas.level);
        assertEquals(3, BombGameCanvas.lives);
        assertEquals(0, BombGameCanvas.score);
    }

    @Test
    public void newGameOverASaveAsksFirst() throws Exception {
        midlet.scoreBoard.saveProgress(4, 2, 70);
        press(SELECT);
        // With a save, the menu opens on 0; picking index 1 now asks for confirmation, and its
        // second choice cancels, keeping the level 4 save.
        assertEquals(0, midlet.titleCanvas.selectedIndex);
        press(DOWN, '5');
        assertTrue(midlet.titleCanvas.confirmingNew);
        press(DOWN, '5');
        assertFalse(midlet.titleCanvas.confirmingNew);
        assertSame(midlet.titleCanvas, midlet.display.getCurrent());
        assertEquals(4, midlet.scoreBoard.level);
        // Confirming with the first choice starts over and resets the save to level 1.
        press('5', '5');
        assertEquals(21, midlet.menuCanvas.screenId);
        throughStory();
        assertEquals(1, BombGameCanvas.level);
        assertEquals(3, BombGameCanvas.lives);
        assertEquals(1, midlet.scoreBoard.level);
    }

    @Test
    public void resumeGameContinuesTheSave() throws Exception {
        midlet.scoreBoard.saveProgress(4, 2, 70);
        press(SELECT, '5');
        // Resume Game shows screens 31 and 32 instead of 21 and 22, and keeps the saved lives and
        // score.
        assertEquals(31, midlet.menuCanvas.screenId);
        command(MainMidlet.nextCommand);
        assertEquals(32, midlet.menuCanvas.screenId);
        command(MainMidlet.nextCommand);
        waitFor("level 4", () -> midlet.display.getCurrent() == midlet.gameCanvas);
        assertEquals(4, BombGameCanvas.level);
        assertEquals(2, BombGameCanvas.lives);
        assertEquals(70, BombGameCanvas.score);
    }

    @Test
    public void bombExpertShowsTheTableAndBackReturns() throws Exception {
        press(SELECT, DOWN, '5');
        assertEquals(1, midlet.menuCanvas.screenId);
        assertEquals(5, midlet.scoreBoard.comNames.length);
        press('5'); // does nothing on the table
        assertEquals(1, midlet.menuCanvas.screenId);
        // Clearing titleImage shows that Back loads it again, while bombImage is expected to be
        // released.
        MainMidlet.titleImage = null;
        command(MainMidlet.backCommand);
        assertSame(midlet.titleCanvas, midlet.display.getCurrent());
        assertNotNull(MainMidlet.titleImage);
        assertNull(MainMidlet.bombImage);
    }

    @Test
    public void soundItemTurnsEveryClipOffAndOn() throws Exception {
        SoundClip[] clips = {MainMidlet.introSound, MainMidlet.gameOverSound, MainMidlet.endingSound,
            MainMidlet.defuseBombSound, MainMidlet.defuseKitSound, MainMidlet.nextLevelSound,
            MainMidlet.levelCompletedSound, MainMidlet.ouchSound, MainMidlet.enterSound};
        press(SELECT, DOWN, DOWN, '5');
        // Index 3 toggles sound; a toggle in either menu sets every clip and the labels of both
        // menus.
        assertEquals("Sound On", midlet.titleCanvas.menuLabels[3]);
        assertEquals("Sound On", midlet.gameCanvas.menuItems[3]);
        for (SoundClip clip : clips) {
            assertFalse(clip.enabled);
        }
        press(UP, UP, '5');
        command(MainMidlet.nextCommand);
        command(MainMidlet.nextCommand);
        waitFor("level 1", () -> midlet.display.getCurrent() == midlet.gameCanvas);
        command(MainMidlet.optionsCommand);
        // The pause menu opens on index 1, so two '6' presses reach its sound item at 3.
        press('6', '6', '5');
        assertEquals(3, midlet.gameCanvas.menuIndex);
        assertEquals("Sound Off", midlet.gameCanvas.menuItems[3]);
        assertEquals("Sound Off", midlet.titleCanvas.menuLabels[3]);
        for (SoundClip clip : clips) {
            assertTrue(clip.enabled);
        }
    }

    @Test
    public void exitGameSaysFarewellAndSavesProgress() throws Exception {
        press(SELECT, UP, '5');
        assertEquals(0, midlet.menuCanvas.screenId);
        assertEquals(MEDIUM_FONT, pixel(88, 68));
        // These are set after Exit was chosen, yet the restarted phone's save holds them, so
        // saving happens after the choice, by the time the MIDlet is destroyed.
        BombGameCanvas.level = 5;
        BombGameCanvas.lives = 2;
        BombGameCanvas.score = 90;
        waitForExit();
        restartGame();
        loaded();
        assertEquals(5, midlet.scoreBoard.level);
        assertEquals(2, midlet.scoreBoard.lives);
        assertEquals(90, midlet.scoreBoard.score);
    }
}
