import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import player.SoundClip;

/**
 * Title and main menu screen. run() builds the game objects on a background thread while state is
 * 0, then sets state to 1 so input and the menu are enabled.
 */
public final class TitleCanvas extends Canvas implements Runnable
{
	MainMidlet midlet;
	
	// Current runtime state: 0 = loading, 1 = menu ready for interaction
	int state;
	// Menu mode: 0 = not yet set, 1 = no saved game (Resume hidden), 2 = saved game present
	int menuMode = 0;
	// Index of the currently highlighted menu row selection
	int selectedIndex = 0;
	// Set until the initial menu selection has been chosen
	boolean firstRun = true;
	
	// Toggles true when user selects 'New Game' on an active save to prompt for confirmation
	boolean confirmingNew = false;
	
	// True while the 'Press Any Key' screen is shown; any key moves on to the main menu
	boolean showingIntro = true;
	
	// The loader thread that MainMidlet.startApp starts on run()
	Thread thread;
	
	// The menu row labels
	String[] menuLabels;
	
	// Per menu row, 1 while highlighted, which draws the row in the large font
	int[] menuHighlights;
	
	// YES and NO of the new-game prompt; 1 marks the highlighted one
	int[] confirmChoices;
	
	public TitleCanvas(MainMidlet parentMidlet)
	{
		midlet = parentMidlet;
		state = 0;
		
		menuLabels = new String[] 
		{
			"Resume Game",
			"New Game",
			"Bomb Expert",
			"Sound Off",
			"Exit Game"
		};
		
		menuHighlights = new int[] { 0, 0, 0, 0, 0 };
		// YES starts highlighted. The two entries always hold opposite signs, and 1 marks the
		// highlighted choice.
		confirmChoices = new int[] { 1, -1 };
	}
	
	public final void loadAssets()
	{
		// Image and sound failures are swallowed here, so the title images can remain null.
		midlet.configureTimer(false, 1, 2);
		
		try
		{
			MainMidlet.mainLogoImage = Image.createImage("/MainLogo.png");
			MainMidlet.titleImage = Image.createImage("/Title.png");
			MainMidlet.footerImage = Image.createImage("/Footer.png");
		}
		catch (Exception err) { }
		
		try { MainMidlet.introSound.play(1); } catch(Exception err) { }
	}
	
