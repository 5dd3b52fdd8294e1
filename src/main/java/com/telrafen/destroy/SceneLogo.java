/*
 * Plays an intro cutscene in a 2:1 band in the middle of the screen, then switches to the menus
 * scene. init loads the language, the cutscene, a UI mesh and a full-screen touch spot whose
 * release clears play_intro. Each render frame either calls startGame, when the intro was turned
 * off, skipped or has stopped playing, or advances and draws the cutscene and then black bars over
 * the bands above and below it.
 */
package com.telrafen.destroy;

import android.view.MotionEvent;

import lorvimex.MusicManager;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Camera;
import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Renderer;
import mermaid.Scene;
import mermaid.Screen;
import mermaid.Utils;
import mermaid.cutscene.Cutscene;
import mermaid.ui.Lang;
import mermaid.ui.TouchAction;
import mermaid.ui.TouchManager;
import mermaid.ui.TouchSpot;

/**
 * Affichage et gestion du logo.
 * Joue une cutscene d'intro puis passe aux menus.
 */
public class SceneLogo
	implements Scene {

	private float w,h2,hb;
	/**
	 * Cleared by the constructor or by a touch release; render moves on to the menus on its next
	 * frame.
	 */
	private boolean play_intro = true;

	private Mesh rect;
	private Cutscene cutscene, intro1;
	private Camera camera;
	
	public SceneLogo(boolean intro) {
		play_intro = intro;
	}

	@Override
	public void ready() {
		if ( play_intro )
			MusicManager.getMusicManager().play("music/logo","music/logo",false,1f);
	}

	@Override
	public void init(GL11 gl,int width,int height) {

        Lang.load(gl,Config.language,false);

		Utils.initGLDefault(gl,(float)width,(float)height);
		w = (float)width;
		// The band height is half the width, using integer division, and hb is the gap left above
		// and below it. For example, 800x600 gives h2 = 400 and hb = 100.5, so the viewport starts
		// at y = 100 with height 400.
		h2 = (float)(width/2);
		hb = (height-h2)/2f+0.5f;
		gl.glViewport(0,(int)hb,width,(int)h2);

		intro1 = new Cutscene();
		intro1.load(gl,"cutscenes/intro1");
		intro1.setViewport(w,h2);

		cutscene = intro1;
		camera = cutscene.getCamera();

		// Utils
		rect = MeshManager.getMeshManager().allocateMesh("ui/ui");

		// touching anywhere skips the intro
		TouchManager.getTouchManager().clear();
		// Only up does anything; the spot is set below to cover the whole screen, so releasing a
		// touch anywhere skips the intro.
		TouchSpot tsc = new TouchSpot(new TouchAction() {
			@Override
			public void up(float x, float y) {
				play_intro = false;
			}
			public void move(float x, float y) { }
			public void down(float x, float y) { }
			public void cancel() { }
			public boolean isEnable() { return true; }
		});
		tsc.set(0.0f,w,0.0f,(float)height);
		TouchManager.getTouchManager().addSpot(tsc);
	}

	@Override
	public void renderLoading(GL11 gl, float dt) {
	}

	@Override
	public void register_controls() {
	}

	@Override
	public void initLoading(GL11 gl, int width, int height) {
	}

	@Override
	public void render(GL11 gl, float dt, long rt) {

		if ( dt < 0 )  return;

		if ( !play_intro ) {
			startGame();
			return;
		}

		// A cutscene that has finished also leads to startGame.
		if ( !cutscene.isPlaying() ) {
			startGame();
			return;
		}

		cutscene.compute(dt);

		gl.glClear(GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT | GL11.GL_COLOR_BUFFER_BIT);
		// The band viewport is set again every frame before the cutscene draws, because the bar
		// pass below works in full-screen ortho coordinates.
		gl.glViewport(0,(int)hb,(int)w,(int)h2);
		gl.glMatrixMode(GL11.GL_PROJECTION);
		camera.loadProjectionMatrix(gl);
		gl.glDepthFunc(GL11.GL_LEQUAL);
		gl.glDisable(GL11.GL_BLEND);
		gl.glMatrixMode(GL11.GL_MODELVIEW);

		camera.loadTransformMatrix(gl);

		cutscene.draw(gl);

		// Rectangles
		Utils.setOrtho(gl,Renderer.getWidth(),Renderer.getHeight());
		gl.glColor4f(0f,0f,0f,1f);
		gl.glDisable(GL11.GL_TEXTURE_2D);
		gl.glDisable(GL11.GL_DEPTH_TEST);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glLoadIdentity();
		// Both bars span the full width with a height of hb: one at y = 0 and one moved to height
		// − hb. These match the bands outside the cutscene viewport.
		gl.glScalef(Renderer.getWidth(),-hb,1.0f);
		rect.draw(gl);
		gl.glLoadIdentity();
		gl.glTranslatef(0f,Renderer.getHeight()-hb,0f);
		gl.glScalef(Renderer.getWidth(),-hb,1.0f);
		rect.draw(gl);
		gl.glEnable(GL11.GL_DEPTH_TEST);
		gl.glEnable(GL11.GL_TEXTURE_2D);
		Screen.resetColors(gl);
	}

	public void startGame() {
		// A new SceneMenus is created on each call.
		Renderer.getRenderer().setScene(new SceneMenus());
	}

	public void onTouch(MotionEvent key) {
		// Only logs; skipping is handled by the touch spot set up in init.
		Debug.d("TOUCJ","TOUCH");
	}

	public void fireKey(boolean fire) {
	}
}
