/*
 * Rendering contract: isVisible and getVisibilityBV decide whether to draw, draw takes a
 * model-view matrix, the shadow front and transparent-shadow passes take a light-space matrix, and
 * the remaining methods are separate passes such as overlay, colour, light, emit, mask, lightmap
 * and reflection.
 */
package gameengine;

import javax.microedition.khronos.opengles.GL11;

import mermaid.types.BV;
import mermaid.types.Matrix;

public interface Drawable {
	public boolean isVisible();
	
	public BV getVisibilityBV();
	
	public void draw(GL11 gl, Matrix mv);
	public void drawNoShadow(GL11 gl);
	public void drawOverlay(GL11 gl);
	
	public void drawNoShadow2(GL11 gl);
	public void drawColor2(GL11 gl);
	public void drawLight(GL11 gl);
	public void drawEmit(GL11 gl);
	public void drawMask(GL11 gl);
	public void drawLightmap(GL11 gl);
	public void drawReflection(GL11 gl);

	public void drawColor(GL11 gl);
	public void drawShadowFront(GL11 gl, Matrix lightSpace);
	public void drawTransparentShadow(GL11 gl, Matrix lightSpace);
	public void drawShadowBack(GL11 gl);

	public boolean isStatic();
}
