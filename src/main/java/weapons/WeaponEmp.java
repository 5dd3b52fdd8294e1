/*
 * Sends out a ground-level area pulse. fire(true) latches activation. On the first active tick
 * compute places the pulse at the aim position with y = 0, plays the sound and applies range
 * damage of radius 5 once. t then grows from 0 to 1, driving a sphere that expands and fades in
 * drawNoShadow2. When t passes 1 the pulse ends and a cooldown of 2000 starts, and during it any
 * activation is cleared.
 */
package weapons;

import com.telrafen.destroy.Radarable;

import gameengine.Capturable;
import gameengine.Computable;
import gameengine.Crushable;
import gameengine.DamageSolver;
import gameengine.DefaultObject;
import gameengine.Destructible;
import gameengine.Drawable;
import gameengine.ObjectDatabase;
import gameengine.Transferable;

import lorvimex.SoundManager;
import lorvimex.SoundSimple;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Screen;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.types.BV;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;

public class WeaponEmp extends DefaultObject implements Weapon, Drawable {

	private Point pos = new Point(); 
	private float t = 0.0f; // animation time
	private boolean activated = false;
	private float cool_t = 0.0f;	

	private Destructible source;
	private Matrix aim_matrix;	

	private ObjectDatabase db;
	private BVSphere bv_visibility;

	private Mesh emp;
	private Texture emp_tex;

	private SoundSimple sound;
	
	public WeaponEmp(GL11 gl, Destructible source, Matrix aim_matrix) {
		super();

		this.source = source;
		this.aim_matrix = aim_matrix;

		db = ObjectDatabase.getDB();

		bv_visibility = new BVSphere(0.0f, 0.0f, 0.0f, 7.0f);

		emp = MeshManager.getMeshManager().allocateMesh("objects/units/punisher/emp");
		emp_tex = 
			TextureManager.getTextureManager().allocateTexture("particles/part2", gl);
		
		sound = SoundManager.getSoundManager().allocateSoundSimple("audio/emp"); 
	}

	public BV getVisibilityBV() {
		return bv_visibility;
	}

	public void fire(boolean firing) {
		// fire(false) does nothing, so a pulse that has started runs to its end.
		if (firing) {
			activated = true;
		}
	}

	public void compute(float dt, Point camera_position) {

		// cooling time
		if (cool_t > 0.0f) {
			cool_t-= dt;
			// Requests made during cooldown are dropped, so fire must be given again once the
			// cooldown has ended.
			activated = false; // force fire to stop
			return;
		}

		if (activated) {
			// t is exactly 0 only before the first increment, so damage and sound happen once per
			// pulse.
			if (t == 0.0f) { // start
				aim_matrix.multiply(pos, Point.o);
				pos.y(0.0f);
				bv_visibility.move(pos);
				
				sound.play(pos); 
				
				db.rangeDamage(source, DamageSolver.WeaponType.EMP, pos, 5.0f);
			}

			// With dt = 16, t grows by 0.024 per tick, so a pulse lasts about 42 ticks before
			// cooldown.
			t += 0.0015f * dt;
			if (t > 1.0f) {
				t = 0.0f;
				activated = false;
				cool_t = 2000.0f;
			}
		} else {
			t = 0.0f;
		}
	}

	public Capturable getCapturable() {
		return null;
	}

	public Computable getComputable() {
		return this;
	}

	public Crushable getCrushable() {
		return null;
	}

	public Destructible getDestructible() {
		return null;
	}

	public Drawable getDrawable() {
		return this;
	}

	public Radarable getRadarable() {
		return null;
	}

	public Transferable getTransferable() {
		return null;
	}

	public boolean isStatic() {
		return false;
	}

	public void drawNoShadow2(GL11 gl) {

		if (!activated) return;

		gl.glDepthMask(false);
		gl.glEnable(GL11.GL_BLEND);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);

		gl.glPushMatrix();
		pos.translate(gl);
		// Alpha 1 - t and scale t make the shell grow from a point while it fades out.
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f - t);
		gl.glScalef(t, t, t);
		emp_tex.bind(gl);
		emp.draw(gl);
		gl.glPopMatrix();

		Screen.resetColors(gl);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		gl.glDisable(GL11.GL_BLEND);
		gl.glDepthMask(true);
	}
}
