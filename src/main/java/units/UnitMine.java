/*
 * A static mine that draws a mesh at its position and detonates once when crushed or destroyed.
 * Detonation applies area damage through ObjectDatabase and starts an explosion effect. Damage and
 * crush bookkeeping go through a DestructibleDestroyer, which getDestructible and getCrushable
 * both return. Updates run only while the camera is within 14 units of the mine's centre.
 */
package units;

import com.telrafen.destroy.Radarable;

import gameengine.Capturable;
import gameengine.CollisionSolver;
import gameengine.Computable;
import gameengine.Crushable;
import gameengine.DamageSolver;
import gameengine.DefaultObject;
import gameengine.Destructible;
import gameengine.DestructibleDestroyer;
import gameengine.Drawable;
import gameengine.GameObject;
import gameengine.ObjectDatabase;
import gameengine.SimpleDestructibleCrushable;
import gameengine.Transferable;

import lorvimex.FXManager;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.types.BV;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

public class UnitMine
	extends DefaultObject
	implements GameObject, Drawable, Computable,
	SimpleDestructibleCrushable {

	public UnitMine(GL11 gl) {
		texture = TextureManager.getTextureManager().allocateTexture("objects/units/misc/misc", gl);
		mesh = MeshManager.getMeshManager().allocateMesh("objects/units/misc/mine");

		// bv is already loaded here because field initializers run before the constructor body.
		destructible_helper = new DestructibleDestroyer(gl, this, bv, pos, false, -1, -1, -1, 0.5f);
		// The centre is captured once and used for the camera-distance test in compute.
		center = bv.getCenter();
	}

	////////////////////////////// GAMEOBJECT //////////////////////////////////////////////

	public CollisionSolver.CrushableType getCrushableType() { return CollisionSolver.CrushableType.PROP; }
	public DamageSolver.DestructibleType getDestructibleType() { return DamageSolver.DestructibleType.MINE; }

	public Destructible getDestructible() { return destructible_helper; }
	public Crushable getCrushable() { return destructible_helper; }
	public Computable getComputable() { return this; }
	public Radarable getRadarable() { return null; }
        public Drawable getDrawable() { return this; }
	public Transferable getTransferable() { return null; }
	public Capturable getCapturable() { return null; }

	///////////////////////////////// MOVEABLE /////////////////////////////////////////////////

	public void lookAt(float ang, float scale) {}
	public void move(float ang, float scale) {}
	public void stop() {}

	public void fire1(boolean fire) {}
	public void fire2(boolean fire) {}
	public boolean hasSecondaryFire() { return false; }

	public float getLook() { return 0; }
	public float getAim() { return 0; }
	public float getHead() { return 0; }
	public float getStrength() { return 0; }
	
	public Point getPosition() { return pos; }
	public void setPosition(Point pos) {
		this.pos.set(pos);
		bv.move(pos);
		bv_visibility.move(pos);
	}
	public void computeImpact(Point pos, Vector direction, float damage) {}

	public void populateSphere(float[] data, int offset) {
		// Four floats are written from offset: the position and a fixed radius of 0.1, so data
		// must hold at least offset+4 entries.
		data[offset] = pos.x();
		data[offset+1] = pos.y();
		data[offset+2] = pos.z();
		data[offset+3] = 0.1f;
	}

	public BV getVisibilityBV() { return bv_visibility; }

	///////////////////////////////// COMPUTABLE ///////////////////////////////////////////

	public void compute(float elapsed_time, Point cam_pos) {
		// Unlike the units, there is no negative-time guard and the distance test always applies:
		// at 15 units away, 225 exceeds 196 and the update is skipped.
		float distance2 = cam_pos.distance2(center);
		if (distance2 > 14*14)
			return;

		destructible_helper.compute(elapsed_time);
	}

	public void heal(float life) { }

//////////////////////////// DRAWABLE ///////////////////////////////////////

	public void draw(GL11 gl, Matrix world) {
		texture.bind(gl);

		gl.glPushMatrix();
		pos.translate(gl);
		mesh.draw(gl);
		gl.glPopMatrix();
	}

	//////////////////// DESTROYABLE /////////////////////////////////////////

	public BV getBV() { return bv; }

	public void hit() {}

	public void burn() { }

	public void explode() { }

	public void crush() {
		// The guard makes detonation happen at most once per mine.
		if (isDestroyed())
			return;

		setState(false, false, true, false, false);
		// The mine passes itself as the damage source, with the MINE weapon type, centred on its
		// position.
		ObjectDatabase.getDB().rangeDamage(getDestructible(), DamageSolver.WeaponType.MINE, pos, 1);

		// Effects
		FXManager.getFXManager().startExplosion2(pos, true);
	}

	public void destroy(boolean immediate) {
		// Every destruction path detonates the mine, whatever the argument says.
		crush();
	}

	public boolean isStatic() { return true; }

	public boolean capture() {
		return false;
	}

	//////////////////// MEMBERS ////////////////////////////////

	// Geometry
	private Mesh mesh;

	// State
	private Point pos = new Point();
	private BVSphere bv = new BVSphere("objects/units/misc/mine_bv");
	private BVSphere bv_visibility = new BVSphere(bv.getPosition().x(), bv.getPosition().y(), bv.getPosition().z(),
		pos.y() + bv.getRadius());
	private Point center;

	// Appearance
	private Texture texture;

	// Helpers
	private DestructibleDestroyer destructible_helper;
}
