/*
 * Pause overlay to resume, restart the mission or return to mission selection. show() takes over
 * touch input and sets the flag that gates render(), which draws the menu and polls its buttons
 * each frame through computeButtons(). Resuming clears the flag and hands input back to the scene;
 * the other two choices stop all sound and swap the scene through the factory.
 */
package com.telrafen.destroy;

import lorvimex.SoundManager;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Renderer;
import mermaid.Scene;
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

public class MenuGame {
	private boolean showing = false;

	private Scene		scene;
	private SceneFactory	factory;
	/**
	 * Mission number handed back to the factory when restarting.
	 */
	private int		num;

	private Button		resume_game;
	private Button		restart_mission;
	private Button		end_mission;
	private Widget		menu;

	public MenuGame(GL11 gl, Scene scene, SceneFactory factory, int num) {
		this.scene = scene;
		this.factory = factory;
		this.num = num;

		float	margin = 1.f;
		// Font size scales with screen height: a 480-pixel-high screen gives 39 pixels.
		float	fontSize = (float)Renderer.getHeight() * 0.08125f * margin;
		Style	style = new Style(1f, 1f, 0f);

		resume_game = new Button(style, Lang.s("resume_game"), fontSize, Align.CENTER);
		restart_mission = new Button(style, Lang.s("restart_mission"), fontSize, Align.CENTER);
		end_mission = new Button(style, Lang.s("end_mission"), fontSize, Align.CENTER);

		Layout	la = new Layout(true);
		la.addWidget(resume_game, 1f);
		la.addWidget(restart_mission, 1f);
		la.addWidget(end_mission, 1f);

		menu = new LayoutMargin(la, 10f);
		// Layout is computed once, for the screen size at construction time.
		menu.layout(0f, 0f, (float)Renderer.getWidth(), (float)Renderer.getHeight());

		resume_game.register();
		restart_mission.register();
		end_mission.register();
	}

	public void		show() {
		// Guard keeps a second call from clearing input that already belongs to this menu.
		if(isShowing()) return;

		//unregister buttons of the scene
		TouchManager.getTouchManager().clear();
		resume_game.register();
		restart_mission.register();
		end_mission.register();
		showing = true;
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
		// Clears every buffer, so nothing of the scene shows behind the menu.
		gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);

		gl.glEnable(GL11.GL_BLEND);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		menu.draw(gl, elapsed);
		gl.glDisable(GL11.GL_BLEND);

		// Buttons are polled only on frames where the menu was drawn.
		computeButtons();
		return true;
	}

	public void		computeButtons() {
		// The else-if chain acts on at most one button per call, checking restart before end and
		// resume.
		if(restart_mission.isTriggered()) {
			SoundManager.getSoundManager().stopAll();
			Renderer.getRenderer().setScene(factory.getScene(num));
		}

		else if(end_mission.isTriggered()) {
			SoundManager.getSoundManager().stopAll();
			Renderer.getRenderer().setScene(factory.getSelectScene());
		}

		else if(resume_game.isTriggered()) {
			showing = false;

			//register the buttons of the scene
			scene.register_controls();
		}
		
	}
}
