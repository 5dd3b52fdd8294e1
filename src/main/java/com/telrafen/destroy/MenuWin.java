/*
 * Victory screen with a large title and continue, restart and exit buttons. show() takes over
 * touch input, sets the flag that gates render() and saves num as the last won mission, which
 * MissionFactory compares against to lock later missions. render() draws the menu over a cleared
 * screen and polls the buttons. Each choice stops all sound and swaps the scene through the
 * factory.
 */
package com.telrafen.destroy;

import lorvimex.SoundManager;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Renderer;
import mermaid.Screen;
import mermaid.Utils;
import mermaid.ui.Align;
import mermaid.ui.Button;
import mermaid.ui.Lang;
import mermaid.ui.Layout;
import mermaid.ui.LayoutMargin;
import mermaid.ui.Style;
import mermaid.ui.TouchManager;
import mermaid.ui.Widget;

public class MenuWin {
	private boolean showing = false;

	private SceneFactory	factory;
	/**
	 * Number of the mission just won.
	 */
	private int num;

	private Button button_continue;
	private Button button_restart;
	private Button button_exit;
	private Widget menu;

	public MenuWin(GL11 gl, SceneFactory factory, int num) {
		this.factory = factory;
		this.num = num;

		float	margin = 1f;
		float	fontSize = (float)Renderer.getHeight() * 0.08125f * margin;
		Style	style = new Style(1f, 1f, 0f);

		Button button_victory = new Button(style, Lang.s("victory"), 2.f*fontSize, Align.CENTER);

		// Buttons go in as exit, restart, continue, the order they take in this layout.
		Layout la = new Layout(false);
		button_continue = new Button(style, Lang.s("continue"), fontSize, Align.CENTER);
		button_restart = new Button(style, Lang.s("restart"), fontSize, Align.CENTER);
		button_exit = new Button(style, Lang.s("exit"), fontSize, Align.CENTER);
		la.addWidget(button_exit, 1f);
		la.addWidget(button_restart, 1f);
		la.addWidget(button_continue, 1f);

		Layout main = new Layout(true);
		main.addWidget(button_victory, 1f);
		main.addWidget(la, 1f);
		menu = new LayoutMargin(main, 10f);
		menu.layout(0f, 0f, (float)Renderer.getWidth(), (float)Renderer.getHeight());
	}

	public void		show() {
		if(isShowing()) return;

		//unregister buttons of the scene
		TouchManager.getTouchManager().clear();
		button_continue.register();
		button_restart.register();
		button_exit.register();
		showing = true;

		// Runs only on the first show, since the guard above returns early once showing; with
		// MissionFactory, saving 3 unlocks the image for mission 4.
		Config.setLastWonMission(num);
	}

	public boolean		isShowing() {
		return showing;
	}

	public boolean		render(GL11 gl, float elapsed) {
		if(!showing) return false;

		Utils.initGLDefault(gl, Renderer.getWidth(), Renderer.getHeight());
		Utils.setOrtho(gl, Renderer.getWidth(), Renderer.getHeight());
		Screen.resetColors(gl);

		gl.glClearColor(0f, 0f, 0f, 1f);
		gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);

		gl.glEnable(GL11.GL_BLEND);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		menu.draw(gl, elapsed);
		gl.glDisable(GL11.GL_BLEND);

		computeButtons();
		return true;
	}

	public void		computeButtons() {
		if(button_continue.isTriggered()) {
			SoundManager.getSoundManager().stopAll();
			// Asks for the next mission: with MissionFactory, winning 14 leads to the ending at
			// 15, and 15 leads to 16, which falls through to SceneMenus.
			Renderer.getRenderer().setScene(factory.getScene(num + 1));
		}

		else if(button_restart.isTriggered()) {
			SoundManager.getSoundManager().stopAll();
			Renderer.getRenderer().setScene(factory.getScene(num));
		}

		else if(button_exit.isTriggered()) {
			SoundManager.getSoundManager().stopAll();
			Renderer.getRenderer().setScene(factory.getSelectScene());
		}
	}
	
}
