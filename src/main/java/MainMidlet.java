/*
 * Runs the application lifecycle: it builds the shared soft-key commands, a title canvas, a logo
 * image and a 176 by 176 offscreen buffer, then shows the title canvas from startApp. A
 * java.util.Timer ticks every 83 ms and, while unpaused in mode 1, repaints the title canvas every
 * repaintInterval ticks; configureTimer sets those three values. commandAction turns command
 * presses into keyPressed calls on the game, menu or title canvas. destroyApp saves level, lives
 * and score through the score board and stops the timers.
 */
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import player.SoundClip;

public class MainMidlet extends MIDlet implements CommandListener {
    static Command optionsCommand;
    static Command resumeCommand;
    static Command backCommand;
    static Command nextCommand;
    static Command okCommand;
    static Command confirmCommand;
    static Command selectCommand;
    static Command noCommand;
    static Command yesCommand;
    Display display;
    /**
     * Read by the timer thread on each tick; it starts true, so ticks do nothing until
     * configureTimer clears it.
     */
    boolean paused;
    int mode;
    static Image logoImage;
    BombGameCanvas gameCanvas;
    BomberCanvas menuCanvas;
    TitleCanvas titleCanvas;
    public ScoreBoard scoreBoard;
    static int screenWidth;
    static int screenHeight;
    static Graphics offscreenGraphics;
    static Image mainLogoImage;
    static Image offscreenImage;
    static Image titleImage;
    static Image footerImage;
    static Image bombImage;
    static Image arrowImage;
    /**
     * Tick count running from 0 to 999, then wrapping back to 0; configureTimer resets it.
     */
    static int frameCounter;
    /**
     * Must be non-zero whenever mode is 1 and paused is false, because the timer takes
     * frameCounter modulo this value.
     */
    static int repaintInterval;
    static int tileWidth;
    static Timer timer;
    static SoundClip introSound;
    static SoundClip gameOverSound;
    static SoundClip endingSound;
    static SoundClip defuseBombSound;
    static SoundClip defuseKitSound;
    static SoundClip nextLevelSound;
    static SoundClip levelCompletedSound;
    static SoundClip ouchSound;
    static SoundClip enterSound;

    public MainMidlet() {
        this.paused = true;
        this.display = Display.getDisplay(this);
        // okCommand and confirmCommand share the label "Ok" but are told apart by identity:
        // okCommand drives the game canvas, confirmCommand the menu canvas.
        MainMidlet.yesCommand = new Command("Yes", Command.SCREEN, 1);
        MainMidlet.optionsCommand = new Command("Options", Command.SCREEN, 1);
        MainMidlet.resumeCommand = new Command("Resume", Command.BACK, 2);
        MainMidlet.backCommand = new Command("Back", Command.BACK, 1);
        MainMidlet.okCommand = new Command("Ok", Command.SCREEN, 1);
        MainMidlet.confirmCommand = new Command("Ok", Command.SCREEN, 1);
        MainMidlet.nextCommand = new Command("Next", Command.HELP, 1);
        MainMidlet.selectCommand = new Command("Select", Command.SCREEN, 1);
        MainMidlet.noCommand = new Command("No", Command.BACK, 2);
        this.titleCanvas = new TitleCanvas(this);
        try {
            this.logoImage = Image.createImage("/CompanyLogo.png");
        }
        catch (IOException ex) {
            System.out.println("logo image not found\n" + ex);
        }
        // Runs after the static block, so the buffer is 176 by 176; the null check keeps a buffer
        // that already exists.
        if (MainMidlet.offscreenGraphics == null) {
            MainMidlet.offscreenImage = Image.createImage(MainMidlet.screenWidth, MainMidlet.screenHeight);
            MainMidlet.offscreenGraphics = MainMidlet.offscreenImage.getGraphics();
        }
        MainMidlet.timer = new Timer();
        MainMidlet.timer.schedule(new TimerTask() {

            public final void run() {
                if (!MainMidlet.this.paused) {
                    // With an interval of 3, the counter reaches 999 and repaints, then wraps to 0
                    // and repaints again on the next tick, since 0 % 3 is 0.
                    if (++MainMidlet.frameCounter == 1000) {
                        MainMidlet.frameCounter = 0;
                    }
                    if (MainMidlet.this.mode == 1 && MainMidlet.frameCounter % MainMidlet.repaintInterval == 0) {
                        MainMidlet.this.titleCanvas.repaint();
                        MainMidlet.this.titleCanvas.serviceRepaints();
                    }
                }
            }

        }, 0L, 83L);
    }

