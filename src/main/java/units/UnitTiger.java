/*
 * Implements an attack helicopter unit that flies at a fixed height, fires two gatling guns
 * together, and animates its main blades and tail rotor. A helicopter movement helper shares pos,
 * matrix, matrixI and aim_matrix with the bounding box and writes to them. compute then derives
 * each gun's matrix from aim_matrix. An airborne unit is destroyed when it sinks below a height of
 * 8, and destroy hands the wreck to the movement helper's fall.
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
import gameengine.ObjectDatabase;
import gameengine.SimpleDestructibleCrushable;

import lorvimex.FXManager;
import lorvimex.FireHelper;
import lorvimex.SoundManager;
import lorvimex.SoundRepeat;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.types.BV;
import mermaid.types.BVOOBB;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

import weapons.Weapon;
import weapons.WeaponGatling;

public class UnitTiger extends DefaultObject implements Unit, Drawable, Radarable, SimpleDestructibleCrushable {

	// position & direction
	private Point pos = new Point();
	/**
	 * Blade and rotor hub offsets in the body frame, applied inside the body transform in draw.
	 */
	private Point blades_pos = new Point(0,0.338f,0.188f);
	private Point rotor_pos = new Point(0.039f,0.238f,-0.832f);
	private Matrix matrix = new Matrix();
	private Matrix matrixI = new Matrix();

	// aim
	private Matrix aim_matrix = new Matrix();	

	// weaponary
	private Matrix weapon_matrix[] = new Matrix[2];
	/**
	 * The two guns mirror each other across x; compute places weapon_matrix[i] at aim_matrix
	 * translated by weapon_pos[i].
	 */
	private Point weapon_pos[]= {new Point(0.31f,0.118f,0.24f),new Point(-0.31f,0.118f,0.24f)};
	private Weapon weapon[] = new Weapon[2];
	private boolean firing = false;

	private Point color = new Point(1,1,0.2f);

	// models, textures
	private Texture tiger_texture, blades_texture;
	private Mesh tiger;
	private Mesh blades, rotor;
	/**
	 * One angle shared by the blades and the rotor, passed to glRotatef as degrees and grown by
	 * time on each frame.
	 */
	private float blades_rot;

	// bounding volume
	private BVOOBB bv;
	private BVSphere bv_visibility;

	// various helpers
	private FireHelper fire_helper = new FireHelper(true,false,false,false);
	private HelicopterMoveHelper move_helper;
	private DestructibleDestroyer destructible_helper;
	private FXManager fx_manager;
	private SoundRepeat sound;

	/**
	 * Ground mode fixes the height at 1 and turns off the low-altitude destruction in compute.
	 */
	private boolean ground = false;

	public UnitTiger(GL11 gl,boolean ground) 
	{
		this.ground = ground;

		tiger_texture = TextureManager.getTextureManager().allocateTexture("objects/units/tiger/tiger",gl);
		blades_texture = TextureManager.getTextureManager().allocateTexture("objects/units/superfrelon/blades",gl);

		tiger = MeshManager.getMeshManager().allocateMesh("objects/units/tiger/tiger");
		blades = MeshManager.getMeshManager().allocateMesh("objects/units/tiger/blades");
		rotor = MeshManager.getMeshManager().allocateMesh("objects/units/tiger/rotor");

		bv = new BVOOBB("objects/units/tiger/bv",matrix,matrixI);
		bv_visibility = new BVSphere(bv.getPosition().x(),bv.getPosition().y(),bv.getPosition().z(),pos.y()+bv.getRadius());

		move_helper = new HelicopterMoveHelper(this,pos,bv_visibility,matrix,matrixI,aim_matrix,0.7f,1.0f,false);

		destructible_helper = new DestructibleDestroyer(gl,this,bv,pos,false,-1,-1,0,bv.getRadius());

		fx_manager = FXManager.getFXManager();

		for(int i=0;i<weapon.length;i++) 
		{
			weapon_matrix[i] = new Matrix();
			// Each gun gets its own matrix object, which compute updates in place every frame.
			weapon[i] = new WeaponGatling(gl,getDestructible(),weapon_matrix[i],1,15);
			ObjectDatabase.getDB().addObject(weapon[i],false);
		}

		// setPosition overrides y, so the 3 and 12 here end up as 1 and 12.
		if(ground) setPosition(new Point(0,3,0));
		else setPosition(new Point(0,12,0));

		sound = SoundManager.getSoundManager().allocateSoundRepeat("audio/helicopter",2750);
	}

	/*
	 * Overriden class for unit
	 */

	public Point getSpotColor() { return color; }

	public void respawn()
	{
		// Resets movement as well as damage.
		move_helper.respawn();
		destructible_helper.respawn();
		setState(true,true,false,true,true);
	}

	public DamageSolver.DestructibleType getDestructibleType() { return DamageSolver.DestructibleType.TIGER; }
	public CollisionSolver.CrushableType getCrushableType() { return CollisionSolver.CrushableType.TIGER; }
	public Destructible getDestructible() { return destructible_helper; }
	public Crushable getCrushable() { return destructible_helper; }
	public boolean isStatic() { return false; }
	public BV getVisibilityBV() { return bv_visibility; }
	public float getLife() { return destructible_helper.getLife(); }
	public float getShield() { return destructible_helper.getShield(); }

	public void lookAt(float x, float y) 
	{ 
		if(isDestroyed()) return;
		move_helper.lookAt(x,y); 
	}

	public void move(float x, float y) 
	{ 
		if(isDestroyed()) return;
		move_helper.move(x,y); 
	}

	public void stop()
	{
		move_helper.stop();
		firing = false;
		for(Weapon w : weapon) w.fire(false);
	}
	public float getComputeDistance() { return 1e9f; } // compute always
	public void fire1(boolean firing) 
	{ 
		if(isDestroyed()) return;
		for(Weapon w : weapon) w.fire(firing);
		this.firing = firing;
	}
	public void fire2(boolean firing) {}
	public void fire3(boolean firing) {}
	public boolean hasPrimaryFire() { return true; }
	public boolean hasSecondaryFire() { return false; }
	public boolean hasTertiaryFire() { return false; }
	public boolean isFiring() { return firing; }
	public float getSpeed() { return move_helper.getSpeed(); }
	public float getLook() { return move_helper.getLook(); }
	public float getAim() { return move_helper.getAim(); }
	public float getHead() { return move_helper.getHead(); }
	public float getSpotSize() { return 0.75f; }
	public Point getPosition() { return pos; }
	public Vector getForwardVector() { return move_helper.getForwardVector(); }
	/**
	 * The height is forced whatever point is passed: 1.0 on the ground, 12 in the air.
	 */
	public void setPosition(Point point) { if(ground) point.y(1.0f); else point.y(12); move_helper.setPosition(point); }
	public void setHead(float head) { move_helper.setHead(head); }

	/*
	 * Computable
	 */

	public void compute(float time,Point camera_p)
	{		
		if(time < 0) return;

		// animate blades
		blades_rot += time;
		while(blades_rot > 360) blades_rot -= 360;

		destructible_helper.compute(time);

		// An airborne unit below height 8 is set destroyed and gets an air explosion. This check
		// runs before movement for the frame.
		if(!ground) if(pos.y() < 8.0f) 
		{					
			setState(false,false,true,false,false);
			fx_manager.startAirExplosion(pos);
		}

		move_helper.computeMovement(time);

		for(int i=0;i<weapon.length;i++) 
		{
			weapon_matrix[i].set(aim_matrix);
			weapon_matrix[i].translate(weapon_pos[i]);		
		}

		fire_helper.compute(time);

		// The rotor sound keeps playing until the unit is destroyed.
		if(isDestroyed()) sound.stop();
		else sound.play(pos,1,1);
	}

	/** 
	 * Drawable 
	 */

	public void draw(GL11 gl, Matrix matrix_cam)
	{
		// draw has no destroyed check, so the body and blades keep being drawn while the wreck
		// falls.
		tiger_texture.bind(gl);

		gl.glPushMatrix();
		matrix.multiply(gl);

		tiger.draw(gl);

		// Blades and rotor are drawn additively (source alpha plus one) with depth writes off, so
		// they glow over what lies behind them and do not block later geometry. Both settings are
		// restored before the final pop.
		gl.glDepthMask(false);
		gl.glEnable(GL11.GL_BLEND);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);		
		blades_texture.bind(gl);

		gl.glPushMatrix();
		blades_pos.translate(gl);
		// The main blades spin about y and the tail rotor about x, by the same angle.
		gl.glRotatef(blades_rot,0,1,0);

		blades.draw(gl);

		gl.glPopMatrix();

		gl.glPushMatrix();
		rotor_pos.translate(gl);
		gl.glRotatef(blades_rot,1,0,0);

		rotor.draw(gl);

		gl.glPopMatrix();

		gl.glDepthMask(true);
		gl.glDisable(GL11.GL_BLEND);

		gl.glPopMatrix();
	}

	public void drawOverlay(GL11 gl) { destructible_helper.drawOverlay(gl);	}
	public Drawable getDrawable() { return this; }
	public Computable getComputable() { return this; }
	public Radarable getRadarable() { return this; }
	public Capturable getCapturable() { return null; }

	/*
	 * Damagable
	 */

	public void hit()
	{		
		fx_manager.startUnitImpact(destructible_helper.getImpact(),destructible_helper.getImpactAngle());
	}

	public void burn() { fire_helper.render(matrix); }

	/**
	 * Stops the sound before stop() and setState, then starts the explosion and lets the movement
	 * helper drop the wreck. Repeated calls return at the first check.
	 */
	public void destroy(boolean force) 
	{
		if(isDestroyed()) return;
		if(sound!=null) sound.stop();
		setState(true,true,true,false,false);
		stop();
		fx_manager.startAirExplosion(pos);
		move_helper.fall();
	}

	public void explode() {}
}
