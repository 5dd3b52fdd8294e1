/*
 * Sets up and runs a mission in which the player's heavy walker fights off eight timed waves of
 * tanks, armoured and military units that are sent toward target points on the map. init builds
 * the object database, loads the map and mission data, sets up shadow rendering and the on-screen
 * controls, then calls initScenario, which fills the damage table, places the walker and the
 * mothership, and creates every wave unit up front. Each frame, render advances computeScenario's
 * stage machine, feeds the overlay's stick and fire inputs to the player, steps the world, and
 * draws it. Losing the mothership or the player ends the mission as lost; clearing the last wave
 * wins it.
 */
package com.telrafen.destroy;

import behaviors.BehaviorAttackDst;
import behaviors.Player;
import behaviors.TrafficManager;

import gameengine.CollisionSolution;
import gameengine.CollisionSolver;
import gameengine.DamageSolver;
import gameengine.DamagerBurn;
import gameengine.DamagerExplode;
import gameengine.DamagerHit;
import gameengine.ObjectDatabase;
import gameengine.ObjectFactory;
import gameengine.RendererCityWater;

import lorvimex.FXManager;
import lorvimex.MusicManager;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Camera;
import mermaid.Renderer;
import mermaid.Screen;
import mermaid.Utils;
import mermaid.types.BVAABB;
import mermaid.types.Matrix;
import mermaid.ui.TouchManager;

import objects.Curve;
import objects.LandmarkPyramide;
import objects.Light;
import objects.Ref;

import units.HumanFactory;
import units.Pedestrians;
import units.UnitArmor;
import units.UnitCMothership;
import units.UnitHeavyWalker;
import units.UnitMilitary;
import units.UnitTank;
import units.UnitVehicle;

/**
 * Implements the scene contract used by the game loop; register_controls, isLost and render all
 * dereference fields that stay null until init has run, so init must come first.
 */
public class SceneLouvre implements SceneMissionnable {
	private Camera camera;
	private UnitCMothership cm;
	private ObjectDatabase db;
	private Pedestrians foot;
	private Pedestrians foot1;
	private FXManager fx_manager;
	/**
	 * Created in init; register_controls and render read it, so they fail if called before init.
	 */
	private ControlsOverlay overlay; 
	private Player player;
	private LandmarkPyramide pyramide;
	private RendererCityWater renderer_game;
	private TrafficManager traffic_manager;

	/**
	 * Behaviours for every wave unit, named by wave number and unit kind. All are created in
	 * initScenario, and each one waits until its stage in computeScenario calls respawn on it.
	 */
	private BehaviorAttackDst w1_armor1;
	private BehaviorAttackDst w1_mil1;
	private BehaviorAttackDst w1_mil2;
	private BehaviorAttackDst w1_tank1;
	private BehaviorAttackDst w2_armor1;
	private BehaviorAttackDst w2_armor2;
	private BehaviorAttackDst w2_armor3;
	private BehaviorAttackDst w3_armor1;
	private BehaviorAttackDst w3_armor2;
	private BehaviorAttackDst w3_mil1;
	private BehaviorAttackDst w3_mil2;
	private BehaviorAttackDst w3_tank1;
	private BehaviorAttackDst w3_tank2;
	private BehaviorAttackDst w4_mil1;
	private BehaviorAttackDst w4_mil2;
	private BehaviorAttackDst w4_tank1;
	private BehaviorAttackDst w4_tank2;
	private BehaviorAttackDst w4_tank3;
	private BehaviorAttackDst w5_armor1;
	private BehaviorAttackDst w5_armor2;
	private BehaviorAttackDst w5_armor3;
	private BehaviorAttackDst w5_mil1;
	private BehaviorAttackDst w5_mil2;
	private BehaviorAttackDst w5_tank1;
	private BehaviorAttackDst w5_tank2;
	private BehaviorAttackDst w6_armor1;
	private BehaviorAttackDst w6_armor2;
	private BehaviorAttackDst w6_armor3;
	private BehaviorAttackDst w6_mil1;
	private BehaviorAttackDst w6_mil2;
	private BehaviorAttackDst w6_tank1;
	private BehaviorAttackDst w6_tank2;
	private BehaviorAttackDst w7_armor1;
	private BehaviorAttackDst w7_armor2;
	private BehaviorAttackDst w7_armor3;
	private BehaviorAttackDst w7_mil1;
	private BehaviorAttackDst w7_mil2;
	private BehaviorAttackDst w7_tank1;
	private BehaviorAttackDst w7_tank2;
	private BehaviorAttackDst w8_armor1;
	private BehaviorAttackDst w8_armor2;
	private BehaviorAttackDst w8_armor3;
	private BehaviorAttackDst w8_mil1;
	private BehaviorAttackDst w8_mil2;
	private BehaviorAttackDst w8_tank1;
	private BehaviorAttackDst w8_tank2;

