import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts MainMidlet in MicroEmulator's headless phone, with record stores in memory, and sends it
 * the key codes and commands that a player sends. Keys and commands go through the phone's event
 * queue; sync() waits until it has handled them and the paints they asked for.
 */
public abstract class GameHarness {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;
    // The plain colours of some placeholder images
    static final int SMALL_FONT = 0xffa000, MEDIUM_FONT = 0xfaf0a0, BIG_BOMB = 0x141414;
    static final int SMALL_BOMB = 0xc83c28, ARROWS = 0xf0c828;

    protected MainMidlet midlet;
    protected DisplayAccess phone;

    /** Set when a loading screen showed "Loading ..." in the small font before the title. */
    protected boolean sawLoading;

    @Before
    public void startGame() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "MainMidlet"});
        attach(null);
        loaded();
    }

    /** Starts the game again on the same phone, which keeps its record stores. */
    protected void restartGame() throws Exception {
        MIDlet old = midlet;
        stopGame();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(false);
        attach(old);
    }

    private void attach(MIDlet old) throws Exception {
        waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof MainMidlet && MIDletBridge.getCurrentMIDlet() != old);
        midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
        phone = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    protected void loaded() throws InterruptedException {
        sawLoading = false;
        waitFor("the end of loading", () -> {
            sawLoading |= midlet.titleCanvas.state == 0 && pixel(150, 170) == SMALL_FONT;
            return midlet.titleCanvas.state == 1;
        });
    }

    /**
     * Ends the MIDlet on its own phone; left running, it would be destroyed, and save its progress,
     * when the next phone starts.
     */
    @After
    public void stopGame() {
        MainMidlet.timer.cancel();
        if (midlet.gameCanvas.gameTimer != null) {
            midlet.gameCanvas.gameTimer.cancel();
        }
        if (MIDletBridge.getCurrentMIDlet() == midlet) {
            midlet.notifyDestroyed();
        }
    }

    protected void sync() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            midlet.display.callSerially(done::countDown);
            Assert.assertTrue("the phone's event queue", done.await(5, TimeUnit.SECONDS));
        }
    }

    protected void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            phone.keyPressed(key);
            sync();
        }
    }

    /** A soft key bound to a command, handled on the phone's event thread. */
    protected void command(Command command) throws InterruptedException {
        midlet.display.callSerially(() -> phone.commandAction(command, midlet.display.getCurrent()));
        sync();
    }

    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                Assert.fail("timed out waiting for " + what);
            }
        }
    }

    /** Waits until the farewell screen's thread has destroyed the MIDlet and run out. */
    protected void waitForExit() throws InterruptedException {
        waitFor("the MIDlet to be destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        midlet.menuCanvas.thread.join();
    }

    /** The colour of a pixel of the screen buffer that every canvas draws into. */
    protected static int pixel(int x, int y) {
        int[] rgb = new int[1];
        MainMidlet.offscreenImage.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** From the title or its menu through the story and the instructions to level 1. */
    protected void newGame() throws InterruptedException {
        if (midlet.titleCanvas.showingIntro) {
            press(SELECT);
        }
        while (midlet.titleCanvas.selectedIndex != 1) {
            press(DOWN);
        }
        press('5');
        if (midlet.titleCanvas.confirmingNew) {
            press('5');
        }
        throughStory();
    }

    /** Resume Game on a phone that holds this saved progress. */
    protected void resumeGame(int level, int lives, int score) throws InterruptedException {
        midlet.scoreBoard.saveProgress(level, lives, score);
        press(SELECT, '5');
        throughStory();
    }

    protected void throughStory() throws InterruptedException {
        command(MainMidlet.nextCommand);
        command(MainMidlet.nextCommand);
        waitFor("the game screen", () -> midlet.display.getCurrent() == midlet.gameCanvas);
    }

    /** Lets the countdown take the last life with this score, and skips the game-over screens. */
    protected void loseWith(int score) throws InterruptedException {
        BombGameCanvas.score = score;
        BombGameCanvas.lives = 1;
        BombGameCanvas.countdown = 0;
        waitFor("the game-over screens", () -> BombGameCanvas.gameEnded);
        BombGameCanvas.frameCounter = 46;
        waitFor("the menu screens", () -> midlet.display.getCurrent() == midlet.menuCanvas);
    }

    /** Sends level 1's fireball along its track below the board, out of the hero's way. */
    protected static void parkFireball() {
        BombGameCanvas.enemySprite.setPosition(BombGameCanvas.enemySprite.posX, 1000);
    }

    /** Skips the level's intro and waits until the sprites move. */
    protected void skipIntro() throws InterruptedException {
        BombGameCanvas.frameCounter = 25;
        waitFor("the end of the intro", () -> BombGameCanvas.frameCounter > 25);
    }

    /** Sends a move key and waits until the hero stands on the grid again. */
    protected void step(int key) throws InterruptedException {
        press(key);
        waitFor("the hero to stop", () -> BombGameCanvas.playerSprite.getDx() == 0 && BombGameCanvas.playerSprite.getDy() == 0);
    }

    protected static int column() {
        return (BombGameCanvas.playerSprite.posX - 8) / 20;
    }

    protected static int row() {
        return (BombGameCanvas.playerSprite.posY + 2) / 18;
    }
}
