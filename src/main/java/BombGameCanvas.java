import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <p/>This class handles the game logic, the game graphics and the user input. It contains the checking for collision hits, and the movement of the sprites and game graphics.
 */
final class BombGameCanvas extends Canvas {

	/**
	 * =============BombGameCanvas objects==============.
	 */
	MainMidlet midlet;
	/**
	 * <p/>Static reference to the sprite manager so it can be reached directly.
	 */
	public static SpriteUpdater spriteManager;
	/**
	 * Draws into boardImage, the board image built by drawBoard. The screen buffer is
	 * MainMidlet.offscreenGraphics.
	 */
	static Graphics boardGraphics;
	static Image boardImage;
	static Image groundImage;
	static Image topImage;
	static Image backgroundImage;
	static Image blocksImage;
	static Image lifeBarImage;
	static Image blurImage;
	/**
	 * <p/>The bomb image shown on the game over screen when the player has no lives left.
	 */
	static Image bigBombImage;
	static Image sparkImage; //The image shown when the player loses the game, the fuse sparks.
	static Image fuseImage; //The image shown when the player loses the game, the fuse.
	static Image boomImage; //The image shown when the player loses the game.

	static HeroSprite playerSprite; //The player sprite.
	static FireballSprite enemySprite; //The main enemy sprite (Fireball).
	static FireballSprite extraEnemyA; //The bonus stage enemy. Only shown during the bonus stage.
	static FireballSprite extraEnemyB; //Same as above.

	protected Timer gameTimer; //Timer for animating the sprites.
	/**
	 * 83 ms per tick is about 12 ticks a second. The countdown and every frame timing in this
	 * class count these ticks.
	 */
	private int repaintInterval = 83; //The interval between paint calls for the animation timer.
	String[] menuItems;
	public int menuState;
	public int menuIndex;
	boolean paused;

	/**
	 * <p/>These arrays contain enemy start positions on the game screen for each level. See BombGameCanvas.resetLevel() for details.
	 */
	public short[] levelStartX = {60, 68, 108, 48, 48, 88, 28, 88, 68, 148};
	/**
	 * Indexed by level - 1 for levels 1 to 10. X and Y entries must stay paired.
	 */
	public short[] levelStartY = {8, 116, 116, 44, 32, 60, 26, 28, 98, 108};
	/**
	 * <p/>The random number generator used in the bonus level, where the enemies move randomly across the screen.
	 */
	Random random = new Random(System.currentTimeMillis());

	/**
	 * <p/>The position changes given to the enemy sprites each time they finish a move.
	 */
	int ballDx;
	int ballDy;

	/**
	 * ===============Game State Variables==============.
	 */
	static int score;               //Total score.
	static int lives;               //Lives left; a new game starts with 3.
	static int level;               //The current level for the game.
	/**
	 * Ranges: 0 to 24 is the intro, 25 to 1199 play, 1500 to 1550 the end of level. The ending
	 * screens restart it from 0.
	 */
	static int frameCounter;        //Ticks of the game timer; drives the animations and the level intro and end screens.
	static int timeBonus;           //Time bonus shown on the level completed screen.
	static int countdown = 20;      //Amount of time left for the current level until the hero loses 1 life.
	static int powerState = 0;      //0 is normal, 1 after tile 4 is picked up, 2 after tile 5 is then picked up.
	static int hitCooldown = 0;     //When the hero receives a hit, he is invulnerable for a little bit, so we use this.
	static int bonusExit;           //Which of the three exit tiles (1-3) is the right one in the bonus level.
	static boolean gameEnded = false;               //Whether the game is over, either won or lost.
	static boolean levelLost = false;               //Set when the current level was lost.
	static boolean repaintNeeded; //Set when the score panel at the bottom needs redrawing.
	static boolean bonusHit = false; //Set when the hero reaches tile 11 with full power.

	/**
	 * <p/>The 8x8 tile values of the current level.
	 */
	static int[][] board;

	/**
	 * <p/>This is the constructor of the BombGameCanvas class. It keeps a reference to the wrapper midlet and sets up the pause menu options.
	 *
	 * @param midlet <p/>The midlet that created this game canvas object.
	 */
	public BombGameCanvas(MainMidlet midlet) {
		this.midlet = midlet;
		// keyPressed acts on menuIndex 0 to 4 in this order. Index 3 is rewritten by the sound
		// toggle.
		menuItems = new String[]{"Restart", "New Game", "Main Menu", "Sound Off", "Exit"}; //These are the game pause/menu options.
	}