	/**
	 * Passed to the ObjectDatabase constructor in init.
	 */
	private ObjectFactory of = new ObjectFactory();
	
	/**
	 * Shadow matrix, replaced in init once the light is loaded and then handed to the renderer and
	 * to db.draw on every frame.
	 */
	private Matrix proj = new Matrix();

	/**
	 * Set only by stage 16 of computeScenario.
	 */
	private boolean is_won = false;
	/**
	 * Set by computeScenario when the mothership is destroyed; isLost also reports a loss when the
	 * player is destroyed.
	 */
	private boolean is_lost = false;
	
	/**
	 * Current step of the wave machine: an even stage spawns a wave and moves on at once, an odd
	 * stage waits until that wave is fully destroyed.
	 */
	private int scenario_stage = 0;
	/**
	 * Pause before the next stage, counted down by delta in the same units render receives; zero
	 * or below means no pause.
	 */
	private float wait_t = 0;

	@Override
	public boolean isWon() {
		return is_won;
	}

	@Override
	public boolean isLost() {
		// The player check is made on every call, so a destroyed player counts as a loss even
		// while is_lost is still false.
		return is_lost || player.isDestroyed();
	}

	@Override
	public void register_controls() {
		// Clears all touch handlers before the overlay adds its own, so controls left from an
		// earlier scene don't stay active.
		TouchManager.getTouchManager().clear();
		overlay.register();
	}
	
	@Override
	public void ready() {
		// Passes two music tracks to the music manager when the scene becomes ready.
		MusicManager.getMusicManager().play("music/alien2", "music/alien1");
	}
	
	@Override
	public void initLoading(GL11 gl, int width, int height) {
	}
	
	@Override
	public void renderLoading(GL11 gl, float delta) {
	}

	@Override
	public void init(GL11 gl, int width_pixels, int height_pixels) {
		float width = width_pixels;
		float height = height_pixels;
		Utils.initGLDefault(gl, width, height);
		BVAABB bv = new BVAABB("maps/louvre/bv");

		// The database must exist before the player, traffic manager and map loads, since each of
		// them is attached to it or reads from it.
		db = new ObjectDatabase(of, gl, bv, false, false, false, false);
		fx_manager = FXManager.getFXManager();
		HumanFactory.init(gl);
		player = new Player();
		db.addPlayer(player);
		fx_manager.load(gl);

		traffic_manager = new TrafficManager(db, player);
		camera = player.getCamera();
		
		// Loads the camera's projection into the projection stack and then switches back to
		// model-view, so later transforms act on model-view.
		gl.glMatrixMode(GL11.GL_PROJECTION);
		camera.loadProjectionMatrix(gl);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		
		// The base map and the mission layer are loaded from the same folder. Named references
		// such as the light, spawn points, target points and traffic curves must be present here,
		// since getNamed is cast and used without a null check.
		db.loadMap(gl, "maps/louvre", "map");
		db.loadMap(gl, "maps/louvre", "mission");
		db.loadAccessibleArea("maps/louvre");

		// The light's x and z components fill the second row of the shadow matrix. The last row
		// carries a 0.01 term in its second column.
		Light light = (Light)db.getNamed("light");
		proj = new Matrix(
			1, 0, 0, 0,
			light.getLx(), 0, light.getLz(), 0,
			0, 0, 1, 0,
			0, 0.01f, 0, 1
		);
		
		// Each render pass of the water-city renderer is passed on to the database; the colour
		// pass draws water before the rest of the scene.
		renderer_game = new RendererCityWater() {
			@Override
			public void drawNoShadows(GL11 gl) {
				db.drawNoShadow(gl);
			}

			@Override
			public void drawTransparentShadows(GL11 gl, Matrix proj) {
				db.drawTransparentShadow(gl, proj);
			}

			@Override
			public void drawShadowsFront(GL11 gl, Matrix proj) {
				db.drawShadowFront(gl, proj);
			}

			@Override
			public void drawShadowsBack(GL11 gl) {
				db.drawShadowBack(gl);
			}

			@Override
			public void drawLightmaps(GL11 gl) {
				db.drawLightmap(gl);
			}
			
			@Override
			public void drawColors(GL11 gl) {
				db.drawWater(gl);
				db.draw(gl, proj);
			}
		};

		overlay = new ControlsOverlay(gl, width, height, false);

		// Runs last, because it needs the loaded named references, the player and the traffic
		// manager.
		initScenario(gl);
	}

