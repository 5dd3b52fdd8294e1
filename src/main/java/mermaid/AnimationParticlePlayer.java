package mermaid;

import javax.microedition.khronos.opengles.GL11;

import mermaid.types.Matrix;

public class AnimationParticlePlayer {
	/*
	 * This class hold a pointer to a particular AnimationParticle.
	 * Is also handle time based information to know the current position in this
	 * animation. In addition, if asked, a particle animation will also carry an absolute 
	 * position to play emiter or object's particles at the good place.
	 */
	private AnimationParticle animation;
	private Matrix model;
	private Matrix inv_model=new Matrix();
	private Matrix tempM = new Matrix();
	/**
	 * Any t above 1 means stopped, so a new player stays idle until restart().
	 */
	private float t = 2;
	private boolean cyclic = true;
	
	public AnimationParticlePlayer(AnimationParticle anim){
		animation = anim;
		inv_model.identity();
	}
	public void setMatrix(Matrix m){
		/*
		 * Update current absolute position, mainly used for emiters particles. 
		 */
		model = m;
		/*
		 * Cut off the translation part in order to rotate them correctly
		 */
		model.transpose(inv_model);
		// model holds the caller's matrix itself. draw() recomputes inv_model from it every time,
		// so later changes to that matrix are followed. setMatrix must be called before drawing a
		// running player.
		inv_model.deleteTranslation();
	}
	public void setCyclic(boolean c){
		cyclic = c;
	}
	public float getPosition(){
		return t;
	}
	public void restart(){
		t = 0;
	}
	public void stop(){
		t = 2;
	}
	public boolean isStopped(){
		return t > 1;
	}
	public void compute(float dt){
		/*
		 * Increase the particle animation's counter.
		 */
		if(dt <= 0) return;
		
		// A stopped player never advances. When a cyclic player wraps to 0, the overshoot past 1
		// is dropped.
		if(t>1) return;
		else
			t += dt*animation.inc;
	
		if(t > 1)
		{
			if(cyclic)
				t = 0;
			else
				t = 2;
		}
	}
	
	public void draw(GL11 gl, Camera camera){
		if(t > 1) return;
		model.transpose(inv_model);
		inv_model.deleteTranslation();
		inv_model.multiply(tempM,camera.rotationI);
		
		gl.glPushMatrix();
		model.multiply(gl);
		animation.draw(gl, camera, tempM, t);
		gl.glPopMatrix();
	}
}
