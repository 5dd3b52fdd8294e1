/*
 * Moves a walking human. lookAt and move only store a turn rate and a speed, and compute applies
 * them each step. Each step it chooses idle, walk or run from the speed, turns, steps along the
 * heading, and rebuilds the shared matrix and bounding volumes. setHead snaps the heading and
 * refreshes the matrix without moving.
 */
package units;

import javax.microedition.khronos.opengles.GL11;

import mermaid.AnimationFrames;
import mermaid.types.BVAABB;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

public class HumanMoveHelper {

	private Matrix matrix;
	private Matrix texture_matrix;
	private Point pos;
	private BVAABB bv;
	private BVSphere bv_visibility;
	
	private float look = 0.0f;
	private float dLook = 0.0f;
	private float forward = 0.0f;
	private Matrix rotation = new Matrix();
	private Matrix translation = new Matrix();
	private Vector forward_vec = new Vector();
	
	private float frame_t = 0.0f;
	private AnimationFrames anim_walk;
	private AnimationFrames anim_run;
	private AnimationFrames anim_idle;
	private AnimationFrames anim;
	
	public HumanMoveHelper(Matrix m, Matrix tm, Point p, BVAABB bounding_volume, BVSphere bv_vis, AnimationFrames aw, AnimationFrames ar, AnimationFrames ai)
	{
		matrix = m;
		texture_matrix = tm;
		pos = p;
		bv = bounding_volume;
		bv_visibility = bv_vis;
		anim_walk = aw;
		anim_run = ar;
		anim_idle = ai;
		anim = anim_idle;
	}
	
	public void lookAt(float rl, float dt)
	{
		// Stores the turn rate only; dt is ignored and compute applies the turn.
		dLook = rl;
	}
	
	public void move(float dt, float speed)
	{
		forward = speed;
	}
	
	public void stop()
	{
		forward = 0.0f;
		dLook = 0.0f;
	}
	
	public void start(float look_)
	{
		look = look_;
	}
	
	public float getLook()
	{
		return look;
	}
	
	public void setHead(float look_)
	{
		look = look_;
		// A zero step rebuilds the matrix and the animation choice without moving or advancing
		// frames.
		compute(0.0f);
	}
	
	public void compute(float dt)
	{
		// Negative steps leave everything unchanged; a zero step still runs.
		if(dt < 0)
			return;
		
		// Speeds from 0.01 to 0.2 play the walk animation but move nothing, because the step below
		// needs more than 0.2.
		if(forward > 0.7f)
		{
			anim = anim_run;
		}
		else if(forward < 0.01f)
		{
			anim = anim_idle;
		}
		else
		{
			anim = anim_walk;
		}
		
		// The heading changes by 0.3 × dLook per dt unit, then wraps into [-180, 180] degrees.
		look += dLook * 0.3f * dt;

		while(look < -180.0f)
			look += 360.0f;
		while(look > 180.0f)
			look -= 360.0f;

		rotation.identity();
		rotation.rotate(look+180.0f, 0,1,0);
		rotation.multiply(forward_vec, Vector.mk);

		float move = 0.0f;
		if(forward > 0.8f)
		{
			// For example, forward 1.0 and dt 16 give 0.032; forward 0.5 and dt 16 use the slower
			// factor and give 0.0072.
			move = 0.002f * forward * dt;
		}
		else if(forward > 0.2f)
		{
			move = 0.0009f * forward * dt;
		}
		pos.set(pos.x() - move * forward_vec.x(), 0.0f, pos.z() - move * forward_vec.z());
		
		bv_visibility.move(pos);
		
		translation.identity();
		translation.translate(pos);
		translation.multiply(matrix, rotation);
		bv.move(pos);
		
		frame_t += anim.inc * dt;
		if(frame_t > 1.0f)
		{
			frame_t = 0.0f;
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
		anim.draw(ogl, frame_t);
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
		anim.draw(ogl, frame_t);
		ogl.glPopMatrix();
	}
}
