/*
 * Plays levels through the running game: each test starts with newGame or resumeGame, then forces
 * the moments it needs by writing BombGameCanvas's statics, such as frameCounter to skip an intro
 * or end screen and countdown to run out the time. Those writes race the game's timer, so each is
 * followed by waitFor polling the statics or a screen pixel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The levels, the bonus level, the endings and the pause menu. */
public class PlayTest extends GameHarness {

    @Test
    public void levelOneIsPlayedToItsExit() throws Exception {
        newGame();
        skipIntro();
        parkFireball();
        // The small bomb's colour at this pixel shows that the board has been drawn.
        waitFor("the bomb tile", () -> pixel(113, 99) == SMALL_BOMB);
        // column() and row() count cells of 20 by 18 pixels; at the edge, '6' leaves column 0, and
        // four '4' presses reach column 4.
        step('6'); // the left edge
        assertEquals(0, column());
        for (int i = 0; i < 4; i++) {
            step('4');
        }
        assertEquals(4, column());
        step('2'); // a wall
        assertEquals(0, row());
        // The path ends at row 5, column 6, where the kit sets powerState to 1; '6' then takes the
        // bomb at row 5, column 5.
        int[] path = {'4', '2', '2', '4', '4', '2', '2', '6', '2'};
        for (int key : path) {
            step(key);
        }
        assertEquals(1, BombGameCanvas.powerState);
        step('6'); // the bomb, after the kit
        assertEquals(2, BombGameCanvas.powerState);
        assertEquals(99, BombGameCanvas.board[5][5]);
        step('4');
        step('2');
        // With the bomb taken, the exit at row 7, column 6 completes the level for 10 points plus
        // a fifth of the remaining countdown, rounded down.
        step('2'); // the lit exit
        assertEquals(7, row());
        assertEquals(6, column());
        waitFor("the level completed", () -> BombGameCanvas.score > 0);
        assertEquals(10 + BombGameCanvas.countdown / 5, BombGameCanvas.score);
        // 1545 skips to the next level, which is expected to start with the hero on the old exit
        // cell, holding tile 10, and to be saved as level 2.
        BombGameCanvas.frameCounter = 1545;
        waitFor("level 2", () -> BombGameCanvas.level == 2);
        assertEquals(10, BombGameCanvas.board[7][6]);
        assertEquals(6, column());
        assertEquals(7, row());
        assertEquals(2, midlet.scoreBoard.level);
    }

    @Test
    public void hazardsFireballAndTimeCostLives() throws Exception {
        newGame();
        skipIntro();
        parkFireball();
        // One hazard step costs a life; running the countdown out costs another.
        step('2'); // a hazard tile
        assertEquals(2, BombGameCanvas.lives);
        step('8');
        BombGameCanvas.countdown = 0;
        waitFor("the level lost", () -> BombGameCanvas.levelLost);
        assertEquals(1, BombGameCanvas.lives);
        BombGameCanvas.frameCounter = 1545;
        waitFor("the level again", () -> !BombGameCanvas.levelLost);
        assertEquals(1, BombGameCanvas.level);
        assertEquals(1, BombGameCanvas.lives);
        assertEquals(0, row());
        assertEquals(0, column());
        skipIntro();
        HeroSprite hero = BombGameCanvas.playerSprite;
        // A fireball moved onto the hero takes the last life and brings up the big-bomb game-over
        // screen.
        BombGameCanvas.enemySprite.setPosition(hero.posX - 4, hero.posY + 11);
        waitFor("the game-over screens", () -> BombGameCanvas.gameEnded);
        assertEquals(0, BombGameCanvas.lives);
        waitFor("the big bomb", () -> pixel(42, 155) == BIG_BOMB);
    }

    @Test
    public void levelTenWithEveryLifeLeadsToTheBonusLevel() throws Exception {
        resumeGame(10, 3, 100);
        skipIntro();
        // Level 10 finished with all 3 lives leads to level 11, which has four sprites and starts
        // powered with a single life.
        BombGameCanvas.frameCounter = 1549;
        waitFor("the bonus level", () -> BombGameCanvas.level == 11);
        assertEquals(4, BombGameCanvas.spriteManager.size());
        assertEquals(1, BombGameCanvas.lives);
        assertTrue(BombGameCanvas.isPowered());
        skipIntro();
        // With bonusExit 1, the seven upward steps reach the wrong exit, which sends the hero back
        // to row 6; with 2, six steps win.
        BombGameCanvas.hitCooldown = 1000000; // the fireballs pass through the hero
        BombGameCanvas.bonusExit = 1;
        for (int i = 0; i < 7; i++) {
            step('8');
        }
        assertFalse(BombGameCanvas.bonusHit);
        assertEquals(6, row()); // the wrong exit sent the hero back to the start
        BombGameCanvas.bonusExit = 2;
        for (int i = 0; i < 6; i++) {
            step('8');
        }
        assertEquals(0, row());
        waitFor("the bonus level completed", () -> BombGameCanvas.score > 100);
        // The bonus adds 100 plus a fifth of the countdown to the 100 carried in.
        assertEquals(200 + BombGameCanvas.countdown / 5, BombGameCanvas.score);
        BombGameCanvas.frameCounter = 1545;
        waitFor("the ending", () -> BombGameCanvas.gameEnded);
        assertEquals(11, BombGameCanvas.level);
        assertEquals(1, BombGameCanvas.lives);
    }

