/*
 * Wraps a mission subscene with a shared pause button, a screen fade and three menus: game, win
 * and lose. init builds the fade, the pause button, the subscene and the menus, then registers
 * controls. Each frame, render asks the subscene whether it is won or lost and latches one fade
 * flag. When the fade completes it shows the matching menu. While a menu's render returns true,
 * the subscene is not drawn that frame. initLoading must run before renderLoading, because it
 * creates the loader.
 */
package com.telrafen.destroy;

import lorvimex.FXManager;
import lorvimex.SoundManager;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Renderer;
import mermaid.Scene;
import mermaid.Screen;
import mermaid.Utils;
import mermaid.ui.Button;
import mermaid.ui.Lang;
import mermaid.ui.ScreenFadeOut;
import mermaid.ui.TouchManager;

public class SceneMission implements Scene {
	/**
	 * When true, the pause button covers the whole screen instead of a square in the corner.
	 */
	private boolean fullscreen_pausebutton;
	
	private MenuGame menu_game;
	private MenuWin menu_win;
	private MenuLose menu_lose;
	private SceneFactory factory;
	private SceneMissionnable scene;
	private Button pausebutton;
	private int num;
	/**
	 * Only one of the two fade flags is ever set, because win() and lose() both return early once
	 * either is set. Each flag is cleared when its menu is shown.
	 */
	private boolean win_fadeout = false;
	private boolean lose_fadeout = false;
	/**
	 * Gathers delta once a fade flag is set; the fade overlay is drawn only after this passes
	 * 1000.
	 */
	private float wait_t = 0.0f;
	private ScreenFadeOut fadeout;
	private Loader loader;

	public SceneMission(SceneMissionnable scene,
			SceneFactory factory, int number, 
			boolean fullscreen_pausebutton) {
		this.scene = scene;
		this.factory = factory;
		this.num = number;
		this.fullscreen_pausebutton = fullscreen_pausebutton;
	}

	@Override
	public void register_controls() {
		TouchManager.getTouchManager().clear();
		scene.register_controls();
		// The pause button registers last because the subscene's own register_controls may clear
		// the touch manager, as SceneMontparnasse's does.
		pausebutton.register();
	}
	
	@Override
	public void init(GL11 gl, int w, int h) {
		Lang.load(gl, Config.language, false);
		SoundManager.reset();
		
		// initialize fadeout
		fadeout = new ScreenFadeOut(gl, 0.3f, 0.0f, 0.0f, 0.0f);
		fadeout.layout(0.0f, 0.0f, w, h);
		
		// initialize pause button
		float prop = ((float) h) / 8.0f;

		pausebutton = new Button();
		if (fullscreen_pausebutton) 
			pausebutton.layout(0, 0, w, h);
		else 
			pausebutton.layout(0, 0, prop, prop);

		FXManager.reset();
		
		// initialize subscene
		scene.init(gl, w, h);
		
		// init menus
		menu_game = new MenuGame(gl, this, factory, num);
		menu_win = new MenuWin(gl,factory, num);
		menu_lose = new MenuLose(gl, factory, num);

		// Must come after scene.init and the pause button layout, since it registers both.
		register_controls();
	}

	@Override
	public void initLoading(GL11 gl, int w, int h) {		
		Lang.load(gl, Config.language, true);
		
		loader = new Loader(gl);
		Screen.setDefaultColors(1.0f, 1.0f, 1.0f);
		Screen.resetColors(gl);
		Utils.initGLDefault(gl, w, h);
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
	}

	@Override
	public void ready() {
		scene.ready();
	}

	@Override
	public void render(GL11 gl, float delta, long t) {		
		// A negative delta skips the whole frame, including the win and loss checks.
		if (delta < 0.0f) return;
		
		// check if game over
		if (scene.isWon()) 
			win();
		else if (scene.isLost())
			lose();
		
		// menu game
		if (pausebutton.isTriggered())
			menu_game.show();
		
		// Disabling the button while any menu shows keeps a tap from reopening the game menu over
		// it.
		if (menu_game.isShowing() || menu_win.isShowing() || menu_lose.isShowing())
			pausebutton.disable();
		else
			pausebutton.enable();
		
		// delay before entering fadeout
		if (lose_fadeout || win_fadeout)
			wait_t += delta;
		
		// fadeout
		if (win_fadeout && fadeout.isCompleted()) {
			// Clearing the flag right after show() means each menu is shown only once per outcome.
			menu_win.show();
			win_fadeout = false;
		}
		if (lose_fadeout && fadeout.isCompleted()) {
			menu_lose.show();
			lose_fadeout = false;
		}
		
		// advance menus
		if (menu_game.render(gl, delta)) return;
		if (menu_win.render(gl, delta)) return;
		if (menu_lose.render(gl, delta)) return;
		
		// render scene
		scene.render(gl, delta, t);
		
		// if fadeout, render it
		if ((win_fadeout || lose_fadeout) && wait_t > 1000.0f) {
			Utils.initGLDefault(gl, Renderer.getWidth(), Renderer.getHeight());
			Utils.setOrtho(gl, Renderer.getWidth(), Renderer.getHeight());
			
			gl.glEnable(GL11.GL_BLEND);
			gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
						
			// display fadeout
			fadeout.draw(gl, delta);
			
			gl.glEnable(GL11.GL_DEPTH_TEST);
			
			Screen.resetColors(gl);
			gl.glDisable(GL11.GL_BLEND);
		}
	}

	@Override
	public void renderLoading(GL11 gl, float progress) {
		loader.setProgress(progress);
		loader.draw(gl);
	}

	public void win() {
		// The first outcome latched holds: later calls to win() or lose() are ignored.
		if (lose_fadeout || win_fadeout) return;
		
		win_fadeout = true;
	}

	public void lose() {
		if (lose_fadeout || win_fadeout) return;
		
		lose_fadeout = true;
	}
}
