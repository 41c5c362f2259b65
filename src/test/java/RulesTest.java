/*
 * Checks the game's smaller parts one at a time, ScoreBoard, BitmapFont, the hero and fireball
 * sprites, SpriteUpdater, Sprite.SpriteList and BombGameCanvas.tryMove, inside the started phone
 * so that images and record stores exist. These parts read BombGameCanvas's static fields, so each
 * test first writes the ones it relies on, such as level, gameEnded, playerSprite and board.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules that the jobs rest on, each part with the phone running. */
public class RulesTest extends GameHarness {

    @Test
    public void scoreBoardKeepsFiveRowsHighestFirstTiesBelow() throws Exception {
        ScoreBoard table = midlet.scoreBoard;
        // The table keeps five rows, highest first, and a score equal to another goes below it, so
        // C's 30 follows A's and F's 10 is dropped; a score must beat the lowest row, 20, to count
        // as high.
        assertFalse(table.isHighScore(0));
        table.addScore(30, "A");
        table.addScore(50, "B");
        table.addScore(30, "C");
        table.addScore(40, "D");
        table.addScore(20, "E");
        table.addScore(10, "F");
        String[] names = {"B", "D", "A", "C", "E"};
        assertArrayEquals(names, table.comNames);
        assertArrayEquals(new short[] {50, 40, 30, 30, 20}, table.comScores);
        assertFalse(table.isHighScore(20));
        assertTrue(table.isHighScore(21));
        // A fresh ScoreBoard reads the same rows back, so the rows are kept in the record store.
        assertArrayEquals(names, new ScoreBoard().comNames);
        // 40000 does not fit a short and is kept as Short.MAX_VALUE, 32767, at the top.
        table.addScore(40000, "G"); // above a short
        assertEquals("G", new ScoreBoard().comNames[0]);
        assertEquals(Short.MAX_VALUE, new ScoreBoard().comScores[0]);
    }

    @Test
    public void bitmapFontMeasuresAndAligns() throws Exception {
        // Widths depend on the font size given second; 'a' measures 0 in size 4, and '~' is glyph
        // 44.
        assertEquals(7, BitmapFont.charWidth('m', 1));
        assertEquals(6, BitmapFont.charWidth('I', 2));
        assertEquals(11, BitmapFont.charWidth('?', 3));
        assertEquals(0, BitmapFont.charWidth('a', 4));
        assertEquals(44, BitmapFont.charIndex('~'));
        assertEquals(5, BitmapFont.charWidth('~', 1));
        // "Hi" in the medium font is 8 + 6 wide
        int[] align = {0, 1, 2};
        // The first medium-font pixel on row 8 is the left edge of "Hi" drawn at x 50: 50
        // left-aligned, 50 - 14 / 2 = 43 centred, and 35 right-aligned.
        int[] left = {50, 43, 35};
        for (int i = 0; i < align.length; i++) {
            Image image = Image.createImage(100, 20);
            BitmapFont.drawString(image.getGraphics(), "Hi", 50, 4, 2, align[i]);
            int[] row = new int[100];
            image.getRGB(row, 0, 100, 0, 8, 100, 1);
            int x = 0;
            while ((row[x] & 0xffffff) != MEDIUM_FONT) {
                x++;
            }
            assertEquals(left[i], x);
        }
    }

