/*
 * Loads a particle animation from a ".pan" stream and draws it at a normalized position. The
 * stream holds billboard tracks (position, scale, alpha) and rigid piece tracks (position,
 * rotation, alpha), with one sample per frame, and each mesh is picked from the prefix of a stored
 * name. The draw step blends each track between two adjacent frames, orients billboards with a
 * caller-supplied matrix, and then draws the pieces.
 */
package mermaid;

import javax.microedition.khronos.opengles.GL11;

import mermaid.filesystem.MermaidFilesystem;
import mermaid.filesystem.MermaidStream;
import mermaid.types.Matrix;

public class AnimationParticle {
	private Mesh[] bb_m, obj_m;
	private int bb_nb, obj_nb;
	protected int fps,frame_nb;
	private float[][] bb_x,bb_y,bb_z,bb_sx,bb_sy,bb_sz,bb_a;
	private float[][] obj_x,obj_y,obj_z,obj_rx,obj_ry,obj_rz,obj_a;
	protected float inc;
	private boolean blend=false;
	
	// Blend
	public void setBlend(boolean b){
		blend = b;
	}
	
	// Loading
	public int getFramePosition(float w){
		// Example: with frame_nb 10 and w 0.37 the result is frame 3, while w 1.0 gives 10 and is
		// clamped to 9.
		int i = (int)Math.floor(w*frame_nb);
		if(i >= frame_nb)
			return frame_nb -1;
		else
			return i;
	}
	public void load(String filename){
		MeshManager manager = MeshManager.getMeshManager();
		MermaidStream file = MermaidFilesystem.getStream(filename+".pan", true);
		frame_nb = file.readShort();
		fps = file.readShort();
		// inc is the share of the whole animation that passes per unit of dt, scaled by 1000; with
		// fps 25 and 50 frames it is 0.0005.
		inc = fps/(1000.0f*frame_nb);
		
		bb_nb = file.readShort();
		bb_m = new Mesh[bb_nb];
		bb_x = new float[bb_nb][];
		bb_y = new float[bb_nb][];
		bb_z = new float[bb_nb][];
		bb_sx = new float[bb_nb][];
		bb_sy = new float[bb_nb][];
		bb_sz = new float[bb_nb][];
		bb_a = new float[bb_nb][];
		short len;
		byte[] temp;
		String name;
		
		// Loading all billboards
		for(int i=0;i<bb_nb;i++)
		{
			// Each name is stored as a short length followed by that many bytes, decoded with the
			// platform default charset.
			len = file.readShort();
			temp = new byte[len];
			file.read(temp, 0, len);
			
			// Once we got the name of the mesh we need, we ask the meshManager for it
			name = new String(temp);
			// The "bb_flame1" and "bb_flame2" tests must come before "bb_flame", because that
			// shorter prefix would also match them; an unmatched name falls back to the smoke
			// mesh.
			if(name.startsWith("bb_hsmoke"))
				bb_m[i] = manager.allocateMesh("particles/heavysmoke");
			else if(name.startsWith("bb_leaves"))
				bb_m[i] = manager.allocateMesh("particles/leaves");
			else if(name.startsWith("bb_flame1"))
				bb_m[i] = manager.allocateMesh("particles/flame1");
			else if(name.startsWith("bb_flame2"))
				bb_m[i] = manager.allocateMesh("particles/flame2");
			else if(name.startsWith("bb_flame"))
				bb_m[i] = manager.allocateMesh("particles/flame");
			else if(name.startsWith("bb_water"))
				bb_m[i] = manager.allocateMesh("particles/water");
			else if(name.startsWith("bb_storm"))
				bb_m[i] = manager.allocateMesh("particles/storm");
			else if(name.startsWith("bb_lightning"))
				bb_m[i] = manager.allocateMesh("particles/lightning");
			else
				bb_m[i] = manager.allocateMesh("particles/smoke");
			
			bb_x[i] = new float[frame_nb];
			bb_y[i] = new float[frame_nb];
			bb_z[i] = new float[frame_nb];
			bb_sx[i] = new float[frame_nb];
			bb_sy[i] = new float[frame_nb];
			bb_sz[i] = new float[frame_nb];
			bb_a[i] = new float[frame_nb];
			// Seven floats per frame, interleaved in the order x, y, z, sx, sy, sz, alpha.
			for(int j=0;j<frame_nb;j++)
			{
				bb_x[i][j] = file.readFloat();
				bb_y[i][j] = file.readFloat();
				bb_z[i][j] = file.readFloat();
				bb_sx[i][j] = file.readFloat();
				bb_sy[i][j] = file.readFloat();
				bb_sz[i][j] = file.readFloat();
				bb_a[i][j] = file.readFloat();
			}
		}

		// The piece section starts only after every billboard's name and frame data has been read.
		obj_nb = file.readShort();
		
		obj_m = new Mesh[obj_nb];
		obj_x = new float[obj_nb][];
		obj_y = new float[obj_nb][];
		obj_z = new float[obj_nb][];
		obj_rx = new float[obj_nb][];
		obj_ry = new float[obj_nb][];
		obj_rz = new float[obj_nb][];
		obj_a = new float[obj_nb][];
		
		// loading all objects (broken pieces/shards)
		for(int i=0;i<obj_nb;i++)
		{
			len = file.readShort();
			temp = new byte[len];
			file.read(temp, 0, len);
			
			name = new String(temp);
			if(name.startsWith("obj_burst"))
				obj_m[i] = manager.allocateMesh("particles/burst");
			else if(name.startsWith("obj_plate"))
				obj_m[i] = manager.allocateMesh("particles/plate");
			else if(name.startsWith("obj_fire"))
				obj_m[i] = manager.allocateMesh("particles/fire");
			else if(name.startsWith("obj_glass1"))
				obj_m[i] = manager.allocateMesh("particles/glass1");
			else if(name.startsWith("obj_glass2"))
				obj_m[i] = manager.allocateMesh("particles/glass2");
			else if(name.startsWith("obj_glass3"))
				obj_m[i] = manager.allocateMesh("particles/glass3");
			else if(name.startsWith("obj_glass4"))
				obj_m[i] = manager.allocateMesh("particles/glass4");
			else
				obj_m[i] = manager.allocateMesh("particles/brick");
			
			obj_x[i] = new float[frame_nb];
			obj_y[i] = new float[frame_nb];
			obj_z[i] = new float[frame_nb];
			obj_rx[i] = new float[frame_nb];
			obj_ry[i] = new float[frame_nb];
			obj_rz[i] = new float[frame_nb];
			obj_a[i] = new float[frame_nb];
			// Seven floats per frame here as well, in the order x, y, z, rx, ry, rz, alpha.
			for(int j=0;j<frame_nb;j++)
			{
				obj_x[i][j] = file.readFloat();
				obj_y[i][j] = file.readFloat();
				obj_z[i][j] = file.readFloat();
				obj_rx[i][j] = file.readFloat();
				obj_ry[i][j] = file.readFloat();
				obj_rz[i][j] = file.readFloat();
				obj_a[i][j] = file.readFloat();
			}
		}
		file.close();
	}
	
