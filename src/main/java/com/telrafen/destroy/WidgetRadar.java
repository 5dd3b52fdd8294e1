/*
 * Draws a circular radar showing a background, a rotating sweep, and a coloured spot for each
 * activable radarable near the player's unit, placed relative to its position and heading. The
 * player and radarable list are taken from the database when the widget is built, so the database
 * must exist first. After each frame the zoom is changed from the distance of the nearest contact,
 * and the new zoom applies from the next frame.
 */
package com.telrafen.destroy;

import behaviors.Player;

import gameengine.ObjectDatabase;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.types.Matrix;
import mermaid.types.MermaidList;
import mermaid.types.Point;
import mermaid.types.Vector;
import mermaid.ui.Widget;

public class WidgetRadar implements Widget {

	private Matrix matrix = new Matrix();
	private Vector temp = new Vector();
	/**
	 * Radar units per world unit. Spots are drawn within a radius of 0.42, so 0.02 shows contacts
	 * up to 21 world units away.
	 */
	private float dist = 0.02f;
	private float x;
	private float y;
	private Texture tex;
	private Point test_pos = new Point();
	private Mesh radar;
	private Mesh beep;
	private Mesh sweep;
	private float sweet_angle = 0.0f;
	private Player player;
	private MermaidList<Radarable> rad;
	private float size;
	private boolean air = false;
	
	public WidgetRadar(GL11 gl, boolean air) {
		
		this.air = air;
		
		tex = TextureManager.getTextureManager().allocateTexture("ui/controls", gl);
		radar = MeshManager.getMeshManager().allocateMesh("ui/radar");
		beep = MeshManager.getMeshManager().allocateMesh("ui/beep");
		sweep = MeshManager.getMeshManager().allocateMesh("ui/sweep");
		
		player = ObjectDatabase.getDB().getPlayer();
		rad = ObjectDatabase.getDB().getRadarables();
	}
	
	@Override
	public void layout(
			float x,
			float y,
			float width,
			float height) {
		
		size = width;
		// The radar is centred in a square of side width; height is ignored.
		this.x = x + size / 2.0f;
		this.y = y + size / 2.0f;
	}

	@Override
	public void draw(GL11 gl, float elapsed) {
		
		if (player == null) {
			return;
		}
		
		if (player.getUnit() == null) {
			return;
		}
		
		// draw the radar background screen
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		gl.glPushMatrix();
		
		gl.glLoadIdentity();
		
		tex.bind(gl);
		
		gl.glTranslatef(x, y, 0.0f);
		gl.glScalef(size, -size, 1.0f);
		radar.draw(gl);
		
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		radar.draw(gl);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		
		///////////////////////////////////////////////////////////////
		// draw sweep
		gl.glPushMatrix();
		gl.glRotatef(sweet_angle, 0.0f, 0.0f, 1.0f);
		sweep.draw(gl);
		// glRotatef takes degrees, so the sweep turns by elapsed * 0.1 degrees each frame.
		sweet_angle -= elapsed * 0.1f;
		gl.glPopMatrix();
		
		///////////////////////////////////////////////////////////////
		// draw beeps
		
		// compute matrix
		matrix.identity();
		
		// rescale apropriately
		matrix.scale(dist, 0.0f, -dist);
		
		// rotate to follow vehicle rotation
		matrix.rotate(-player.getUnit().getLook(), 0.0f, 1.0f, 0.0f);
		
		// re-origin for vehicle
		matrix.translate(-player.x(), 0.0f, -player.z());
		
		float near = 1000000.0f;
		
		// for all objects in radarables
		rad.init();
		while (rad.hasNext()) {
			Radarable r = rad.next();
			// The player's own unit is never shown.
			if (r != player.getUnit() && r.isActivable()) {
	
				// get apropriate position of radar spot
				test_pos.set(r.getPosition());
				test_pos.y(0.0f);
				
				// compute coordinate in radar frame 
				matrix.multiply(temp, test_pos);
	
				float d = temp.length();
				
				if (d < near) {
					near = d;
				}
				
				if (d < 0.42f) {
					gl.glPushMatrix();
					gl.glTranslatef(temp.x(), temp.z(), 0.0f);
					Point color = r.getSpotColor();
					// This local size is the spot size and shadows the widget's size field.
					float size = r.getSpotSize();
					gl.glColor4f(color.x(), color.y(), color.z(), 1.0f);
					gl.glScalef(size, size, size);
					beep.draw(gl);
					gl.glPopMatrix();
				}
			}
		}

		// Matches the push made before the background was drawn.
		gl.glPopMatrix();
		
		// compute range
		if ( near / dist > 84.0f) {
			dist = 0.0025f;
		} else if (near / dist > 42.0f) {
			dist = 0.005f;
		} else if (near / dist > 21.0f) {
			dist = 0.01f;
		} else {
			dist = 0.02f;
		}
		
		if (air) {
			// In air mode dist is capped at 0.01, so the range never falls below 42 world units.
			if (dist > 0.01f) {
				dist = 0.01f;
			}
		}
		
		// Resets the colour so later draws are not tinted by the last spot's colour.
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	}
}
