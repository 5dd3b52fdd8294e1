/*
 * Plays a human's death animation once, then replaces it with a flat blood mesh whose texture
 * depends on the alien flag. compute advances frame_t until it passes 1, then clamps it and sets
 * dead. start and respawn rewind both.
 */
package units;

import javax.microedition.khronos.opengles.GL11;

import mermaid.AnimationFrames;
import mermaid.types.Matrix;

public class HumanDestroyHelper {
	
	private Matrix matrix;
	private Matrix texture_matrix;
	private AnimationFrames anim;
	private AnimationFrames anim_dead;
	private float frame_t;
	private boolean dead = false;
	private boolean alien;
	
	public HumanDestroyHelper(Matrix m, Matrix tm, AnimationFrames ad, boolean is_alien)
	{
		alien = is_alien;
		matrix = m;
		texture_matrix = tm;
		anim_dead = ad;
		anim = anim_dead;
	}
	
	public void respawn()
	{
		dead = false;
		anim = anim_dead;
		frame_t = 0.0f;
	}
	
	public void start()
	{
		dead = false;
		anim = anim_dead;
		frame_t = 0.0f;
	}
	
	public void compute(float dt)
	{
		if(frame_t < 1.0f)
		{
			frame_t += anim.inc * dt;
			if(frame_t > 1.0f)
			{
				frame_t = 1.0f;
				dead = true;
			}
		}
	}
	
	public void draw(GL11 ogl)
	{
		if(dead)
		{
			ogl.glPushMatrix();
			// Depth writes stay off while the blended blood is drawn, so it does not hide what is
			// drawn later; they are restored after the pop.
			ogl.glDepthMask(false);
			matrix.multiply(ogl);
			ogl.glEnable(GL11.GL_BLEND);
			ogl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
			HumanFactory.drawBloodBath(ogl, alien);
			ogl.glDisable(GL11.GL_BLEND);
			ogl.glPopMatrix();
			ogl.glDepthMask(true);
		}
		else
		{
			ogl.glMatrixMode(GL11.GL_TEXTURE);
			texture_matrix.load(ogl);
			ogl.glMatrixMode(GL11.GL_MODELVIEW);
			HumanFactory.bindTexture(ogl);
			ogl.glPushMatrix();
			matrix.multiply(ogl);
			anim.draw(ogl, frame_t);
			ogl.glPopMatrix();
			ogl.glMatrixMode(GL11.GL_TEXTURE);
			ogl.glLoadIdentity();
			ogl.glMatrixMode(GL11.GL_MODELVIEW);
			// Pops a modelview entry that the caller must push before draw.
			ogl.glPopMatrix();
		}
	}
	
	public void drawShadowFront(GL11 ogl, Matrix sun)
	{
		ogl.glPushMatrix();
		sun.multiply(ogl);
		matrix.multiply(ogl);
		// The shadow keeps using the last animation frame after dead is set.
		anim.draw(ogl, frame_t);
		ogl.glPopMatrix();
	}
}