	public final void paint( Graphics g )
	{		
		int width = MainMidlet.screenWidth;
		int height = MainMidlet.screenHeight;
		MainMidlet.offscreenGraphics.setClip(0, 0, width, height);
		
		if( state == 0 )
		{			
			// Clear the screen to white
			MainMidlet.offscreenGraphics.setColor(255, 255, 255);
			MainMidlet.offscreenGraphics.fillRect(0, 0, getWidth(), getHeight());
			
			if (midlet.logoImage != null)
			{
				// Draw the splash logo once, centred on the screen
				MainMidlet.offscreenGraphics.drawImage(midlet.logoImage, width / 2, height / 2 + midlet.logoImage.getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
				// Nulling after the first draw means later loading frames show only the white fill
				// and the text.
				midlet.logoImage = null; // Null reference to allow immediate garbage collection
				System.gc();
			}

			BitmapFont.drawString(MainMidlet.offscreenGraphics, "Loading ...", width - 3, height - 10, 1, 2);
		}
		else
		{
			if( showingIntro )
			{
				if( MainMidlet.mainLogoImage != null )
				{
					MainMidlet.offscreenGraphics.drawImage(MainMidlet.mainLogoImage, width / 2, 0, Graphics.HCENTER | Graphics.TOP);
					MainMidlet.offscreenGraphics.drawImage(MainMidlet.titleImage, width / 2, 0, Graphics.HCENTER | Graphics.TOP);
					MainMidlet.offscreenGraphics.drawImage(MainMidlet.footerImage, width / 2, height - 12, Graphics.HCENTER | Graphics.TOP);
				}
				
				// x cycles 0..9, and the prompt is drawn only for x below 5, so it blinks on for 5
				// frames and off for 5.
				int x = MainMidlet.frameCounter % 10;
				MainMidlet.offscreenGraphics.setClip( ( MainMidlet.screenWidth / 2 ) - x, MainMidlet.screenHeight - 49, 7, 7 );
				
				if( x < 5 )
					BitmapFont.drawString(MainMidlet.offscreenGraphics, "Press Any Key", MainMidlet.screenWidth / 2, MainMidlet.screenHeight - 35, 2, 1);
			}
			else
			{
				// Draw the title images
				if( MainMidlet.mainLogoImage != null )
				{
					MainMidlet.offscreenGraphics.drawImage(MainMidlet.mainLogoImage, width / 2, 0, Graphics.HCENTER | Graphics.TOP);
					MainMidlet.offscreenGraphics.drawImage(MainMidlet.titleImage, width / 2, 0, Graphics.HCENTER | Graphics.TOP);
					MainMidlet.offscreenGraphics.drawImage(MainMidlet.footerImage, width / 2, height - 12, Graphics.HCENTER | Graphics.TOP);
				}
								
				// Menu mode depends on whether a saved game exists
				if( midlet.scoreBoard.isGameOver() )
					menuMode = 1;
				else
					menuMode = 2;
					
				// Preselect Resume when a game is saved, New Game otherwise
				if( firstRun )
				{
					// The default selection is applied only once. Later visits keep the last
					// selection.
					if( midlet.scoreBoard.isGameOver() )
						selectedIndex = 1;
					else
						selectedIndex = 0;
					firstRun = false;
				}
				
				if(!confirmingNew)
				{
					// Mark the selected row as highlighted
					for( int i = 0; i < 5; i++ )
					{
						if( selectedIndex == i )
							menuHighlights[i] = 1;
						else
							menuHighlights[i] = 0;
					}
									
					// No saved game -> Omit Resume Item
					if( menuMode == 1 )
					{
						// Rows start at height-95 and step 15 pixels. With Resume omitted, New
						// Game takes the top row and Exit lands at height-50. The full menu ends
						// at height-35.
						for( int i = 1, y = 95; i < 5; i++, y -= 15 )
							BitmapFont.drawString(MainMidlet.offscreenGraphics, menuLabels[i], ( width / 2 ) - 1, height - y, highlightFont(menuHighlights[i]), 1);
					}
					// Saved game present -> Render Full menu
					else if( menuMode == 2 )
					{
						for( int i = 0, y = 95; i < 5; i++, y -= 15 )
							BitmapFont.drawString(MainMidlet.offscreenGraphics, menuLabels[i], ( width / 2 ) - 1, height - y, highlightFont(menuHighlights[i]), 1);
					}		
							
					BitmapFont.drawString(MainMidlet.offscreenGraphics, "(Press 5 to enter)", ( width / 2 ) - 1, height - 20, 1, 1);		
				}
				else
				{
					//Confirmation Prompt Screens
					BitmapFont.drawString(MainMidlet.offscreenGraphics, "Do You Really Want", width / 2, ( height / 2 ) + 15, 2, 1);
					BitmapFont.drawString(MainMidlet.offscreenGraphics, "To Start A New Game", width / 2, ( height / 2 ) + 30, 2, 1);
					
					BitmapFont.drawString(MainMidlet.offscreenGraphics, "YES", width / 2, ( height / 2 ) + 45, highlightFont(confirmChoices[0]), 1);
					BitmapFont.drawString(MainMidlet.offscreenGraphics, "NO", width / 2, ( height / 2 ) + 60, highlightFont(confirmChoices[1]), 1);
				}				
			}
		}
				
		// This resets the clip, which the blinking prompt may have narrowed, so the border and the
		// blit cover the whole screen.
		MainMidlet.offscreenGraphics.setClip(0, 0, width, height);		
		MainMidlet.offscreenGraphics.setColor(0, 0, 0);
		MainMidlet.offscreenGraphics.drawRect(0, 0, width - 1, height - 1);
		g.drawImage(MainMidlet.offscreenImage, 0, 0, 0);
	}
	
	protected final void keyPressed( int keyCode )
	{
		// Keys are dropped while loading, so input never reaches objects that run() has not yet
		// created.
		if( state == 1 )
			handleKey( keyCode );
	}
	
	protected final void handleKey( int keyCode )
	{
		int gameAction = 0;
		// getGameAction throws for key codes that are not valid. gameAction then stays 0 and only
		// the digit tests can match.
		try{ gameAction = this.getGameAction( keyCode ); }
		catch( Exception err ) { }
		
		// Any key press on the intro screen jumps directly into the menu options
		if( showingIntro )
		{
			// The first key only leaves the intro. It does not also act on the menu.
			showingIntro = false;
			this.addCommand( MainMidlet.selectCommand );
			repaint();
		}
		// Main menu navigation
		else if( !confirmingNew )
		{
			// Menu keys act once menuMode is set (1 if no saved game, 2 if a saved game exists)
			if( state == 1 && menuMode > 0 )
			{			
				// Scroll Up Selection
				if( gameAction == Canvas.UP || keyCode == '2' )
				{
					selectedIndex--;
					
					// With a save, the selection wraps over 0..4. Without one, it wraps over 1..4,
					// so Resume can never be selected.
					if( menuMode == 2 )
					{
						if( selectedIndex < 0 )
							selectedIndex = 4;
					}
					else
					{
						if( selectedIndex < 1 )
							selectedIndex = 4;
					}
				}
				// Scroll Down Selection
				else if( gameAction == Canvas.DOWN || keyCode == '8' )
				{
					selectedIndex++;
					
					if( menuMode == 2 )
					{
						if( selectedIndex > 4 )
							selectedIndex = 0;
					}
					else
					{
						if( selectedIndex > 4 )
							selectedIndex = 1;
					}
				}
				// Select the highlighted item
				else if( gameAction == Canvas.FIRE || keyCode == '5' || keyCode == -6 )
				{
// Resume Game item
					if( selectedIndex == 0 ) 
					{
						// This frees the title and footer images before switching screens.
						// mainLogoImage is kept.
						MainMidlet.titleImage = null;
						MainMidlet.footerImage = null;
						System.gc();
						midlet.configureTimer( true, 1, 2 );
						midlet.menuCanvas.setScreen( 31 );
						midlet.display.setCurrent( midlet.menuCanvas );
						selectedIndex = 0;
					}
// New Game item (asks for YES/NO confirmation when a saved game exists)
					else if( selectedIndex == 1 )
					{
						if( menuMode == 2 )
						{
							// Replacing a saved game needs a YES/NO prompt first, with YES
							// preselected.
							confirmingNew = true;
							confirmChoices[0] = 1;
							confirmChoices[1] = -1;
						}
						else
						{
							MainMidlet.titleImage = null;
							MainMidlet.footerImage = null;
							System.gc();
							midlet.configureTimer( true, 1, 2 );
							midlet.menuCanvas.setScreen( 21 );
							midlet.display.setCurrent( midlet.menuCanvas );
							selectedIndex = 0;
						}
					}
// Bomb Expert item
					else if( selectedIndex == 2 )
					{
						MainMidlet.titleImage = null;
						MainMidlet.footerImage = null;
						System.gc();
						midlet.configureTimer( true, 1, 2 );
						midlet.menuCanvas.setScreen( 1 );
						midlet.display.setCurrent( midlet.menuCanvas );
					}
// Sound toggle item
					else if( selectedIndex == 3 )
					{
						// Rename the sound item in both menus
						if( MainMidlet.introSound.enabled )
						{
							// The label is set from the state before the toggle, so it always
							// names what the next selection will do. The in-game menu label is
							// kept in step.
							menuLabels[3] = "Sound On";
							midlet.gameCanvas.menuItems[3] = "Sound On";
						}
						else
						{
							menuLabels[3] = "Sound Off";
							midlet.gameCanvas.menuItems[3] = "Sound Off";							
						}
						
						// Toggle sound on every clip
						MainMidlet.introSound.toggle();
						MainMidlet.gameOverSound.toggle();
						MainMidlet.endingSound.toggle();
						MainMidlet.defuseBombSound.toggle();
						MainMidlet.defuseKitSound.toggle();
						MainMidlet.nextLevelSound.toggle();
						MainMidlet.levelCompletedSound.toggle();
						MainMidlet.ouchSound.toggle();
						MainMidlet.enterSound.toggle();					
					}
// Exit Game item
					else
					{
						MainMidlet.titleImage = null;
						MainMidlet.footerImage = null;
						System.gc();
						midlet.configureTimer( true, 1, 2 );
						midlet.menuCanvas.setScreen( 0 );
						midlet.display.setCurrent( midlet.menuCanvas );
					}
				}
			}
		}
// Inside the YES/NO prompt
		else
		{
			// Move the highlight between YES and NO
			if( gameAction == Canvas.UP || keyCode == '2' || gameAction == Canvas.DOWN|| keyCode == '8' )
			{
				// Up and down both just swap the pair between {1,-1} and {-1,1}.
				confirmChoices[0] *= -1;
				confirmChoices[1] = confirmChoices[0] * -1;				
			}
// Confirm the highlighted choice
			else if( gameAction == Canvas.FIRE || keyCode == '5' || keyCode == -6 )
			{
				// A value of 1 here means YES is highlighted.
				if( confirmChoices[0] == 1 )
				{
					MainMidlet.titleImage = null;
					MainMidlet.footerImage = null;
					System.gc();
					midlet.configureTimer( true, 1, 2 );
					midlet.menuCanvas.setScreen( 21 );
					midlet.display.setCurrent( midlet.menuCanvas );
					
					selectedIndex = 0;
					confirmingNew = false;
				}
				else
					confirmingNew = false;
			}
		}
		
		repaint();
	}
	
	public final void run()
	{
		// The order of the steps below matters. scoreBoard must exist before state becomes 1,
		// because the menu paint queries it, and all clips must exist before the Sound item can
		// toggle them.
		state = 0;
		menuMode = 0;
		selectedIndex = 0;

		// Load the title images
		try
		{
			MainMidlet.mainLogoImage = Image.createImage("/MainLogo.png");
			MainMidlet.titleImage = Image.createImage("/Title.png");
			MainMidlet.footerImage = Image.createImage("/Footer.png");
		}
		catch( Exception err )
		{
			// A failed load is only logged, and the screens then run with whatever images are
			// null.
			System.out.println ("Image not found\n" + err);
		}
		
		// Create the game canvas
		midlet.gameCanvas = new BombGameCanvas( midlet );
		midlet.gameCanvas.addCommand(MainMidlet.optionsCommand);
		midlet.gameCanvas.setCommandListener( midlet );
		midlet.gameCanvas.loadResources();
		
		// Create the menu canvas
		midlet.menuCanvas = new BomberCanvas( midlet );
		midlet.menuCanvas.addCommand(MainMidlet.backCommand);
		midlet.menuCanvas.setCommandListener( midlet );
		
		// Load the high scores and any saved progress
		midlet.scoreBoard = new ScoreBoard();
		
		// Create the sound clips
		MainMidlet.introSound = new SoundClip("/Introduction.mid", "audio/midi");
		MainMidlet.introSound.setVolume( 50 );
		
		MainMidlet.gameOverSound = new SoundClip("/GameOver.mid", "audio/midi");
		MainMidlet.gameOverSound.setVolume( 50 );
		
		MainMidlet.endingSound = new SoundClip("/Ending.mid", "audio/midi");
		MainMidlet.endingSound.setVolume( 50 );
		
		MainMidlet.defuseBombSound = new SoundClip("/DefuseBomb.mid", "audio/midi");
		MainMidlet.defuseBombSound.setVolume( 50 );
		
		MainMidlet.defuseKitSound = new SoundClip("/GetDefuseKit.mid", "audio/midi");
		MainMidlet.defuseKitSound.setVolume( 50 );
		
		MainMidlet.nextLevelSound = new SoundClip("/NextLevel.mid", "audio/midi");
		MainMidlet.nextLevelSound.setVolume( 50 );
		
		MainMidlet.levelCompletedSound = new SoundClip("/LevelCompleted.mid", "audio/midi");
		MainMidlet.levelCompletedSound.setVolume( 50 );

		MainMidlet.ouchSound = new SoundClip("/Ouch.mid", "audio/midi");
		MainMidlet.ouchSound.setVolume( 50 );
		
		MainMidlet.enterSound = new SoundClip("/Enter.mid", "audio/midi");
		MainMidlet.enterSound.setVolume( 50 );
				
		// Short pause before the intro music starts
		try{
			Thread.sleep(500L);
		}
		catch( Exception err ) { }
		
		// Start the intro tune
		try{ MainMidlet.introSound.play( 1 ); } catch(Exception err) { }
		
		midlet.configureTimer( false, 1, 2 );
		
		// state is set last, so painting and key handling only ever see fully built objects.
		state = 1;
		repaint();
		// This forces the first menu-state paint before the loader thread ends.
		serviceRepaints();	
	}
	
	/**
	 * The BitmapFont type of a menu row: highlighted (1) maps to 3, large, and anything else (0
	 * or -1) maps to 2, medium.
	 */
	public final int highlightFont( int highlight )
	{
		if( highlight == 1 )
			return 3;
		else
			return 2;
	}
	
}
