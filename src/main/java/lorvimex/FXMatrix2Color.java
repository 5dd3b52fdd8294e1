/*
 * Same two-layer pooled effect as FXMatrix2, plus a fixed r, g, b tint set at construction. draw
 * pushes the tint, draws both layers, then calls resetColors with gl and popColors, in that order,
 * to restore the colour state for later drawing. The first player's stop alone ends the effect and
 * returns it to its pool.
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

public class FXMatrix2Color implements FX {
	private Matrix matrix;
	private MermaidPool<FXMatrix2Color> pool; 
	private MermaidList<FX> list;
	private AnimationParticlePlayer player, player2;
	private float r, g, b;
	
	public FXMatrix2Color(AnimationParticle anim, AnimationParticle anim2, MermaidPool<FXMatrix2Color> pool, MermaidList<FX> list, float r, float g, float b){
		matrix = new Matrix();

		this.pool = pool;
		this.list = list;
		player = new AnimationParticlePlayer(anim);
		player.setCyclic(false);
		player2 = new AnimationParticlePlayer(anim2);
		player2.setCyclic(false);
		this.r = r;
		this.g = g;
		this.b = b;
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
		Screen.pushColors(r, g, b);
		player.draw(gl, camera);
		player2.draw(gl, camera);
		Screen.resetColors(gl);
		Screen.popColors();
	} 
}