	// Draw
	public void draw(GL11 gl, Camera camera, Matrix inv_model, float w){
		int i,j;
		float m1,m2;
		
		// Setup OpenGL state
		gl.glEnable(GL11.GL_BLEND);
		// With blend set, colors add onto the background; otherwise they are mixed by source
		// alpha.
		if(blend)
			gl.glBlendFunc( GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		else
			gl.glBlendFunc( GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA );
		// The alpha test drops fragments whose alpha is effectively zero.
		gl.glAlphaFunc(GL11.GL_GREATER,0.00001f);
		gl.glEnable(GL11.GL_ALPHA_TEST);

		gl.glDepthMask(false);  // Prevent write in depth buffer
		gl.glFrontFace(GL11.GL_CW);
		
		// Billboards
		j = getFramePosition(w);
		// i is the frame after j, clamped to the last frame with no wrap, so the final stretch
		// interpolates a frame with itself.
		if(j+1 >= frame_nb)
			i = frame_nb-1;
		else
			i = j+1;
		// w becomes the fraction between frames j and i. Example: frame_nb 10 and w 0.37 give j 3,
		// i 4, w 0.7, so m1 is 0.3 and m2 is 0.7.
		w = w*frame_nb -j;
		m1 = 1-w;
		m2 = w;
		
		for(int b=0;b<bb_nb;b++)
		{
			gl.glPushMatrix();			
			gl.glTranslatef(bb_x[b][j]*m1+bb_x[b][i]*m2,bb_y[b][j]*m1+bb_y[b][i]*m2,bb_z[b][j]*m1+bb_z[b][i]*m2);  // Place beetwen the correct frames
			// The translation-free matrix is applied after the translation and before the scale,
			// so only the billboard's orientation changes and its interpolated position stays in
			// place.
			inv_model.multiply(gl);
			gl.glScalef(bb_sx[b][j]*m1+bb_sx[b][i]*m2, bb_sy[b][j]*m1+bb_sy[b][i]*m2, bb_sz[b][j]*m1+bb_sz[b][i]*m2);
			Screen.setColor(gl, bb_a[b][j]*m1+bb_a[b][i]*m2);

			bb_m[b].draw(gl);
			
			gl.glPopMatrix();
		}
		
		Screen.resetColors(gl);
		gl.glDisable(GL11.GL_ALPHA_TEST);
		// In additive mode depth writes stay off for the pieces too; otherwise the pieces write
		// depth.
		if(!blend)
			gl.glDepthMask(true);
		
		// Broken pieces
		gl.glFrontFace(GL11.GL_CCW);
		for(int b=0;b<obj_nb;b++)
		{
			gl.glPushMatrix();			
			gl.glTranslatef(obj_x[b][j]*m1+obj_x[b][i]*m2,obj_y[b][j]*m1+obj_y[b][i]*m2,obj_z[b][j]*m1+obj_z[b][i]*m2);
			// Rotations are applied in the order Y, Z, X.
			gl.glRotatef(obj_ry[b][j]*m1+obj_ry[b][i]*m2, 0, 1, 0);
			gl.glRotatef(obj_rz[b][j]*m1+obj_rz[b][i]*m2, 0, 0, 1);
			gl.glRotatef(obj_rx[b][j]*m1+obj_rx[b][i]*m2, 1, 0, 0);
			gl.glColor4f(1, 1, 1, obj_a[b][j]*m1+obj_a[b][i]*m2);
			
			obj_m[b].draw(gl);
			
			Screen.resetColors(gl);
			gl.glPopMatrix();
		}
		// Depth writes and blending are restored so later drawing is not affected.
		gl.glDepthMask(true);
		gl.glDisable(GL11.GL_BLEND);
	}
}
