/*
 * Single-animation pooled effect like FXMatrix, tinted with a fixed r, g, b given at construction;
 * the purple smoke pool passes 0.6, 0, 1 and the other pools pass 1, 1, 1. Its matrix is either
 * copied in with setMatrix or the caller's object kept by trackMatrix, and compute returns it to
 * its pool once the player stops.
 */
package lorvimex;

import javax.microedition.khronos.opengles.GL11;

import mermaid.AnimationParticle;
import mermaid.AnimationParticlePlayer;
import mermaid.Camera;
import mermaid.Screen;
import mermaid.types.Matrix;
import mermaid.types.MermaidList;
import mermaid.types.MermaidPool;

public class FXMatrixColor implements FX {
	private Matrix matrix;
	private MermaidPool<FXMatrixColor> pool; 
	private MermaidList<FX> list;
	private AnimationParticlePlayer player;
	private float r, g, b;
	
	public FXMatrixColor(AnimationParticle anim, MermaidPool<FXMatrixColor> pool, MermaidList<FX> list, float r, float g, float b){
		matrix = new Matrix();

		this.pool = pool;
		this.list = list;
		player = new AnimationParticlePlayer(anim);
		player.setCyclic(false);
		this.r = r;
		this.g = g;
		this.b = b;
	}
	
	public void setMatrix(Matrix matrix){
		this.matrix.set(matrix);
	}
	
	public void trackMatrix(Matrix matrix){
		this.matrix = matrix;
	}
	
	public void start(){
		player.setMatrix(matrix);
		player.restart();
		list.add(this);
	}
	
	public boolean isStopped(){
		return player.isStopped();
	}
	
	public void compute(float dt) {
		player.compute(dt);
		if (player.isStopped()){
			list.remove(this);
			pool.putBack(this);
		}
	}

	/**
	 * The tint is pushed just around this effect's draw, and the colour state is reset and popped
	 * right after.
	 */
	public void draw(GL11 gl, Camera camera) {
		Screen.pushColors(r, g, b);
		player.draw(gl, camera);
		Screen.resetColors(gl);
		Screen.popColors();
	} 
}