	/**
	 * Spawns a tank at the src reference's position and heading, then gives it an attack behaviour
	 * aimed at the dst reference, with the mothership's position as a second goal. Both the unit
	 * and the behaviour are registered with the database. The returned behaviour is what
	 * computeScenario later respawns and checks.
	 */
	private BehaviorAttackDst makeTank(GL11 gl, String src, String dst, UnitCMothership cm) {
		Ref src_ = (Ref)db.getNamed(src);
		Ref dst_ = (Ref)db.getNamed(dst);

		UnitTank tank = new UnitTank(gl, false, false);
		tank.setHead(src_.getRotation());
		tank.setPosition(src_.getPosition());
		db.addObject(tank, false);

		BehaviorAttackDst b_tank = new BehaviorAttackDst(src_.getPosition(), false);
		b_tank.attachUnit(tank);
		b_tank.setDestination(dst_.getPosition(), cm.getPosition());
		b_tank.attachUnit(tank);
		b_tank.init();
		db.addBehavior(b_tank);
		
		// All five state flags are cleared once the behaviour is initialised; stages 12 and 14
		// later set the third flag on earlier waves' units.
		tank.setState(false, false, false, false, false);
		return b_tank;
	}

	/**
	 * Same spawning steps as makeTank, but for an armoured unit.
	 */
	private BehaviorAttackDst makeArmor(GL11 gl, String src, String dst, UnitCMothership cm) {
		Ref src_ = (Ref)db.getNamed(src);
		Ref dst_ = (Ref)db.getNamed(dst);

		UnitArmor armor = new UnitArmor(gl, false, false, false);
		armor.setHead(src_.getRotation());
		armor.setPosition(src_.getPosition());
		db.addObject(armor, false);

		BehaviorAttackDst b_armor = new BehaviorAttackDst(src_.getPosition(), false);
		b_armor.attachUnit(armor);
		b_armor.setDestination(dst_.getPosition(), cm.getPosition());
		b_armor.attachUnit(armor);
		b_armor.init();
		db.addBehavior(b_armor);
		
		armor.setState(false, false, false, false, false);
		return b_armor;
	}

	/**
	 * Same spawning steps as makeTank, with bubble passed to the unit's constructor and the
	 * behaviour's speed set to 0.9 before the unit is attached.
	 */
	private BehaviorAttackDst makeMilitary(GL11 gl, String src, String dst, UnitCMothership cm, boolean bubble) {
		Ref src_ = (Ref)db.getNamed(src);
		Ref dst_ = (Ref)db.getNamed(dst);

		UnitMilitary mil = new UnitMilitary(gl, bubble, false, false);
		mil.setHead(src_.getRotation());
		mil.setPosition(src_.getPosition());
		db.addObject(mil, false);

		BehaviorAttackDst b_mil = new BehaviorAttackDst(src_.getPosition(), false);
		b_mil.setSpeed(0.9f);
		b_mil.attachUnit(mil);
		b_mil.setDestination(dst_.getPosition(), cm.getPosition());
		b_mil.attachUnit(mil);
		b_mil.init();
		db.addBehavior(b_mil);
		
		mil.setState(false, false, false, false, false);
		return b_mil;
	}
	
