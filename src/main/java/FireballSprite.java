/*
 * Moves a fireball by its velocity each tick, costs the player a life on contact and, on level 11,
 * bounces it off the arena walls. advance first toggles the animation frame. Once
 * BombGameCanvas.gameEnded is set it returns 1, which SpriteUpdater treats as a request to remove
 * the sprite; otherwise it returns 0. It reads the player's bounds and writes hitCooldown, lives
 * and the level-lost fields, all statics on BombGameCanvas. loadImage must run before the
 * six-argument constructor, which hands fireballImage to the base class.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

final class FireballSprite extends Sprite.BaseSprite
{	
	public FireballSprite()
	{
		super();
	}
	
	protected static Image fireballImage;

	public FireballSprite(int x, int y, int worldWidth, int worldHeight, int frames, int frameHeight)
	{
		super( fireballImage, 0, 1, 1, frames, x, y, 0, 0, frameHeight, worldWidth, worldHeight, 0);
	}

	public static final void loadImage() throws IOException
	{
		fireballImage = Image.createImage("/Fireball.png");
	}
	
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
			// Current position and the player's bounds
			int newX = posX;
			int newY = posY;
			int playerY = BombGameCanvas.playerSprite.posY; 
			int playerX = BombGameCanvas.playerSprite.posX; 
			int playerWidth = BombGameCanvas.playerSprite.width; 
			int playerHeight = BombGameCanvas.playerSprite.height; 
			
			// Destination nominal coordinates
			newX += dx;
			newY += dy;
			
			// This position is not clamped to the arena; the contact test below uses it, and on
			// level 11 the bounce code may replace it before the final setPosition.
			setPosition(newX, newY);
						
			// Check whether the fireball overlaps the player
			if( ( ( playerY + 11 >= newY ) && ( playerY + 11 <= newY + height ) ) || ( ( playerY + playerHeight - 1 >= newY ) && (  playerY + playerHeight - 1 <= newY + height ) ) ) 
			{
				// Contact needs a tested player row (playerY + 11 or the bottom row) and a tested
				// player column (playerX + 1 or the right column) inside the fireball's box, ends
				// included. For example, a fireball at y 50 with height 10 spans 50 to 60, so a
				// player at y 40 matches through row 51.
				if( ( ( playerX + 1 >= newX ) && ( playerX + 1 <= newX + width ) ) || ( ( playerX + playerWidth - 1 >= newX ) && ( playerX + playerWidth - 1 <= newX + width ) ) ) 
				{
					// While hitCooldown stays above 0, further contacts cost no life.
					if( BombGameCanvas.hitCooldown <= 0 )
					{
						BombGameCanvas.hitCooldown = 20;
						
						// Player hit: lose a life
						BombGameCanvas.lives--;
						BombGameCanvas.repaintNeeded = true;
				
						// last life
						if( BombGameCanvas.lives == 0 )
						{								
							BombGameCanvas.playerSprite.setPosition( 100, 100 );
							BombGameCanvas.playerSprite.stop();
							BombGameCanvas.enemySprite.stop();
							
							BombGameCanvas.levelLost = true;
							BombGameCanvas.repaintNeeded = true;
							BombGameCanvas.frameCounter = 1500;								
						}
						// The sound plays on every hit that costs a life, including the last one.
						MainMidlet.ouchSound.play( 1 );
					}						
				}
			}
			
			// On level 11 fireballs bounce off the arena edges
			if( BombGameCanvas.level == 11 )
			{			
				int flipX = 0;
				int flipY = 0;
				
				int velocityX = dx;
				int velocityY = dy;
												
				// The arena spans x 8 to 168 and y 28 to 128. A fireball that reaches an edge is
				// placed back on it and that velocity component is negated. For example, width 8
				// at x 162 gives 170 >= 168, so x becomes 160 and dx changes sign.
				if( newX <= 8 )
				{						
					flipX = 1;
					velocityX = -velocityX;
					newX = 8;
				}
				else
				{
					if( newX + width >= 168 )
					{
						flipX = 1;
						velocityX = -velocityX;
						newX = 168 - width;
					}									
				}
				
				if( newY <= 28 )
				{						
					flipY = 1;
					velocityY = -velocityY;
					newY = 28;
				}
				else
				{
					if( newY + height >= 128 )
					{						
						flipY = 1;
						velocityY = -velocityY;
						newY = 128 - height;
					}												
				}
				
				if( flipX != 0 || flipY != 0 )
					setVelocity(velocityX, velocityY);
			}
			
			// Apply the final position
			setPosition(newX, newY);
		}
			
		return 0;
	}
}
