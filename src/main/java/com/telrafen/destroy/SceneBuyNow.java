/*
 * Shows a fixed chain of full-screen images, each with a next button, ending on a page that offers
 * a more-games action or a way back to the menus. init builds all six layouts at once through
 * makeScreen. processButtons then swaps the layout field and the registered buttons as each press
 * arrives, so the pages run sc3, sc4, sc5, sc6, sc1 and then sc2. Both buttons on the last page
 * leave for SceneMenus, the more-games one calling DestroyActivity.startMoreActivity first.
 */
package com.telrafen.destroy;

import android.view.MotionEvent;

import lorvimex.MusicManager;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Renderer;
import mermaid.Scene;
import mermaid.Screen;
import mermaid.Utils;
import mermaid.ui.Align;
import mermaid.ui.Button;
import mermaid.ui.Image;
import mermaid.ui.Lang;
import mermaid.ui.Layout;
import mermaid.ui.LayoutEmpty;
import mermaid.ui.LayoutMargin;
import mermaid.ui.Style;
import mermaid.ui.TouchManager;
import mermaid.ui.Widget;

public class SceneBuyNow implements Scene {
	private TouchManager touch_manager = null;
	
	private Widget layout1;
	private Widget layout2;
	private Widget layout3;
	private Widget layout4;
	private Widget layout5;
	private Widget layout6;
	private Widget layout;
	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	private Button button5;
	private Button button6;
	private Button button_back;

	@Override
	public void ready() {
		MusicManager.getMusicManager().play("music/menu", "music/menu");
	}

	@Override
	public void initLoading(GL11 gl, int width, int height) {
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(
				GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT
						| GL11.GL_STENCIL_BUFFER_BIT);
	}
	
	/**
	 * Lays out an image over a button row split 6 to 1, inside margins of 10 and 5, at the given
	 * size. With a second button the row is b2, b and an empty cell, each weight 1, so b sits in
	 * the middle third; without one b fills the row.
	 */
	public Widget makeScreen(GL11 gl, String str, float width, float height, Button b, Button b2) {
		Layout v = new Layout(true);
		Image img = new Image(str, gl);
		img.setProportional(true);
		img.setStretch(true);
		LayoutMargin limg = new LayoutMargin(img, 1);
		Layout h = new Layout();
		if (b2 != null) {
			h.addWidget(b2, 1);
		}
		h.addWidget(b, 1);
		if (b2 != null) {
			h.addWidget(new LayoutEmpty(), 1);
		}
		v.addWidget(limg, 6);
		v.addWidget(h, 1);
		LayoutMargin lm = new LayoutMargin(v, 10, 5);
		lm.layout(0, 0, width, height);
		return lm;
	}
	
	@Override
	public void init(GL11 gl, int width, int height) {
		Lang.load(gl, Config.language, false);
		
		// Resets the default screen colors to white before any widget is drawn.
		Screen.setDefaultColors(1, 1, 1);
		Screen.resetColors(gl);
		Utils.initGLDefault(gl, Renderer.getWidth(), Renderer.getHeight());
		Utils.setOrtho(gl, Renderer.getWidth(), Renderer.getHeight());
		// For width 800 the font size is 0.08125 * 800 * 0.6 = 39, and the back button uses 0.8 of
		// that, 31.2.
		final float fontsize = 0.08125f * width * 0.6f;
		final float fontproper = 1;
		Style st3 = new Style(1, 1, 0);
		Style st2 = new Style(1, 1, 1);
		
		button1 = new Button(st3, Lang.s("next"), fontsize * fontproper, Align.RIGHT);
		layout1 = makeScreen(gl, "ui/sc3", width, height, button1, null);
		
		button2 = new Button(st3, Lang.s("next"), fontsize * fontproper, Align.RIGHT);
		layout2 = makeScreen(gl, "ui/sc4", width, height, button2, null);
		
		button5 = new Button(st3, Lang.s("next"), fontsize * fontproper, Align.RIGHT);
		layout5 = makeScreen(gl, "ui/sc5", width, height, button5, null);
		
		button6 = new Button(st3, Lang.s("next"), fontsize * fontproper, Align.RIGHT);
		layout6 = makeScreen(gl, "ui/sc6", width, height, button6, null);
		
		button3 = new Button(st3, Lang.s("next"), fontsize * fontproper, Align.RIGHT);
		layout3 = makeScreen(gl, "ui/sc1", width, height, button3, null);
		
		button_back = new Button(st2, Lang.s("back"), fontsize * 0.8f * fontproper, Align.LEFT);
		button4 = new Button(st3, Lang.s("more_games_demo"), fontsize * fontproper, Align.CENTER);
		layout4 = makeScreen(gl, "ui/sc2", width, height, button4, button_back);
		
		// Only button1 is registered at first, so only the first page's button can fire.
		layout = layout1;
		button1.register();
	}

