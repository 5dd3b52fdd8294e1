/*
 * Pooled effect that plays two non-looping animations together on one matrix, which callers fill
 * through getMatrix before start. start restarts both players and adds the effect to the active
 * list, and compute steps both. When the first player stops, the effect leaves the list and
 * returns to its pool, so the first animation alone sets its lifetime.
 */
package lorvimex;

import javax.microedition.khronos.opengles.GL11;

import mermaid.AnimationParticle;
import mermaid.AnimationParticlePlayer;
import mermaid.Camera;
import mermaid.types.Matrix;
import mermaid.types.MermaidList;
import mermaid.types.MermaidPool;

public class FXMatrix2 implements FX {
	private Matrix matrix;
	private MermaidPool<FXMatrix2> pool; 
	private MermaidList<FX> list;
	private AnimationParticlePlayer player, player2;
	
	public FXMatrix2(AnimationParticle anim, AnimationParticle anim2, MermaidPool<FXMatrix2> pool, MermaidList<FX> list){
		matrix = new Matrix();

		this.pool = pool;
		this.list = list;
		player = new AnimationParticlePlayer(anim);
		player.setCyclic(false);
		player2 = new AnimationParticlePlayer(anim2);
		player2.setCyclic(false);
	}
	
	public Matrix getMatrix(){
		return matrix;
	}
	
	public void start(){
		player.setMatrix(matrix);
		player.restart();
		player2.setMatrix(matrix);
		player2.restart();
		list.add(this);
	}
	
	public boolean isStopped(){
		return player.isStopped();
	}
	
	public void compute(float dt) {
		player.compute(dt);
		player2.compute(dt);
		if (player.isStopped()){
			list.remove(this);
			pool.putBack(this);
		}
	}

	public void draw(GL11 gl, Camera camera) {
		player.draw(gl, camera);
		player2.draw(gl, camera);
	} 
}
