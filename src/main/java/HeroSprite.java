import java.io.IOException;

import javax.microedition.lcdui.Image;

final class HeroSprite extends Sprite.BaseSprite
{
	public HeroSprite()
	{
		super();
	}
	
	protected static Image heroImage;

	public HeroSprite(int x, int y, int worldWidth, int worldHeight, int frames, int frameHeight)
	{
		super( heroImage, 0, 1, 1, frames, x, y, 0, 0, frameHeight, worldWidth, worldHeight, 0);
	}

	public static final void loadImage() throws IOException
	{
		heroImage = Image.createImage("/Hero.png");
	}
	
	/**
	 * Returns 1 to have the sprite list remove this sprite, which happens on every call once the
	 * game has ended.
	 */
	public final int advance() 
	{		
		// Alternate the animation frame
		if( frame % 2 == 1 )
			frame--;
		else
			frame++;
		
		// Check if the game just ended to prevent actions
		if( BombGameCanvas.gameEnded )
			return 1;
			
		// Only while moving
		if( dx != 0 || dy != 0 )
		{
			// Current position
			int newX = posX;
			int newY = posY;
			
			// Destination nominal coordinates
			newX += dx;
			newY += dy;
			
			setPosition(newX, newY);
			
			// Stop once aligned to the grid
			if( ( ( newX - 8 ) % MainMidlet.tileWidth ) == 0 && ( ( newY - 8 + 10 ) % ( MainMidlet.tileWidth - 2 ) ) == 0 )
			{
				setVelocity(0, 0);
				
				// Check if bonus was hit
				if( BombGameCanvas.bonusHit )
				{
					if( BombGameCanvas.level != 11 )
					{
						BombGameCanvas.frameCounter=1500;
						// Example: a countdown of 250 gives a timeBonus of 50, so the score rises
						// by 60, or by 150 on level 11.
						BombGameCanvas.timeBonus = BombGameCanvas.countdown / 5;
						BombGameCanvas.score = BombGameCanvas.score + 10 + BombGameCanvas.timeBonus;
						BombGameCanvas.repaintNeeded = true;
					}
					else
					{			
						BombGameCanvas.frameCounter=1500;
						BombGameCanvas.timeBonus = BombGameCanvas.countdown / 5;
						BombGameCanvas.score = BombGameCanvas.score + 100 + BombGameCanvas.timeBonus;
						BombGameCanvas.repaintNeeded = true;	
					}
					
					// Play sound for bonus hit
					try{ MainMidlet.levelCompletedSound.play( 1 ); }
					catch( Exception err ) { }
				}
			}
		}
			
		return 0;
	}
}