	/**
	 * <p/>This method is the one that draws the levels and draw the sprites.  This method is automatically called when the display object is used to set the BombGameCanvas object.
	 *
	 * @param graphics <p/>The graphics context which is got automatically.
	 */
	public final void paint(Graphics graphics) {
		int ourWidth = MainMidlet.screenWidth;
		int ourHeight = MainMidlet.screenHeight;

		/**
		 * =========Draw the screen borders once, while the background image is still loaded.===============
		 */
		if (backgroundImage != null) {
			// The borders are drawn once onto the screen buffer, then the background image is
			// dropped to free memory. Later frames leave the borders as they are.
			MainMidlet.offscreenGraphics.setClip(0, 0, ourWidth, ourHeight);
			for (int k = 0; k < 9; k++) {
				MainMidlet.offscreenGraphics.drawImage(groundImage, 0, (k * 18), Graphics.TOP | Graphics.LEFT);
				MainMidlet.offscreenGraphics.drawImage(groundImage, (10 * 16), (k * 18), Graphics.TOP | Graphics.LEFT);
			}
			MainMidlet.offscreenGraphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			MainMidlet.offscreenGraphics.drawImage(backgroundImage, ourWidth - 16, 0, Graphics.TOP | Graphics.LEFT);
			backgroundImage = null;
			System.gc();
		}
		// While the status panel is due for a redraw, the board copy is kept out of the bottom 36
		// pixels, and the panel code below repaints that area.
		if (repaintNeeded) {
			MainMidlet.offscreenGraphics.setClip(0, 0, ourWidth, ourHeight - 36);
		} else {
			MainMidlet.offscreenGraphics.setClip(0, 0, ourWidth, ourHeight);
		}
		MainMidlet.offscreenGraphics.drawImage(boardImage, 8, 0, Graphics.TOP | Graphics.LEFT);

		/**
		 * <p/>The following section is to draw the mini-display to show the power boost status, current level, the different lives out of 3 lives left,
		 * and the score.
		 */
		MainMidlet.offscreenGraphics.setColor(0, 0, 0);
		MainMidlet.offscreenGraphics.fillRect(MainMidlet.screenWidth - 34, MainMidlet.screenHeight - 19, 20, 14);
		if (repaintNeeded) {
			MainMidlet.offscreenGraphics.setClip(0, ourHeight - 28, 176, 28);
			MainMidlet.offscreenGraphics.drawImage(topImage, 0, ourHeight - 32, Graphics.TOP | Graphics.LEFT);
			BitmapFont.drawString(MainMidlet.offscreenGraphics, "Level", 55, ourHeight - 20, 1, 0);
			BitmapFont.drawString(MainMidlet.offscreenGraphics, "Score", 55, ourHeight - 11, 1, 0);
			BitmapFont.drawString(MainMidlet.offscreenGraphics, "" + (level), 105, ourHeight - 20, 1, 2);
			BitmapFont.drawString(MainMidlet.offscreenGraphics, "" + (score), 105, ourHeight - 11, 1, 2);
			MainMidlet.offscreenGraphics.setClip(0, 0, 176, 208);
			MainMidlet.offscreenGraphics.setColor(54, 17, 123);
			MainMidlet.offscreenGraphics.drawRect(MainMidlet.screenWidth - 63, MainMidlet.screenHeight - 22, 25, 19);
			MainMidlet.offscreenGraphics.drawRect(MainMidlet.screenWidth - 37, MainMidlet.screenHeight - 22, 25, 19);
			MainMidlet.offscreenGraphics.setColor(173, 182, 211);
			MainMidlet.offscreenGraphics.drawRect(MainMidlet.screenWidth - 62, MainMidlet.screenHeight - 21, 23, 17);
			MainMidlet.offscreenGraphics.drawRect(MainMidlet.screenWidth - 36, MainMidlet.screenHeight - 21, 23, 17);
			MainMidlet.offscreenGraphics.setColor(99, 123, 152);
			MainMidlet.offscreenGraphics.drawRect(MainMidlet.screenWidth - 61, MainMidlet.screenHeight - 20, 21, 15);
			MainMidlet.offscreenGraphics.drawRect(MainMidlet.screenWidth - 35, MainMidlet.screenHeight - 20, 21, 15);
			MainMidlet.offscreenGraphics.setColor(0, 0, 0);
			MainMidlet.offscreenGraphics.fillRect(MainMidlet.screenWidth - 60, MainMidlet.screenHeight - 19, 20, 14);
			MainMidlet.offscreenGraphics.fillRect(MainMidlet.screenWidth - 34, MainMidlet.screenHeight - 19, 20, 14);
			if (powerState == 1) {
				MainMidlet.offscreenGraphics.setClip(MainMidlet.screenWidth - 60, MainMidlet.screenHeight - 28, 20, 20); //1st ball
				MainMidlet.offscreenGraphics.drawImage(blocksImage, MainMidlet.screenWidth - 60 - (10 * MainMidlet.tileWidth), MainMidlet.screenHeight - 21, Graphics.TOP | Graphics.LEFT);
			}
			// The panel is redrawn only when something set repaintNeeded. Clearing the flag here
			// keeps later frames from repainting it.
			repaintNeeded = false;
		}
		/**
		 * ===========End of mini-display to show the power status, current level, lives left, and score==========
		 */
		if (!gameEnded) {
			//===========Draw the animated level items over the board.===============
			for (int x = 0; x < 8; x++) {
				for (int y = 0; y < 8; y++) {
					{
						// Animated tiles are drawn onto the screen buffer every frame, on top of
						// the static board, so they use the board's +8 x offset. Rows step by
						// tileWidth - 2 and columns by tileWidth.
						MainMidlet.offscreenGraphics.setClip(8 + (y * MainMidlet.tileWidth), 4 + (x * (MainMidlet.tileWidth - 2)), MainMidlet.tileWidth, MainMidlet.tileWidth - 2);
						if (board[x][y] == 26) {
							// frameCounter % 30 < 15 switches between two cells every 15 ticks,
							// about 1.25 s.
							if (frameCounter % 30 < 15) {
								MainMidlet.offscreenGraphics.drawImage(blocksImage, 8 + (y * MainMidlet.tileWidth) - 20 - (((board[x][y] - 21)) * MainMidlet.tileWidth), 4 + (x * (MainMidlet.tileWidth - 2)), 0);
							} else {
								MainMidlet.offscreenGraphics.drawImage(blocksImage, 8 + (y * MainMidlet.tileWidth) - 20 - (((board[x][y] - 21) + 1) * MainMidlet.tileWidth), 4 + (x * (MainMidlet.tileWidth - 2)), 0);
							}
						}
					}
					{
						if (board[x][y] < 10 && board[x][y] > 3) {
							if (board[x][y] != 5) {
								if (frameCounter % 30 < 15) {
									MainMidlet.offscreenGraphics.drawImage(blocksImage, 8 + (y * MainMidlet.tileWidth) - (10 * MainMidlet.tileWidth), 4 + (x * (MainMidlet.tileWidth - 2)), 0);
								} else {
									MainMidlet.offscreenGraphics.drawImage(blocksImage, 8 + (y * MainMidlet.tileWidth) - (11 * MainMidlet.tileWidth), 4 + (x * (MainMidlet.tileWidth - 2)), 0);
								}
							} else {
								// Tile 5 flashes only while power is below 2. At full power it
								// stays on the second cell of bombImage.
								if (frameCounter % 30 < 15 && powerState < 2) {
									MainMidlet.offscreenGraphics.drawImage(MainMidlet.bombImage, 8 + (y * MainMidlet.tileWidth), 4 + (x * (MainMidlet.tileWidth - 2)), 0);
								} else {
									MainMidlet.offscreenGraphics.drawImage(MainMidlet.bombImage, 8 + (y * MainMidlet.tileWidth) - (MainMidlet.tileWidth), 4 + (x * (MainMidlet.tileWidth - 2)), 0);
								}
							}
						}
					}
					// The exit tile is drawn in its lit cell only at full power, when reaching it
					// counts.
					if (board[x][y] == 11 && isPowered()) {
						MainMidlet.offscreenGraphics.drawImage(blocksImage, 8 + (y * MainMidlet.tileWidth) - (9 * MainMidlet.tileWidth), 4 + (x * (MainMidlet.tileWidth - 2)), 0);
					}
				}
			}

			MainMidlet.offscreenGraphics.setColor(0, 0, 0);
			MainMidlet.offscreenGraphics.fillRect(MainMidlet.screenWidth - 34, MainMidlet.screenHeight - 19, 20, 14);
			if (frameCounter % 30 < 15) {
				MainMidlet.offscreenGraphics.setClip(MainMidlet.screenWidth - 34, MainMidlet.screenHeight - 19, 20, 20);
				// The life bar strip shifts by (3 - lives) * 2 * tileWidth, that is two cells per
				// lost life. With 2 lives it shows cell 2, and the second blink frame one cell
				// further.
				MainMidlet.offscreenGraphics.drawImage(lifeBarImage, MainMidlet.screenWidth - 34 - ((lives - 3) * -2 * MainMidlet.tileWidth), MainMidlet.screenHeight - 19, Graphics.TOP | Graphics.LEFT);
			} else {
				MainMidlet.offscreenGraphics.setClip(MainMidlet.screenWidth - 34, MainMidlet.screenHeight - 19, 20, 20);
				MainMidlet.offscreenGraphics.drawImage(lifeBarImage, MainMidlet.screenWidth - 34 - ((lives - 3) * -2 * MainMidlet.tileWidth + (MainMidlet.tileWidth)), MainMidlet.screenHeight - 19, Graphics.TOP | Graphics.LEFT);
			}

			// Sprites and the countdown appear only after the 24-tick level intro.
			if (!paused && frameCounter > 24) { //Show sprites with delay.
				BitmapFont.drawString(MainMidlet.offscreenGraphics, countdown + "s",
						(ourWidth) / 2, 1,
						2, 1);
				spriteManager.drawSprites(MainMidlet.offscreenGraphics);
				/*================================================================
				  | Draw the hit overlay on the hero while he is recovering.    |
				  ================================================================
				 */
				if ((hitCooldown - 15) > 0 && lives > 0) {
					MainMidlet.offscreenGraphics.setClip(playerSprite.posX, playerSprite.posY, 20, 20);
					MainMidlet.offscreenGraphics.drawImage(blocksImage, playerSprite.posX - 240, playerSprite.posY, Graphics.TOP | Graphics.LEFT);
				}
				MainMidlet.offscreenGraphics.setClip(0, 0, ourWidth, ourHeight);
			}
			if (frameCounter <= 24 && !paused) {
				BitmapFont.drawString(MainMidlet.offscreenGraphics, "Level " + level, (ourWidth) / 2 - 1, (ourHeight / 2) - 20, 3, 1);
			} else {
				/**
				 * Draw the level completed or lost screens.
				 */
				if (frameCounter >= 1500 && !paused) {
					if (!levelLost) {
						enemySprite.move(0, 0);
						enemySprite.setPosition(-80, -80);
						enemySprite.hide();
						if (level == 11) {
							extraEnemyA.setPosition(-100, -100);
							extraEnemyB.setPosition(-60, -60);
							extraEnemyA.move(0, 0);
							extraEnemyB.move(0, 0);
							extraEnemyA.hide();
							extraEnemyB.hide();
						}
						// frameCounter % 4 being 0 or 1 makes the heading flash: 2 ticks on, 2
						// off.
						if (frameCounter % 4 == 0 || frameCounter % 4 == 1) {
							BitmapFont.drawString(MainMidlet.offscreenGraphics, "Congratulations!!!", ((ourWidth) / 2) - 1, (ourHeight / 2) - 40, 2, 1);
							BitmapFont.drawString(MainMidlet.offscreenGraphics, "Level " + level + " Completed", ((ourWidth) / 2), (ourHeight / 2) - 20, 1, 1);
						}
						if (level != 11) {
							BitmapFont.drawString(MainMidlet.offscreenGraphics, "Level Completed: 10 pts", ((ourWidth) / 2), (ourHeight / 2) - 4, 1, 1);
						} else {
							BitmapFont.drawString(MainMidlet.offscreenGraphics, "Level Completed: 100 pts", ((ourWidth) / 2), (ourHeight / 2) - 4, 1, 1);
						}
						BitmapFont.drawString(MainMidlet.offscreenGraphics, "Time Bonus: " + timeBonus, ((ourWidth) / 2), (ourHeight / 2) + 8, 1, 1);
						BitmapFont.drawString(MainMidlet.offscreenGraphics, "Total Score: " + score, ((ourWidth) / 2) - 1, (ourHeight / 2) + 20, 2, 1);
					} else {
						/*
						 ==============The level was lost but lives are left: show the sorry message.====================
						 */
						if (lives > 0) {
							enemySprite.move(0, 0);
							enemySprite.setPosition(-80, -80);
							enemySprite.hide();
							if (level == 11) {
								extraEnemyA.setPosition(-40, -40);
								extraEnemyB.setPosition(-60, -60);
								extraEnemyA.move(0, 0);
								extraEnemyB.move(0, 0);
								extraEnemyA.hide();
								extraEnemyB.hide();
							}
							if (frameCounter % 4 == 0 || frameCounter % 4 == 1) {
								BitmapFont.drawString(MainMidlet.offscreenGraphics, "Sorry!!!", ((ourWidth) / 2) - 1, (ourHeight / 2) - 40, 2, 1);
								BitmapFont.drawString(MainMidlet.offscreenGraphics, "Level " + level + " Fail", ((ourWidth) / 2), (ourHeight / 2) - 23, 1, 1);
							}
							BitmapFont.drawString(MainMidlet.offscreenGraphics, "Please try again.", ((ourWidth) / 2), (ourHeight / 2) - 4, 1, 1);
						}
					}
					if (lives <= 0) {
						// With no lives left the hold time is skipped, because 1551 passes the
						// check below at once. Outside the bonus level the lost branch then saves
						// lives as 0 and resetLevel(2) reloads them. That sets gameEnded and
						// starts the game-over screens.
						frameCounter = 1551;
					}
					/*========================================================================
							Restart stage code.
						 Moves to next levels after holding current level's image for a bit.
						 */
					if (frameCounter > 1550) {
						// A lost level other than the bonus level saves level, lives and score,
						// then reloads them with resetLevel(2). The same level restarts with the
						// lives that are left.
						if (levelLost && level != 11) //We have lost.
						{
							midlet.scoreBoard.saveProgress(level, lives, score);
							resetLevel(2);
						} else if (level < 10) { //We have completed the level and go to the next one.
							level++;
							midlet.scoreBoard.saveProgress(level, lives, score);
							repaintNeeded = true;
							enemySprite.hide();
							resetStage();
						} else if (level == 10 && lives == 3) {
							level++;
							midlet.scoreBoard.saveProgress(level, lives, score);
							repaintNeeded = true;
							enemySprite.hide();
							resetStage();
						} else if ((level == 10 && lives != 3) || level == 11) {  //We have beaten the whole game.
							midlet.scoreBoard.saveProgress(level, lives, score);
							gameEnded = true;
							frameCounter = 0;
							repaintNeeded = true;
							try {
								MainMidlet.endingSound.play(1);
							} catch (Exception e) {
							}
						}
					}
				}
			}
		} else {
			/*
			 =============End Game Screens Start.=====================
			 Show the various ending scenes.
			 */
			if (frameCounter <= 45)
			{
				// The ending screens last while frameCounter runs from 0 to 45, 46 ticks or about
				// 3.8 s.
				playerSprite.hide();
				enemySprite.hide();
				if (level < 11 && !paused && lives <= 0) {
					if (bigBombImage == null) {

						try {
							// The board images are freed before the four game-over images load, so
							// both sets are never held at once. The game-over images are loaded
							// only once.
							groundImage = null;
							blocksImage = null;
							lifeBarImage = null;
							System.gc();
							bigBombImage = Image.createImage("/BigBomb.png");
							sparkImage = Image.createImage("/Spark.png");
							fuseImage = Image.createImage("/Fuse.png");
							boomImage = Image.createImage("/Boom.png");
						} catch (Exception e) {
						}
					}
					MainMidlet.offscreenGraphics.setClip(40, 80, 78, 77);
					MainMidlet.offscreenGraphics.drawImage(bigBombImage, 40, 80, Graphics.TOP | Graphics.LEFT);
					if (frameCounter < 30) {
						// The fuse clip starts 1 pixel lower and gets 1 pixel shorter each tick,
						// so the fuse burns down. Tick 0 shows 38 rows from y 52; tick 29 shows 9
						// rows from y 81.
						MainMidlet.offscreenGraphics.setClip(80, 52 + (frameCounter), 29, 38 - (frameCounter));
						MainMidlet.offscreenGraphics.drawImage(fuseImage, 77, 55, Graphics.TOP | Graphics.LEFT);
						if (frameCounter % 4 == 0 || frameCounter % 4 == 1) {
							// The spark moves left by frameCounter / 2 + frameCounter / 3 and down
							// one pixel per tick. At tick 12 that is 6 + 4 = 10, giving x 65.
							MainMidlet.offscreenGraphics.setClip(75 - ((frameCounter / 2) + (frameCounter / 3)), (ourHeight - 160 + (frameCounter)), 50, 50);
							MainMidlet.offscreenGraphics.drawImage(sparkImage, 75 - ((frameCounter / 2) + (frameCounter / 3)), (ourHeight - 160 + (frameCounter)), Graphics.TOP | Graphics.LEFT);
						} else {
							// On ticks where % 4 is 2 or 3, the image is drawn 50 pixels further
							// left in the same clip, which shows its second 50-pixel cell.
							MainMidlet.offscreenGraphics.setClip(75 - ((frameCounter / 2) + (frameCounter / 3)), (ourHeight - 160 + (frameCounter)), 50, 50);
							MainMidlet.offscreenGraphics.drawImage(sparkImage, 25 - ((frameCounter / 2) + (frameCounter / 3)), (ourHeight - 160 + (frameCounter)), Graphics.TOP | Graphics.LEFT);
						}
						if (frameCounter % 4 == 0 || frameCounter % 4 == 1) {
							BitmapFont.drawString(MainMidlet.offscreenGraphics, "Game Over!!!", (MainMidlet.screenWidth / 2) - 1, (MainMidlet.screenHeight / 2) + 10, 3, 1);
							BitmapFont.drawString(MainMidlet.offscreenGraphics, "You have lost.", (MainMidlet.screenWidth / 2) - 1, (MainMidlet.screenHeight / 2) + 30, 2, 1);
						}
						BitmapFont.drawString(MainMidlet.offscreenGraphics, "Level " + level + " Score " + score, (MainMidlet.screenWidth / 2), (MainMidlet.screenHeight / 2) + 50, 2, 1);
					}
					// After tick 30 the explosion image covers the bomb.
					if (frameCounter > 30) {
						MainMidlet.offscreenGraphics.setClip(10, 10, 161, 141);
						MainMidlet.offscreenGraphics.drawImage(boomImage, 10, 10, Graphics.TOP | Graphics.LEFT);
					}
				} else if (level == 10 && lives < 3) {
					if (frameCounter % 4 == 0 || frameCounter % 4 == 1) {
						BitmapFont.drawString(MainMidlet.offscreenGraphics, "Congratulations!", (MainMidlet.screenWidth / 2) - 1, (MainMidlet.screenHeight / 2) - 60, 2, 1);
						BitmapFont.drawString(MainMidlet.offscreenGraphics, "Your mission", (MainMidlet.screenWidth / 2) - 1, (MainMidlet.screenHeight / 2) - 40, 2, 1);
						BitmapFont.drawString(MainMidlet.offscreenGraphics, "is a sucess.", (MainMidlet.screenWidth / 2) - 1, (MainMidlet.screenHeight / 2) - 20, 2, 1);
					}
					BitmapFont.drawString(MainMidlet.offscreenGraphics, "Level " + level + " Score " + score, (MainMidlet.screenWidth / 2), (MainMidlet.screenHeight / 2), 2, 1);
				} else if (level == 11 && lives > 0) {
					if (frameCounter % 4 == 0 || frameCounter % 4 == 1) {
						BitmapFont.drawString(MainMidlet.offscreenGraphics, "Congratulations!", (MainMidlet.screenWidth / 2) - 1, (MainMidlet.screenHeight / 2) - 60, 2, 1);
						BitmapFont.drawString(MainMidlet.offscreenGraphics, "You have earned", (MainMidlet.screenWidth / 2) - 1, (MainMidlet.screenHeight / 2) - 40, 2, 1);
						BitmapFont.drawString(MainMidlet.offscreenGraphics, "the Super Bonus.", (MainMidlet.screenWidth / 2) - 1, (MainMidlet.screenHeight / 2) - 20, 2, 1);
					}
					BitmapFont.drawString(MainMidlet.offscreenGraphics, "Level " + level + " Score " + score, (MainMidlet.screenWidth / 2), (MainMidlet.screenHeight / 2), 2, 1);
				} else {
					if (frameCounter % 4 == 0 || frameCounter % 4 == 1) {
						BitmapFont.drawString(MainMidlet.offscreenGraphics, "Sorry!", (MainMidlet.screenWidth / 2) - 1, (MainMidlet.screenHeight / 2) - 60, 2, 1);
						BitmapFont.drawString(MainMidlet.offscreenGraphics, "You did not", (MainMidlet.screenWidth / 2) - 1, (MainMidlet.screenHeight / 2) - 40, 2, 1);
						BitmapFont.drawString(MainMidlet.offscreenGraphics, "complete the", (MainMidlet.screenWidth / 2) - 1, (MainMidlet.screenHeight / 2) - 20, 2, 1);
						BitmapFont.drawString(MainMidlet.offscreenGraphics, "Super Bonus level.", (MainMidlet.screenWidth / 2) - 1, (MainMidlet.screenHeight / 2), 2, 1);
					}
					BitmapFont.drawString(MainMidlet.offscreenGraphics, "Level " + level + " Score " + score, (MainMidlet.screenWidth / 2), (MainMidlet.screenHeight / 2) + 20, 2, 1);
				}
			} else //The ending screens are over: free the images and go to the menu screen.
			{
				// Leaving the ending screens sets paused, which stops the timer's per-tick work.
				// Lives are saved as 0. A high score goes to menu screen 4, otherwise screen 1.
				midlet.titleCanvas.selectedIndex = 1;
				paused = true;
				if (midlet.scoreBoard.isHighScore(score)) {
					midlet.menuCanvas.setScreen(4);
				} else {
					midlet.menuCanvas.setScreen(1);
				}
				bigBombImage = null;
				sparkImage = null;
				fuseImage = null;
				boomImage = null;
				topImage = null;
				System.gc();
				try {
					MainMidlet.logoImage = Image.createImage("/MainLogo.png");
				} catch (Exception e) {
				}
				midlet.scoreBoard.saveProgress(level, 0, score);
				midlet.display.setCurrent(midlet.menuCanvas);
			}
			//============End Game Screens End.=====================
		}
		/*======================================================
		  | This portion shows the pause menu which overlays the current game screen. |
		 */
		MainMidlet.offscreenGraphics.setClip(0, 0, MainMidlet.screenWidth, MainMidlet.screenHeight);
		if (menuState == 1) {
			MainMidlet.offscreenGraphics.drawImage(blurImage, MainMidlet.screenWidth / 2, MainMidlet.screenHeight / 2 - 10, Graphics.TOP | Graphics.HCENTER);
			MainMidlet.offscreenGraphics.setClip(MainMidlet.screenWidth / 2 - 45, MainMidlet.screenHeight / 2 + 1, 7, 7);
			MainMidlet.offscreenGraphics.drawImage(MainMidlet.arrowImage, MainMidlet.screenWidth / 2 - 45, MainMidlet.screenHeight / 2 + 1, Graphics.TOP | Graphics.LEFT);
			MainMidlet.offscreenGraphics.setClip(MainMidlet.screenWidth / 2 + 45 - 7, MainMidlet.screenHeight / 2 + 1, 7, 7);
			MainMidlet.offscreenGraphics.drawImage(MainMidlet.arrowImage, MainMidlet.screenWidth / 2 + 45 - 14, MainMidlet.screenHeight / 2 + 1, Graphics.TOP | Graphics.LEFT);
			BitmapFont.drawString(MainMidlet.offscreenGraphics, menuItems[menuIndex], (MainMidlet.screenWidth / 2) - 1, (MainMidlet.screenHeight / 2) - 1, 2, 1);
			BitmapFont.drawString(MainMidlet.offscreenGraphics, "(Press 5 to enter)", (MainMidlet.screenWidth / 2) - 1, (MainMidlet.screenHeight / 2) + 13, 1, 1);
		}
		graphics.drawImage(MainMidlet.offscreenImage, 0, 0, 0);
	}

