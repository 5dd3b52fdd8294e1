/*
 * Plays a standing human's shooting animation once while it turns in place. compute wraps the
 * heading, rebuilds the shared matrix at the unchanged position, and moves the bounding box there.
 * It also advances frame_t until it clamps at 1. start rewinds the shot, and setHead snaps the
 * heading and refreshes the matrix.
 */
package units;

import javax.microedition.khronos.opengles.GL11;

import mermaid.AnimationFrames;
import mermaid.types.BVAABB;
import mermaid.types.Matrix;
import mermaid.types.Point;

public class HumanShootHelper {
	
	private Matrix matrix;
	private Matrix texture_matrix;
	private AnimationFrames anim_shoot;
	private float frame_t;
	private float dLook;
	private float look;
	
	private Point pos;
	private BVAABB bv;
	private Matrix rotation = new Matrix();
	private Matrix translation = new Matrix();
	
	public HumanShootHelper(Matrix m, Matrix tm, Point pos_, BVAABB bv_, AnimationFrames as)
	{
		matrix = m;
		texture_matrix = tm;
		anim_shoot = as;
		
		pos = pos_;
		bv = bv_;
	}
	
	public void start(float look_)
	{
		frame_t = 0.0f;
		look = look_;
	}
	
	public void lookAt(float rl, float dt)
	{
		// Stores the turn rate; dt is unused here and compute applies it.
		dLook = rl;
	}
	
	public float getLook()
	{
		return look;
	}
	
	public void stop()
	{
		dLook = 0.0f;
	}
	
	public void setHead(float look_)
	{
		look = look_;
		compute(0.0f);
	}
	
	public void compute(float dt)
	{
		// The turn factor is 1.2 per dt unit, four times the 0.3 used while moving.
		look += dLook * 1.2f * dt;

		while(look < -180.0f)
			look += 360.0f;
		while(look > 180.0f)
			look -= 360.0f;

		rotation.identity();
		rotation.rotate(look+180.0f, 0,1,0);
		
		translation.identity();
		translation.translate(pos);
		translation.multiply(matrix, rotation);
		bv.move(pos);
		
		if(frame_t < 1.0f)
		{
			frame_t += anim_shoot.inc * dt;
			// Clamping holds the last frame instead of looping.
			if(frame_t > 1.0f)
				frame_t = 1.0f;
		}
	}

	public void draw(GL11 ogl)
	{
		ogl.glMatrixMode(GL11.GL_TEXTURE);
		texture_matrix.load(ogl);
		ogl.glMatrixMode(GL11.GL_MODELVIEW);
		HumanFactory.bindTexture(ogl);

		
		ogl.glPushMatrix();
		matrix.multiply(ogl);
		anim_shoot.draw(ogl, frame_t);
		ogl.glPopMatrix();
		
		ogl.glMatrixMode(GL11.GL_TEXTURE);
		ogl.glLoadIdentity();
		ogl.glMatrixMode(GL11.GL_MODELVIEW);
		// Pops a modelview entry that the caller must push before draw.
		ogl.glPopMatrix();
	}
	
	public void drawShadowFront(GL11 ogl, Matrix sun)
	{
		ogl.glPushMatrix();
		sun.multiply(ogl);
		matrix.multiply(ogl);
		anim_shoot.draw(ogl, frame_t);
		ogl.glPopMatrix();
	}
}
