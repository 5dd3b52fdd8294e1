/*
 * A destructible city building that can collapse. load reads the placement matrix plus shadow and
 * lightmap suffixes, picks a facade texture in rotation and builds an oriented box from the matrix
 * and its inverse. It wraps that box in the DestructibleDestroyer returned by getDestructible and
 * registers shop fronts and ornaments in the object database. hit and burn start impact effects
 * and fire up to four one-shot explosions as life falls. destroy adds score, starts the collapse
 * effect and explodes the attached objects. compute then sinks the intact mesh until it has
 * collapsed; after that, draw shows only the destroyed mesh, and the lightmap and shadow passes
 * draw no mesh.
 */
package objects;

import com.telrafen.destroy.Config;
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
import gameengine.ObjectLoadable;
import gameengine.SimpleDestructibleCrushable;
import gameengine.Transferable;

import lorvimex.FXManager;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Screen;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.filesystem.MermaidStream;
import mermaid.types.BV;
import mermaid.types.BVOOBB;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;

public class Building extends DefaultObject implements GameObject, ObjectLoadable, Drawable, Computable, SimpleDestructibleCrushable {
	private Mesh building;
	private Mesh building_destroyed;
	private Point pos;
	private Matrix matrix;
	private Matrix matrix_inv;
	private BVOOBB bv;
	private Mesh mesh_lightmap;
	private Mesh mesh_shadow;
	private GameObject front1;
	private GameObject front2;
	private GameObject ornament1;
	private GameObject ornament2;
	private DestructibleDestroyer destructible_helper;
	private Texture texture;
	private Texture texture_destroyed;
	private Texture lm;
	private FXManager fx_manager;
	private float offset_y;
	private Point center;
	private Point tempV;
	private boolean explosion1;
	private boolean explosion2;
	private boolean explosion3;
	private boolean explosion4;
	private boolean collapsing;
	private boolean collapsed;
	private float speed;
	private ObjectDatabase db;
	private BVSphere bv_visibility;
	
	/**
	 * These static counters are shared by every Building, so the facade and ornament choices
	 * rotate across buildings in load order.
	 */
	static private int facade_id = 0;
	static private int ornament_id = 0;

	public Building() {
		pos = new Point();
		matrix = new Matrix();
		offset_y = 0f;
		collapsing = false;
		collapsed = false;
		speed = 0f;
		center = new Point(0f, 1f, 0f);
		tempV = new Point(0f, 1f, 0f);
		explosion1 = false;
		explosion2 = false;
		explosion3 = false;
		explosion4 = false;
		db = ObjectDatabase.getDB();
	}
	
	public DamageSolver.DestructibleType getDestructibleType() {
		return DamageSolver.DestructibleType.BUILDING;
	}
	
	public CollisionSolver.CrushableType getCrushableType() {
		return CollisionSolver.CrushableType.BUILDING;
	}

	public Destructible getDestructible() {
		return destructible_helper;
	}
	
	public BV getVisibilityBV() {
		return bv_visibility;
	}

