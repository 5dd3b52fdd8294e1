/*
 * Keeps life, starting at 100, and an optional Shield for a wrapped SimpleDestructibleCrushable.
 * Hit, explode and burn damage go to the shield while it exists and is not destroyed, otherwise to
 * life, and life at or below zero calls destr.destroy(false). Two StatusDisplayHelper bars show
 * life and shield as fractions of 100; compute advances the shield and both bars, drawOverlay
 * draws the bars, and drawNoShadow draws the shield.
 */
package gameengine;

import javax.microedition.khronos.opengles.GL11;

import mermaid.types.BV;
import mermaid.types.Point;
import mermaid.types.Vector;

import units.Shield;
import units.StatusDisplayHelper;

public class DestructibleDestroyer implements Destructible, Crushable {

	private SimpleDestructibleCrushable destr;
	
	private BV bv;
	
	private Point impact;
	private float impact_angle;
	private StatusDisplayHelper shield_helper;
	private StatusDisplayHelper life_helper;
	
	private float life;
	
	private Shield shield;
	
	private boolean stasis;
	
	/**
	 * The shield is built only when shield_up is set; the shield bar sits 0.1 further out than the
	 * life bar and starts empty when there is no shield.
	 */
	public DestructibleDestroyer(GL11 gl, SimpleDestructibleCrushable destr, BV bv, Point position, boolean shield_up, float radius, float maxHeight, float minHeight, float tubeRadius) {
		life = 100;
		impact = new Point();
		shield = null;
		stasis = false;
		
		this.bv = bv;
		this.destr = destr;

		life_helper = new StatusDisplayHelper(gl, "ui/life", "ui/life_back", position, tubeRadius + 0.35f);
		if (shield_up) {
			shield = new Shield(gl, radius, maxHeight, radius, position, minHeight);
		} else {
			shield = null;
		}
		
		shield_helper = new StatusDisplayHelper(gl, "ui/shield", "ui/life_back", position, tubeRadius + 0.45f);
		
		if (shield == null) {
			shield_helper.setValue(0);
		}
	}
	
	public boolean isPlayer() {
		return destr.isPlayer();
	}
	
	/**
	 * Online means a shield exists, is not in stasis and has strength above 0.
	 */
	public boolean isShieldOnline() {
		if (shield == null) {
			return false;
		}
		
		if (stasis) {
			return false;
		}
		
		return shield.getStrength() > 0;
	}

	/**
	 * Has no effect without a shield; the bar drops to 0 in stasis and returns to strength/100
	 * afterwards, e.g. 60 shows 0.6.
	 */
	public void setStasis(boolean stasis) {
		if (shield != null) {
			this.stasis = stasis;
			this.shield.setStasis(stasis);
			this.shield_helper.setValue(stasis ? 0 : shield.getStrength() / 100.0f);
		}
	}

	public boolean isStatic() {
		return destr.isStatic();
	}

	public boolean isActivable() {
		return destr.isActivable();
	}

	public boolean isCollidable() {
		return destr.isCollidable();
	}

	public boolean isStasis() {
		return stasis;
	}

	/**
	 * Restores life only; the shield and both bars are left as they are.
	 */
	public void respawn() {
		life = 100;
	}

	public void block() {
	}
	
	public DamageSolver.DestructibleType getDestructibleType() {
		return destr.getDestructibleType();
	}

	public float getLife() {
		return life;
	}

	public float getShield() {
		if (shield == null) {
			return 0;
		}
		return shield.getStrength();
	}

	public BV getBV() {
		return bv;
	}
	
	public Point getImpact() {
		return impact;
	}
	
	public float getImpactAngle() {
		return impact_angle;
	}

