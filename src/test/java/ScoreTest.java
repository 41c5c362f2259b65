/*
 * Drives whole games through the harness: each test loses with a chosen score, then checks whether
 * name entry opens, what the five-entry table holds, and whether saved progress and the table
 * return after the game exits and starts again.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The top-score table, its name entry, and what the record stores keep between starts. */
public class ScoreTest extends GameHarness {

    @Test
    public void aHighScoreAsksForANameAndALowOneDoesNot() throws Exception {
        newGame();
        loseWith(50);
        assertEquals(4, midlet.menuCanvas.screenId);
        // These edits leave the cursor at position 2, and the confirmed name shows up later as "B
        // WYER", the top entry with 50.
        press(LEFT, '2', '2', RIGHT, '0', RIGHT, '9');
        assertEquals(2, midlet.menuCanvas.cursor);
        command(MainMidlet.confirmCommand);
        assertEquals(1, midlet.menuCanvas.screenId);

        command(MainMidlet.backCommand);
        assertEquals(1, midlet.titleCanvas.selectedIndex);
        newGame();
        loseWith(30);
        // The loop leaves the name unchanged, so the 30-point entry is stored as "PLAYER", ranked
        // below the 50.
        for (int i = 0; i < 6; i++) {
            press('0', RIGHT);
        }
        press(RIGHT);
        assertEquals(5, midlet.menuCanvas.cursor);
        command(MainMidlet.confirmCommand);
        assertArrayEquals(new String[] {"B WYER", "PLAYER", "Com 1", "Com 2", "Com 3"}, midlet.scoreBoard.comNames);
        assertArrayEquals(new short[] {50, 30, 0, 0, 0}, midlet.scoreBoard.comScores);

        command(MainMidlet.backCommand);
        newGame();
        // A score of 0 does not earn a place, so the game returns to screen 1 without opening name
        // entry.
        loseWith(0);
        assertEquals(1, midlet.menuCanvas.screenId);
        assertSame(midlet.menuCanvas, midlet.display.getCurrent());
    }

    @Test
    public void progressAndTableAreReadBackOnTheNextStart() throws Exception {
        newGame();
        loseWith(40);
        command(MainMidlet.confirmCommand);
        command(MainMidlet.backCommand);
        newGame();
        skipIntro();
        parkFireball();
        step('2'); // a hazard tile
        step('8');
        command(MainMidlet.optionsCommand);
        press('6', '5'); // Main Menu
        press(UP, '5'); // Exit Game
        waitForExit();

        // Level, lives and the table must come back from the record stores rather than being
        // reset.
        restartGame();
        loaded();
        assertEquals(1, midlet.scoreBoard.level);
        assertEquals(2, midlet.scoreBoard.lives);
        assertEquals("PLAYER", midlet.scoreBoard.comNames[0]);
        assertEquals(40, midlet.scoreBoard.comScores[0]);
        // Because saved progress exists, the title menu opens in mode 2 with Resume Game first.
        press(SELECT);
        assertEquals(2, midlet.titleCanvas.menuMode);
        assertEquals(0, midlet.titleCanvas.selectedIndex); // Resume Game
    }
}
