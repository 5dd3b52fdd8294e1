/*
 * Keeps a shield strength from 0 to 100 for its owner and draws one of three translucent meshes
 * depending on the state: stasis pulse, collapse flash or hit flash. damage, heal, reset and
 * setStasis change the state, compute advances the timers by the elapsed time, and drawTransparent
 * reads them. pos holds the Point passed to the constructor, not a copy, so drawing follows the
 * owner's position.
 */
package units;

import lorvimex.SoundManager;
import lorvimex.SoundSimple;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Screen;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.types.Matrix;
import mermaid.types.Point;

public class Shield
{
	private Point pos;
	private Matrix m;
	private Texture tex;
	private Mesh offline;
	private Mesh hit;
	private Mesh stasis;
	
	private SoundSimple sound_hit;
	private SoundSimple sound_hit2;
	private SoundSimple sound_collapse;
	
	private int sound_hit_count;
	/**
	 * A negative value means idle. damage sets it to 210; compute plays a sound while it is above
	 * 200, clamps it to 200 and counts it down, so hits landing within about 200 time units yield
	 * a single sound.
	 */
	private float sound_hit_t;
	
	private boolean is_stasis;
	private float stasis_t;
	
	private float strength;
	/**
	 * Each timer uses -1 to mean inactive and any value of 0 or more to mean running.
	 */
	private float flashing_t;
	private float hit_t;
	
	public Shield(GL11 gl, float sx, float sy, float sz, Point pos, float up)
	{
		this.pos = new Point();
		m = new Matrix();
		strength = 100.0f;
		flashing_t = -1.0f;
		hit_t = -1.0f;
		sound_hit_count = 0;
		sound_hit_t = 0;
		is_stasis = false;
		stasis_t = 0;
		
		tex = TextureManager.getTextureManager().allocateTexture("particles/part2", gl);
		offline = MeshManager.getMeshManager().allocateMesh("objects/units/shield/shield");
		hit = MeshManager.getMeshManager().allocateMesh("objects/units/shield/shield_hit");
		stasis = MeshManager.getMeshManager().allocateMesh("objects/units/shield/shield_stasis");
		
		// The scale is applied before the upward offset, building the mesh transform in that
		// order.
		m.scale(sx, sy, sz);
		m.translate(0.0f, up, 0.0f);
		this.pos = pos;
		
		sound_hit = SoundManager.getSoundManager().allocateSoundSimple("audio/shield_hit1");
		sound_hit2 = SoundManager.getSoundManager().allocateSoundSimple("audio/shield_hit2");
		sound_collapse = SoundManager.getSoundManager().allocateSoundSimple("audio/shield_collapse");
	}
	
	public void reset()
	{
		// The timers are set to 0, not -1, so compute treats both flashes as running right after a
		// reset.
		flashing_t = 0.0f;
		hit_t = 0.0f;
		strength = 100.0f;
		is_stasis = false;
	}
	
	public void heal(float amount)
	{
		strength += amount;
		if (strength > 100.0f) strength = 100.0f;
	}
	
	public void setStasis(boolean stasis)
	{
		is_stasis = stasis;
	}
	
	public boolean isDestroyed()
	{
		// Stasis counts as destroyed whatever the strength is.
		if (is_stasis) return true;
		if (strength <= 0.0f) return true;
		return false;
	}
	
	public float getStrength()
	{
		return strength;
	}
	
	public void damage(float amount)
	{
		// Once the shield has collapsed, further damage is ignored; the collapsing hit can push
		// strength below zero, for example 10 minus 25 gives -15.
		if (strength <= 0) return;
		strength -= amount;
		if (strength <= 0)
		{
			flashing_t = 0.0f;
			sound_collapse.play(pos);
		}
		else
		{
			hit_t = 0.0f;
			if (sound_hit_t < 0.0f) // restart
				sound_hit_t = 210.0f;
		}
	}
	
	public void compute(float time)
	{
		if (is_stasis)
		{
			// stasis_t climbs by time/2000 and wraps from 0.5 to -0.5, so abs(stasis_t)+0.5 swings
			// between 0.5 and 1 over 2000 time units.
			stasis_t += (time / 2000.0f);
			if (stasis_t > 0.5f) stasis_t = -0.5f;
		}
		
		if (sound_hit_t > 200.0f)
		{
			// The counter cycles from 0 to 7, and the second hit sound plays at counts 3 and 6.
			if (sound_hit_count == 3 || sound_hit_count == 6)
				sound_hit2.play(pos);
			else
				sound_hit.play(pos);
			++sound_hit_count;
			sound_hit_count%=8;
			sound_hit_t = 200.0f;
		}
		if (sound_hit_t >= 0.0f)
		{
			sound_hit_t -= time;
		}
		
		if (flashing_t >= 0.0f)
		{
			// flashing_t runs from 0 to 2 over 600 time units; the alpha 1-|f-1| rises to full at
			// 1 and fades back out.
			flashing_t += time / 300.0f;
			if (flashing_t > 2.0f) flashing_t = -1.0f;
		}
		if (hit_t >= 0.0f)
		{
			// hit_t runs from 0 to 1 over 400 time units, and the alpha 1-hit_t fades the hit mesh
			// out.
			hit_t += time / 400.0f;
			if (hit_t > 1.0f) hit_t = -1.0f;
		}
	}
	
	public void drawTransparent(GL11 gl)
	{
		// Stasis takes priority over the collapse flash, which takes priority over the hit flash;
		// only one mesh is drawn per call.
		if (is_stasis)
		{
			gl.glEnable(GL11.GL_BLEND);
			gl.glDepthMask(false);
			// Additive blending with depth writes off; both settings are restored after drawing.
			gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
			float a = Math.abs(stasis_t) + 0.5f;
			if (hit_t >= 0.0f)
			{
				// A hit during stasis overrides the pulse, and the alpha is clamped to at most 1.
				a = hit_t + 0.5f;
			}
			if (a > 1) a = 1;
			else if (a < 0) a = 0;
			gl.glColor4f(1.0f, 1.0f, 1.0f, a);
			gl.glPushMatrix();
				pos.translate(gl);
				m.multiply(gl);
				tex.bind(gl);
				stasis.draw(gl);
			gl.glPopMatrix();
			gl.glDisable(GL11.GL_BLEND);
			gl.glDepthMask(true);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			Screen.resetColors(gl);
		}
		else if (flashing_t >= 0.0f)
		{
			gl.glEnable(GL11.GL_BLEND);
			gl.glDepthMask(false);
			gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f - Math.abs(flashing_t - 1.0f));
			gl.glPushMatrix();
				// Face culling is turned off so both sides of the collapse mesh show, and it is
				// turned back on after the pop.
				gl.glDisable(GL11.GL_CULL_FACE);
				pos.translate(gl);
				m.multiply(gl);
				tex.bind(gl);
				offline.draw(gl);
			gl.glPopMatrix();
			gl.glEnable(GL11.GL_CULL_FACE);
			gl.glDisable(GL11.GL_BLEND);
			gl.glDepthMask(true);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			Screen.resetColors(gl);
		}
		else if (hit_t >= 0.0f)
		{
			gl.glEnable(GL11.GL_BLEND);
			gl.glDepthMask(false);
			gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f - hit_t);
			gl.glPushMatrix();
				pos.translate(gl);
				m.multiply(gl);
				tex.bind(gl);
				hit.draw(gl);
			gl.glPopMatrix();
			gl.glDisable(GL11.GL_BLEND);
			gl.glDepthMask(true);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			Screen.resetColors(gl);
		}
	}
}
