/*
 * Base game object holding visibility, compute, destroyed, activation, collision and player flags,
 * with empty drawing, shadow and stasis hooks that subclasses override as needed. setState writes
 * the first five flags together, while setPlayer can only turn the player flag on, never off.
 */
package gameengine;

import javax.microedition.khronos.opengles.GL11;

import mermaid.types.Matrix;

public class DefaultObject {

	private boolean visible = true;
	private boolean computable = true;
	private boolean destroyed = false;
	private boolean activable = true;
	private boolean collidable = true;
	private boolean is_player = false;
		
	public boolean isPlayer() {
		return is_player;
	}
	
	public void setPlayer() {
		is_player = true;
	}

	/**
	 * Final, so subclasses cannot change how it works; the player flag is not part of this call.
	 */
	public final void setState(boolean visible, boolean computable, boolean destroyed, boolean activable, boolean collidable) {
		this.visible = visible;
		this.computable = computable;
		this.destroyed = destroyed;
		this.activable = activable;
		this.collidable = collidable;
	}
	
	public final boolean isVisible() {
		return visible;
	}
	
	public final boolean isComputable() {
		return computable;
	}
	
	public final boolean isDestroyed() {
		return destroyed;
	}
	
	public final boolean isActivable() {
		return activable;
	}
	
	public final boolean isCollidable() {
		return collidable;
	}

	/**
	 * Reports no shield unless overridden.
	 */
	public boolean isShieldOnline() {
		return false;
	}
	
	// DRAWABLE
	public void draw(GL11 gl, Matrix m) {
	}
	public void drawNoShadow(GL11 gl) {
	}
	public void drawOverlay(GL11 gl) {
	}
	public void drawNoShadow2(GL11 gl) {
	}
	public void drawColor2(GL11 gl) {
	}
	public void drawLight(GL11 gl) {
	}
	public void drawEmit(GL11 gl) {
	}
	public void drawMask(GL11 gl) {
	}
	public void drawLightmap(GL11 gl) {
	}
	public void drawReflection(GL11 gl) {
	}
	public void drawColor(GL11 gl) {
	}
	
	// SHADOWABLE
	public void drawShadowFront(GL11 gl, Matrix m) {
	}
	public void drawTransparentShadow(GL11 gl, Matrix m) {
	}
	public void drawShadowBack(GL11 gl) {
	}
	
	// COMPUTABLE
	public float getComputeDistance() {
		// Returns 15 squared, 225, unless overridden.
		return 15 * 15;
	}
	
	/**
	 * Ignored unless a subclass overrides it.
	 */
	public void setStasis(boolean stasis) {
	}
}
