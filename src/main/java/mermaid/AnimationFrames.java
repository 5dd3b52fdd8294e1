/*
 * Loads a frame-by-frame mesh animation from a ".fan" stream, allocating one mesh per frame
 * through the MeshManager as filename_1 to filename_N. It draws the mesh whose frame matches a
 * normalized position w.
 */
package mermaid;

import javax.microedition.khronos.opengles.GL11;

import mermaid.filesystem.MermaidFilesystem;
import mermaid.filesystem.MermaidStream;

public class AnimationFrames {
	Mesh[] meshes;
	int fps;
	int frame_nb;
	public float inc;
	
	// Loading
	public void load(String filename){
		MeshManager manager = MeshManager.getMeshManager();
		MermaidStream file = MermaidFilesystem.getStream(filename+".fan", true);
		frame_nb = file.readShort();
		fps = file.readShort();
		inc = fps/(1000.0f*frame_nb);
		
		meshes = new Mesh[frame_nb];
		
		for(int i=0;i<frame_nb;i++)
		{
			String name;
			name = filename+"_"+(i+1);
			meshes[i] = manager.allocateMesh(name);
		}
		file.close();
	}
	
	// Draw
	public void draw(GL11 gl, float w){
		// With w at 1 the floor gives frame_nb, so the index is clamped to the last frame.
		int i = (int)Math.floor(w*frame_nb);
		
		if(i >= frame_nb)
			i = frame_nb-1;
		
		meshes[i].draw(gl);
	}
}
