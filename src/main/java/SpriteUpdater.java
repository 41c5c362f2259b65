/**
 * Runs one update tick over the sprite list: each sprite's advance is called, and a sprite whose
 * result has bit 0 set is removed. On level 11 it then tests the three enemies pairwise for
 * overlap and swaps the velocities of each overlapping pair. All three tests use the first enemy's
 * width and height as the box size.
 */
public final class SpriteUpdater extends Sprite.SpriteList
{
	public SpriteUpdater(Sprite.SpriteWorld world)
	{	
		super( world );
	}
	
	public final void updateSprites() 
	{
		// i only advances when the element stays, because a removal shifts the next sprite into
		// slot i. A sprite that throws is skipped instead of being retried.
		for (int i=0; i<size(); )
		{
			try
			{
				Sprite.BaseSprite sprite = (Sprite.BaseSprite) elementAt(i);
				
				// Advance the sprite
				int result = sprite.advance();
				
				// Bit 0 of the result asks for the sprite to be removed
				if( ( result & 1 ) == 1 )
					removeElementAt( i );
				else
					i++;
			}
			catch (Exception e) {	i++;	}
		}
		
		// On level 11 colliding enemies exchange their velocities
		if( BombGameCanvas.level == 11 )
		{
			// Positions are read once, so all three tests use positions from before any swap.
			int enemyX = BombGameCanvas.enemySprite.posX;
			int enemy2X = BombGameCanvas.extraEnemyA.posX;
			int enemy3X = BombGameCanvas.extraEnemyB.posX;
			int enemyY = BombGameCanvas.enemySprite.posY;
			int enemy2Y = BombGameCanvas.extraEnemyA.posY;
			int enemy3Y = BombGameCanvas.extraEnemyB.posY;
			
			int enemyH = BombGameCanvas.enemySprite.height;
			int enemyW = BombGameCanvas.enemySprite.width;
			 			 
			// Sprite Enemy 1 vs Sprite Enemy 2 
			if( ( enemyY >= enemy2Y && enemyY <= enemy2Y + enemyH ) || ( enemyY + enemyH >= enemy2Y && enemyY + enemyH <= enemy2Y + enemyH ) )			
				if( ( enemyX >= enemy2X && enemyX <= enemy2X + enemyW ) || ( enemyX + enemyW >= enemy2X && enemyX + enemyW <= enemy2X + enemyW ) )		
				{
					// Swaps run in the order 1-2, 3-2, 3-1, and each uses the current velocities.
					// If all three overlap with velocities v1, v2 and v3, they end as v1, v3 and
					// v2.
					int oldDx = BombGameCanvas.enemySprite.getDx();
					int oldDy = BombGameCanvas.enemySprite.getDy();
					
					BombGameCanvas.enemySprite.setVelocity( BombGameCanvas.extraEnemyA.getDx(), BombGameCanvas.extraEnemyA.getDy() );
					BombGameCanvas.extraEnemyA.setVelocity( oldDx, oldDy );
				}
			
			// Sprite Enemy 3 vs Sprite Enemy 2
			if( ( enemy3Y >= enemy2Y && enemy3Y <= enemy2Y + enemyH ) || ( enemy3Y + enemyH >= enemy2Y && enemy3Y + enemyH <= enemy2Y + enemyH ) )
			{
				if( ( enemy3X >= enemy2X && enemy3X <= enemy2X + enemyW ) || ( enemy3X + enemyW >= enemy2X && enemy3X + enemyW <= enemy2X + enemyW ) )
				{
					int oldDx = BombGameCanvas.extraEnemyB.getDx();
					int oldDy = BombGameCanvas.extraEnemyB.getDy();
					
					BombGameCanvas.extraEnemyB.setVelocity( BombGameCanvas.extraEnemyA.getDx(), BombGameCanvas.extraEnemyA.getDy() );
					BombGameCanvas.extraEnemyA.setVelocity( oldDx, oldDy );
				}
			}
				
			// Sprite Enemy 3 vs Sprite Enemy 1
			if( ( enemy3Y >= enemyY && enemy3Y <= enemyY + enemyH ) || ( enemy3Y + enemyH >= enemyY && enemy3Y + enemyH <= enemyY + enemyH ) )
			{
				if( ( enemy3X >= enemyX && enemy3X <= enemyX + enemyW ) || ( enemy3X + enemyW >= enemyX && enemy3X + enemyW <= enemyX + enemyW ) )
				{
					int oldDx = BombGameCanvas.enemySprite.getDx();
					int oldDy = BombGameCanvas.enemySprite.getDy();
					
					BombGameCanvas.enemySprite.setVelocity( BombGameCanvas.extraEnemyB.getDx(), BombGameCanvas.extraEnemyB.getDy() );
					BombGameCanvas.extraEnemyB.setVelocity( oldDx, oldDy );
				}
			}
		}
	}	
}