    @Test
    public void heroStopsOnTheGridAndFireballsBounceOnlyInTheBonusLevel() throws Exception {
        BombGameCanvas.gameEnded = false;
        BombGameCanvas.bonusHit = false;
        HeroSprite hero = new HeroSprite(0, 0, 176, 176, 8, 30);
        // From x 28 with a step of -10, the hero takes two ticks: at 18 the frame goes from 4 to 5
        // and the step stays; at 8, where (8 - 8) / 20 = 0, it stops and the frame returns to 4.
        hero.setPosition(28, 16);
        hero.setFrame(4);
        hero.move(-10, 0);
        assertEquals(0, hero.advance());
        assertEquals(18, hero.posX);
        assertEquals(5, hero.frame);
        assertEquals(-10, hero.remainingX());
        hero.advance();
        assertEquals(8, hero.posX);
        assertEquals(4, hero.frame);
        assertEquals(0, hero.remainingX());
        // Going down, 16 becomes 25 and stops at 34, where (34 + 2) / 18 = 2 is a whole row.
        hero.move(0, 9);
        hero.advance();
        assertEquals(9, hero.getDy());
        hero.advance();
        assertEquals(34, hero.posY);
        assertEquals(0, hero.getDy());

        BombGameCanvas.playerSprite = hero;
        // At level 11, a fireball stepping right from x 150 is turned back, ending at 148 with dx
        // -6; the next tick stops y at 108 and turns dy, while at level 1 the same step is not
        // turned back.
        BombGameCanvas.level = 11;
        FireballSprite ball = new FireballSprite(150, 100, 176, 176, 2, 20);
        ball.move(6, 6);
        ball.advance();
        assertEquals(148, ball.posX);
        assertEquals(106, ball.posY);
        assertEquals(-6, ball.getDx());
        ball.advance();
        assertEquals(108, ball.posY);
        assertEquals(-6, ball.getDy());
        BombGameCanvas.level = 1;
        ball.setPosition(150, 100);
        ball.move(6, 0);
        ball.advance();
        assertEquals(156, ball.posX);
        assertEquals(6, ball.getDx());

        // Once the game has ended, advance returns 1, asking the list to drop the sprite.
        BombGameCanvas.gameEnded = true;
        assertEquals(1, hero.advance());
        assertEquals(1, ball.advance());
    }

    @Test
    public void spriteUpdaterRemovesWhatAsksAndSwapsCollidingFireballs() throws Exception {
        BombGameCanvas.level = 1;
        BombGameCanvas.gameEnded = false;
        BombGameCanvas.playerSprite = new HeroSprite(0, 0, 176, 176, 8, 30);
        SpriteUpdater list = new SpriteUpdater(new Sprite.SpriteWorld(176, 176));
        list.add(BombGameCanvas.playerSprite);
        list.add(new FireballSprite(0, 100, 176, 176, 2, 20));
        list.add(new HeroSprite(0, 0, 176, 176, 8, 30));
        // The updater removes each sprite whose advance sets bit 0, all three once gameEnded is
        // true.
        list.updateSprites();
        assertEquals(3, list.size());
        BombGameCanvas.gameEnded = true;
        list.updateSprites();
        assertEquals(0, list.size());

        // The list is now empty, yet the level 11 fireballs are still handled, so they come from
        // BombGameCanvas's statics; the two overlapping at 50 and 60 swap steps, while the one at
        // 150, 30 keeps its own.
        BombGameCanvas.level = 11;
        BombGameCanvas.enemySprite = new FireballSprite(50, 50, 176, 176, 2, 20);
        BombGameCanvas.extraEnemyA = new FireballSprite(60, 60, 176, 176, 2, 20);
        BombGameCanvas.extraEnemyB = new FireballSprite(150, 30, 176, 176, 2, 20);
        BombGameCanvas.enemySprite.setVelocity(2, 3);
        BombGameCanvas.extraEnemyA.setVelocity(-4, 5);
        BombGameCanvas.extraEnemyB.setVelocity(6, 6);
        list.updateSprites();
        assertEquals(-4, BombGameCanvas.enemySprite.getDx());
        assertEquals(5, BombGameCanvas.enemySprite.getDy());
        assertEquals(2, BombGameCanvas.extraEnemyA.getDx());
        assertEquals(6, BombGameCanvas.extraEnemyB.getDx());
    }

