/*
 * Plays one non-looping particle animation as a pooled effect: start hands the matrix to the
 * player, restarts it and adds the effect to the shared active list. compute steps the player and,
 * once it stops, takes the effect off that list and returns it to its pool. The matrix is either
 * the effect's own object filled by setMatrix or the caller's object kept by trackMatrix.
 */
package lorvimex;

import javax.microedition.khronos.opengles.GL11;

import mermaid.AnimationParticle;
import mermaid.AnimationParticlePlayer;
import mermaid.Camera;
import mermaid.types.Matrix;
import mermaid.types.MermaidList;
import mermaid.types.MermaidPool;

public class FXMatrix implements FX {
	private Matrix matrix;
	private MermaidPool<FXMatrix> pool; 
	private MermaidList<FX> list;
	private AnimationParticlePlayer player;
	
	public FXMatrix(AnimationParticle anim, MermaidPool<FXMatrix> pool, MermaidList<FX> list){
		matrix = new Matrix();
		this.pool = pool;
		this.list = list;
		player = new AnimationParticlePlayer(anim);
		player.setCyclic(false);
	}
	
	public void setMatrix(Matrix matrix){
		this.matrix.set(matrix);
	}
	
	/**
	 * After this, setMatrix would write into the caller's object, so each pool in FXManager uses
	 * only one of the two.
	 */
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

	public void draw(GL11 gl, Camera camera) {
		player.draw(gl, camera);
	} 
}
