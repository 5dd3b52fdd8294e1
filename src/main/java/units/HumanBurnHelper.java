/*
 * Animates a human on fire. compute turns the heading at a small random rate and walks along it,
 * and once burn_t passes 2000 it swaps the looping run animation for the dead one, which plays
 * once and then holds. The matrix, position and bounding volumes passed in are shared, and compute
 * rewrites them in place. anim is only set by respawn or start, so one of those must run before
 * compute or draw.
 */
package units;

import lorvimex.FireHelper;

import javax.microedition.khronos.opengles.GL11;

import mermaid.AnimationFrames;
import mermaid.Screen;
import mermaid.types.BVAABB;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

public class HumanBurnHelper {

	private Matrix matrix;
	private Matrix texture_matrix;
	private Point pos;
	private BVAABB bv;
	private BVSphere bv_visibility;
	private AnimationFrames anim_run;
	private AnimationFrames anim_dead;
	private AnimationFrames anim;
	private boolean burning = false;
	private boolean burned = false;
	private FireHelper fire_helper = new FireHelper(false, false, false, false);
	
	private float frame_t = 0.0f;
	private float burn_t = 0.0f;
	private float look = 0.0f;
	private Matrix rotation = new Matrix();
	private Matrix translation = new Matrix();
	private Vector forward_vec = new Vector();
	private float random;
	
	public HumanBurnHelper(Matrix m, Matrix tm, Point p, BVAABB bounding_volume, BVSphere bv_vis, AnimationFrames ar, AnimationFrames ad)
	{
		matrix = m;
		texture_matrix = tm;
		pos = p;
		bv = bounding_volume;
		bv_visibility = bv_vis;
		anim_run = ar;
		anim_dead = ad;
		
		// Turn rate per dt unit: a value in (-0.05, 0.05] pushed 0.1 away from zero, giving a
		// magnitude of 0.1 to 0.15. For example, Math.random() = 0.25 gives 0.025, then 0.125; an
		// exact 0 becomes -0.1.
		random = (1.0f - (float)Math.random()*2.0f) * 0.05f;
		if (random > 0.0f)
			random += 0.1f;
		else
			random -= 0.1f;
	}
	
	public void respawn()
	{
		frame_t = 0.0f;
		burn_t = 0.0f;
		look = 0.0f;
		burning = true;
		burned = false;
		anim = anim_run;
	}
	
	public void start(float l)
	{
		burning = true;
		burned = false;
		look = l;
		anim = anim_run;
		// Starting at 0.99 makes the run loop wrap to frame 0 as soon as the accumulated advance
		// passes 0.01.
		frame_t = 0.99f;
	}
	
	public void compute(float dt)
	{
		if(burning)
		{
			fire_helper.compute(dt);
			frame_t += anim.inc * dt;
			if(frame_t > 1.0f)
				frame_t = 0.0f;

			look += random * dt;
			while(look < -180.0f)
				look += 360.0f;
			while(look > 180.0f)
				look -= 360.0f;

			rotation.identity();
			rotation.rotate(look+180.0f, 0,1,0);
			rotation.multiply(forward_vec, Vector.mk);

			float move = 0.001f * dt;
			// Steps against forward_vec at 0.001 per dt unit and pins y to 0.
			pos.set(pos.x() - move * forward_vec.x(), 0.0f, pos.z() - move * forward_vec.z());
			
			translation.identity();
			translation.translate(pos);
			translation.multiply(matrix, rotation);
			bv.move(pos);
			bv_visibility.move(pos);

			burn_t += dt;
			if(burn_t > 2000.0f)
			{
				burned = true;
				burning = false;
				anim = anim_dead;
				frame_t = 0.0f;
			}
		}
		else if(burned)
		{
			if(frame_t < 1.0f)
			{
				frame_t += anim.inc * dt;
				if(frame_t > 1.0f)
					frame_t = 1.0f;
			}
		}
	}

	public void draw(GL11 ogl)
	{
		if(burning)
		{
			// The fire follows matrix and is drawn only while burning.
			fire_helper.render(matrix);
		}

		ogl.glMatrixMode(GL11.GL_TEXTURE);
		texture_matrix.load(ogl);
		ogl.glMatrixMode(GL11.GL_MODELVIEW);

		HumanFactory.bindTexture(ogl);
		ogl.glPushMatrix();
		matrix.multiply(ogl);
		
		// The body is tinted black both while burning and after it has burned.
		ogl.glColor4f(0, 0, 0, 1);
		anim.draw(ogl, frame_t);
		Screen.resetColors(ogl);
		
		ogl.glPopMatrix();

		ogl.glMatrixMode(GL11.GL_TEXTURE);
		ogl.glLoadIdentity();
		ogl.glMatrixMode(GL11.GL_MODELVIEW);
		// This extra pop removes a modelview entry that the caller must push before calling draw.
		ogl.glPopMatrix();
	}
	
	public void drawShadowFront(GL11 ogl, Matrix sun)
	{
		ogl.glPushMatrix();
		sun.multiply(ogl);
		matrix.multiply(ogl);
		anim.draw(ogl, frame_t);
		ogl.glPopMatrix();
	}
}
