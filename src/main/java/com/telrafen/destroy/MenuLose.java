/*
 * Defeat screen with a large title above exit and restart buttons. show() clears touch input,
 * registers only the two action buttons and sets the flag that gates render(). render() draws the
 * menu on a cleared screen and then polls the buttons. Either choice stops all sound and replaces
 * the scene through the factory, either restarting mission num or opening mission selection.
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

public class MenuLose {
	private boolean showing = false;

	private SceneFactory	factory;
	/**
	 * Mission number reused when the player restarts.
	 */
	private int num;

	private Button button_restart;
	private Button button_exit;
	private Widget menu;

	public MenuLose(GL11 gl, SceneFactory factory, int num) {
		this.factory = factory;
		this.num = num;

		float	margin = 1f;
		float	fontSize = (float)Renderer.getHeight() * 0.08125f * margin;
		Style	style = new Style(1f, 1f, 0f);

		// Title uses twice the regular font size and is not registered here, so it serves only as
		// a label.
		Button button_defeat = new Button(style, Lang.s("defeat"), 2.f*fontSize, Align.CENTER);

		// Inner layout takes the opposite flag from the outer one below; exit is added before
		// restart, which fixes their order.
		Layout la = new Layout(false);
		button_restart = new Button(style, Lang.s("restart"), fontSize, Align.CENTER);
		button_exit = new Button(style, Lang.s("exit"), fontSize, Align.CENTER);
		la.addWidget(button_exit, 1f);
		la.addWidget(button_restart, 1f);

		Layout main = new Layout(true);
		main.addWidget(button_defeat, 1f);
		main.addWidget(la, 1f);
		menu = new LayoutMargin(main, 10f);
		menu.layout(0f, 0f, (float)Renderer.getWidth(), (float)Renderer.getHeight());
	}

	public void		show() {
		if(isShowing()) return;

		//unregister buttons of the scene
		TouchManager.getTouchManager().clear();
		button_restart.register();
		button_exit.register();
		showing = true;
	}

	public boolean		isShowing() {
		return showing;
	}

	public boolean		render(GL11 gl, float elapsed) {
		// Returns false without drawing while hidden, and true after drawing and polling.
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
		if(button_restart.isTriggered()) {
			SoundManager.getSoundManager().stopAll();
			Renderer.getRenderer().setScene(factory.getScene(num));
		}

		else if(button_exit.isTriggered()) {
			SoundManager.getSoundManager().stopAll();
			Renderer.getRenderer().setScene(factory.getSelectScene());
		}
	}
	
}