	/**
	 * <p/>This method draws the game board using the board array data.
	 */
	public static final void drawBoard() {
		// Draws into this class's board image, not the screen buffer. paint copies that image to x
		// 8, which is why paint adds 8 to every tile x and this method does not. groundImage,
		// topImage and blocksImage must already be loaded by loadBoardImages, since drawing a null
		// image throws.
		boardGraphics.setClip(0, 0, 8 * (MainMidlet.tileWidth), 8 * (MainMidlet.tileWidth - 2) + 8);
		for (int k = 0; k < 9; k++) {
			for (int x = 0; x < 8; x++) {
				boardGraphics.drawImage(groundImage, x * 20, k * 18, Graphics.TOP | Graphics.LEFT);
			}
		}
		// Four-pixel strips from topImage frame the board above row 0 and below row 7. The lower
		// strip starts at y 148 when tileWidth is 20.
		boardGraphics.setClip(0, 0, 176, 4);
		boardGraphics.drawImage(topImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		boardGraphics.setClip(0, 148, 160, 4);
		boardGraphics.drawImage(topImage, -8, 144, Graphics.TOP | Graphics.LEFT);
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				if (board[x][y] < 4) {
					boardGraphics.setClip(y * (MainMidlet.tileWidth), 4 + (x * (MainMidlet.tileWidth - 2)), MainMidlet.tileWidth, MainMidlet.tileWidth - 2);
					// blocksImage is a strip of cells tileWidth wide. With the clip set to one
					// tile, drawing the strip shifted left by n * tileWidth shows cell n. Wall
					// values 1 to 3 show cells 0 to 2.
					boardGraphics.drawImage(blocksImage, (y * (MainMidlet.tileWidth)) - (((board[x][y] - 1)) * MainMidlet.tileWidth), 4 + (x * (MainMidlet.tileWidth - 2)), 0);
				}
				{
					if (board[x][y] > 20 && board[x][y] < 25) {
						boardGraphics.setClip(y * (MainMidlet.tileWidth), 4 + (x * (MainMidlet.tileWidth - 2)), MainMidlet.tileWidth, MainMidlet.tileWidth - 2);
						boardGraphics.drawImage(blocksImage, (y * (MainMidlet.tileWidth)) - 60 - (((board[x][y] - 21)) * MainMidlet.tileWidth), 4 + (x * (MainMidlet.tileWidth - 2)), 0);
					}
					if (board[x][y] == 10) {
						boardGraphics.setClip(y * (MainMidlet.tileWidth), 4 + (x * (MainMidlet.tileWidth - 2)), MainMidlet.tileWidth, MainMidlet.tileWidth - 2);
						boardGraphics.drawImage(blocksImage, (y * (MainMidlet.tileWidth)) - (8 * MainMidlet.tileWidth), 4 + (x * (MainMidlet.tileWidth - 2)), 0);
					}
					if (board[x][y] == 11) {
						boardGraphics.setClip(y * (MainMidlet.tileWidth), 4 + (x * (MainMidlet.tileWidth - 2)), MainMidlet.tileWidth, MainMidlet.tileWidth - 2);
						boardGraphics.drawImage(blocksImage, (y * (MainMidlet.tileWidth)) - (8 * MainMidlet.tileWidth), 4 + (x * (MainMidlet.tileWidth - 2)), 0);
					}
				}
			}
		}
	}

	/**
	 * <p/>This method loads the sprite images.
	 */
	public final void loadResources() {
		// A failed load is only logged.
		try {
			HeroSprite.loadImage();
			FireballSprite.loadImage();
		} catch (IOException e) {
			System.err.println("Failed loading images!");
		}
	} //End LoadResources.

	/**
	 * <p/>This method initializes the static images that will be used for drawing the background and board images.
	 */
	public static final void loadBoardImages() {
		try {
			groundImage = Image.createImage("/Ground.png");
			topImage = Image.createImage("/TopBelow.png");
			blocksImage = Image.createImage("/Blocks.png");
			lifeBarImage = Image.createImage("/LifeBarAll.png");
		} catch (IOException e) {
			System.err.println("Failed loading images!");
		}
	} //End LoadBoardImages.

	protected final void showNotify() {
		repaint();
	}

	/**
	 * Hiding the canvas opens the pause menu if it is not already open. paused stops the timer's
	 * per-tick work, and the commands switch to OK and Resume.
	 */
	protected final void hideNotify() {
		repaintNeeded = true;
		if (menuState == 0) { //Show the pause menu when hiding the game.
			try {
				MainMidlet.arrowImage = Image.createImage("/LRUD.png");
				blurImage = Image.createImage("/Blur.png");
			} catch (Exception e) {
			}
			menuState = 1;
			paused = true;
		}
		removeCommand(MainMidlet.optionsCommand);
		addCommand(MainMidlet.okCommand);
		addCommand(MainMidlet.resumeCommand);
		repaint();
	}

	/**
	 * <p/>This method is where we handle the user keypad input.
	 *
	 * @param keyCode <p/>the key code of the key that was hit.
	 */
	public final void keyPressed(int keyCode) {
		int gameAction = 0;
		try {
			// getGameAction throws IllegalArgumentException for a key code it does not know.
			// gameAction then stays 0 and only the raw code is used.
			gameAction = this.getGameAction(keyCode);
		} catch (Exception e) {
		}

		/**
		 * ################################
		 * Manage the user commands.
		 * ################################
		 */
		if (keyCode != -6 && gameAction != Canvas.FIRE && keyCode != KEY_NUM5) {
			if (paused && menuState > 0 && keyCode == -7) { //The right soft key closes the pause menu.
				repaintNeeded = true;
				MainMidlet.arrowImage = null;
				blurImage = null;
				System.gc();
				menuState = 0;
				menuIndex = 1;
				paused = false;
				repaint();
			}
		} else if (!gameEnded && !levelLost && !paused && menuState < 1 && keyCode == -6) { //In game pause.
			repaintNeeded = true;
			if (menuState == 0) {
				try {
					MainMidlet.arrowImage = Image.createImage("/LRUD.png");
					blurImage = Image.createImage("/Blur.png");
				} catch (Exception e) {
				}
				menuState = 1;
				paused = true;
			}
			repaint();
		} else if (!gameEnded && !levelLost && paused && menuState > 0) { //User picks the shown menu option.
			if (menuIndex == 0) {
				/**
				 * User option of restarting current level.
				 */
				repaintNeeded = true;
				MainMidlet.arrowImage = null;
				blurImage = null;
				System.gc();
				menuState = 0;
				menuIndex = 0;
				paused = false;
				resetLevel(2);
				menuIndex = 0;
				repaint();
				removeCommand(MainMidlet.resumeCommand);
				removeCommand(MainMidlet.okCommand);
				addCommand(MainMidlet.optionsCommand);
			} else if (menuIndex == 1) //Restart at level 1.
			{
				/**
				 * User option of starting a new game.
				 */
				repaintNeeded = true;
				MainMidlet.arrowImage = null;
				blurImage = null;
				System.gc();
				menuState = 0;
				menuIndex = 1;
				paused = false;
				resetLevel(0);
				repaint();
				removeCommand(MainMidlet.resumeCommand);
				removeCommand(MainMidlet.okCommand);
				addCommand(MainMidlet.optionsCommand);
			} else if (menuIndex == 2) {
				/**
				 * User option to save the progress and go to the main menu.
				 */
				topImage = null;
				groundImage = null;
				blocksImage = null;
				lifeBarImage = null;
				System.gc();
				midlet.scoreBoard.saveProgress(level, lives, score);
				midlet.titleCanvas.loadAssets();
				midlet.display.setCurrent(midlet.titleCanvas);
				removeCommand(MainMidlet.resumeCommand);
				removeCommand(MainMidlet.okCommand);
				addCommand(MainMidlet.optionsCommand);
			} else if (menuIndex == 3) { //Set sound off or on.
				// The new label depends on introSound.enabled as read before the toggle calls.
				// The main canvas's copy of the label is kept in step.
				if(MainMidlet.introSound.enabled) {
					menuItems[3] = "Sound On";
					midlet.titleCanvas.menuLabels[3] = "Sound On";
				} else {
					menuItems[3] = "Sound Off";
					midlet.titleCanvas.menuLabels[3] = "Sound Off";
				}
				MainMidlet.introSound.toggle();
				MainMidlet.gameOverSound.toggle();
				MainMidlet.endingSound.toggle();
				MainMidlet.defuseBombSound.toggle();
				MainMidlet.defuseKitSound.toggle();
				MainMidlet.nextLevelSound.toggle();
				MainMidlet.levelCompletedSound.toggle();
				MainMidlet.ouchSound.toggle();
				MainMidlet.enterSound.toggle();
			} else
			{
				/**
				 * User option to leave the game and go to the main menu screen.
				 */
				topImage = null;
				groundImage = null;
				blocksImage = null;
				lifeBarImage = null;
				System.gc();
				try {
					MainMidlet.logoImage = Image.createImage("/MainLogo.png");
				} catch (Exception e) {
				}
				midlet.menuCanvas.setScreen(0);
				midlet.display.setCurrent(midlet.menuCanvas);
			}
		}
		/**
		 * ==================Choose the menu option to drill into.===============
		 */
		if (menuState > 0) {
			// The number keys 4 and 6 (KEY_NUM4, KEY_NUM6) also navigate. The index wraps over all
			// the items, from the first to the last.
			if (gameAction == LEFT || (keyCode == KEY_NUM4)) {
				menuIndex--;
				if (menuIndex < 0) {
					menuIndex = menuItems.length - 1;
				}
			} else if (gameAction == RIGHT || (keyCode == KEY_NUM6)) {
				menuIndex++;
				if (menuIndex > (menuItems.length - 1)) {
					menuIndex = 0;
				}
			}
		}
		/**
		 * =====The following section is where we check whether any hero movement was requested and does the checking for the hit detection (collision detection).
		 * =============================================================.
		 */
		if (!gameEnded && menuState == 0 && frameCounter > 24 && frameCounter <= 1200) {
			if ((gameAction == RIGHT) || (keyCode == KEY_NUM6)) {
				// tryMove applies the tile's effect before the sprite moves. A false result leaves
				// the hero where he is.
				if (tryMove(0)) {
					playerSprite.move(-10, 0);
					playerSprite.setFrame(4);
				}
			} else if ((gameAction == LEFT) || (keyCode == KEY_NUM4)) {
				if (tryMove(1)) {
					playerSprite.move(10, 0);
					playerSprite.setFrame(2);
				}
			} else if ((gameAction == DOWN) || (keyCode == KEY_NUM8)) {
				if (tryMove(2)) {
					playerSprite.move(0, -9);
					playerSprite.setFrame(6);
				}
			} else if ((gameAction == UP) || (keyCode == KEY_NUM2)) {
				if (tryMove(3)) {
					playerSprite.move(0, 9);
					playerSprite.setFrame(0);
				}
			}
		}
		repaint();
	} //End KeyPressed.


	/**
	 * <p/>This method checks the tile next to the hero in the given direction, applies pickups and hits, and returns whether the hero may move.
	 *
	 * @param direction <p/>0 checks the tile to the left, 1 to the right, 2 above and 3 below.
	 */
	public final boolean tryMove(int direction) {
		boolean moved = false;
		int tileX;
		int tileY;
		// A new step is accepted only after the previous one has finished, so the hero stands
		// exactly on a tile when the tile maths below runs.
		if (playerSprite.remainingX() != 0 || playerSprite.remainingY() != 0)  //Let the sprite finish its movement first.
		{
			moved = false;
		} else {
			// Maps the hero's pixel position back to a tile by undoing the placement in
			// resetLevel: column = (posX - 8) / tileWidth, row = (posY + 2) / (tileWidth - 2). For
			// example, with tileWidth 20 the start tile at row 7, column 4 is placed at (88, 124),
			// and (124 - 8 + 10) / 18 = 7 and (88 - 8) / 20 = 4. The row comes first when indexing
			// board.
			tileX = (playerSprite.posX - 8) / (MainMidlet.tileWidth);
			tileY = (playerSprite.posY - 8 + 10) / (MainMidlet.tileWidth - 2);
			/**
			 * Check the tile to the left.
			 */
			if (direction == 0 && tileX > 0) {
				// Values 1 to 3 are walls and block the move. Any higher value lets the hero step
				// there after its effect below is applied.
				if (board[tileY][tileX - 1] > 3) {
					// Tile 5 is taken only after tile 4 (powerState 1); otherwise the hero walks
					// over it and it stays. A taken tile becomes 99, so the checks after it see
					// plain floor.
					if (board[tileY][tileX - 1] == 5 && powerState == 1) {
						board[tileY][tileX - 1] = 99;
						MainMidlet.defuseBombSound.play(1);
						powerState = 2;
						repaintNeeded = true;
					}
					if (board[tileY][tileX - 1] == 4) {
						board[tileY][tileX - 1] = 99;
						MainMidlet.defuseKitSound.play(1);
						powerState = 1;
						repaintNeeded = true;
					}
					if (board[tileY][tileX - 1] == 11) {
						// Outside the bonus level, the exit tile only counts at full power.
						if (level != 11 && isPowered()) {
							MainMidlet.enterSound.play(1);
							bonusHit = true;
						}
					}
					// Tiles 21 to 27 hurt, and the move still happens. A hitCooldown of 20 ticks
					// (about 1.7 s) blocks further hits. Losing the last life sets frameCounter to
					// 1500 for the level-lost screen.
					if (board[tileY][tileX - 1] > 20 && board[tileY][tileX - 1] < 28 && hitCooldown <= 0) {
						hitCooldown = 20;
						lives--;
						if (lives == 0) {
							levelLost = true;
							frameCounter = 1500;
							repaintNeeded = true;
						}
						MainMidlet.ouchSound.play(1);
					}
					moved = true;
				}
				/**
				 * Check the tile to the right.
				 */
			} else if (direction == 1 && tileX < 7) {
				if (board[tileY][tileX + 1] > 3) {
					if (board[tileY][tileX + 1] == 5 && powerState == 1) {
						board[tileY][tileX + 1] = 99;
						MainMidlet.defuseBombSound.play(1);
						powerState = 2;
						repaintNeeded = true;
					}
					if (board[tileY][tileX + 1] == 4) {
						powerState = 1;
						board[tileY][tileX + 1] = 99;
						MainMidlet.defuseKitSound.play(1);
						repaintNeeded = true;
					}
					if (board[tileY][tileX + 1] == 11) {
						if (level != 11 && isPowered()) {
							MainMidlet.enterSound.play(1);
							bonusHit = true;
						}
					}
					if (board[tileY][tileX + 1] > 20 && board[tileY][tileX + 1] < 28 && hitCooldown <= 0) {
						hitCooldown = 20;
						lives--;
						if (lives == 0) {
							levelLost = true;
							repaintNeeded = true;
							frameCounter = 1500;
						}
						MainMidlet.ouchSound.play(1);
					}
					moved = true;
				}
				/**
				 * Check the tile above.
				 */
			} else if (direction == 2 && tileY > 0) {
				if (board[tileY - 1][tileX] > 3) {
					if (board[tileY - 1][tileX] == 5 && powerState == 1) {
						powerState = 2;
						board[tileY - 1][tileX] = 99;
						MainMidlet.defuseBombSound.play(1);
						repaintNeeded = true;
					}
					if (board[tileY - 1][tileX] == 4) {
						powerState = 1;
						board[tileY - 1][tileX] = 99;
						MainMidlet.defuseKitSound.play(1);
						repaintNeeded = true;
					}
					if (board[tileY - 1][tileX] == 11) {
						if (level != 11 && isPowered()) {
							MainMidlet.enterSound.play(1);
							bonusHit = true;
						} else if (level == 11) { //Only the chosen exit counts in the bonus level, the others send the hero back.
							// Only the upward branch has this check, so a bonus exit counts only
							// when the hero steps up into it. bonusExit 1, 2 and 3 match hero x
							// 8, 88 and 148, which are columns 0, 4 and 7 when tileWidth is 20;
							// those are the tile 11 columns in the bonus layout. A wrong exit puts
							// the hero back at (88, 124), the start tile at row 7, column 4.
							if (bonusExit == 1) {
								if (playerSprite.posX == 8) {
									MainMidlet.enterSound.play(1);
									enemySprite.move(0, 0);
									bonusHit = true;
								} else {
									playerSprite.setPosition(88, 124);
									playerSprite.move(0, 0);
								}
							} else if (bonusExit == 2) {
								if (playerSprite.posX == 88) {
									MainMidlet.enterSound.play(1);
									bonusHit = true;
								} else {
									playerSprite.setPosition(88, 124);
									playerSprite.move(0, 0);
								}
							} else if (bonusExit == 3) {
								if (playerSprite.posX == 148) {
									MainMidlet.enterSound.play(1);
									bonusHit = true;
								} else {
									playerSprite.setPosition(88, 124);
									playerSprite.move(0, 0);
								}
							}
						}
					}
					if (board[tileY - 1][tileX] > 20 && board[tileY - 1][tileX] < 28 && hitCooldown <= 0) {
						hitCooldown = 20;
						lives--;
						if (lives == 0) {
							levelLost = true;
							repaintNeeded = true;
							frameCounter = 1500;
						}
						MainMidlet.ouchSound.play(1);
					}
					moved = true;
				}
				/**
				 * Check the tile below.
				 */
			} else if (direction == 3 && tileY < 7) {
				if (board[tileY + 1][tileX] > 3) {
					if (board[tileY + 1][tileX] == 5 && powerState == 1) {
						powerState = 2;
						MainMidlet.defuseBombSound.play(1);
						board[tileY + 1][tileX] = 99;
						repaintNeeded = true;
					}
					if (board[tileY + 1][tileX] == 4) {
						powerState = 1;
						board[tileY + 1][tileX] = 99;
						MainMidlet.defuseKitSound.play(1);
						repaintNeeded = true;
					}
					if (board[tileY + 1][tileX] == 11) {
						if (level != 11 && isPowered()) {
							MainMidlet.enterSound.play(1);
							bonusHit = true;
						}
					}
					if (board[tileY + 1][tileX] > 20 && board[tileY + 1][tileX] < 28 && hitCooldown <= 0) {
						hitCooldown = 20;
						lives--;
						if (lives == 0) {
							levelLost = true;
							repaintNeeded = true;
							frameCounter = 1500;
						}
						MainMidlet.ouchSound.play(1);
					}
					moved = true;
				}
			}
		}
		return moved;
	} //End TryMove method.

	/*
	 *==================================================
	  Some helper utility methods for setting up the game.
	  ==================================================
	 */

	/**
	 * <p/>This method returns whether the hero has full power (power state 2).
	 */
	public static final boolean isPowered() {
		return powerState == 2;
	} //End isPowered.

	/**
	 * <p/>This method resets the game state and sets up the sprites. With option 0 a new game starts at level 1, otherwise the saved
	 * level, lives and score are used. The game timer is started on first use.
	 */
	public final void resetLevel(int option) {
		hitCooldown = 0;
		bonusHit = false;
		powerState = 0;
		repaintNeeded = true;
		menuState = 0;
		menuIndex = 1;
		frameCounter = 0;
		paused = false;
		gameEnded = false;
		levelLost = false;
		MainMidlet.logoImage = null;
		// The board image is created once and kept. drawBoard draws into it, so this must run
		// before the first drawBoard, and resetStage relies on it already existing. Its size is 8
		// * tileWidth by 8 * (tileWidth - 2) + 8, which is 160 x 152 when tileWidth is 20.
		if (boardGraphics == null) {
			boardImage = Image.createImage((8) * (MainMidlet.tileWidth), (8) * (MainMidlet.tileWidth - 2) + 8);
			boardGraphics = boardImage.getGraphics();
		}
		if (option == 0) { //Restart the game from level 1.
			level = 1;
			lives = 3;
			score = 0;
		} else { //Continue from the saved progress.
			level = midlet.scoreBoard.level;
			lives = midlet.scoreBoard.lives;
			score = midlet.scoreBoard.score;
		}
		if (level > 5) {
			countdown = 30;
		} else {
			countdown = 20;
		}
		midlet.scoreBoard.saveProgress(level, lives, score);  //Save current state.

		board = buildBoard(level);
		drawBoard();
		/**
		 * ==========Set up the sprite groups and sprite layers=============================
		 */
		spriteManager = new SpriteUpdater(new Sprite.SpriteWorld(MainMidlet.screenWidth, MainMidlet.screenHeight));
		playerSprite = new HeroSprite(0, 0, MainMidlet.screenWidth, MainMidlet.screenHeight, 8, 30);
		playerSprite.setFrame(0);
		enemySprite = new FireballSprite(0, 0, MainMidlet.screenWidth, MainMidlet.screenHeight, 2, 20);
		enemySprite.setFrame(0);
		spriteManager.add(enemySprite);
		spriteManager.add(playerSprite);
		// The default step is 5 pixels left, and only level 9 keeps it. Levels 1 to 4 move right
		// by 4, levels 5, 6, 8 and 10 move down by 2, and level 7 moves right by 2. && binds
		// tighter than ||, so the middle test reads (level >= 5 && even) || level == 5.
		ballDx = -5;
		ballDy = 0;
		if (level <= 4) {
			ballDx = 4;
		} else if (level >= 5 && level % 2 == 0 || level == 5) { //Level 5 is also vertical.
			ballDx = 0;
			ballDy = 2;
		} else if (level == 7) {
			ballDx = 2;
		}
		if (level == 11) {
			// The bonus level always has one life and full power. A single hit ends it, and the
			// exit tiles are drawn lit from the start.
			lives = 1;
			repaintNeeded = true;
			// nextInt() % 3 lies in -2..2, so Math.abs gives 0..2 and the target is 1..3. Taking
			// the remainder before Math.abs avoids Math.abs(Integer.MIN_VALUE), which stays
			// negative.
			bonusExit = Math.abs(random.nextInt() % 3) + 1;
			extraEnemyA = new FireballSprite(60, 30, MainMidlet.screenWidth, MainMidlet.screenHeight, 2, 20);
			extraEnemyA.setFrame(0);
			extraEnemyB = new FireballSprite(100, 30, MainMidlet.screenWidth, MainMidlet.screenHeight, 2, 20);
			extraEnemyB.setFrame(0);
			spriteManager.add(extraEnemyA);
			spriteManager.add(extraEnemyB);
			extraEnemyA.show();
			extraEnemyB.show();
			if (Math.abs(random.nextInt() % 2) == 0) {
				// Each step is 2..6 pixels with a random sign, so no axis gets a zero step in the
				// bonus level.
				ballDx = Math.abs(random.nextInt() % 5) + 2;
			} else {
				ballDx = (Math.abs(random.nextInt() % 5) + 2) * -1;
			}
			if (Math.abs(random.nextInt() % 2) == 0) {
				ballDy = Math.abs(random.nextInt() % 5) + 2;
			} else {
				ballDy = (Math.abs(random.nextInt() % 5) + 2) * -1;
			}
			powerState = 2;
		}
		if (level < 11) {
			// levelStartX and levelStartY hold 10 entries indexed by level - 1, so only levels 1
			// to 10 may use them. The bonus level uses a fixed start.
			enemySprite.setPosition(levelStartX[level - 1], levelStartY[level - 1]);
		} else {
			enemySprite.setPosition(20, 30);
		}
		enemySprite.show();
		/**
		 * The following section sets the starting tile position of the hero.
		 */
		int startPixelX = 0;
		int startPixelY = 0;
		// The hero starts on tile 10: x = column * tileWidth + 8 and y = row * (tileWidth - 2) -
		// 2, the inverse of the tile maths in tryMove. If a layout has several 10s, the last one
		// in scan order wins.
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				if (board[x][y] == 10) {
					startPixelX = y * (MainMidlet.tileWidth) + 8;
					startPixelY = x * (MainMidlet.tileWidth - 2) + 8 - 10;
				}
			}
		}
		/**
		 * We set the hero to a different facing direction so the hero always faces the stage start direction.
		 */
		if (level == 2 || level == 5 || level == 7 || level == 10) {
			playerSprite.setFrame(6);
		} else if (level == 3 || level == 4) {
			playerSprite.setFrame(2);
		}
		playerSprite.setPosition(startPixelX, startPixelY);
		/**
		 * ################################
		 * ===============Music and sound setup========================================.
		 * ################################
		 */
		if (lives <= 0) {
			gameEnded = true;
			try {
				MainMidlet.gameOverSound.play(1);
			} catch (Exception e) {
			}
		} else {
			try {
				MainMidlet.nextLevelSound.play(1);
			} catch (Exception e) {
			}
		}
		/**
		 * ===============Timer for the game graphics (sprites and level rendering)==
		 */
		if (gameTimer == null) {
			gameTimer = new Timer();
			gameTimer.schedule(new TimerTask() {
				public final void run() {
					// Running out of time costs one life and sets frameCounter to 1500, which
					// starts the level-lost screen in paint. The frameCounter check stops this
					// from firing again while that screen is up, even though countdown stays 0.
					if (countdown == 0) {
						if (frameCounter < 1500) {
							playerSprite.setPosition(100, 100);
							playerSprite.hide();
							enemySprite.hide();
							lives = lives - 1;
							levelLost = true;
							frameCounter = 1500;
						}
					}

					// While paused nothing advances: no blinking, hazard checks, enemy moves,
					// frameCounter or countdown.
					if (!paused) {
						if (hitCooldown != 0) {
							// The hero is hidden when hitCooldown % 4 is 2 or 3 and shown
							// otherwise, but only while lives are left.
							if (hitCooldown % 4 > 1) {
								playerSprite.hide();
							} else {
								if (lives > 0) {
									playerSprite.show();
								}
							}
							--hitCooldown;
						} //Blink the hero while he recovers from a hit.
						try {
							/*===========================================================
									  | Hurt the hero when he stands on a hazard tile (21-27).  |
									  */
							if ((hitCooldown == 0) && (lives > 0) && (playerSprite.remainingY() == 0) && (playerSprite.remainingX() == 0)) {
								// Row and column are found the same way as in tryMove. A position
								// outside the 8x8 board throws an array index exception, which the
								// catch below ignores, so no hit is taken there.
								if (board[(playerSprite.posY - 8 + 10) / (MainMidlet.tileWidth - 2)][(playerSprite.posX - 8) / (MainMidlet.tileWidth)] > 20 && board[(playerSprite.posY - 8 + 10) / (MainMidlet.tileWidth - 2)][(playerSprite.posX - 8) / (MainMidlet.tileWidth)] < 28 && hitCooldown <= 0) {
									hitCooldown = 20;
									lives--;
									if (lives == 0) {
										levelLost = true;
										repaintNeeded = true;
										frameCounter = 1500;
									}
									MainMidlet.ouchSound.play(1);
								}
							}
						} catch (Exception e) {
						}
						/**
						 * ===============Sprite Code==============================
						 */
						/* Per-level bounds at which the enemy turns around.
						  */
						if (level == 1) {
							// Each level keeps its enemy inside a fixed pixel range on one axis.
							// When the enemy passes a bound it is pushed back the other way.
							if (enemySprite.posX < 60) {
								enemySprite.move(4, 0);
							} else if (enemySprite.posX > 146) {
								enemySprite.move(-4, 0);
							}
						} else if (level == 2) {
							if (enemySprite.posX < 50) {
								enemySprite.move(4, 0);
							} else if (enemySprite.posX > 96) {
								enemySprite.move(-4, 0);
							}
						} else if (level == 3) {
							if (enemySprite.posX < 112) {
								enemySprite.move(4, 0);
							} else if (enemySprite.posX > 146) {
								enemySprite.move(-4, 0);
							}
						} else if (level == 4) {
							if (enemySprite.posX < 65) {
								enemySprite.move(4, 0);
							} else if (enemySprite.posX > 108) {
								enemySprite.move(-4, 0);
							}
						} else if (level == 5) {
							if (enemySprite.posY < 65) {
								enemySprite.move(0, 2);
							} else if (enemySprite.posY > 135) {
								enemySprite.move(0, -2);
							}
						} else if (level == 6) {
							if (enemySprite.posY < 3) {
								enemySprite.move(0, 2);
							} else if (enemySprite.posY > 135) {
								enemySprite.move(0, -2);
							}
						} else if (level == 7) {
							if (enemySprite.posX < 26) {
								enemySprite.move(2, 0);
							} else if (enemySprite.posX > 90) {
								enemySprite.move(-2, 0);
							}
						} else if (level == 8) {
							if (enemySprite.posY < 20) {
								enemySprite.move(0, 2);
							} else if (enemySprite.posY > 90) {
								enemySprite.move(0, -2);
							}
						} else if (level == 9) {
							// The level 9 enemy only travels left, using the default ballDx of -5.
							// Once it passes x 14 it is put back at the right side, so it sweeps
							// the same row again.
							if (enemySprite.posX < 14) {
								enemySprite.setPosition(150, 98);
							}
						} else if (level == 10) {
							if (enemySprite.posY < 4) {
								enemySprite.move(0, 2);
							} else if (enemySprite.posY > 106) {
								enemySprite.move(0, -2);
							}
						}
						if (++frameCounter == 1200) {
							// Normal play keeps frameCounter between 25 and 1199. It only reaches
							// the end-of-level range when something sets it to 1500. From 1500 on
							// it never equals 1200 again, so it keeps counting up to the 1550
							// hand-over that paint checks.
							frameCounter = 25; //Loop back to just after the level intro.
						}
						if (!gameEnded) { //Only move the sprites if the game was not over.

							// The enemy gets a new step only after the previous one has finished.
							// In the bonus level each extra enemy gets a freshly drawn step.
							// ballDx and ballDy keep the last values drawn, and the main enemy
							// uses them for its next step.
							if (frameCounter > 22 && enemySprite.remainingX() == 0 && enemySprite.remainingY() == 0)
							{
								enemySprite.move(ballDx, ballDy);
								if (level == 11) {
									if (Math.abs(random.nextInt() % 2) == 0) {
										ballDx = Math.abs(random.nextInt() % 5) + 2;
									} else {
										ballDx = (Math.abs(random.nextInt() % 5) + 2) * -1; //Change left and right coming
									}
									if (Math.abs(random.nextInt() % 2) == 0) {
										ballDy = Math.abs(random.nextInt() % 5) + 2;
									} else {
										ballDy = (Math.abs(random.nextInt() % 5) + 2) * -1; //Change up and down coming
									}
									extraEnemyA.move(ballDx, ballDy);
									if (Math.abs(random.nextInt() % 2) == 0) {
										ballDx = Math.abs(random.nextInt() % 5) + 2;
									} else {
										ballDx = (Math.abs(random.nextInt() % 5) + 2) * -1; //Change left and right coming
									}
									if (Math.abs(random.nextInt() % 2) == 0) {
										ballDy = Math.abs(random.nextInt() % 5) + 2;
									} else {
										ballDy = (Math.abs(random.nextInt() % 5) + 2) * -1; //Change up and down coming
									}
									extraEnemyB.move(ballDx, ballDy);
								}
							}
							/**
							 * Count the level time down once every 12 ticks.
							 */
							if (frameCounter > 24) {
								// At 83 ms per tick, 12 ticks take 996 ms, so countdown runs in
								// about seconds. The check for less than 1200 stops the clock
								// during the end-of-level screens.
								if ((frameCounter % 12) == 0 && frameCounter < 1200 && countdown > 0) {
									countdown--;
								}
							}
						}
						spriteManager.updateSprites(); //Animate the sprites and move them.
						repaint();
						serviceRepaints();
					}
				} //Timer run method.
			}, 0, repaintInterval); //animate sprites update
		} //End if is null.
		repaint();
		serviceRepaints();
		System.gc();
	}

	/**
	 * =======Sets up the next level without creating new sprites or restarting the timer============.
	 */
	public final void resetStage() {
		/**
		 * Move the enemy off screen.
		 */
		enemySprite.setPosition(-20, -20);
		/**
		 * Reset all the game states back to the default values for a fresh level.
		 */
		hitCooldown = 0;
		// Used between levels. Sprites, the sprite manager, the timer and lives are kept; only the
		// state, board and positions are set up again.
		bonusHit = false;
		powerState = 0;
		repaintNeeded = true;
		if (level > 5) {
			countdown = 30;
		} else {
			countdown = 20;
		}
		menuState = 0;
		menuIndex = 1;
		frameCounter = 0;
		paused = false;
		midlet.scoreBoard.saveProgress(level, lives, score);  //Save current state.
		/**
		 * ################################
		 * ===============Music and sound setup========================================.
		 * ################################
		 */
		try {
			MainMidlet.nextLevelSound.play(1);
		} catch (Exception e) {
		}
		board = buildBoard(level);
		drawBoard(); //Initialize the board.
		playerSprite.setFrame(0);
		int startPixelX = 0;
		int startPixelY = 0;
		/**
		 * ==============Variables for the bouncing of the ball across the screen at the start of each level==============.
		 */
		ballDx = -5;
		ballDy = 0;
		if (level <= 4) {
			ballDx = 4;
		} else if (level >= 5 && level % 2 == 0 || level == 5) { //Level 5 is also vertical.
			ballDx = 0;
			ballDy = 2;
		} else if (level == 7) {
			ballDx = 2;
		}
		if (level == 11) {
			lives = 1;
			repaintNeeded = true;
			bonusExit = Math.abs(random.nextInt() % 3) + 1;
			// Entering the bonus level adds two extra enemies to the existing sprite manager.
			extraEnemyA = new FireballSprite(60, 30, MainMidlet.screenWidth, MainMidlet.screenHeight, 2, 20);
			extraEnemyA.setFrame(0);
			extraEnemyB = new FireballSprite(100, 30, MainMidlet.screenWidth, MainMidlet.screenHeight, 2, 20);
			extraEnemyB.setFrame(0);
			spriteManager.add(extraEnemyA);
			spriteManager.add(extraEnemyB);
			extraEnemyA.show();
			extraEnemyB.show();
			if (Math.abs(random.nextInt() % 2) == 0) {
				ballDx = Math.abs(random.nextInt() % 5) + 2;
			} else {
				ballDx = (Math.abs(random.nextInt() % 5) + 2) * -1;
			}
			if (Math.abs(random.nextInt() % 2) == 0) {
				ballDy = Math.abs(random.nextInt() % 5) + 2;
			} else {
				ballDy = (Math.abs(random.nextInt() % 5) + 2) * -1;
			}
			powerState = 2;
		}
		if (level < 11) {
			enemySprite.setPosition(levelStartX[level - 1], levelStartY[level - 1]);
		} else {
			enemySprite.setPosition(20, 30);
		}
		enemySprite.show();
		/**
		 * The following section sets the starting tile position of the hero.
		 */
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				if (board[x][y] == 10) {
					startPixelX = y * (MainMidlet.tileWidth) + 8;
					startPixelY = x * (MainMidlet.tileWidth - 2) + 8 - 10;
				}
			}
		}
		/**
		 * We set the hero to a different facing direction so the hero always faces the stage start direction.
		 */
		if (level == 2 || level == 5 || level == 7 || level == 10) {
			playerSprite.setFrame(6);
		} else if (level == 3 || level == 4) {
			playerSprite.setFrame(2);
		}
		playerSprite.setPosition(startPixelX, startPixelY);
		midlet.scoreBoard.saveProgress(level, lives, score);  //Save current state.
		System.gc();
	} //End ResetStage.

	/*
		 ===================================================
		  This method builds the level arrays. Levels 1 to 10 have their own layout;
		  any other level number gets the bonus level layout.
		  10 is the hero's start tile.
		  ===================================================
		*/
	public final int[][] buildBoard(int level) {
		// Layouts are board[row][column]. Tile codes used here: 1 to 3 walls, 4 first power tile,
		// 5 second power tile, 10 hero start, 11 exit, 21 to 27 hazards (26 is animated), 99
		// floor. Each call returns a new array, so taken tiles come back on restart. Leading zeros
		// such as 01 make octal literals, but every one used is below 8, so it keeps its decimal
		// value.
		if (level == 1) {
			return (new int[][]
					{
							{10, 99, 99, 99, 99, 99, 99, 99},
							{21, 21, 99, 21, 01, 99, 99, 99},
							{22, 99, 99, 01, 99, 04, 99, 99},
							{99, 99, 01, 99, 99, 99, 01, 99},
							{99, 01, 99, 99, 21, 01, 99, 99},
							{99, 99, 99, 22, 01, 05, 99, 99},
							{99, 99, 99, 01, 99, 99, 99, 22},
							{99, 99, 99, 99, 99, 99, 11, 99}
					});
		} else if (level == 2) {
			return (new int[][]
					{
							{99, 99, 99, 99, 21, 99, 99, 99},
							{99, 99, 01, 99, 99, 99, 99, 01},
							{99, 11, 05, 01, 99, 99, 01, 04},
							{99, 99, 01, 99, 99, 01, 99, 99},
							{22, 99, 99, 99, 01, 99, 99, 99},
							{99, 99, 99, 01, 99, 99, 22, 22},
							{99, 21, 99, 99, 99, 23, 99, 99},
							{99, 99, 99, 99, 99, 99, 10, 99}
					});
		} else if (level == 3) {
			return (new int[][]
					{
							{99, 99, 99, 99, 99, 99, 99, 99},
							{99, 01, 99, 99, 01, 99, 22, 99},
							{99, 10, 01, 99, 01, 99, 22, 99},
							{99, 01, 99, 99, 01, 99, 22, 99},
							{99, 01, 04, 99, 01, 99, 22, 05},
							{99, 99, 01, 99, 01, 99, 22, 99},
							{99, 01, 99, 99, 01, 99, 99, 99},
							{99, 99, 99, 99, 99, 11, 99, 99}
					});
		} else if (level == 4) {
			return (new int[][]
					{
							{21, 99, 99, 21, 99, 99, 22, 21},
							{99, 99, 99, 99, 11, 99, 99, 99},
							{21, 99, 03, 99, 99, 99, 03, 99},
							{99, 99, 03, 99, 01, 99, 03, 99},
							{99, 03, 03, 22, 01, 99, 03, 99},
							{99, 99, 99, 05, 01, 04, 99, 99},
							{99, 01, 01, 01, 01, 01, 01, 99},
							{99, 99, 99, 99, 99, 10, 99, 99}
					});
		} else if (level == 5) {
			return (new int[][]
					{
							{99, 99, 99, 99, 99, 23, 23, 23},
							{99, 01, 01, 01, 10, 01, 23, 23},
							{99, 01, 11, 01, 99, 01, 23, 23},
							{99, 01, 99, 01, 99, 01, 01, 01},
							{99, 01, 99, 01, 99, 99, 99, 05},
							{99, 01, 99, 01, 01, 21, 99, 99},
							{99, 01, 99, 99, 01, 21, 23, 99},
							{04, 01, 99, 99, 99, 99, 99, 99}
					});
		} else if (level == 6) {
			return (new int[][]
					{
							{11, 99, 99, 03, 99, 03, 26, 03},
							{03, 03, 99, 03, 99, 99, 99, 03},
							{99, 99, 10, 01, 99, 03, 99, 03},
							{99, 01, 01, 01, 99, 03, 99, 01},
							{99, 01, 04, 01, 99, 03, 99, 03},
							{99, 01, 99, 01, 99, 03, 99, 03},
							{99, 01, 99, 99, 99, 03, 99, 03},
							{99, 99, 99, 01, 99, 03, 99, 05}
					});
		} else if (level == 7) {
			return (new int[][]
					{
							{10, 99, 03, 03, 03, 03, 03, 03},
							{03, 99, 99, 99, 99, 03, 26, 03},
							{03, 26, 11, 03, 99, 99, 99, 03},
							{03, 03, 03, 03, 99, 03, 99, 03},
							{03, 03, 03, 05, 99, 03, 99, 03},
							{04, 03, 03, 03, 03, 03, 99, 03},
							{99, 99, 99, 99, 99, 99, 99, 03},
							{03, 03, 03, 03, 03, 03, 03, 03}
					});
		} else if (level == 8) {
			return (new int[][]
					{
							{23, 99, 99, 99, 03, 03, 03, 03},
							{99, 02, 21, 02, 99, 99, 99, 03},
							{99, 22, 10, 99, 99, 01, 99, 03},
							{99, 02, 23, 02, 99, 02, 99, 03},
							{02, 04, 01, 02, 99, 01, 99, 03},
							{01, 99, 99, 99, 99, 02, 99, 99},
							{02, 01, 02, 01, 02, 01, 02, 99},
							{05, 99, 99, 99, 99, 99, 99, 11}
					});
		} else if (level == 9) {
			return (new int[][]
					{
							{04, 99, 99, 03, 99, 99, 99, 03},
							{01, 01, 99, 99, 99, 03, 99, 99},
							{11, 99, 03, 03, 03, 03, 03, 99},
							{01, 99, 01, 03, 03, 22, 99, 99},
							{01, 99, 01, 03, 03, 03, 99, 03},
							{99, 99, 99, 99, 99, 99, 99, 99},
							{99, 99, 99, 01, 03, 03, 03, 99},
							{03, 03, 03, 05, 99, 99, 99, 10}
					});
		} else if (level == 10) {
			return (new int[][]
					{
							{99, 99, 99, 03, 04, 03, 99, 99},
							{99, 03, 99, 03, 99, 99, 03, 99},
							{10, 03, 99, 99, 03, 99, 99, 99},
							{99, 99, 03, 99, 99, 03, 99, 99},
							{03, 99, 99, 03, 99, 99, 03, 99},
							{05, 03, 99, 99, 03, 99, 99, 99},
							{99, 99, 03, 99, 99, 03, 99, 99},
							{03, 99, 99, 99, 26, 99, 03, 11}
					});
		} else {
			return (new int[][]
					{
							{11, 01, 01, 01, 11, 01, 01, 11},
							{99, 99, 99, 99, 99, 99, 99, 99},
							{99, 99, 99, 99, 99, 99, 99, 99},
							{99, 99, 99, 99, 99, 99, 99, 99},
							{99, 99, 99, 99, 99, 99, 99, 99},
							{99, 99, 99, 99, 99, 99, 99, 99},
							{99, 99, 99, 99, 99, 99, 99, 99},
							{01, 01, 01, 01, 10, 01, 01, 01}
					});
		}
	} //End buildBoard.

}
