/*
 * Handles a landmark arc that can be damaged, burns more as it loses life and sinks into the
 * ground once destroyed. load reads the placement matrix and the shadow and lightmap file
 * suffixes, and loads the intact and destroyed lists, the box and the fire and explosion matrices.
 * Damage is tracked by destructible_helper, whose life value drives both the fire stages in
 * compute and the darkening in draw. destroy sets collapsing; compute then lowers offset_y until
 * the arc counts as collapsed. draw, drawLightmap and the shadow methods all read collapsing,
 * collapsed and offset_y, so they show the current stage.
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
import gameengine.Named;
import gameengine.ObjectLoadable;
import gameengine.SimpleDestructibleCrushable;
import gameengine.Transferable;

import lorvimex.FXManager;
import lorvimex.FireHelper;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.PrimitiveList;
import mermaid.Screen;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.filesystem.MermaidStream;
import mermaid.types.BV;
import mermaid.types.BVOOBB;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;

/**
 * 
 * A destructible arc landmark: burns as it takes damage and
 * sinks into the ground once destroyed.
 * 
 */
public class LandmarkArc extends DefaultObject implements GameObject, ObjectLoadable, Drawable, Computable, SimpleDestructibleCrushable, Named { 
	
	private Mesh mesh_lightmap;
	private Mesh mesh_shadow;
	private Texture lm;
	
	private PrimitiveList building;
	private PrimitiveList destroyed;
	
	private Point pos = new Point();
	private Matrix matrix = new Matrix();
	private Matrix matrix_inv = new Matrix();
	
	/**
	 * The downward shift of the intact model while it sinks. It goes back to 0 once the collapse
	 * is finished, when the intact model is no longer drawn.
	 */
	private float offset_y = 0.0f;
	
	/**
	 * collapsing turns on when destroy runs and is never turned off. collapsed turns on when the
	 * sink passes -4.
	 */
	private boolean collapsing = false;
	private boolean collapsed = false;
	
	/**
	 * The sinking speed. It starts at zero and grows every frame in compute, so the collapse
	 * speeds up.
	 */
	private float speed = 0.0f;
	
	private BVOOBB bv;
	private BVSphere bv_visibility;
	private DestructibleDestroyer destructible_helper;
	
	private Point center = new Point(0.0f, 1.0f, 0.0f);
	private Point tempV = new Point(0.0f, 1.0f, 0.0f);
		
	private FXManager fx_manager;
	private boolean double_explosion = false;
	private Matrix matrix_explosion1 = new Matrix();
	private Matrix matrix_explosion2 = new Matrix();
	
	private String name = "arc";
	
	private FireHelper fire_helper1;

	/**
	 * Four fire points sit at the corners of the arc, ±1.3 along local x and ±1 along local z.
	 * Each one lights at its own life threshold.
	 */
	private Matrix fire_matrix1 = new Matrix();
	private FireHelper fire_helper2;
	private Matrix fire_matrix2 = new Matrix();
	private FireHelper fire_helper3;
	private Matrix fire_matrix3 = new Matrix();
	private FireHelper fire_helper4;
	private Matrix fire_matrix4 = new Matrix();

		
	public LandmarkArc(boolean double_explosion) {
		this.double_explosion = double_explosion;
	}
	
	public String getName() {
		return name;
	}
	
	public Point getPosition() {
		return pos;
	}
		
	public DamageSolver.DestructibleType getDestructibleType() {
		return DamageSolver.DestructibleType.BUILDING;
	}

