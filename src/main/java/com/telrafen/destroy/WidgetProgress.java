/*
 * Draws a horizontal progress bar as a full-size back mesh with a front mesh scaled by the current
 * fraction. layout stores the rectangle and draw uses it. progress starts at 0.5, and setProgress
 * stores any value without clamping.
 */
package com.telrafen.destroy;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.ui.Widget;

public class WidgetProgress implements Widget {

	private float progress = 0.5f;
	
	private Texture controls;
	private Mesh back;
	private Mesh front;
	private float x;
	private float y;
	private float width;
	private float height;
	
	public WidgetProgress(
			GL11 gl,
			String front_res,
			String back_res) {
		
		controls = TextureManager.getTextureManager().allocateTexture("ui/controls", gl);
	
		back= MeshManager.getMeshManager().allocateMesh(back_res);
		front = MeshManager.getMeshManager().allocateMesh(front_res);
	}
	
	public void setProgress(float pro) {
		progress = pro;
	}
	
	@Override
	public void layout(
			float x,
			float y,
			float width,
			float height) {
	
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	@Override
	public void draw(GL11 gl, float elapsed) {

		controls.bind(gl);

		gl.glLoadIdentity();

		gl.glDisable(GL11.GL_DEPTH_TEST);

		gl.glEnable(GL11.GL_BLEND);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		
		// draw back
		gl.glPushMatrix();
		gl.glTranslatef(x, y, 0.0f);
		// The negative y scale flips the mesh vertically, so it extends from (x, y) in the
		// direction opposite to its own y axis.
		gl.glScalef(width, -height, 1.0f);
		back.draw(gl);
		gl.glPopMatrix();
		
		// draw front
		gl.glMatrixMode(GL11.GL_TEXTURE);
		gl.glLoadIdentity();
		// The texture coordinates are scaled by the same fraction as the geometry, so the front
		// texture is cut off rather than squeezed. At 0.25, a quarter-width bar shows the left
		// quarter of its texture.
		gl.glScalef(progress, 1.0f, 1.0f);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		
		gl.glPushMatrix();
		gl.glTranslatef(x, y, 0.0f);
		// The front bar is 70% of the back's height.
		gl.glScalef(width * progress, -height * 0.7f, 1.0f);
		front.draw(gl);
		gl.glPopMatrix();
		
		gl.glMatrixMode(GL11.GL_TEXTURE);
		// The texture matrix is reset so later textured draws are not cropped. Blend ends up
		// disabled and depth test enabled, whatever they were before.
		gl.glLoadIdentity();

		gl.glMatrixMode(GL11.GL_MODELVIEW);

		gl.glDisable(GL11.GL_BLEND);
		gl.glEnable(GL11.GL_DEPTH_TEST);
	}
}