    @Test
    public void levelTenWithALifeLostEndsTheGame() throws Exception {
        // With a life lost by level 10, the game ends there, on a screen other than the big bomb.
        resumeGame(10, 2, 100);
        skipIntro();
        BombGameCanvas.frameCounter = 1549;
        waitFor("the ending", () -> BombGameCanvas.gameEnded);
        assertEquals(10, BombGameCanvas.level);
        assertEquals(2, BombGameCanvas.lives);
        waitFor("the ending screen", () -> BombGameCanvas.frameCounter > 2);
        assertNotEquals(BIG_BOMB, pixel(42, 155));
    }

    @Test
    public void losingTheBonusLevelEndsTheGame() throws Exception {
        // Even a save with three lives enters the bonus level with one; losing it ends the game at
        // level 11.
        resumeGame(11, 3, 100);
        assertEquals(1, BombGameCanvas.lives);
        skipIntro();
        BombGameCanvas.countdown = 0;
        waitFor("the ending", () -> BombGameCanvas.gameEnded);
        assertEquals(11, BombGameCanvas.level);
        assertEquals(0, BombGameCanvas.lives);
        waitFor("the ending screen", () -> BombGameCanvas.frameCounter > 2);
        assertNotEquals(BIG_BOMB, pixel(42, 155));
    }

    @Test
    public void pauseMenuOffersAllFiveItems() throws Exception {
        resumeGame(3, 2, 40);
        skipIntro();
        BombGameCanvas.score = 55;
        command(MainMidlet.optionsCommand);
        BombGameCanvas game = midlet.gameCanvas;
        assertTrue(game.paused);
        // The arrows' colour shows that the pause menu is drawn.
        waitFor("the arrows", () -> pixel(44, 90) == ARROWS);
        // The menu opens on index 1 and wraps over five items: '4' gives 0 then 4, '6' gives 0
        // then 1.
        int[] keys = {'4', '4', '6', '6'};
        int[] index = {0, 4, 0, 1};
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
            assertEquals(index[i], game.menuIndex);
        }
        command(MainMidlet.resumeCommand);
        assertEquals(0, game.menuState);
        assertFalse(game.paused);

        // Hiding the canvas, as a call would, opens the pause menu by itself.
        midlet.display.callSerially(game::hideNotify); // a call comes in
        sync();
        assertEquals(1, game.menuState);
        press('4', '5'); // Restart
        assertEquals(0, game.menuState);
        assertFalse(game.paused);
        // Restart replays level 3 from its intro and gives back the 40 points held when it began,
        // dropping the 55 set during play.
        assertTrue(BombGameCanvas.frameCounter < 25);
        assertEquals(3, BombGameCanvas.level);
        assertEquals(40, BombGameCanvas.score);
        assertEquals(0, game.menuIndex);

        command(MainMidlet.optionsCommand);
        press('6', '5'); // New Game
        assertEquals(0, BombGameCanvas.score);
        assertEquals(1, BombGameCanvas.level);
        assertEquals(3, BombGameCanvas.lives);

        command(MainMidlet.optionsCommand);
        press('6', '5'); // Main Menu
        assertSame(midlet.titleCanvas, midlet.display.getCurrent());
        assertNotNull(MainMidlet.titleImage);
        // Leaving for the main menu keeps the progress, so '5' on the title resumes it.
        assertFalse(midlet.scoreBoard.isGameOver());

        press('5'); // Resume Game
        command(MainMidlet.nextCommand);
        command(MainMidlet.nextCommand);
        waitFor("the game screen", () -> midlet.display.getCurrent() == game);
        command(MainMidlet.optionsCommand);
        press('4', '4', '5'); // Exit
        assertEquals(0, midlet.menuCanvas.screenId);
        waitForExit();
    }
}
