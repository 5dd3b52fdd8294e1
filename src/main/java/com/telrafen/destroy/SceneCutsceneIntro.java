/*
 * Plays six cutscenes in order, letterboxed, then starts the scene MissionFactory returns for
 * mission 1. init stores 0 as the last won mission and loads intro2 to intro7. It computes a
 * centred viewport that spans the full width and is half the width tall, plus the band height
 * outside it. Each render moves to the next cutscene when the current one stops, then draws it
 * through that cutscene's camera. It then paints black bands above and below. The scene never
 * reports a win or loss and ignores controls.
 */
package com.telrafen.destroy;

import android.view.MotionEvent;

import lorvimex.MusicManager;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import mermaid.Camera;
import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Renderer;
import mermaid.Screen;
import mermaid.Utils;
import mermaid.cutscene.Cutscene;

public class SceneCutsceneIntro implements SceneMissionnable
{
	private Mesh rect;
	private float h2, hb, w;

	private int 	  cutscene_id;
	private boolean   playing;
	private Cutscene  cutscene;

	// cutscenes
	private Cutscene intro2;
	private Cutscene intro3;
	private Cutscene intro4;
	private Cutscene intro5;
	private Cutscene intro6;
	private Cutscene intro7;

	private Camera		camera;

	public SceneCutsceneIntro()
	{
		cutscene_id = 1;
		playing = true;
	}

	public void ready()
	{
		MusicManager.getMusicManager().play("music/intro", "music/alien1");
	}

	public void initLoading(GL11 gl, int width, int height)
	{
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_STENCIL_BUFFER_BIT);
	}

	public void init(GL11 gl, int width, int height)
	{
		// Stores 0 as the last won mission before anything else is loaded.
		Config.setLastWonMission(0);

		Utils.initGLDefault(gl, width, height);

		w = width;
		// Integer halving of width, then a band height rounded for the int casts. For example,
		// width 1280 and height 720 give h2 640 and hb 40.5, so the viewport starts at y 40.
		h2 = width/2;
		hb = (height - h2)/2 + 0.5f;

		gl.glViewport(0, (int) hb, width, (int) h2);

		intro2 = new Cutscene();
		intro2.load(gl, "cutscenes/intro2");
		intro2.setViewport(width, h2);

		intro3 = new Cutscene();
		intro3.load(gl, "cutscenes/intro3");
		intro3.setViewport(width, h2);

		intro4 = new Cutscene();
		intro4.load(gl, "cutscenes/intro4");
		intro4.setViewport(width, h2);

		intro5 = new Cutscene();
		intro5.load(gl, "cutscenes/intro5");
		intro5.setViewport(width, h2);

		intro6 = new Cutscene();
		intro6.load(gl, "cutscenes/intro6");
		intro6.setViewport(width, h2);

		intro7 = new Cutscene();
		intro7.load(gl, "cutscenes/intro7");
		intro7.setViewport(width, h2);

		// Ids run one behind the asset names: id 1 is intro2, and id 6 is intro7, the last.
		cutscene = intro2;
		cutscene_id = 1;
		camera = cutscene.getCamera();

	    rect = MeshManager.getMeshManager().allocateMesh("ui/ui");
	}

	public void register_controls()
	{
	}

	public boolean isWon()
	{
		return false;
	}

	public boolean isLost()
	{
		return false;
	}

	public void fireKey(boolean k1)
	{
	}

	public void renderLoading(GL11 gl, float dt)
	{
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_STENCIL_BUFFER_BIT);
	}

	public void render(GL11 gl, float dt, long tt)
	{
		if (dt < 0.0f) return;

		if (playing)
		{
			// When the current cutscene stops, the next one is reset and its camera taken. After
			// id 6, the mission 1 scene replaces this one and the frame returns before drawing.
			if (!cutscene.isPlaying())
			{
				switch (cutscene_id)
				{
				case 1:
					cutscene = intro3;
					cutscene_id = 2;
					break;
				case 2:
					cutscene_id = 3;
					cutscene = intro4;
					break;
				case 3:
					cutscene_id = 4;
					cutscene = intro5;
					break;
				case 4:
					cutscene_id = 5;
					cutscene = intro6;
					break;
				case 5:
					cutscene_id = 6;
					cutscene = intro7;
					break;
				case 6:
					Renderer.getRenderer().setScene(new MissionFactory().getScene(1));
					return;
				}
				cutscene.reset();
				camera = cutscene.getCamera();
			}

			cutscene.compute(dt);
		}

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_STENCIL_BUFFER_BIT);

		gl.glViewport(0, (int) hb, (int) w, (int) h2);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		camera.loadProjectionMatrix(gl);

		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glDisable(GL10.GL_BLEND);
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		camera.loadTransformMatrix(gl);
		cutscene.draw(gl);

		// borders
		Utils.setOrtho(gl, Renderer.getWidth(), Renderer.getHeight());
		gl.glColor4f(0.0f, 0.0f, 0.0f, 1.0f);

		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_DEPTH_TEST);

		// Each band loads identity without push or pop, so the modelview matrix is left holding
		// the second band's transform when this method ends.
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		gl.glLoadIdentity();
		gl.glScalef(Renderer.getWidth(), -hb, 1.0f);
		rect.draw(gl);

		gl.glLoadIdentity();
		gl.glTranslatef(0.0f, Renderer.getHeight() - hb, 0.0f);
		gl.glScalef(Renderer.getWidth(), -hb, 1.0f);
		rect.draw(gl);

		// Depth test and texturing are switched back on after the untextured bands.
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		Screen.resetColors(gl);
	}

	public void onTouch(MotionEvent event) {}
}