	/**
	 * With no working shield, e.g. life 100 and strength 40, life goes 60, 20, then -20 on the
	 * third call, which destroys; life is not clamped. Otherwise the whole strength goes to the
	 * shield and none reaches life here.
	 */
	public void explode(float strength) {
		
		if (shield == null || shield.isDestroyed()) {
			destr.explode();
			
			life -= strength;

			if (life <= 0) {
				destr.destroy(false);
			}	

			life_helper.setValue(getLife() / 100.0f);
			shield_helper.poke();
			return;
		}

		shield.damage(strength);
		
		shield_helper.setValue(shield.getStrength() / 100.0f);
		life_helper.poke();
	}
	
	/**
	 * Same routing as explode, but triggers destr.hit().
	 */
	public void hit(float strength) {
		if (shield == null || shield.isDestroyed()) {
			destr.hit();
			
			life -= strength;

			if (life <= 0) {
				destr.destroy(false);
			}	

			life_helper.setValue(getLife() / 100.0f);
			shield_helper.poke();
			return;
		}

		shield.damage(strength);
		
		shield_helper.setValue(shield.getStrength() / 100.0f);
		life_helper.poke();
	}

	/**
	 * Same routing as explode, but triggers destr.burn().
	 */
	public void burn(float strength) {
		if (shield == null || shield.isDestroyed()) {
			destr.burn();
			
			life -= strength;

			if (life <= 0) {
				destr.destroy(false);
			}	

			life_helper.setValue(getLife() / 100.0f);
			shield_helper.poke();
			return;
		}

		shield.damage(strength);
		
		shield_helper.setValue(shield.getStrength() / 100.0f);
		life_helper.poke();
	}

	/**
	 * With onShield, only a shield below 100 is healed. Otherwise life is healed and capped, e.g.
	 * 90 + 25 gives 100, and only when life is already full does the amount go to the shield
	 * instead.
	 */
	public void heal(float strength, boolean onShield) {
		if (onShield) {
			if (shield != null && shield.getStrength() < 100) {	
				shield.heal(strength);
				
				shield_helper.setValue(shield.getStrength() / 100.0f);
				life_helper.poke();
				shield_helper.poke();
			}		
		} else {	
			if (life < 100) {
				life += strength;
				if (life > 100) {
					life = 100;
				}
				
				life_helper.setValue(life / 100.0f);
				life_helper.poke();
				shield_helper.poke();
			} else {
				if (shield != null && shield.getStrength() < 100) {	
					shield.heal(strength);
					
					shield_helper.setValue(shield.getStrength() / 100.0f);
					life_helper.poke();
					shield_helper.poke();
				}		
			}
		}
	}

	public CollisionSolver.CrushableType getCrushableType() {
		return destr.getCrushableType();
	}

	/**
	 * Crushing bypasses the shield and passes true to destroy, where damage passes false.
	 */
	public void crush() {
		life = 0;
		destr.destroy(true);
		
		life_helper.setValue(0);
		shield_helper.poke();
	}

	/**
	 * Impact = origin + sight * distance; the angle is atan2 of the X and Z offsets from the
	 * bounding volume's position, in degrees, e.g. an impact straight along +X gives 90.
	 */
	public void computeImpact(Point origin, Vector sight, float distance) {
		impact.set(sight);
		impact.multiply(distance);
		impact.add(origin);
		
		Point pos = bv.getPosition();
		
		impact_angle = (float) Math.atan2(impact.x() - pos.x(), impact.z() - pos.z());
		impact_angle = impact_angle * 180.0f / 3.141592f;
	}

	public void compute(float time) {
		if (shield != null) {
			shield.compute(time);
		}
		life_helper.compute(time);
		shield_helper.compute(time);
	}
	
	public void drawOverlay(GL11 gl) {
		life_helper.draw(gl);
		shield_helper.draw(gl);
	}
	

	/**
	 * The shield is drawn only while life is above 0, whatever its strength.
	 */
	public void drawNoShadow(GL11 gl) {
		if (shield != null && life > 0) {
			shield.drawTransparent(gl);
		}
	}
}
