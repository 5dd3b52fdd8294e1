package mermaid;

import mermaid.filesystem.MermaidFilesystem;
import mermaid.filesystem.MermaidStream;

public class AnimationArmature {
	/*
	 * A AnimationArmature will contains all frames for all bones in order to
	 * compute smooth animation between frames.
	 * It could be seen as a list of Bones transformation over time.
	 */
	protected int part_nb=0, frame_nb=0, param_nb=0;
	private float fps=25;
	float[][][] values;
	/**
	 * Single buffer shared by every getValue call and overwritten each time. Callers must read or
	 * copy it before the next call.
	 */
	float[] res;
	
	// Loading
	protected void load(String filename)
	{
		MermaidStream file = MermaidFilesystem.getStream(filename+".anm", true);
		part_nb = file.readShort();
		frame_nb = file.readShort();
		fps = file.readShort();
		param_nb = file.readShort();
		// Indexed [part][frame][param]. The file stores all frames of part 0 first, then part 1,
		// and so on.
		values = new float[part_nb][frame_nb][param_nb];
		res = new float[param_nb];
		for(int i = 0; i < part_nb; i++)
		{
			for(int j = 0; j < frame_nb; j++)
			{
				for(int k = 0; k < param_nb; k++)
				{
					values[i][j][k] = file.readFloat();
				}
			}
		}
		file.close();
	}
	
	public float getFps(){
		return fps;
	}
	
	// Data Manipulation
	/**
	 * 
	 * @param part	number of the bone we want to get position/rotation of.
	 * @param t number between 0 and 1 representing the position in the animation.
	 * @param loop
	 * @return float array containing values of the specified bone.
	 */
	protected float[] getValue(int part, float t, boolean loop)
	{
		int a, b;
		if(t < 0)
			t = 0;
		else if(t >= 1)
			t = 1;
		
		// The interpolation weight uses the unclamped frame position
		float floor = (float)Math.floor(frame_nb*t);
		a = (int)floor;
		if(a >= frame_nb){
			a = frame_nb-1;
		}
		
		b = a+1;
		// On the last frame a looping animation blends back toward frame 0. Otherwise it holds the
		// last frame.
		if(b >= frame_nb) {
			if (loop){
				b = 0;
			}
			else{
				b = a;
			}
		}
		
		// Example: frame_nb 10, t 0.25 gives a=2, b=3, weight 0.5. At t=1, a is clamped to 9 and
		// the weight is 0, so frame 9 is returned exactly.
		t = frame_nb*t - floor;
		
		for(int i = 0; i < param_nb; i++)
			res[i] = values[part][a][i]*(1-t) + values[part][b][i]*t;
		
		return res;
	}
}
