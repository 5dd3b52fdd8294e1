/*
 * Plays four cutscenes in order, letterboxed, then switches to the menu scene. init loads all four
 * and computes a viewport that spans the full width, is half the width tall and is centred
 * vertically. It also stores the band height above and below. Each render moves to the next
 * cutscene when the current one stops, then draws it through its own camera. It then paints black
 * bands over the areas outside the viewport. The scene never reports a win or loss and ignores
 * controls.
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

public class SceneCutsceneEnding implements SceneMissionnable
{
	private Mesh rect;
	private float h2, hb, w;

	private int 	  cutscene_id;
	private boolean   playing;
	private Cutscene  cutscene;

	// cutscenes
	private Cutscene ending1;
	private Cutscene ending2;
	private Cutscene ending3;
	private Cutscene ending4;

	private Camera		camera;

	public SceneCutsceneEnding()
	{
		cutscene_id = 1;
		playing = true;
	}

	public void initLoading(GL11 gl, int width, int height)
	{
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_STENCIL_BUFFER_BIT);
	}

	public void ready()
	{
		MusicManager.getMusicManager().play("music/ending", "music/alien1");
	}

	public void init(GL11 gl, int width, int height)
	{
		Utils.initGLDefault(gl, width, height);

		w = width;
		// width is an int, so width/2 truncates before the float store. For example, width 800 and
		// height 481 give h2 400 and hb 81/2 + 0.5 = 41, so the viewport is 800 by 400 from y 41.
		// The +0.5 rounds the band before the int casts.
		h2 = width/2;
		hb = (height - h2)/2 + 0.5f;

		gl.glViewport(0, (int) hb, width, (int) h2);

		ending1 = new Cutscene();
		ending1.load(gl, "cutscenes/ending1");
		ending1.setViewport(width, h2);

		ending2 = new Cutscene();
		ending2.load(gl, "cutscenes/ending2");
		ending2.setViewport(width, h2);

		ending3 = new Cutscene();
		ending3.load(gl, "cutscenes/ending3");
		ending3.setViewport(width, h2);

		ending4 = new Cutscene();
		ending4.load(gl, "cutscenes/ending4");
		ending4.setViewport(width, h2);

		// Id 1 pairs with ending1; render relies on this pairing to choose each successor.
		cutscene = ending1;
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
			// When the current cutscene stops, the id picks its successor, which is reset and
			// whose camera is taken. After the fourth, the menu scene replaces this one and the
			// frame returns without drawing.
			if (!cutscene.isPlaying())
			{
				switch (cutscene_id)
				{
				case 1:
					cutscene = ending2;
					cutscene_id = 2;
					break;
				case 2:
					cutscene_id = 3;
					cutscene = ending3;
					break;
				case 3:
					cutscene_id = 4;
					cutscene = ending4;
					break;
				case 4:
					Renderer.getRenderer().setScene(new SceneMenus());
					return;
				}
				cutscene.reset();
				camera = cutscene.getCamera();
			}

			cutscene.compute(dt);
		}

		// The cutscene is drawn inside the letterboxed viewport with its camera's projection and
		// transform.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_STENCIL_BUFFER_BIT);

		gl.glViewport(0, (int) hb, (int) w, (int) h2);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		camera.loadProjectionMatrix(gl);

		gl.glMatrixMode(GL10.GL_MODELVIEW);

		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glDisable(GL10.GL_BLEND);

		camera.loadTransformMatrix(gl);
		cutscene.draw(gl);

		// borders
		Utils.setOrtho(gl, Renderer.getWidth(), Renderer.getHeight());
		gl.glColor4f(0.0f, 0.0f, 0.0f, 1.0f);

		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_DEPTH_TEST);

		// Each band is the ui/ui mesh scaled to full screen width and -hb high, one at y 0 and one
		// at height - hb. Push and pop leave the modelview matrix as it was.
		gl.glPushMatrix();

		gl.glLoadIdentity();
		gl.glScalef(Renderer.getWidth(), -hb, 1.0f);
		rect.draw(gl);

		gl.glPopMatrix();
		gl.glPushMatrix();

		gl.glLoadIdentity();
		gl.glTranslatef(0.0f, Renderer.getHeight() - hb, 0.0f);
		gl.glScalef(Renderer.getWidth(), -hb, 1.0f);
		rect.draw(gl);

		gl.glPopMatrix();

		// Depth test and texturing are switched back on after the untextured black bands.
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		Screen.resetColors(gl);
	}

	public void onTouch(MotionEvent event) {}
}