	/**
	 * Each branch clears the touch manager and registers only the buttons of the page it switches
	 * to, so buttons on hidden pages cannot fire. The else-if chain handles at most one press per
	 * frame.
	 */
	public void processButtons() {
		if (button1.isTriggered()) {
			button1.acknowledge();
			TouchManager.getTouchManager().clear();
			button2.register();
			layout = layout2;
		} else if (button2.isTriggered()) {
			button2.acknowledge();
			TouchManager.getTouchManager().clear();
			button5.register();
			layout = layout5;
		} else if (button5.isTriggered()) {
			button5.acknowledge();
			TouchManager.getTouchManager().clear();
			button6.register();
			layout = layout6;
		} else if (button6.isTriggered()) {
			button6.acknowledge();
			TouchManager.getTouchManager().clear();
			button3.register();
			layout = layout3;
		} else if (button3.isTriggered()) {
			button3.acknowledge();
			TouchManager.getTouchManager().clear();
			button4.register();
			button_back.register();
			layout = layout4;
		} else if (button4.isTriggered()) {
			button4.acknowledge();
			// Opens the more-games activity, then leaves this scene for the menus.
			DestroyActivity.startMoreActivity();
			Renderer.getRenderer().setScene(new SceneMenus());
		} else if (button_back.isTriggered()) {
			button_back.acknowledge();
			Renderer.getRenderer().setScene(new SceneMenus());
		}
	}

	@Override
	public void renderLoading(GL11 gl, float progress) {
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(
				GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT
						| GL11.GL_STENCIL_BUFFER_BIT);
	}

	@Override
	public void render(GL11 gl, float dt, long time) {
		// Frames with a negative dt are skipped.
		if (dt < 0) {
			return;
		}
		
		gl.glClear(
				GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT
						| GL11.GL_STENCIL_BUFFER_BIT);

		gl.glViewport(0, 0, Renderer.getWidth(), Renderer.getHeight());

		gl.glClear(GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);
		gl.glLoadIdentity();
		// Pixel coordinates with the origin at the top-left, matching the layouts that makeScreen
		// sizes to the full screen.
		gl.glOrthof(0, Renderer.getWidth(), Renderer.getHeight(), 0, -10000,
				10000);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glDepthFunc(GL11.GL_LEQUAL);
		gl.glDisable(GL11.GL_BLEND);
		gl.glDisable(GL11.GL_DEPTH_TEST);
		gl.glEnable(GL11.GL_BLEND);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		// 20-byte interleaved vertices: three position floats (12 bytes), followed by two texture
		// floats at offset 12.
		gl.glVertexPointer(3, GL11.GL_FLOAT, 20, 0);
		gl.glTexCoordPointer(2, GL11.GL_FLOAT, 20, 12);

		// Draws before checking buttons, so a switched layout shows from the next frame.
		layout.draw(gl, dt);
		processButtons();
	}

	@Override
	public void register_controls() {
	}

	public void onTouch(MotionEvent event) {
		if (touch_manager != null) {
			touch_manager.onTouch(event);
		}
	}

	public void fireKey(boolean trigger) {
	}
}