	public void load(MermaidStream stream, GL11 gl, String category, String name) {
		stream.readMatrix(matrix);
		String shadow_suffix = stream.readString();
		String lightmap_suffix = stream.readString();
		
		matrix.multiply(center, tempV);
		matrix.extractTranslation(pos);
		
		building = MeshManager.getMeshManager().allocateMesh("objects/buildings/" + name);

		// facade_id cycles 0, 1, 2, giving facade1, facade2 and facade3; the fourth building
		// loaded returns to facade1.
		if (facade_id == 0) {
			texture = TextureManager.getTextureManager().allocateTexture("objects/buildings/facade1", gl);
		} else if (facade_id == 1) {
			texture = TextureManager.getTextureManager().allocateTexture("objects/buildings/facade2", gl);
		} else {
			texture = TextureManager.getTextureManager().allocateTexture("objects/buildings/facade3", gl);
		}
		facade_id++;
		if (facade_id > 2) {
			facade_id = 0;
		}
		
		// For buildingt and buildingt2 the counter is reset after their own facade was chosen, so
		// the next building always gets facade1.
		if (name.equals("buildingt") || name.equals("buildingt2")) {
			facade_id = 0;
		}
		
		building_destroyed = MeshManager.getMeshManager().allocateMesh("objects/buildings/building_destroyed1");
		texture_destroyed = TextureManager.getTextureManager().allocateTexture("objects/buildings/destroyed", gl);

		lm = TextureManager.getTextureManager().allocateTexture("utils/gradient", gl);
		mesh_lightmap = MeshManager.getMeshManager().allocateMesh("maps/diffuses/" + name + lightmap_suffix);
		mesh_shadow = MeshManager.getMeshManager().allocateMesh("maps/shadows/" + name + shadow_suffix);
 
		matrix_inv = new Matrix();
		// The inverse is computed once here and passed, together with the matrix, to the oriented
		// box.
		matrix.invert(matrix_inv);
		
		bv = new BVOOBB(matrix, matrix_inv);
		bv.load("objects/buildings/" + name);

		destructible_helper = new DestructibleDestroyer(gl, this, bv, pos, false, -1f, -1f, 0f, bv.getRadius());
		
		fx_manager = FXManager.getFXManager();
		
		// building2 gets no shop fronts, building3 gets one on the left at x -0.69, and any other
		// name gets two, at x -0.69 and +0.69. Each front is added to the database.
		if (name.compareTo("building2") == 0) {
			front1 = null;
			front2 = null;
		} else if (name.compareTo("building3") == 0) {
			front1 = new Shop(gl, matrix, -0.69f, 0.32f, 0.857f);
			db.addObject(front1, false);
		} else {
			front1 = new Shop(gl, matrix, -0.69f, 0.32f, 0.857f);
			front2 = new Shop(gl, matrix, +0.69f, 0.32f, 0.857f);
			db.addObject(front1, false);
			db.addObject(front2, false);
		}
		
		// Ornaments are built only over fronts that exist, and never for the buildingt names.
		// buildOrnament can return null, so these fields may stay null.
		if (!name.equals("buildingt") && !name.equals("buildingt2")) {
			if (front1 != null) {
				ornament1 = buildOrnament(gl, -0.69f, 0.524f, 0.857f, ObjectDatabase.getDB().isKinky(), ObjectDatabase.getDB().isNightMode());
			}

			if (front2 != null) {
				ornament2 = buildOrnament(gl, +0.69f, 0.524f, 0.857f, ObjectDatabase.getDB().isKinky(), ObjectDatabase.getDB().isNightMode());
			}
		}
		
		Point position = bv.getPosition();
		// The sphere is centred on the box position, with a radius equal to that position's height
		// plus the box radius. For example, y 3 and box radius 5 give radius 8.
		bv_visibility = new BVSphere(position.x(), position.y(), position.z(), position.y() + bv.getRadius());
	}
	
	/**
	 * Chooses an ornament from the shared ornament_id counter and advances the counter even when
	 * nothing is built. With kinky set, ids 0, 1 and 2 give awning, neon, neon; otherwise they
	 * give awning, neon, nothing. The awning also needs Config.extra_fx, so with that off, id 0
	 * returns null too.
	 */
	private GameObject buildOrnament(GL11 gl, float x, float y, float depth, boolean kinky, boolean night) {
		GameObject object = null;

		if (kinky) {
			if (ornament_id == 0) {
				if (Config.extra_fx) {
					object = new OrnamentAwning(gl, matrix, x, y, depth);
					db.addObject(object, false);
				}
			} else if (ornament_id == 1 || ornament_id == 2) {
				// The neon sits one unit higher than the requested y.
				object = new OrnamentNeon(gl, matrix, x, y + 1f, depth, kinky, night);
				db.addObject(object, false);
			}
					
			ornament_id++;
			if (ornament_id > 2) {
				ornament_id = 0;
			}
		} else {
			if (ornament_id == 0) {
				if (Config.extra_fx) {
					object = new OrnamentAwning(gl, matrix, x, y, depth);
					db.addObject(object, false);
				}
			} else if (ornament_id == 1) {
				object = new OrnamentNeon(gl, matrix, x, y + 1f, depth, kinky, night);
				db.addObject(object, false);
			}
					
			ornament_id++;
			if (ornament_id > 2) {
				ornament_id = 0;
			}
		}
		
		return object;
	}

	public void compute(float delta, Point campos) {
		// Returns early while the camera is farther than 14 units from center, comparing squared
		// distance against 196, so the collapse only advances near the camera.
		if (campos.distance2(center) > 14 * 14) {
			return;
		}
		
		if (collapsing && !collapsed) {
			// The mesh sinks at the current speed, and speed then grows by delta * 0.000001 per
			// call. Because speed starts at 0, the first call only builds speed. With delta 20,
			// the first call leaves offset at 0 and sets speed to 0.00002; the second call moves
			// offset to -0.0004.
			offset_y = offset_y - delta * speed;
			speed = speed + delta * 0.000001f;
			// Once the mesh is more than 4 units down, collapsed stops the animation. offset_y is
			// reset because the intact mesh is no longer drawn.
			if (offset_y < -4f) {
				collapsing = true;
				collapsed = true;
				offset_y = 0;
			}
		}
	}

