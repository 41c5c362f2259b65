import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The sprites of the game screen. A BaseSprite is a strip of equal frames that adds its step dx, dy
 * to its position each time it advances; a SpriteList draws its sprites in the order they were
 * added; a SpriteWorld is the screen the list lives on.
 */
final class Sprite
{
	public static abstract class BaseSprite
	{
		// The frame strip, the frame shown and the size of one frame
		protected Image image;
		protected int frame;
		protected int width;
		protected int height;
		
		// The position and the step added to it on each tick until the sprite is stopped
		protected int posX;
		protected int posY;
		protected int dx;
		protected int dy;
		
		// A hidden sprite is not drawn
		protected boolean visible = true;
		
		public BaseSprite()
		{
		}
		
		/**
		 * The frame strip is one row of frames, each frameHeight high. Every caller passes 1 and
		 * 1 for columnStep and rowStep, 0 for flags and the screen as the world; no member reads
		 * those.
		 */
		public BaseSprite(Image image, int firstFrame, int columnStep, int rowStep, int frames, int x, int y, int stepX, int stepY, int frameHeight, int worldWidth, int worldHeight, int flags)
		{
			this.image = image;
			frame = firstFrame;
			width = image.getWidth() / frames;
			height = frameHeight;
			setPosition(x, y);
			setVelocity(stepX, stepY);
		}
		
		/**
		 * Moves the sprite one tick; bit 0 of the result asks the sprite list to remove it.
		 */
		public abstract int advance();
		
		public final void setPosition(int x, int y)
		{
			posX = x;
			posY = y;
		}
		
		public final void setVelocity(int stepX, int stepY)
		{
			dx = stepX;
			dy = stepY;
		}
		
		/**
		 * Starts a step of stepX, stepY pixels a tick; move(0, 0) stops the sprite.
		 */
		public final void move(int stepX, int stepY)
		{
			setVelocity(stepX, stepY);
		}
		
		public final void stop()
		{
			setVelocity(0, 0);
		}
		
		public final int getDx()
		{
			return dx;
		}
		
		public final int getDy()
		{
			return dy;
		}
		
		/**
		 * The step still to come on each axis: both are 0 exactly when the sprite has stopped.
		 */
		public final int remainingX()
		{
			return dx;
		}
		
		public final int remainingY()
		{
			return dy;
		}
		
		public final void setFrame(int newFrame)
		{
			frame = newFrame;
		}
		
		public final void hide()
		{
			visible = false;
		}
		
		public final void show()
		{
			visible = true;
		}
	}
	
	public static class SpriteList extends Vector
	{
		protected SpriteWorld world;
		
		public SpriteList(SpriteWorld world)
		{
			this.world = world;
		}
		
		public final void add(BaseSprite sprite)
		{
			addElement(sprite);
		}
		
		/**
		 * Draws the current frame of each visible sprite at its position, clipped to the frame.
		 */
		public final synchronized void drawSprites(Graphics g)
		{
			for (int i = 0; i < size(); i++)
			{
				BaseSprite sprite = (BaseSprite) elementAt(i);
				
				if( sprite.visible )
				{
					g.setClip(sprite.posX, sprite.posY, sprite.width, sprite.height);
					g.drawImage(sprite.image, sprite.posX - sprite.frame * sprite.width, sprite.posY, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}
	
	public static final class SpriteWorld
	{
		public int width;
		public int height;
		
		public SpriteWorld(int width, int height)
		{
			this.width = width;
			this.height = height;
		}
	}
}