	/**
	 * Fills the collision and damage tables, places the player's walker and the mothership, builds
	 * every wave, and starts the street traffic.
	 */
	public void initScenario(GL11 gl) {
		// Walkers are blocked by the mothership instead of passing through it or crushing it.
		db.getCollisionSolver().set(
			CollisionSolver.CrushableType.WALKER,
			CollisionSolver.CrushableType.MOTHERSHIP,
			new CollisionSolution(CollisionSolver.CollisionType.BLOCKED, 0));
		// Each entry maps a weapon and target kind to a damager and its strength. A later set for
		// the same pair replaces the earlier one, as the repeated beam-on-mothership entry shows.
		db.getDamageSolver().set(
			DamageSolver.WeaponType.BEAM,
			DamageSolver.DestructibleType.MOTHERSHIP,
			new DamagerBurn(0));
		db.getDamageSolver().set(
				DamageSolver.WeaponType.BEAM,
				DamageSolver.DestructibleType.TANK,
				new DamagerBurn(5));
		db.getDamageSolver().set(
				DamageSolver.WeaponType.BEAM,
				DamageSolver.DestructibleType.ARMOR,
				new DamagerBurn(20));
		db.getDamageSolver().set(
				DamageSolver.WeaponType.BEAM,
				DamageSolver.DestructibleType.VEHICLE,
				new DamagerBurn(100));
		db.getDamageSolver().set(
			DamageSolver.WeaponType.CANNON,
			DamageSolver.DestructibleType.HEAVYWALKER,
			new DamagerExplode(15));
		db.getDamageSolver().set(
			DamageSolver.WeaponType.CANNON,
			DamageSolver.DestructibleType.MOTHERSHIP,
			new DamagerExplode(5));
		db.getDamageSolver().set(
			DamageSolver.WeaponType.GATLING,
			DamageSolver.DestructibleType.MOTHERSHIP,
			new DamagerHit(0.5f));
		db.getDamageSolver().set(
			DamageSolver.WeaponType.GUN,
			DamageSolver.DestructibleType.MOTHERSHIP,
			new DamagerHit(0.1f));
		db.getDamageSolver().set(
			DamageSolver.WeaponType.BUBBLE,
			DamageSolver.DestructibleType.TANK,
			new DamagerExplode(40));
		db.getDamageSolver().set(
			DamageSolver.WeaponType.BUBBLE,
			DamageSolver.DestructibleType.ARMOR,
			new DamagerExplode(200));
		db.getDamageSolver().set(
			DamageSolver.WeaponType.BUBBLE,
			DamageSolver.DestructibleType.MOTHERSHIP,
			new DamagerExplode(0));
		db.getDamageSolver().set(
			DamageSolver.WeaponType.BEAM,
			DamageSolver.DestructibleType.MOTHERSHIP,
			new DamagerBurn(0));
		db.getDamageSolver().set(
			DamageSolver.WeaponType.ROCKET,
			DamageSolver.DestructibleType.HEAVYWALKER,
			new DamagerExplode(4));

		// The heavy walker starts at the "player" reference with its heading and becomes the
		// player's primary unit; player.isDestroyed feeds isLost.
		UnitHeavyWalker heavywalk = new UnitHeavyWalker(gl, false, true, true);
		db.addObject(heavywalk, false);
		heavywalk.setPosition(((Ref)db.getNamed("player")).getPosition());
		heavywalk.setHead(((Ref)db.getNamed("player")).getRotation());
		player.attachPrimaryUnit(heavywalk);

		// The mothership must exist before any wave is built, because each make call reads its
		// position as a behaviour goal. Its destruction makes computeScenario report a loss.
		cm = new UnitCMothership(gl);
		db.addObject(cm, false);
		cm.setHead(((Ref)db.getNamed("mothership")).getRotation());
		cm.setPosition(((Ref)db.getNamed("mothership")).getPosition());

		// Every wave is created here in one go, with each unit's spawn and target references taken
		// from the mission map. Several later waves reuse spawn references from waves one and
		// five.
		w1_mil1 = makeMilitary(gl, "w1_mil1", "t2", cm, false);
		w1_tank1 = makeTank(gl, "w1_tank1", "t3", cm);
		w1_armor1 = makeArmor(gl, "w1_armor1", "t6", cm);
		w1_mil2 = makeMilitary(gl, "w1_mil1", "t7", cm, false);

		w2_armor1 = makeArmor(gl, "w2_armor1", "t3", cm);
		w2_armor2 = makeArmor(gl, "w2_armor2", "t5", cm);
		w2_armor3 = makeArmor(gl, "w2_armor3", "t7", cm);

		w3_mil1 = makeMilitary(gl, "w1_mil1", "t2", cm, false);
		w3_tank1 = makeTank(gl, "w1_tank1", "t3", cm);
		w3_armor1 = makeArmor(gl, "w1_armor1", "t6", cm);
		w3_mil2 = makeMilitary(gl, "w1_mil1", "t7", cm, true);

		w3_armor2 = makeArmor(gl, "w3_armor2", "t4", cm);
		w3_tank2 = makeTank(gl, "w3_tank2", "t8", cm);

		w4_tank1 = makeTank(gl, "w4_tank1", "t2", cm);
		w4_mil1 = makeMilitary(gl, "w4_mil1", "t3", cm, false);
		w4_tank2 = makeTank(gl, "w4_tank2", "t5", cm);
		w4_mil2 = makeMilitary(gl, "w4_mil2", "t6", cm, true);
		w4_tank3 = makeTank(gl, "w4_tank3", "t8", cm);

		w5_tank1 = makeTank(gl, "w5_tank1", "t1", cm);
		w5_armor1 = makeArmor(gl, "w5_armor1", "t3", cm);
		w5_mil1 = makeMilitary(gl, "w5_mil1", "t4", cm, true);
		w5_armor2 = makeArmor(gl, "w5_armor2", "t5", cm);
		w5_mil2 = makeMilitary(gl, "w5_mil2", "t6", cm, false);
		w5_armor3 = makeArmor(gl, "w5_armor3", "t7", cm);
		w5_tank2 = makeTank(gl, "w5_tank2", "t9", cm);

		w6_tank1 = makeArmor(gl, "w5_tank1", "t1", cm);
		w6_armor1 = makeArmor(gl, "w5_armor1", "t3", cm);
		w6_mil1 = makeMilitary(gl, "w5_mil1", "t4", cm, true);
		w6_armor2 = makeArmor(gl, "w5_armor2", "t5", cm);
		w6_mil2 = makeMilitary(gl, "w5_mil2", "t6", cm, true);
		w6_armor3 = makeTank(gl, "w5_armor3", "t7", cm);
		w6_tank2 = makeTank(gl, "w5_tank2", "t9", cm);

		w7_tank1 = makeMilitary(gl, "w5_mil1", "t4", cm, true);
		w7_armor1 = makeArmor(gl, "w5_armor1", "t3", cm);
		w7_mil1 = makeMilitary(gl, "w5_mil1", "t4", cm, false);
		w7_armor2 = makeTank(gl, "w5_armor2", "t5", cm);
		w7_mil2 = makeMilitary(gl, "w5_mil2", "t6", cm, true);
		w7_armor3 = makeArmor(gl, "w5_armor3", "t7", cm);
		w7_tank2 = makeTank(gl, "w5_tank2", "t9", cm);

		w8_tank1 = makeArmor(gl, "w5_tank1", "t1", cm);
		w8_armor1 = makeTank(gl, "w5_armor1", "t3", cm);
		w8_mil1 = makeMilitary(gl, "w5_mil1", "t4", cm, true);
		w8_armor2 = makeTank(gl, "w5_armor2", "t5", cm);
		w8_mil2 = makeMilitary(gl, "w5_mil2", "t6", cm, true);
		w8_armor3 = makeArmor(gl, "w5_armor3", "t7", cm);
		w8_tank2 = makeArmor(gl, "w5_tank2", "t9", cm);

		// Street traffic runs along four named curves. Eight vehicles are always added, and six
		// more when Config.extra_fx is set, two of them with a different constructor flag.
		traffic_manager.addPath(((Curve)db.getNamed("traffic1")).getPath());
		traffic_manager.addPath(((Curve)db.getNamed("traffic2")).getPath());
		traffic_manager.addPath(((Curve)db.getNamed("traffic5")).getPath());
		traffic_manager.addPath(((Curve)db.getNamed("traffic6")).getPath());

		traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
		traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
		traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
		traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
		traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
		traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
		traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
		traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
		if (Config.extra_fx) {
			traffic_manager.addUnit(new UnitVehicle(gl, false, false, true, false, true));

			traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
			traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
			traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
			traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
			traffic_manager.addUnit(new UnitVehicle(gl, true, false, false, false, true));
		}
		// Called after all paths and units have been added.
		traffic_manager.init();

		// Casts fail at this point if the named objects have other types; computeScenario relies
		// on all three being set.
		pyramide = (LandmarkPyramide)db.getNamed("pyramide");
		foot = (Pedestrians)db.getNamed("foot");
		foot1 = (Pedestrians)db.getNamed("foot1");
	}

