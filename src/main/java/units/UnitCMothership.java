/*
 * Places a fixed mothership unit with its hull, scrolling light strip, nine strobes and three fire
 * effects, and hands damage and crushing to one shared DestructibleDestroyer. setPosition builds
 * the placement matrix from the current heading and derives the three fire emitter matrices from
 * it, so setHead must be called before setPosition for the heading to take effect. compute drains
 * life-based effects each frame: as destructible_helper's life falls, the fire helpers switch on
 * one after another. draw scrolls the lights texture by the accumulated offset t and then restores
 * the texture matrix.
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
import gameengine.SimpleDestructibleCrushable;
import gameengine.Transferable;

import lorvimex.FXManager;
import lorvimex.FireHelper;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.PrimitiveList;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.types.BV;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

import objects.Ref;

public class UnitCMothership extends DefaultObject  implements Unit, Drawable, Radarable, SimpleDestructibleCrushable {

	/**
	 * Heading in degrees as passed to matrix.rotate about the Y axis; it is applied only when
	 * setPosition rebuilds the matrix.
	 */
	private float head; 

	/**
	 * Texture scroll offset for the lights mesh; it only decreases, by 0.0001 per unit of dt.
	 */
	private float t;

	private Point pos = new Point();

	private Vector forward_vec = new Vector();

	/**
	 * Placement matrix, shared by reference with every strobe, so rebuilding it in setPosition
	 * also moves them.
	 */
	private Matrix matrix = new Matrix();

	private Point color = new Point(0.2f, 1.0f, 0.2f);


	private StrobeUfo[] strobes = new StrobeUfo[9];

	private Matrix fire_matrix1 = new Matrix();
	private Matrix fire_matrix2 = new Matrix();
	private Matrix fire_matrix3 = new Matrix();

	private Texture texture;
	private PrimitiveList cmothership;
	private Mesh lights;

	private BVSphere bv;
	private BVSphere bv_visibility;

	private DestructibleDestroyer destructible_helper;
	
	private FXManager fx_manager;
	private FireHelper fire_helper1;
	private FireHelper fire_helper2;
	private FireHelper fire_helper3;

	public UnitCMothership(GL11 gl) {

		texture = TextureManager.getTextureManager().allocateTexture("objects/units/mothership/mothership", gl);

		cmothership = new PrimitiveList();
		cmothership.load("objects/units/cmothership/cmothership", gl);
		
		lights = MeshManager.getMeshManager().allocateMesh("objects/units/cmothership/lights");

		bv = new BVSphere("objects/units/cmothership/bv");
		// Visibility sphere centred like the collision sphere but three times its radius, so the
		// unit counts as visible before its hull is in view.
		bv_visibility = new BVSphere(bv.getPosition().x(), bv.getPosition().y(), bv.getPosition().z(), bv.getRadius() * 3);
		
		// All nine strobes receive the same matrix object plus a local offset read from a named
		// reference point in the model.
		strobes[0] = new StrobeUfo(gl, matrix, new Ref("objects/units/cmothership/s3").getPosition());
		strobes[1] = new StrobeUfo(gl, matrix, new Ref("objects/units/cmothership/s4").getPosition());
		strobes[2] = new StrobeUfo(gl, matrix, new Ref("objects/units/cmothership/s5").getPosition());
		strobes[3] = new StrobeUfo(gl, matrix, new Ref("objects/units/cmothership/s6").getPosition());
		strobes[4] = new StrobeUfo(gl, matrix, new Ref("objects/units/cmothership/s11").getPosition());
		strobes[5] = new StrobeUfo(gl, matrix, new Ref("objects/units/cmothership/s12").getPosition());
		strobes[6] = new StrobeUfo(gl, matrix, new Ref("objects/units/cmothership/s13").getPosition());
		strobes[7] = new StrobeUfo(gl, matrix, new Ref("objects/units/cmothership/s14").getPosition());
		strobes[8] = new StrobeUfo(gl, matrix, new Ref("objects/units/cmothership/s15").getPosition());

		destructible_helper = new DestructibleDestroyer(gl, this, bv, pos, true, 2.4f, 1.5f, -0.7f, bv.getRadius() - 1.3f);
		
		// destroy effects
		fx_manager = FXManager.getFXManager();
		// Only the first fire helper is built with its last flag set to true; the other two differ
		// from it only in that flag.
		fire_helper1 = new FireHelper(false, false, false, true);
		fire_helper2 = new FireHelper(false, false, false, false);
		fire_helper3 = new FireHelper(false, false, false, false);
		
	}

	@Override
	public DamageSolver.DestructibleType getDestructibleType() {
		return DamageSolver.DestructibleType.MOTHERSHIP;
	}



	@Override
	public Point getSpotColor() {
		return color;
	}

	@Override
	public CollisionSolver.CrushableType getCrushableType() {
		return CollisionSolver.CrushableType.MOTHERSHIP;
	}

	@Override
	public Destructible getDestructible() {
		return destructible_helper;
	}

	@Override
	public Crushable getCrushable() {
		return destructible_helper;
	}


	@Override
	public void fire1(boolean fire) {
	}
	

	@Override
	public void fire2(boolean fire) {
	}
	
	@Override
	public void fire3(boolean fire) {
	}

	@Override
	public float getLook() {
		return head;
	}
	
	@Override
	public float getAim() {
		return head;
	}
	
	@Override
	public float getHead() {
		return head;
	}

	@Override
	public Point getPosition() {
		return pos;
	}

	@Override
	public BV getVisibilityBV() {
		return bv_visibility;
	}

	@Override
	public float getLife() {
		return destructible_helper.getLife();
	}
	
	@Override
	public float getShield() {
		return destructible_helper.getShield();
	}

	@Override
	public Vector getForwardVector() {
		return forward_vec;
	}

	@Override
	public void lookAt(float x, float z) {
	}

	@Override
	public void drawNoShadow(GL11 gl) {
		destructible_helper.drawNoShadow(gl);
	}

	@Override
	public void drawOverlay(GL11 gl) {
		destructible_helper.drawOverlay(gl);
	}
	
	@Override
	public void hit() {
		fx_manager.startUnitImpact(destructible_helper.getImpact(), destructible_helper.getImpactAngle());
	}

	@Override
	public void move(float dx, float dz) {
	}

	@Override
	public void respawn() {
		setState(true, true, false, true, true);
	}

	@Override
	public void setPosition(Point new_pos) {
		// Writes into the caller's point, so the argument itself is flattened to ground level
		// before it is copied.
		new_pos.y(0.0f);
		pos.set(new_pos);

		bv_visibility.move(new_pos);
		bv.move(new_pos);

		matrix.identity();
		matrix.translate(pos);

		// The rotation comes after the translation, so the model turns about its own origin at
		// pos.
		matrix.rotate(head, 0, 1, 0);

		fire_matrix1.set(matrix);
		// The three emitter offsets are given in model space, so they turn with the heading; (1,
		// 0.5, 1), for example, stays beside the same corner whatever the heading.
		fire_matrix1.translate(new Point(1, 0.5f, 1));

		fire_matrix2.set(matrix);
		fire_matrix2.translate(new Point(0, 0.5f, -1));

		fire_matrix3.set(matrix);
		fire_matrix3.translate(new Point(-1, 0.5f, 1));
	}

	@Override
	public void setHead(float heading) {
		this.head = heading;
	}

	@Override
	public void stop() {
	}
		
	@Override
	public void compute(float dt, Point cam_pos) {
		// A negative dt would push t upwards and step the helpers backwards, so such frames are
		// skipped entirely.
		if(dt < 0) {
			return;
		}
		
		t -= 0.0001f * dt;
		
		destructible_helper.compute(dt);

		for(StrobeUfo strobe : strobes) {
			strobe.compute(dt);
		}
		
		float p = destructible_helper.getLife();

		// Thresholds per emitter, as life falls: emitter 1 starts below 99, emitter 2 below 90 and
		// emitter 3 below 70. The inner set calls run in order, so at p = 40 emitter 1 gets
		// set(false, true) and then set(true, false), and the later call wins for that frame.
		if (p < 99) {
			if (p < 90) {
				fire_helper1.set(false, true);
			}
			if (p < 50) {
				fire_helper1.set(true, false);
			}
			fire_helper1.render(fire_matrix1);
			fire_helper1.compute(dt);
		}
		
		if (p < 90) {
			if (p < 80) {
				fire_helper2.set(false, true);
			}
			if (p < 15) {
				fire_helper2.set(true, false);
			}
			fire_helper2.render(fire_matrix2);
			fire_helper2.compute(dt);
		}
		
		if (p < 70) {
			if (p < 60) {
				fire_helper3.set(false, true);
			}
			if (p < 25) {
				fire_helper3.set(true, false);
			}
			fire_helper3.render(fire_matrix3);
			fire_helper3.compute(dt);
		}
	}

	@Override
	public void draw(GL11 gl, Matrix projection) {
		gl.glPushMatrix();

		matrix.multiply(gl);

		cmothership.draw(gl);
		
		// The scroll is placed on the texture matrix, so it moves only the UVs of the lights mesh
		// drawn next, not its geometry.
		gl.glMatrixMode(GL11.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glTranslatef(0, t, 0);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		
		
		texture.bind(gl);
		lights.draw(gl);
		
		gl.glPopMatrix();
		
		// Resetting the texture matrix after the pop keeps the scroll from leaking into everything
		// drawn later in the frame.
		gl.glMatrixMode(GL11.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL11.GL_MODELVIEW);

		// Strobes are drawn after the pop, outside this unit's transform.
		for(StrobeUfo strobe : strobes) {
			strobe.drawNoShadow(gl);
		}
	}


	@Override
	public void drawShadowFront(GL11 gl, Matrix projection) {
		gl.glPushMatrix();

		// The shadow pass premultiplies the supplied projection before the placement matrix and
		// draws the lights untextured together with the hull.
		projection.multiply(gl);
		matrix.multiply(gl);

		cmothership.draw(gl);
		lights.draw(gl);

		gl.glPopMatrix();
	}

	@Override
	public void destroy(boolean explode) {
		// The guard keeps a second destroy call from starting another explosion.
		if(isDestroyed()) {
			return;
		}
		stop();
		setState(true, false, true, false, false);
		
		// puts destroy effects
		fx_manager.startExplosion2(pos, true);
	}

	@Override
	public void burn() {
	}

	@Override
	public void explode() {
	}

	@Override
	public Drawable getDrawable() {
		return this;
	}

	@Override
	public Computable getComputable() {
		return this;
	}

	@Override
	public Capturable getCapturable() {
		return null;
	}

	@Override
	public Radarable getRadarable() {
		return this;
	}

	@Override
	public float getComputeDistance() {
		// A very large fixed distance, used to report the compute range for this unit.
		return 1000000000;
	}

	@Override
	public float getSpeed() {
		return 0;
	}

	@Override
	public float getSpotSize() {
		return 1.0f;
	}

	public Transferable getTransferable() {
		return null;
	}

	@Override
	public boolean isStatic() {
		return true;
	}

	@Override
	public boolean hasPrimaryFire() {
		return true;
	}

	@Override
	public boolean hasSecondaryFire() {
		return false;
	}

	@Override
	public boolean hasTertiaryFire() {
		return true;
	}

	@Override
	public boolean isFiring() {
		return false;
	}
}
