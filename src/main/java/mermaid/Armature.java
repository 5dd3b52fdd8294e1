/*
 * Holds a bone hierarchy loaded from an ".arm" stream and poses it each step from an
 * AnimationArmaturePlayer. Each sample from the player is read as quaternion w, x, y, z at indices
 * 0 to 3 and translation at 4 to 6. Switching animations through setAnimation blends from the
 * current pose to the new animation's first sample over 200 units of dt before normal playback
 * resumes.
 */
package mermaid;

import mermaid.filesystem.MermaidFilesystem;
import mermaid.filesystem.MermaidStream;
import mermaid.types.Matrix;

public class Armature {
	/*
	 * This class abstract all bones animations and deformation management. 
	 * In order to know how to manage this, please read @Bone and @AnimationArmature.
	 */
	public Bone bones[];
	private Bone root;
	private float t = 0;
	private AnimationArmaturePlayer animation = null;
	public boolean transitionning = false;
		
	/**
	 * Start and end are both set to the first sample and transitionning is left unchanged, so a
	 * fresh animation begins without a blend.
	 */
	public void initAnimation(AnimationArmaturePlayer anim){
		// Set the first pose according to the animation
		animation = anim;
		anim.reset();
		t=0;
		float[] temp;
		Bone bone;
		for(int i=0;i < bones.length; i++)
		{
			bone = bones[i];
			temp = anim.getValue(i);
			bone.qw_start = temp[0]; bone.qx_start = temp[1]; bone.qy_start = temp[2]; bone.qz_start = temp[3]; 
			bone.x_start = temp[4]; bone.y_start = temp[5]; bone.z_start = temp[6]; 
			bone.qw_end = temp[0]; bone.qx_end = temp[1]; bone.qy_end = temp[2]; bone.qz_end = temp[3]; 
			bone.x_end = temp[4]; bone.y_end = temp[5]; bone.z_end = temp[6];
		}
	}
	
	public void setAnimation(AnimationArmaturePlayer anim){
		/*
		 * Set a new animation to play.
		 * This method sets up a transition from the current pose to the new animation.
		 */
		if(animation == anim) return;
		// A null animation turns the blend off; compute then leaves bone values as they are but
		// still poses the root.
		transitionning = (anim != null);
		
		animation = anim;
		if(anim != null) anim.reset();
		float[] temp;
		Bone bone;
		
		if(transitionning)
		{
			t = 0;
			for(int i=0;i < bones.length; i++)
			{
				bone = bones[i];
				// The current pose becomes the start of the blend.
				bone.qw_start= bone.qw; bone.qx_start= bone.qx; bone.qy_start= bone.qy; bone.qz_start= bone.qz; 
				bone.x_start= bone.x; bone.y_start= bone.y; bone.z_start= bone.z;
				
				// Because the player was just reset, the blend target is the new animation's first
				// sample.
				temp = anim.getValue(i);
				bone.qw_end= temp[0]; bone.qx_end= temp[1]; bone.qy_end= temp[2]; bone.qz_end= temp[3]; 
				bone.x_end= temp[4]; bone.y_end= temp[5]; bone.z_end= temp[6];
			}
		}
	}
	
	public void load(String filename){
		/*
		 * Load the file containing all graphical information about this armature.
		 */
		MermaidStream file = MermaidFilesystem.getStream(filename+".arm", true);
		
		short count, len, parent;
		byte[] temp;
		String name;
		
		// First we read all bones
		count = file.readShort();
		this.bones = new Bone[count];
		
		for(int i = 0;i < count; i++)
		{
			len = file.readShort();
			temp = new byte[len];
			file.read(temp, 0, len);
			name = new String(temp, 0, len);
			parent = file.readShort();
			Matrix loc = new Matrix();
			Matrix init = new Matrix();
			file.readMatrix(loc);
			file.readMatrix(init);
			// The record order is name, parent index (-1 for the root), two matrices, then a final
			// short passed to Bone; if several bones have parent -1, the last one read becomes
			// root.
			bones[i] = new Bone(name,parent,loc,init, file.readShort());
			bones[i].id = i;
			if(parent == -1)
				this.root = bones[i];
		}
		
		// Links are made in a second pass so that a parent may appear after its child in the
		// stream.
		for(int i = 0;i < count; i++)
		{
			if(bones[i].parent != -1)
			{
				bones[i].parent_bone = this.bones[bones[i].parent];
				this.bones[bones[i].parent].addChild(bones[i]);
			}
		}
		file.close();
	}
	
	/**
	 * Linear search that returns the first bone with that name, or null.
	 */
	public Bone getBone(String name){
		for(int i=0;i<bones.length;i++){
			if(bones[i].name.equals(name))
				return bones[i];
		}
		return null;
	}
	
	public void compute(float dt){
		if(dt < 0) return;
		
		if(transitionning)
		{
			// Example: with dt 50, t reaches exactly 1.0 after four calls and still interpolates;
			// the fifth call exceeds 1 and ends the blend.
			t += dt/200.0f;
			if(t > 1.0f)
			{
				transitionning = false;
				// Playback restarts from the beginning once the blend finishes.
				animation.reset();
				for(int i = 0;i < bones.length; i++)
				{
					Bone bone = bones[i];
					bone.qw = bone.qw_end; bone.qx = bone.qx_end; bone.qy = bone.qy_end; bone.qz = bone.qz_end; 
					bone.x = bone.x_end; bone.y = bone.y_end; bone.z = bone.z_end;
				}
				root.pose();
				// Returning here skips the pose call at the end, so the root is posed only once.
				return;
			}
			
			for(int i = 0;i < bones.length; i++)
			{
				Bone bone = bones[i];
				bone.slerp(t);
				bone.x = bone.x_start*(1-t) + bone.x_end*t;
				bone.y = bone.y_start*(1-t) + bone.y_end*t;
				bone.z = bone.z_start*(1-t) + bone.z_end*t;
			}
		}
		else
		{
			if(animation != null)
			{
				float val[];
				for(int i = 0;i < bones.length; i++)
				{
					Bone bone = bones[i];
					// Bones take the sample for the current time, and the player's clock advances
					// only afterwards.
					val = animation.getValue(i);
					bone.qw = val[0]; bone.qx = val[1]; bone.qy = val[2]; bone.qz = val[3]; 
					bone.x = val[4]; bone.y = val[5]; bone.z = val[6];
				}
				animation.compute(dt);
			}
		}
		
		// Posing from the root carries the updated local values down the hierarchy.
		root.pose();
	}
}
