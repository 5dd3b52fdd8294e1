/*
 * Abstract night renderer with the same color, stencil-shadow and lightmap passes as the other
 * renderers, plus a light stage before the final unshadowed pass. It resets colors and clears,
 * loads the projection and camera transform, sets the interleaved vertex layout and draws colors.
 * When Config.shadow is set, shadow volumes mark the stencil and a screen quad darkens the marked
 * pixels. Lightmaps are multiplied in when Config.lightmap is set. The lights texture is then
 * bound for drawEmits and drawLights, the latter blended additively, and drawNoShadows runs last.
 */
package gameengine;

import com.telrafen.destroy.Config;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Camera;
import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Renderer;
import mermaid.Screen;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.types.Matrix;

public abstract class RendererCityNight {
	private Mesh rect;
	/**
	 * Texture "particles/lights", allocated once per renderer and bound before both light hooks.
	 */
	private Texture light_texture;
	
	public RendererCityNight(GL11 graphics) {
		rect = MeshManager.getMeshManager().allocateMesh("ui/ui");
		light_texture = TextureManager.getTextureManager().allocateTexture("particles/lights", graphics);
	}
	
	abstract public void drawEmits(GL11 graphics);
	abstract public void drawLights(GL11 graphics);
	
	abstract public void drawColors(GL11 graphics);
	abstract public void drawTransparentShadows(GL11 graphics, Matrix vectors);
	abstract public void drawShadowsFront(GL11 graphics, Matrix shadow_vectors);
	abstract public void drawShadowsBack(GL11 graphics);
	abstract public void drawLightmaps(GL11 graphics);
	abstract public void drawNoShadows(GL11 graphics);
		
	public void draw(GL11 graphics, Camera camera, Matrix shadow_vectors) {
		Screen.resetColors(graphics);		
		graphics.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);

		// Projection
		graphics.glMatrixMode(GL11.GL_PROJECTION);
		camera.loadProjectionMatrix(graphics);
		
		// Model view
		graphics.glMatrixMode(GL11.GL_MODELVIEW);
				
		// Model view
		camera.loadTransformMatrix(graphics);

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
		// Matches the 20-byte interleaved format: 3 position floats, then 2 texture floats at byte
		// 12.
		graphics.glVertexPointer(3, GL11.GL_FLOAT, 20, 0);
		graphics.glTexCoordPointer(2, GL11.GL_FLOAT, 20, 3 * 4);
		
		// Draw colors
		drawColors(graphics);

		// Draw stencil shadows
		if (Config.shadow) {
        	graphics.glDisable(GL11.GL_TEXTURE_2D);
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
			// Alpha testing at 0.5 lets transparent casters mark the stencil only where texels are
			// at least half opaque.
			graphics.glAlphaFunc(GL11.GL_GEQUAL, 0.5f);
			graphics.glEnable(GL11.GL_ALPHA_TEST);
			drawTransparentShadows(graphics, shadow_vectors);
			
			graphics.glDisable(GL11.GL_TEXTURE_2D);
			graphics.glDisable(GL11.GL_ALPHA_TEST);
			drawShadowsFront(graphics, shadow_vectors);			
			graphics.glFrontFace(GL11.GL_CW);

			// Suppress the back faces from the buffer
			graphics.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_DECR);			
			drawShadowsBack(graphics);
			graphics.glFrontFace(GL11.GL_CCW);

			// Draw the color
			graphics.glColorMask(true, true, true, true);
			graphics.glColor4f(0.0f, 0.0f, 0.0f, 0.4f);
			graphics.glEnable(GL11.GL_BLEND);
			graphics.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
			// Pixels whose front and back volume counts cancel to 0 stay lit; the rest take the
			// 40% black quad.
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
			// The color is set to white before multiplying, so the lightmap texture alone sets the
			// factor; Screen.resetColors runs afterwards.
			graphics.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			graphics.glEnable(GL11.GL_BLEND);
			graphics.glBlendFunc(GL11.GL_ZERO, GL11.GL_SRC_COLOR);
			drawLightmaps(graphics);
			graphics.glDisable(GL11.GL_BLEND);
			Screen.resetColors(graphics);
		}

		// Draw lights
		graphics.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);				
		// The texture is bound once and stays bound through drawEmits and drawLights, so those
		// hooks draw with it unless they bind their own.
		light_texture.bind(graphics);
		drawEmits(graphics);
		// Depth writes off and ONE, ONE blending make lights add up without occluding each other:
		// a pixel at 0.3 plus a light of 0.5 becomes 0.8, clamped at 1.
		graphics.glDepthMask(false);
		graphics.glEnable(GL11.GL_BLEND);
		graphics.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE);
		drawLights(graphics);
		Screen.resetColors(graphics);
		graphics.glDisable(GL11.GL_BLEND);
		// Depth writes and blending are restored here so drawNoShadows draws opaque with depth.
		graphics.glDepthMask(true);
		
		// Draw no shadows elements
		drawNoShadows(graphics);		
	}
}
