/*
 * Abstract frame renderer whose draw runs fixed passes over geometry that subclasses supply
 * through six hooks. It clears all buffers, loads the camera, disables texture unit 1, sets an
 * interleaved vertex layout, then draws colors. With Config.shadow it builds stencil shadow
 * volumes, with front faces incrementing and back faces decrementing, and darkens every pixel left
 * nonzero with a screen quad. With Config.lightmap it multiplies lightmaps onto the image.
 * drawNoShadows runs last, so its output is neither shadowed nor lightmapped.
 */
package gameengine;

import com.telrafen.destroy.Config;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Camera;
import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Renderer;
import mermaid.Screen;
import mermaid.types.Matrix;

public abstract class RendererAir {
	/**
	 * Mesh "ui/ui", drawn as the full-screen quad that darkens shadowed pixels.
	 */
	private Mesh rect;

	public RendererAir() {
		rect = MeshManager.getMeshManager().allocateMesh("ui/ui");
	}
	
	abstract public void drawColors(GL11 graphics);
	abstract public void drawTransparentShadows(GL11 graphics, Matrix vectors);
	abstract public void drawShadowsFront(GL11 graphics, Matrix shadow_vectors);
	abstract public void drawShadowsBack(GL11 graphics);
	abstract public void drawLightmaps(GL11 graphics);
	abstract public void drawNoShadows(GL11 graphics);
	
	public void draw(GL11 graphics, Camera camera, Matrix shadow_vectors) {		
		graphics.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);

		// Projection
		graphics.glMatrixMode(GL11.GL_PROJECTION);
		camera.loadProjectionMatrix(graphics);
		
		// Model view
		graphics.glMatrixMode(GL11.GL_MODELVIEW);

		// Disable texture 1
		graphics.glActiveTexture(GL11.GL_TEXTURE1);
		graphics.glDisable(GL11.GL_TEXTURE_2D);

		// Activate texture 0
		graphics.glActiveTexture(GL11.GL_TEXTURE0);

		// Depth function
		graphics.glDepthFunc(GL11.GL_LEQUAL);
		
		// Disable blending
		graphics.glDisable(GL11.GL_BLEND);
		
		// Set vertex / texture
		graphics.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		// The 20-byte stride is 3 position floats plus 2 texture floats at 4 bytes each, so
		// texture coordinates start 12 bytes in; the hooks must supply buffers in this layout.
		graphics.glVertexPointer(3, GL11.GL_FLOAT, 20, 0);
		graphics.glTexCoordPointer(2, GL11.GL_FLOAT, 20, 3 * 4);
		
		// Model view
		camera.loadTransformMatrix(graphics);
		
		// Draw colors
		drawColors(graphics);

		// Draw stencil shadows
		if (Config.shadow) {
			graphics.glDisable(GL11.GL_TEXTURE_2D);
			
        	// Depth writes stay off so shadow volumes test against scene depth without hiding each
        	// other.
        	graphics.glDepthMask(false);
            graphics.glDepthFunc(GL11.GL_LEQUAL);
        	            
            // Always enable stencil test
            graphics.glEnable(GL11.GL_STENCIL_TEST);

            // Lock drawing to the stencil buffer			
			graphics.glColorMask(false, false, false, false);

			// Suppress the front faces to the buffer
			graphics.glStencilFunc(GL11.GL_ALWAYS, 1, 0xFFFFFFFF);
			graphics.glFrontFace(GL11.GL_CCW);
			graphics.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_INCR);
			
			// Transparent shadows only applies to front faces
			graphics.glEnable(GL11.GL_TEXTURE_2D);
			// Texels under half alpha are discarded and leave the stencil alone, letting cut-out
			// textures cast shaped shadows.
			graphics.glAlphaFunc(GL11.GL_GEQUAL, 0.5f);
			graphics.glEnable(GL11.GL_ALPHA_TEST);
			drawTransparentShadows(graphics, shadow_vectors);
			
			graphics.glDisable(GL11.GL_TEXTURE_2D);
			graphics.glDisable(GL11.GL_ALPHA_TEST);
			drawShadowsFront(graphics, shadow_vectors);			
			graphics.glFrontFace(GL11.GL_CW);

			// Suppress the back faces from the buffer
			graphics.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_DECR);			
			// A volume face counts only where it passes depth. A pixel whose front face passes
			// (+1) but whose back face fails stays at 1 and is shadowed; one where both pass nets
			// 0.
			drawShadowsBack(graphics);
			graphics.glFrontFace(GL11.GL_CCW);

			// Draw the color
			graphics.glColorMask(true, true, true, true);
			graphics.glColor4f(0.0f, 0.0f, 0.0f, 0.4f);
			graphics.glEnable(GL11.GL_BLEND);
			graphics.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
			// Only pixels with nonzero stencil take the 40% black quad, and depth testing is off
			// meanwhile so scene depth cannot reject it.
			graphics.glStencilFunc(GL11.GL_NOTEQUAL, 0, 0xFFFFFFFF);
			graphics.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);			
			graphics.glDisable(GL11.GL_DEPTH_TEST);
			graphics.glMatrixMode(GL11.GL_PROJECTION);
			graphics.glPushMatrix();
			graphics.glLoadIdentity();
			graphics.glOrthof(0, Renderer.getWidth(), Renderer.getHeight(), 0, -10000, 10000);
			graphics.glMatrixMode(GL11.GL_MODELVIEW);
			graphics.glPushMatrix();
			graphics.glLoadIdentity();
			graphics.glScalef(Renderer.getWidth(), -Renderer.getHeight(), 1);
			rect.draw(graphics);
			graphics.glPopMatrix();
			graphics.glEnable(GL11.GL_DEPTH_TEST);
			graphics.glMatrixMode(GL11.GL_PROJECTION);
			graphics.glPopMatrix();
			graphics.glMatrixMode(GL11.GL_MODELVIEW);
			graphics.glDisable(GL11.GL_BLEND);
	        Screen.resetColors(graphics);
			graphics.glDepthMask(true);
			graphics.glDepthFunc(GL11.GL_LEQUAL);
			graphics.glDisable(GL11.GL_STENCIL_TEST);
			graphics.glColorMask(true, true, true, true);
			graphics.glFrontFace(GL11.GL_CCW);
			graphics.glEnable(GL11.GL_TEXTURE_2D);
		}
					
		// Apply lightmaps
		if (Config.lightmap) {
			graphics.glEnable(GL11.GL_BLEND);
			// This blend gives destination times source color: a lightmap texel of 0.5 halves the
			// pixel, and 1.0 keeps it.
			graphics.glBlendFunc(GL11.GL_ZERO, GL11.GL_SRC_COLOR);
			drawLightmaps(graphics);
			graphics.glDisable(GL11.GL_BLEND);
		}
				
		// Draw no shadows elements
		drawNoShadows(graphics);
	}
	
}