	public CollisionSolver.CrushableType getCrushableType() {
		return CollisionSolver.CrushableType.BUILDING;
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
		return destructible_helper;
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
	
	public BV getVisibilityBV() {
		return bv_visibility;
	}

	public boolean isStatic() {
		return true;
	}
	
	public void load(MermaidStream stream, GL11 gl, String map_name, String object_name) {
		stream.readMatrix(matrix);
		String shadows_file = stream.readString();
		String lightmaps_file = stream.readString();

		matrix.multiply(center, tempV);
		matrix.extractTranslation(pos);
		
		building = new PrimitiveList();
		// The intact list, the destroyed list ("_des") and the box all use the name with "lm_"
		// removed. The lightmap and shadow meshes use the full name plus the suffix read from the
		// stream.
		building.load("objects/landmarks/" + object_name.replace("lm_", ""), gl);
		
		destroyed = new PrimitiveList();
		destroyed.load("objects/landmarks/" + object_name.replace("lm_", "") + "_des", gl);
		
		lm = TextureManager.getTextureManager().allocateTexture("utils/gradient", gl);
		
		mesh_lightmap = MeshManager.getMeshManager().allocateMesh("maps/diffuses/" + object_name + lightmaps_file);
		mesh_shadow = MeshManager.getMeshManager().allocateMesh("maps/shadows/" + object_name + shadows_file);
									
		matrix.invert(matrix_inv);
		
		bv = new BVOOBB(matrix, matrix_inv);
		bv.load("objects/landmarks/" + object_name.replace("lm_", ""));
		// The helper is given the box and position, so damage and impact data come from it.
		// getDestructible returns this helper.
		destructible_helper = new DestructibleDestroyer(gl, this, bv, pos, false, -1.0f, -1.0f, 0.0f, bv.getRadius());
				
		fx_manager = FXManager.getFXManager();
		
		Point position = bv.getPosition();
		bv_visibility = new BVSphere(position.x(), position.y(), position.z(), position.y() + bv.getRadius());
		
		matrix_explosion1.set(matrix);
		// When double_explosion is set, the two collapse effects are placed one unit in front of
		// and one unit behind the arc along its local z.
		matrix_explosion1.translate(0.0f, 0.0f, -1.0f);
		
		matrix_explosion2.set(matrix);
		matrix_explosion2.translate(0.0f, 0.0f, 1.0f);
		
		fire_matrix1.set(matrix);
		fire_matrix1.translate(new Point(1.3f, 0.0f, 1.0f));
		
		fire_matrix2.set(matrix);
		fire_matrix2.translate(new Point(-1.3f, 0.0f, 1.0f));
		
		fire_matrix3.set(matrix);
		fire_matrix3.translate(new Point(1.3f, 0.0f, -1.0f));
		
		fire_matrix4.set(matrix);
		fire_matrix4.translate(new Point(-1.3f, 0.0f, -1.0f));
		
		fire_helper1 = new FireHelper(false, false, false, true);
		fire_helper2 = new FireHelper(false, false, false, false);
		fire_helper3 = new FireHelper(false, false, false, false);
		fire_helper4 = new FireHelper(false, false, false, false);
		
	}
	
	public void compute(float dt, Point view) {
		
		// Once the view is beyond this distance test, nothing updates: no sinking and no fire
		// effects.
		if(view.distance2(center) > 196) {
			return;
		}
		
		
		if(collapsing && !collapsed) {
			// Speed starts at 0, so the first frame after destroy does not move the arc. After
			// that each frame adds 0.000001 × dt to the speed.
			offset_y -= speed * dt;
			speed += 0.000001f * dt;
			
			// After a 4-unit sink, the arc is marked collapsed and offset_y is reset. From then on
			// draw shows only the destroyed model.
			if(offset_y < -4.0f) {
				collapsing = true;
				collapsed = true;
				offset_y = 0.0f;
				
				setState(true, false, true, false, false);
			}
		}
						
		float life = destructible_helper.getLife();
		
		// The fire stages are nested, and a later set call overrides an earlier one. At life 40,
		// fire 1 gets set(false, true) and then set(true, false). Fire 2 keeps set(false, true)
		// because 40 is not below 15. Fires 3 and 4 keep set(false, true) because 40 is not below
		// 25.
		if(life < 99.0f) {
		
			if(life < 90.0f) {
				fire_helper1.set(false, true);
			}
		
			if(life < 50.0f) {
				fire_helper1.set(true, false);
			}
			
			fire_helper1.render(fire_matrix1);
			fire_helper1.compute(dt);
					
		}
				
		if(life < 90.0f) {
			
			if(life < 80.0f) {
				fire_helper2.set(false, true);
			}
	
			if(life < 15.0f) {
				fire_helper2.set(true, false);
			}
			
			fire_helper2.render(fire_matrix2);
			fire_helper2.compute(dt);
						
		}
		
		// Fires 3 and 4 share their thresholds, so they always change together.
		if(life < 70.0f) {
			
			if(life < 60.0f) {
				fire_helper3.set(false, true);
				fire_helper4.set(false, true);
			}
	
			if(life < 25.0f) {
				fire_helper3.set(true, false);
				fire_helper4.set(true, false);
			}
			
			fire_helper3.render(fire_matrix3);
			fire_helper3.compute(dt);
			
			fire_helper4.render(fire_matrix4);
			fire_helper4.compute(dt);
			
		}
						
	}
	
	
	public void draw(GL11 gl, Matrix m) {
		gl.glPushMatrix();
		matrix.multiply(gl);
		
		float life = destructible_helper.getLife();
		
		// darken the building as it loses life
		float color = life * 0.01f * 0.8f + 0.2f;
		
		gl.glColor4f(color, color, color, 1.0f);
		// While sinking, the destroyed model stays at ground level and the intact model is drawn
		// lower by offset_y. After collapse only the destroyed model is drawn.
		if(collapsing) {
			destroyed.draw(gl);
		}
		if(!collapsed) {
			gl.glTranslatef(0.0f, offset_y, 0.0f);
			building.draw(gl);
		}
		
		gl.glPopMatrix();
		Screen.resetColors(gl);
	
	}
	
	public void drawLightmap(GL11 gl) {
		gl.glPushMatrix();
		
		matrix.multiply(gl);

		// Scaling up by 1% puts the lightmap mesh just outside the building surface it lies over.
		gl.glScalef(1.01f, 1.01f, 1.01f);
		lm.bind(gl);
		
		if(!collapsed) {
			gl.glTranslatef(0.0f, offset_y, 0.0f);
			mesh_lightmap.draw(gl);
		}
		
		
		gl.glPopMatrix();
	}
			
	public void drawShadowFront(GL11 gl, Matrix screen) {
		gl.glPushMatrix();
		
		// The shadow meshes use only the position, not the placement matrix, so rotation and scale
		// do not apply to them.
		gl.glTranslatef(pos.x(), pos.y(), pos.z());

		if(!collapsed) {
			gl.glTranslatef(0.0f, offset_y, 0.0f);
			mesh_shadow.draw(gl);
		}
		gl.glPopMatrix();
	}

	public void drawShadowBack(GL11 gl) {
		gl.glPushMatrix();
		
		gl.glTranslatef(pos.x(), pos.y(), pos.z());
		
		if(!collapsed) {
			gl.glTranslatef(0.0f, offset_y, 0.0f);
			mesh_shadow.draw(gl);
		}
		
		gl.glPopMatrix();
	}
	
    public void hit() {
    	// Impact effects only play while the arc is still standing.
    	if(!collapsing && !collapsed) {
    		fx_manager.startBuildingImpact(destructible_helper.getImpact(), destructible_helper.getImpactAngle());
    	}
    }

    public void burn() {
        
    }

    public void explode() {
    	
    }

    
    public void destroy(boolean instant) {
    	// This guard makes destroy count once: the score gets 10 points and the collapse effects
    	// start only on the first call.
    	if(collapsing || collapsed) {
    		return;
    	}

    	Config.score_building += 10;
    	
    	if(double_explosion) {
    		fx_manager.startBuildingCollapse(matrix_explosion1);
    		fx_manager.startBuildingCollapse(matrix_explosion2);
    	} else {
    		fx_manager.startBuildingCollapse(matrix);
    	}
    	
    	collapsing = true;
    }
    
	
}