    @Test
    public void spriteListDrawsVisibleSpritesClippedToTheirFrame() throws Exception {
        BombGameCanvas.gameEnded = false;
        Sprite.SpriteList list = new Sprite.SpriteList(new Sprite.SpriteWorld(100, 100));
        // The hero at 10, 10 draws frame 3 clipped to its 20-pixel frame, so on row 20 only x 10
        // to 29 take its colour; the hidden fireball at 60 draws nothing.
        HeroSprite hero = new HeroSprite(10, 10, 100, 100, 8, 30);
        FireballSprite ball = new FireballSprite(60, 10, 100, 100, 2, 20);
        hero.setFrame(3);
        ball.hide();
        list.add(hero);
        list.add(ball);
        Image image = Image.createImage(100, 100);
        list.drawSprites(image.getGraphics());
        int[] row = new int[100];
        image.getRGB(row, 0, 100, 0, 20, 100, 1);
        assertEquals(0x2878dc, row[10] & 0xffffff);
        assertEquals(0x2878dc, row[29] & 0xffffff);
        assertEquals(0xffffff, row[30] & 0xffffff);
        assertEquals(0xffffff, row[9] & 0xffffff);
        assertEquals(0xffffff, row[65] & 0xffffff);
    }

    @Test
    public void tryMoveAppliesTilesAndStopsAtTheEdges() throws Exception {
        BombGameCanvas game = midlet.gameCanvas;
        BombGameCanvas.board = new int[8][8];
        for (int[] row : BombGameCanvas.board) {
            java.util.Arrays.fill(row, 99);
        }
        HeroSprite hero = new HeroSprite(0, 0, 176, 176, 8, 30);
        BombGameCanvas.playerSprite = hero;
        BombGameCanvas.level = 1;
        BombGameCanvas.powerState = 0;
        BombGameCanvas.hitCooldown = 0;
        BombGameCanvas.lives = 2;
        BombGameCanvas.bonusHit = false;
        BombGameCanvas.levelLost = false;
        int[][] board = BombGameCanvas.board;

        // (8, -2) is row 0, column 0, since (8 - 8) / 20 = 0 and (-2 + 2) / 18 = 0; directions 0
        // and 2, toward column -1 and row -1, fail.
        hero.setPosition(8, -2); // row 0, column 0
        assertFalse(game.tryMove(0));
        assertFalse(game.tryMove(2));
        // Direction 1 tests board[0][1] and 3 tests board[1][0]: without power, the bomb and the
        // exit take a move and stay; after the 4 below, both moves clear their tiles to 99 and
        // powerState reaches 2.
        board[0][1] = 5;
        board[1][0] = 11;
        assertTrue(game.tryMove(1)); // the bomb before the kit stays
        assertTrue(game.tryMove(3)); // the exit without power
        assertEquals(5, board[0][1]);
        assertFalse(BombGameCanvas.bonusHit);
        board[1][0] = 4;
        assertTrue(game.tryMove(3));
        assertTrue(game.tryMove(1));
        assertEquals(99, board[1][0]);
        assertEquals(99, board[0][1]);
        assertEquals(2, BombGameCanvas.powerState);

        // (148, 124) is row 7, column 7, so directions 1 and 3 leave the board, and tile 1 at
        // board[7][6] refuses direction 0.
        hero.setPosition(148, 124); // row 7, column 7
        assertFalse(game.tryMove(1));
        assertFalse(game.tryMove(3));
        board[7][6] = 1;
        assertFalse(game.tryMove(0));
        board[6][7] = 11;
        assertTrue(game.tryMove(2));
        assertTrue(BombGameCanvas.bonusHit);
        board[6][7] = 22;
        // The 22 tile costs a life, but not again while hitCooldown runs; once it is reset, the
        // last life goes, setting levelLost and frameCounter to 1500.
        assertTrue(game.tryMove(2));
        assertEquals(1, BombGameCanvas.lives);
        assertTrue(game.tryMove(2)); // no second hit while the hero recovers
        assertEquals(1, BombGameCanvas.lives);
        BombGameCanvas.hitCooldown = 0;
        game.tryMove(2);
        assertEquals(0, BombGameCanvas.lives);
        assertTrue(BombGameCanvas.levelLost);
        assertEquals(1500, BombGameCanvas.frameCounter);

        // tryMove refuses while the hero still has a step to finish.
        hero.move(0, -9);
        assertFalse(game.tryMove(2)); // the hero is still on his way
    }
}
