package mermaid;

import java.util.HashMap;

public class AnimationArmaturePlayer {
	/*
	 * This class handle the part of time control and armature animations.
	 * After being allocated as a Bone's animation controller we can consider it will always play this animation.
	 * However it could be stopped with setFps(0) or create cyclic animations with setCyclic(true).
	 */
	private static HashMap <String, AnimationArmature> animations= new HashMap<String, AnimationArmature>();
	private AnimationArmature anim;
	private float t = 0;
	private float fps;
	private boolean cyclic = false;
	
	// Dealloc
	public static void free(){
		animations.clear();
	}
	
	// Loading
	public void load(String filename){
		// Handling the allocation to avoid multiple instanciations
		anim = animations.get(filename);
		if(anim == null)
		{
			anim = new AnimationArmature();
			anim.load(filename);
			animations.put(filename, anim);		
		}
		// Loading resets fps to the file's rate, overriding any earlier setFps.
		fps = anim.getFps();
	}
	public void setFps(float f){
		fps = f;
	}
	public float getFps(){
		return fps;
	}
	public void setCyclic(boolean b){
		cyclic = b;
	}

	// Data Manipulation
	public void reset(){
		t=0;
	}
	public void goTo(float position){
		t = position;
	}
	public boolean isPlaying()
	{
		return (cyclic || t < 1);
	}
	public void compute(float dt){
		/*
		 * Perform a linear increment in time.
		 * In case not cyclic (looping) and if fps < 0
		 * the reference position will be animation's start 
		 * else it's the animation's end.
		 */
		if(fps < 0.0f)
		{
			// t may overshoot below 0 (or above 1 forward) before it wraps or holds.
			// AnimationArmature.getValue clamps it.
			if(t > 0)
				t += fps*dt/(anim.frame_nb*1000.0f);
			else if(cyclic)
				t = 1;
			else
				t = 0;
		}
		else
		{
			// Step is fps*dt/(frame_nb*1000). Example: fps 25, frame_nb 50, dt 40 gives 0.02, so
			// 50 calls cover the animation.
			if(t < 1)
				t += fps*dt/(anim.frame_nb*1000.0f);
			else if(cyclic)
				t = 0;
			else
				t = 1;
		}
	}
	
	protected float[] getValue(int part){
		/*
		 * We return the nth bone's transformation function of here reference position.
		 */
		return anim.getValue(part, t, cyclic);
	}
}
