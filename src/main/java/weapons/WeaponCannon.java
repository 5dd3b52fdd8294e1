/*
 * A cannon with a delayed impact. When fire is held and the reload has elapsed, compute reads the
 * muzzle from the matrix, plays the shot and calls rayDamage over 5 units. It then schedules an
 * explosion and area damage at a point along the ray after a delay. While that delay is pending no
 * new shot is taken, though the reload keeps counting down.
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

import lorvimex.FXManager;
import lorvimex.SoundManager;
import lorvimex.SoundSimple;

import javax.microedition.khronos.opengles.GL11;

import mermaid.types.BV;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

public class WeaponCannon extends DefaultObject implements Weapon, Drawable {

	private boolean firing = false;
	/**
	 * time is the reload countdown (2000 per shot), and delay is the countdown to the scheduled
	 * impact.
	 */
	private float time = 0.0f, delay = 0.0f;

	private Destructible source = null;
	private Point pos = new Point();
	private Vector dir = new Vector();
	private Point target_pos = new Point();
	private Matrix matrix;

	private ObjectDatabase db;

	private BVSphere bv_visibility;
	
	private SoundSimple sound; 

	public WeaponCannon(GL11 gl, Destructible source, Matrix matrix) {
		super();

		this.source = source;
		this.matrix = matrix;

		db = ObjectDatabase.getDB();
		
		bv_visibility = new BVSphere(0.0f, 0.0f, 0.0f, 7.0f);
		
		sound = SoundManager.getSoundManager().allocateSoundSimple("audio/cannon");
	}

	public BV getVisibilityBV() {
		return bv_visibility;
	}

	public void fire(boolean firing) {
		this.firing = firing;
	}

	public void compute(float dt, Point camera_position) {

		if (time > 0.0f) {
			time -= dt;
		}

		// While an impact is pending the method returns early, so a new shot can only start after
		// the explosion has been applied.
		if (delay > 0.0f) {
			delay -= dt;
			if (delay <= 0.0f) {
				// fires
				FXManager.getFXManager().startExplosion2(target_pos, true);
				// Area damage of radius 1.2 applied where the shot lands once delay runs out.
				db.rangeDamage(source, DamageSolver.WeaponType.CANNON, target_pos, 1.2f);
			}
			return;
		}

		if (time <= 0.0f) {
			if (firing) {
				int damage_value;

				time = 2000.0f;
				matrix.multiply(pos, Point.o);
				matrix.multiply(dir, Vector.k);

				bv_visibility.move(pos);
				
				sound.play(pos); 
				
				damage_value = db.rayDamage(source, DamageSolver.WeaponType.CANNON, pos, dir, 5.0f);
				// An avoided shot skips the impact and the firing effect, but time was already
				// set, so the reload still applies.
				if (damage_value == DamageSolver.DamageResult_AVOIDED) {
					return;
				}

				// On a hit, the impact sits 0.5 short of the hit distance, with a delay of 50 per
				// unit. For example, a last ray of 4 puts it 3.5 along dir after 200. On a miss,
				// dir is scaled by 4 with a fixed delay of 200.
				if (damage_value == DamageSolver.DamageResult_SUCCESS) {
					dir.multiply(db.getLastRay() - 0.5f);
					delay = db.getLastRay() * 50.0f;
				} else {
					dir.multiply(4.0f);
					delay = 200.0f;
				}
				target_pos.set(pos);

				FXManager.getFXManager().startTankFiring(matrix);	

				target_pos.add(dir);

				return;
			}
		}
	}

	public void setAimMatrix(Matrix aim_matrix) {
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
}