	public void computeScenario(float delta) {
		// A destroyed mothership ends the scene at once, and the early return stops any further
		// stage from running.
		if (cm.isDestroyed()) {
			is_lost = true;
			return;
		}

		// Checked on every frame before the pause countdown, so the pedestrians are told to panic
		// again on each frame after the pyramid falls, even while waiting between waves.
		if (pyramide.isDestroyed()) {
			foot.panic();
			foot1.panic();
		}
		
		// While a pause is pending, no stage runs. For example, wait_t 10000 with delta 16 takes
		// 625 frames to reach zero. A slightly negative remainder still lets the switch run on the
		// next frame.
		if (wait_t > 0) {
			wait_t -= delta;
			return;
		}
		
		switch (scenario_stage) {
		// Spawning stages switch to their waiting stage in the same call, so a wave is only
		// checked for clearance from the next frame onward.
		case 0:
			w1_mil1.respawn();
			w1_mil2.respawn();
			w1_armor1.respawn();
			w1_tank1.respawn();
			scenario_stage = 1;
			break;
		case 1:
			// The wave counts as cleared only when every one of its behaviours reports destroyed;
			// the next wave then follows after a pause of 10000.
			if (w1_armor1.isDestroyed() && w1_mil1.isDestroyed() && w1_mil2.isDestroyed() && w1_tank1.isDestroyed()) {
				scenario_stage = 2;
				wait_t = 10000;
			}
			break;
		case 2:
			w2_armor1.respawn();
			w2_armor2.respawn();
			w2_armor3.respawn();
			scenario_stage = 3;
			break;
		case 3:
			if (w2_armor1.isDestroyed() && w2_armor2.isDestroyed() && w2_armor3.isDestroyed()) {
				scenario_stage = 4;
				wait_t = 10000;
			}
			break;
		case 4:
			w3_mil1.respawn();
			w3_mil2.respawn();
			w3_armor2.respawn();
			w3_tank2.respawn();
			w3_armor1.respawn();
			w3_tank1.respawn();
			scenario_stage = 5;
			break;
		case 5:
			if (w3_armor1.isDestroyed() && w3_mil1.isDestroyed() && w3_mil2.isDestroyed() && w3_tank1.isDestroyed() && w3_armor2.isDestroyed() && w3_tank2.isDestroyed()) {
				scenario_stage = 6;
				wait_t = 10000;
			}
			break;
		case 6:
			w4_tank1.respawn();
			w4_tank2.respawn();
			w4_tank3.respawn();
			w4_mil1.respawn();
			w4_mil2.respawn();
			scenario_stage = 7;
			break;
		case 7:
			if (w4_mil1.isDestroyed() && w4_mil2.isDestroyed() && w4_tank1.isDestroyed() && w4_tank2.isDestroyed() && w4_tank3.isDestroyed()) {
				scenario_stage = 8;
				wait_t = 10000;
			}
			break;
		case 8:
			w5_armor1.respawn();
			w5_armor2.respawn();
			w5_armor3.respawn();
			w5_mil1.respawn();
			w5_mil2.respawn();
			w5_tank1.respawn();
			w5_tank2.respawn();
			scenario_stage = 9;
			break;
		case 9:
			if (w5_armor1.isDestroyed() && w5_armor2.isDestroyed() && w5_armor3.isDestroyed() && w5_mil1.isDestroyed() && w5_mil2.isDestroyed() && w5_tank1.isDestroyed() && w5_tank2.isDestroyed()) {
				scenario_stage = 10;
				// The pause before the later waves grows to 15000.
				wait_t = 15000;
			}
			break;
		case 10:
			w6_armor1.respawn();
			w6_armor2.respawn();
			w6_armor3.respawn();
			w6_mil1.respawn();
			w6_mil2.respawn();
			w6_tank1.respawn();
			w6_tank2.respawn();
			scenario_stage = 11;
			break;
		case 11:
			if (w6_armor1.isDestroyed() && w6_armor2.isDestroyed() && w6_armor3.isDestroyed() && w6_mil1.isDestroyed() && w6_mil2.isDestroyed() && w6_tank1.isDestroyed() && w6_tank2.isDestroyed()) {
				scenario_stage = 12;
				wait_t = 15000;
			}
			break;
		case 12:
			// Before wave seven spawns, the third state flag is set on all four wave-one units.
			w1_armor1.getUnit().setState(false, false, true, false, false);
			w1_mil1.getUnit().setState(false, false, true, false, false);
			w1_mil2.getUnit().setState(false, false, true, false, false);
			w1_tank1.getUnit().setState(false, false, true, false, false);
			
			w7_armor1.respawn();
			w7_armor2.respawn();
			w7_armor3.respawn();
			w7_mil1.respawn();
			w7_mil2.respawn();
			w7_tank1.respawn();
			w7_tank2.respawn();
			scenario_stage = 13;
			break;
		case 13:
			if (w7_armor1.isDestroyed() && w7_armor2.isDestroyed() && w7_armor3.isDestroyed() && w7_mil1.isDestroyed() && w7_mil2.isDestroyed() && w7_tank1.isDestroyed() && w7_tank2.isDestroyed()) {
				scenario_stage = 14;
				wait_t = 15000;
			}
			break;
		case 14:
			// Before wave eight spawns, the same third flag is set on the three wave-two units.
			w2_armor1.getUnit().setState(false, false, true, false, false);
			w2_armor2.getUnit().setState(false, false, true, false, false);
			w2_armor3.getUnit().setState(false, false, true, false, false);
			
			w8_armor1.respawn();
			w8_armor2.respawn();
			w8_armor3.respawn();
			w8_mil1.respawn();
			w8_mil2.respawn();
			w8_tank1.respawn();
			w8_tank2.respawn();
			scenario_stage = 15;
			break;
		case 15:
			if (w8_armor1.isDestroyed() && w8_armor2.isDestroyed() && w8_armor3.isDestroyed() && w8_mil1.isDestroyed() && w8_mil2.isDestroyed() && w8_tank1.isDestroyed() && w8_tank2.isDestroyed()) {
				scenario_stage = 16;
				// A short pause of 1000 after the last wave is cleared, before stage 16 reports
				// the win.
				wait_t = 1000;
			}
			break;
		case 16:
			// Stage 16 has no transition, so it stays here, and is_won stays set on every later
			// call.
			is_won = true;
			break;
		}
	}

	@Override
	public void render(GL11 gl, float delta, long elapsed) {
		// A negative frame time skips the whole frame, including scenario timing and world
		// updates.
		if (delta < 0) return;
		Utils.initGLDefault(gl, Renderer.getWidth(), Renderer.getHeight());

		Screen.setDefaultColors(1, 1, 1);
		// The scenario and traffic update first. Overlay input then reaches the player before
		// db.compute, so this frame's sticks and triggers apply in the same world step.
		computeScenario(delta);
		traffic_manager.compute(delta);
		player.rightStick(overlay.getHead(), overlay.getPitch());
		player.leftStick(overlay.getStrafe(), overlay.getForward());
		player.fire1(overlay.isFiring1());
		player.fire2(overlay.isFiring2());
		player.fire3(overlay.isFiring3());
		db.compute(delta, camera);
		fx_manager.compute(delta);
		
		// The world is drawn with the shadow matrix first, then effects, and the overlay last, so
		// controls are painted after the scene.
		renderer_game.draw(gl, camera, proj);
		fx_manager.draw(gl, camera);
		overlay.draw(gl, delta);
	}
}
