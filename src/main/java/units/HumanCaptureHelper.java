/*
 * Plays a captured human floating from its position to the player. As capture_t runs from 0 to 1,
 * it blends the position toward a point 1.64 above the player, spins and fades. It then disables
 * itself and heals the player's destructible by 10. start and respawn reset the progress, and
 * isEnded reports completion.
 */
package units;

import gameengine.Destructible;
import gameengine.ObjectDatabase;

import javax.microedition.khronos.opengles.GL11;

import mermaid.AnimationFrames;
import mermaid.Screen;
import mermaid.types.Matrix;
import mermaid.types.Point;

public class HumanCaptureHelper {

	private Matrix texture_matrix;
	private Point pos;
	private AnimationFrames anim;
	private float frame_t;
	private float captured_rot;
	private Point captured_pos = new Point();
	private float capture_t = 0.0f;
	private boolean disabled = false;

	public HumanCaptureHelper(Matrix tm, Point p, AnimationFrames a)
	{
		texture_matrix = tm;
		pos = p;
		anim = a;
	}
	
	public void start()
	{
		capture_t = 0.0f;
		disabled = false;
	}
	
	public boolean isEnded()
	{
		return (capture_t >= 1.0f);
	}
	
	public void respawn()
	{
		capture_t = 0.0f;
		disabled = false;
	}
	
	public void compute(float dt)
	{
		if(disabled)
			return;
		
		// Loops the carried animation at ten times its normal rate.
		frame_t += anim.inc * dt*10;
		if(frame_t > 1.0f)
			frame_t = 0.0f;

		// capture_t reaches 1 after 700 dt units; with dt 35 that takes 20 steps. Once it exceeds
		// 1 the helper disables itself, so the overshooting position from that last step is never
		// drawn.
		capture_t += dt / 700.0f;
		captured_rot += dt / 3.0f;
		if(capture_t > 1.0f)
		{
			disabled = true;
			
			Destructible destructible = ObjectDatabase.getDB().getPlayer().getUnit().getDestructible();
			if(destructible != null)
				destructible.heal(10.0f, false);
		}
		captured_pos.set(pos.x() * (1.0f - capture_t) + ObjectDatabase.getDB().getPlayer().x() * capture_t,
				pos.y() * (1.0f - capture_t) + (ObjectDatabase.getDB().getPlayer().y()+1.64f) * capture_t, 
				pos.z() * (1.0f - capture_t) + ObjectDatabase.getDB().getPlayer().z() * capture_t);
	}

	public void draw(GL11 ogl)
	{
		if(disabled)
			return;
		
		ogl.glMatrixMode(GL11.GL_TEXTURE);
		texture_matrix.load(ogl);
		ogl.glMatrixMode(GL11.GL_MODELVIEW);
		ogl.glEnable(GL11.GL_BLEND);
		ogl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		HumanFactory.bindTexture(ogl);

		ogl.glPushMatrix();
		ogl.glTranslatef(captured_pos.x(), captured_pos.y(), captured_pos.z());
		// glRotatef normalizes its axis, so this rotation and the shadow's 0.5 axis both spin
		// about the same diagonal.
		ogl.glRotatef(captured_rot, 0.807f, 0, 0.807f);
		// Opacity falls with the square of progress: capture_t 0.5 gives alpha 0.25 and color
		// 0.75.
		float alpha = capture_t*capture_t;
		Screen.setColor(ogl, 1.0f-alpha);
		anim.draw(ogl, frame_t);
		Screen.resetColors(ogl);
		ogl.glPopMatrix();

		ogl.glMatrixMode(GL11.GL_TEXTURE);
		ogl.glLoadIdentity();
		ogl.glMatrixMode(GL11.GL_MODELVIEW);
		// Pops a modelview entry that the caller must push before draw.
		ogl.glPopMatrix();
		ogl.glDisable(GL11.GL_BLEND);
	}
	
	public void drawShadowFront(GL11 ogl, Matrix m)
	{
		if(disabled)
			return;
		
		ogl.glPushMatrix();
		m.multiply(ogl);
		ogl.glTranslatef(captured_pos.x(), captured_pos.y(), captured_pos.z());
		ogl.glRotatef(captured_rot, 0.5f, 0, 0.5f);
		anim.draw(ogl, frame_t);
		ogl.glPopMatrix();
	}
}
