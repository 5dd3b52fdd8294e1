/*
 * Draws a loading screen with a translated loading label and a horizontal progress bar whose
 * filled part grows with progress. The constructor fixes positions from the renderer size and
 * allocates the bar meshes and texture. setProgress feeds in a clamped, never-decreasing value and
 * restart resets it. draw repaints the whole screen, then restores depth testing and the default
 * GL state.
 */
package com.telrafen.destroy;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Renderer;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.Utils;
import mermaid.ui.Label;
import mermaid.ui.Lang;
import mermaid.ui.Style;

public class Loader {
	
	private Texture controls;
	private Mesh back;
	private Mesh front;
	private float width;
	private Label text;
	private float progress = 0;
	private float x, y, ty;
	
	public Loader(GL11 gl){
        controls = TextureManager.getTextureManager().forceAllocateTexture("ui/controls", gl);
        back = MeshManager.getPermanentMeshManager().allocateMesh("ui/progress_back");
        front = MeshManager.getPermanentMeshManager().allocateMesh("ui/progress_front");
        
        // The bar spans three fifths of the screen width and is centered. The label sits one label
        // height to one side of the vertical middle, and the bar one label height to the other.
        width = Renderer.getWidth() * 3 / 5;
        progress = 0;
        
        float font_size = Renderer.getHeight() * 0.08125f;
        Style style = new Style();
        text = new Label(style, Lang.s("loading"), font_size);
        x = Renderer.getWidth()/2 - width/2;
        y = Renderer.getHeight()/2.0f + text.getHeight();
        ty = Renderer.getHeight()/2.0f - text.getHeight();
	}
	
	public void restart(){
		progress = 0;
	}
	
	/**
	 * Clamps to 0..1 and ignores values below the current progress, so 0.6 followed by 0.4 stays
	 * at 0.6 until restart.
	 */
	public void setProgress(float p){
		if (p > 1){
			p = 1;
		}
		if (p < 0){
			p = 0;
		}
		if (p > progress){
			progress = p;
		}
	}
	
	public void draw(GL11 gl){
		// Binds the permanent mesh manager that the constructor allocated both bar meshes from.
		MeshManager.getPermanentMeshManager().bind(gl);
		Utils.initGLDefault(gl, Renderer.getWidth(), Renderer.getHeight());
		
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);
        gl.glDisable(GL11.GL_DEPTH_TEST);
        gl.glEnable(GL11.GL_BLEND);
        gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		
        Utils.setOrtho(gl, Renderer.getWidth(), Renderer.getHeight());
        
        gl.glColor4f(182.0f/255.0f, 249.0f/255.0f, 1.0f, 1.0f);
        text.draw(gl, Renderer.getWidth()/2 - text.getWidth()/2.0f, ty, false);
        
        gl.glColor4f(1, 1, 1, 1);
        controls.bind(gl);
        
        gl.glLoadIdentity();
        gl.glPushMatrix();
        gl.glTranslatef(x, y, 0);
        // Both meshes also use the bar width for their vertical scale, with the sign flipped to
        // mirror them vertically.
        gl.glScalef(width, -width, 1);
        back.draw(gl);
        gl.glPopMatrix();

        // setup texture to display only part
        gl.glMatrixMode(GL11.GL_TEXTURE);
        gl.glLoadIdentity();
        // For texture coordinates in 0..1, this matrix maps s to progress*s + 1 − progress. At
        // progress 0.25 the shortened front bar therefore shows the last quarter of its texture, s
        // from 0.75 to 1.
        gl.glTranslatef(1 - progress, 1, 1);
        gl.glScalef(progress, 1, 1);
        gl.glMatrixMode(GL11.GL_MODELVIEW);
        
        gl.glPushMatrix();
        gl.glTranslatef(x, y, 0);
        gl.glScalef(progress * width, -width, 1);
        front.draw(gl);
        gl.glPopMatrix();
        
        gl.glMatrixMode(GL11.GL_TEXTURE);
        // Reset so that later draws are not cropped by this texture transform.
        gl.glLoadIdentity();
        
        gl.glMatrixMode(GL11.GL_MODELVIEW);
        
    	gl.glDisable(GL11.GL_BLEND);
    	gl.glEnable(GL11.GL_DEPTH_TEST);
    	Utils.initGLDefault(gl, Renderer.getWidth(), Renderer.getHeight());
	}
}