	public void draw(GL11 gl, Matrix matrix_view) {
		gl.glPushMatrix();
		matrix.multiply(gl);
		// The destroyed mesh is drawn before the offset translate, so it stays in place while the
		// intact building sinks through it.
		if (collapsing) {
			texture_destroyed.bind(gl);
			building_destroyed.draw(gl);
		}
		if (!collapsed) {
			gl.glTranslatef(0, offset_y, 0f);
			texture.bind(gl);
			building.draw(gl);
			Screen.resetColors(gl);
		}
		gl.glPopMatrix();
	}

	public void drawLightmap(GL11 gl) {
		gl.glPushMatrix();
		matrix.multiply(gl);
		lm.bind(gl);
		if (!collapsed) {
			gl.glTranslatef(0, offset_y, 0f);
			mesh_lightmap.draw(gl);
		}
		gl.glPopMatrix();
	}

	public void drawShadowFront(GL11 gl, Matrix matrix) {
		gl.glPushMatrix();
		// Shadows use only the position, not the rotation or scale held in matrix, and follow the
		// sinking offset.
		gl.glTranslatef(pos.x(), pos.y(), pos.z());
		if (!collapsed) {
			gl.glTranslatef(0, offset_y, 0);
			mesh_shadow.draw(gl);
		}
		gl.glPopMatrix();
	}

	public void drawShadowBack(GL11 gl) {
		gl.glPushMatrix();
		gl.glTranslatef(pos.x(), pos.y(), pos.z());
		if (!collapsed) {
			gl.glTranslatef(0f, offset_y, 0f);
			mesh_shadow.draw(gl);
		}
		gl.glPopMatrix();
	}

	/**
	 * hit and burn behave the same: an impact effect at the helper's impact point and angle, then
	 * the explosion thresholds.
	 */
	public void hit() {
		fx_manager.startBuildingImpact(destructible_helper.getImpact(), destructible_helper.getImpactAngle());

		renderExplosion();
	}

	public void burn() {
		fx_manager.startBuildingImpact(destructible_helper.getImpact(), destructible_helper.getImpactAngle());
		
		renderExplosion();
	}
	
	public void renderExplosion() {
		// Each threshold fires once, guarded by its own flag. A single drop from life 100 to 60
		// fires the first two explosions in one call.
		if (destructible_helper.getLife() < 90) {
			if (!explosion1) {
				fx_manager.startExplosion1(destructible_helper.getImpact(), true);
				explosion1 = true;
			}
		}

		if (destructible_helper.getLife() < 65) {
			if (!explosion2) {
				fx_manager.startExplosion1(destructible_helper.getImpact(), true);
				explosion2 = true;
			}
		}

		if (destructible_helper.getLife() < 35) {
			if (!explosion3) {
				fx_manager.startExplosion1(destructible_helper.getImpact(), true);
				explosion3 = true;
			}
		}

		if (destructible_helper.getLife() < 10) {
			if (!explosion4) {
				fx_manager.startExplosion1(destructible_helper.getImpact(), true);
				explosion4 = true;
			}
		}
	}

	public void destroy(boolean instant) {
		// Returns early for a building already marked destroyed, so score and effects are not
		// repeated.
		if (isDestroyed()) {
			return;
		}
		
		setState(true, true, true, false, false);
		
		// The score rises by 5 for each destroyed building.
		Config.score_building = Config.score_building + 5;
		fx_manager.startBuildingCollapse(matrix);
		
		collapsing = true;
		
		// Attached objects are exploded with 100 through their own destructibles. The null checks
		// cover absent fronts and skipped ornaments.
		if (front1 != null) {
			front1.getDestructible().explode(100f);
		}
		if (front2 != null) {
			front2.getDestructible().explode(100f);
		}
		if (ornament1 != null) {
			ornament1.getDestructible().explode(100f);
		}
		if (ornament2 != null) {
			ornament2.getDestructible().explode(100f);
		}
	}
	
	public void explode() {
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

	public boolean isStatic() {
		return true;
	}

	public Transferable getTransferable() {
		return null;
	}

	public Drawable getDrawable() {
		return this;
	}

	public Radarable getRadarable() {
		return null;
	}
}