    public final void startApp() throws MIDletStateChangeException {
        // A new thread running the title canvas starts each time startApp is called.
        this.titleCanvas.thread = new Thread(this.titleCanvas);
        this.titleCanvas.thread.start();
        this.titleCanvas.setCommandListener(this);
        this.display.setCurrent(this.titleCanvas);
    }

    public final void pauseApp() {
    }

    public final void destroyApp(final boolean unconditional) {
        // Progress is saved before the try, so a failure here is not caught; inside the try, a
        // failure while cancelling the game timer skips cancelling the main timer.
        this.scoreBoard.saveProgress(BombGameCanvas.level, BombGameCanvas.lives, BombGameCanvas.score);
        try {
            this.gameCanvas.gameTimer.cancel();
            MainMidlet.timer.cancel();
        }
        catch (Exception ex) {}
        System.gc();
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        // Options and Resume swap the command set; the three game commands are ignored once the
        // game has ended or the level is lost.
        if (command == MainMidlet.optionsCommand && !BombGameCanvas.gameEnded && !BombGameCanvas.levelLost) {
            this.gameCanvas.removeCommand(MainMidlet.optionsCommand);
            this.gameCanvas.addCommand(MainMidlet.okCommand);
            this.gameCanvas.addCommand(MainMidlet.resumeCommand);
            // Options and Ok both send -6, but only Options swaps the commands; Resume sends -7
            // before restoring Options.
            this.gameCanvas.keyPressed(-6);
        }
        else if (command == MainMidlet.okCommand && !BombGameCanvas.gameEnded && !BombGameCanvas.levelLost) {
            this.gameCanvas.keyPressed(-6);
        }
        else if (command == MainMidlet.resumeCommand && !BombGameCanvas.gameEnded && !BombGameCanvas.levelLost) {
            this.gameCanvas.keyPressed(-7);
            this.gameCanvas.removeCommand(MainMidlet.resumeCommand);
            this.gameCanvas.removeCommand(MainMidlet.okCommand);
            this.gameCanvas.addCommand(MainMidlet.optionsCommand);
        }
        else if (command == MainMidlet.backCommand) {
            // Back and No both send -7 to the menu canvas, while Next, the menu's Ok and Yes all
            // send -6.
            this.menuCanvas.keyPressed(-7);
        }
        else if (command == MainMidlet.nextCommand) {
            this.menuCanvas.keyPressed(-6);
        }
        else if (command == MainMidlet.confirmCommand || command == MainMidlet.yesCommand) {
            this.menuCanvas.keyPressed(-6);
        }
        else if (command == MainMidlet.selectCommand) {
            // Select is the only command routed to the title canvas.
            this.titleCanvas.keyPressed(-6);
        }
        else if (command == MainMidlet.noCommand) {
            this.menuCanvas.keyPressed(-7);
        }
    }

    /**
     * Zeroing frameCounter restarts the interval count, so in mode 1 the first repaint comes
     * repaintInterval ticks after this call.
     */
    public final void configureTimer(final boolean paused, final int mode, final int repaintInterval) {
        this.paused = paused;
        this.mode = mode;
        MainMidlet.frameCounter = 0;
        MainMidlet.repaintInterval = repaintInterval;
    }

    static {
        // Class initialization runs this before any constructor, so these values fix the offscreen
        // buffer size.
        MainMidlet.screenWidth = 176;
        MainMidlet.screenHeight = 176;
        MainMidlet.tileWidth = 20;
    }
}
