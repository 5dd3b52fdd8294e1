/*
 * Runs one mission scene on a city map with water. init loads the map into an ObjectDatabase,
 * creates the player, traffic, a renderer whose hooks all draw through that database, and the
 * touch overlay. initScenario then builds every enemy unit of five waves up front. render runs
 * once per frame: it advances a stage machine in computeScenario that respawns and checks those
 * waves, then feeds overlay input to the player, steps the database and effects, and draws. init
 * must run before register_controls, isLost or render, because overlay, player, db and arc are
 * only set there.
 */
package com.telrafen.destroy;

import behaviors.BehaviorAttackDst;
import behaviors.Player;
import behaviors.TrafficManager;

import gameengine.DamageSolver;
import gameengine.DamagerBurn;
import gameengine.DamagerEmp;
import gameengine.DamagerExplode;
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
import objects.LandmarkArc;
import objects.Light;
import objects.Ref;
import objects.Trigger;

import units.HumanFactory;
import units.UnitHeavyWalker;
import units.UnitPunisher;
import units.UnitTrooper;
import units.UnitVehicle;
import units.UnitWalker;

public class SceneTriomphe implements SceneMissionnable {
	
	/**
	 * Factory handed to the ObjectDatabase built in init.
	 */
	private ObjectFactory of = new ObjectFactory();
	private ObjectDatabase db;
	
	private FXManager fx_manager;
	private RendererCityWater renderer_game;
	private TrafficManager traffic_manager;
	private ControlsOverlay overlay;
	
	/**
	 * One behavior per enemy unit, grouped by wave; each is created once in initScenario and
	 * brought back with respawn() by computeScenario rather than recreated.
	 */
	private BehaviorAttackDst w1_mil1, w1_tank1, w1_armor1, w1_mil2;
	private BehaviorAttackDst w2_armor1, w2_armor2, w2_armor3;
	private BehaviorAttackDst w3_mil1, w3_tank1, w3_armor1, w3_mil2, w3_armor2, w3_tank2;
	private BehaviorAttackDst w4_mil1, w4_tank1, w4_tank2, w4_mil2, w4_tank3;
	private BehaviorAttackDst w5_armor1, w5_armor2, w5_armor3, w5_mil1, w5_mil2, w5_tank1, w5_tank2;
	
	private Player player;
	private LandmarkArc arc;
	private Camera camera;
	private Trigger trigger1;
	
	private Matrix proj = new Matrix();
	
	/**
	 * Set only by stage 10 of computeScenario.
	 */
	private boolean is_won = false;
	/**
	 * Set by computeScenario once the arc is destroyed.
	 */
	private boolean is_lost = false;
	
	@Override
	public boolean isWon() {
		return is_won;
	}

	@Override
	public boolean isLost() {
		// Also reports a loss when the player is destroyed, so player must already be set by init.
		return is_lost || player.isDestroyed();
	}

	@Override
	public void register_controls() {
		// Clears the touch manager before the overlay registers its controls.
		TouchManager.getTouchManager().clear();
		overlay.register();
	}

	@Override
	public void ready() {
		MusicManager.getMusicManager().play("music/civilian1", "music/alien1");
	}

	/**
	 * Nothing is prepared or drawn for a loading screen in this scene.
	 */
	@Override
	public void initLoading(GL11 gl, int w, int h) {
		
	}

	@Override
	public void renderLoading(GL11 gl, float delta) {
		
	}

	@Override
	public void init(GL11 gl, int w, int h) {
		
		// Applies default GL state for the given viewport size.
		Utils.initGLDefault(gl, w, h);
		
		// setup database
		BVAABB boundingbox = new BVAABB("maps/triomphe/bv");
		
		db = new ObjectDatabase(of, gl, boundingbox, false, false, false, false);
		
		// fx manager
		fx_manager = FXManager.getFXManager();
		
		HumanFactory.init(gl);
		
		player = new Player();
		db.addPlayer(player);
		fx_manager.load(gl);
		
		// traffic manager
		traffic_manager = new TrafficManager(db, player);

		// The player's camera is reused for the projection here and for compute and drawing in
		// every render call.
		camera = player.getCamera();
		
		// init matrices
		gl.glMatrixMode(GL11.GL_PROJECTION); 
		// Loaded while GL_PROJECTION is current; switching back to GL_MODELVIEW afterwards keeps
		// later transforms off the projection matrix.
		camera.loadProjectionMatrix(gl);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		
		// load the map
		db.loadMap(gl, "maps/triomphe", "map");
		db.loadMap(gl, "maps/triomphe", "mission");
		db.loadAccessibleArea("maps/triomphe");
		
		// The cast assumes the object named "light" is a Light and throws ClassCastException
		// otherwise.
		Light light = (Light)db.getNamed("light");
		
		// Identity except that the second group of four holds the light's lx and lz with 0 in its
		// diagonal slot, and the last group holds 0.01. The result is kept in the field so
		// drawColors and render's call to renderer_game.draw use the same matrix.
		proj = new Matrix(1, 0, 0, 0, light.getLx(), 0, light.getLz(), 0, 0, 0, 1, 0, 0, 0.01f, 0, 1);
		
		// make the renderer
		renderer_game = new RendererCityWater() {
			
			@Override
			public void drawColors(GL11 gl) {
				// Water is drawn before the other colored geometry. db.draw receives the proj
				// field set above rather than a parameter.
				db.drawWater(gl);
				db.draw(gl, proj);
			}
			
			@Override
			public void drawLightmaps(GL11 gl) {
				db.drawLightmap(gl);
			}
			
			@Override
			public void drawShadowsBack(GL11 gl) {
				db.drawShadowBack(gl);
			}
			
			@Override
			public void drawShadowsFront(GL11 gl, Matrix proj) {
				db.drawShadowFront(gl, proj);
			}
			
			@Override
			public void drawTransparentShadows(GL11 gl, Matrix proj) {
				db.drawTransparentShadow(gl, proj);
			}
			
			@Override
			public void drawNoShadows(GL11 gl) {
				db.drawNoShadow(gl);
			}
		};
		
		// Created last in init; register_controls and render both depend on it.
		overlay = new ControlsOverlay(gl, w, h, false);
		
		initScenario(gl);
	}

	/**
	 * Looks up the spawn Ref and target Ref, places a new walker at the spawn's position and
	 * heading, and registers it with the database. It then wraps the walker in an attack behavior
	 * aimed at the target position and the arc's position. Both names must exist in the loaded map
	 * or the cast or dereference fails.
	 */
	private BehaviorAttackDst makeWalker(GL11 gl, String spawnname, String target, LandmarkArc arc) {
		
		Ref respawn = (Ref)db.getNamed(spawnname);
		Ref dst = (Ref)db.getNamed(target);
		
		UnitWalker uw = new UnitWalker(gl, false, false, true);
		uw.setHead(respawn.getRotation());
		uw.setPosition(respawn.getPosition());
		db.addObject(uw, false);
		
		BehaviorAttackDst bv = new BehaviorAttackDst(respawn.getPosition(), false);
		bv.attachUnit(uw);
		bv.setDestination(dst.getPosition(), arc.getPosition());
		bv.attachUnit(uw);
		bv.init();
		
		db.addBehavior(bv);
		// Units start with all five state flags false; the spawning stages of computeScenario set
		// the third flag true on units before respawning them.
		uw.setState(false, false, false, false, false);
		
		return bv;
	}
	
	/**
	 * Same steps as makeWalker, but builds a heavy walker and passes true as the behavior's second
	 * constructor argument.
	 */
	private BehaviorAttackDst makeHeavyWalker(GL11 gl, String spawnname, String target, LandmarkArc arc) {
		
		Ref respawn = (Ref)db.getNamed(spawnname);
		Ref dst = (Ref)db.getNamed(target);
		
		UnitHeavyWalker uhw = new UnitHeavyWalker(gl, false, false, false);
		uhw.setHead(respawn.getRotation());
		uhw.setPosition(respawn.getPosition());
		db.addObject(uhw, false);
		
		BehaviorAttackDst bv = new BehaviorAttackDst(respawn.getPosition(), true);
		bv.attachUnit(uhw);
		bv.setDestination(dst.getPosition(), arc.getPosition());
		bv.attachUnit(uhw);
		
		bv.init();
		db.addBehavior(bv);
		uhw.setState(false, false, false, false, false);
		
		return bv;
	}
	
	/**
	 * Same steps as makeWalker, but builds a trooper and sets the behavior speed to 0.9 before
	 * attaching the unit.
	 */
	private BehaviorAttackDst makeTrooper(GL11 gl, String spawnname, String target, LandmarkArc arc) {
		
		Ref respawn = (Ref)db.getNamed(spawnname);
		Ref dst = (Ref)db.getNamed(target);
		
		UnitTrooper ut = new UnitTrooper(gl, false, false);
		ut.setHead(respawn.getRotation());
		ut.setPosition(respawn.getPosition());
		db.addObject(ut, false);
		
		BehaviorAttackDst bv = new BehaviorAttackDst(respawn.getPosition(), false);
		bv.setSpeed(0.9f);
		bv.attachUnit(ut);
		bv.setDestination(dst.getPosition(), arc.getPosition());
		bv.attachUnit(ut);
		
		bv.init();
		db.addBehavior(bv);
		ut.setState(false, false, false, false, false);
		
		return bv;
	}
	
	/**
	 * Requires init to have loaded the map and created player and traffic_manager.
	 */
	public void initScenario(GL11 gl) {
		
		// Registers a damager for each (weapon, target type) pair this scene configures: EMP on
		// both walker kinds, and explode or burn damagers with their own amounts on the punisher
		// and on buildings.
		db.getDamageSolver().set(DamageSolver.WeaponType.EMP, DamageSolver.DestructibleType.WALKER, new DamagerEmp());
		db.getDamageSolver().set(DamageSolver.WeaponType.EMP, DamageSolver.DestructibleType.HEAVYWALKER, new DamagerEmp());
		
		db.getDamageSolver().set(DamageSolver.WeaponType.BUBBLE, DamageSolver.DestructibleType.PUNISHER, new DamagerExplode(15.0f));
		db.getDamageSolver().set(DamageSolver.WeaponType.BEAM, DamageSolver.DestructibleType.PUNISHER, new DamagerBurn(0.75f));
		
		db.getDamageSolver().set(DamageSolver.WeaponType.BUBBLE, DamageSolver.DestructibleType.BUILDING, new DamagerExplode(5.0f));
		db.getDamageSolver().set(DamageSolver.WeaponType.BEAM, DamageSolver.DestructibleType.BUILDING, new DamagerBurn(0.1f));
		db.getDamageSolver().set(DamageSolver.WeaponType.GATLINGBEAM, DamageSolver.DestructibleType.BUILDING, new DamagerBurn(0.05f));
		
		// init arc/players
		UnitPunisher punisher = new UnitPunisher(gl, false, true);
		db.addObject(punisher, false);
		punisher.setPosition(((Ref)db.getNamed("player")).getPosition());
		punisher.setHead(((Ref)db.getNamed("player")).getRotation());
		
		player.attachPrimaryUnit(punisher);
		
		// The arc's destruction makes computeScenario report a loss.
		arc = (LandmarkArc)db.getNamed("arc");
		
		// init triggers
		trigger1 = (Trigger)db.getNamed("trigger1");
		
		// Creates every unit of all five waves now. Each is spawned at the Ref named by its first
		// string and sent to the target Ref named by its second.
		w1_mil1 = makeTrooper(gl, "w1_mil1", "t2", arc);
		w1_tank1 = makeHeavyWalker(gl, "w1_tank1", "t3", arc);
		w1_armor1 = makeWalker(gl, "w1_armor1", "t6", arc);
		w1_mil2 = makeTrooper(gl, "w1_mil2", "t7", arc);
		
		w2_armor1 = makeWalker(gl, "w2_armor1", "t3", arc);
		w2_armor2 = makeWalker(gl, "w2_armor2", "t5", arc);
		w2_armor3 = makeWalker(gl, "w2_armor3", "t7", arc);
		
		// The first four wave-3 units reuse the wave-1 spawn and target names, so they start from
		// the same Refs as wave 1.
		w3_mil1 = makeTrooper(gl, "w1_mil1", "t2", arc);
		w3_tank1 = makeHeavyWalker(gl, "w1_tank1", "t3", arc);
		w3_armor1 = makeWalker(gl, "w1_armor1", "t6", arc);
		w3_mil2 = makeTrooper(gl, "w1_mil2", "t7", arc);
		w3_armor2 = makeWalker(gl, "w3_armor2", "t4", arc);
		w3_tank2 = makeHeavyWalker(gl, "w3_tank2", "t8", arc);
		
		w4_tank1 = makeHeavyWalker(gl, "w4_tank1", "t2", arc);
		w4_mil1 = makeTrooper(gl, "w4_mil1", "t3", arc);
		w4_tank2 = makeHeavyWalker(gl, "w4_tank2", "t5", arc);
		w4_mil2 = makeTrooper(gl, "w4_mil2", "t6", arc);
		w4_tank3 = makeHeavyWalker(gl, "w4_tank3", "t8", arc);
		
		w5_tank1 = makeHeavyWalker(gl, "w5_tank1", "t1", arc);
		w5_armor1 = makeWalker(gl, "w5_armor1", "t3", arc);
		w5_mil1 = makeTrooper(gl, "w5_mil1", "t4", arc);
		w5_armor2 = makeWalker(gl, "w5_armor2", "t5", arc);
		w5_mil2 = makeTrooper(gl, "w5_mil2", "t6", arc);
		w5_armor3 = makeWalker(gl, "w5_armor3", "t7", arc);
		w5_tank2 = makeHeavyWalker(gl, "w5_tank2", "t9", arc);
		
		// setup traffic paths
		traffic_manager.addPath(((Curve)db.getNamed("traffic1")).getPath());
		traffic_manager.addPath(((Curve)db.getNamed("traffic2")).getPath());
		traffic_manager.addPath(((Curve)db.getNamed("traffic3")).getPath());
		traffic_manager.addPath(((Curve)db.getNamed("traffic4")).getPath());
		
		// Eight vehicles are always added; when Config.extra_fx is set, six more are added, for
		// fourteen in all.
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
		
		// Runs after all paths and vehicles are added.
		traffic_manager.init();
	}
	
	/**
	 * Starts at 100, the idle stage that waits for trigger1. Stage 0 and the even stages up to 8
	 * spawn a wave, odd stages wait for it to be destroyed, and 10 marks the win.
	 */
	private int scenario_stage = 100;
	/**
	 * Remaining pause before the stage machine runs again, in the same units as delta.
	 */
	private float wait_t = 0.0f;
	/**
	 * Called once per frame from render, and it advances at most one stage per call. A destroyed
	 * arc overrides everything and sets the loss flag.
	 */
	public void computeScenario(float delta) {
		
		if (arc.isDestroyed()) {
			is_lost = true;
			return;
		}
		
		// The call that brings wait_t to zero or below still returns, so the switch resumes on the
		// next call. For example, with wait_t 10 and delta 16, wait_t becomes -6 and the switch
		// runs on the following frame.
		if (wait_t > 0.0f) {
			wait_t -= delta;
			return;
		}
		
		switch (scenario_stage) {
		
		// Nothing spawns until trigger1 reports active.
		case 100:
			if (trigger1.isActive()) {
				scenario_stage = 0;
			}
			break;
			
		// Spawns wave 1 together with the militia pairs of waves 1, 3, 4 and 5.
		case 0:
			w1_mil1.respawn();
			w1_mil2.respawn();
			w1_armor1.respawn();
			w1_tank1.respawn();
			
			w1_mil1.respawn();
			w1_mil2.respawn();
			
			w3_mil1.respawn();
			w3_mil2.respawn();
			
			w4_mil1.respawn();
			w4_mil2.respawn();
			
			w5_mil1.respawn();
			w5_mil2.respawn();
			
			scenario_stage = 1;
			break;
			
		// Only the four wave-1 units are checked; the extra militia spawned alongside them do not
		// hold the stage.
		case 1: // wait for destruction
			if (w1_armor1.isDestroyed()
					&& w1_mil1.isDestroyed()
					&& w1_mil2.isDestroyed()
					&& w1_tank1.isDestroyed()) {
				
				scenario_stage = 2;
				// Pauses 10000 delta units before the next wave.
				wait_t = 10000.0f;
			}
			break;
			
		// Sets the third state flag on the previous wave and the militia, then respawns wave 2 and
		// the militia pairs. Stages 4, 6 and 8 repeat this pattern for waves 3, 4 and 5.
		case 2:
			w1_mil1.getUnit().setState(false, false, true, false, false);
			w1_mil2.getUnit().setState(false, false, true, false, false);
			w1_armor1.getUnit().setState(false, false, true, false, false);
			w1_tank1.getUnit().setState(false, false, true, false, false);
			
			w1_mil1.getUnit().setState(false, false, true, false, false);
			w1_mil2.getUnit().setState(false, false, true, false, false);
			
			w3_mil1.getUnit().setState(false, false, true, false, false);
			w3_mil2.getUnit().setState(false, false, true, false, false);
			
			w4_mil1.getUnit().setState(false, false, true, false, false);
			w4_mil2.getUnit().setState(false, false, true, false, false);
			
			w5_mil1.getUnit().setState(false, false, true, false, false);
			w5_mil2.getUnit().setState(false, false, true, false, false);
			
			w2_armor1.respawn();
			w2_armor2.respawn();
			w2_armor3.respawn();
			
			w1_mil1.respawn();
			w1_mil2.respawn();
			
			w3_mil1.respawn();
			w3_mil2.respawn();
			
			w4_mil1.respawn();
			w4_mil2.respawn();
			
			w5_mil1.respawn();
			w5_mil2.respawn();
			
			scenario_stage = 3;
			break;
			
		case 3: // wait for destruction
			// Only the three wave-2 walkers are checked.
			if (w2_armor1.isDestroyed()
					&& w2_armor2.isDestroyed()
					&& w2_armor3.isDestroyed()) {
				
				scenario_stage = 4;
				wait_t = 10000.0f;
			}
			break;
			
		case 4:
			w2_armor1.getUnit().setState(false, false, true, false, false);
			w2_armor2.getUnit().setState(false, false, true, false, false);
			w2_armor3.getUnit().setState(false, false, true, false, false);
			
			w1_mil1.getUnit().setState(false, false, true, false, false);
			w1_mil2.getUnit().setState(false, false, true, false, false);
			
			w3_mil1.getUnit().setState(false, false, true, false, false);
			w3_mil2.getUnit().setState(false, false, true, false, false);
			
			w4_mil1.getUnit().setState(false, false, true, false, false);
			w4_mil2.getUnit().setState(false, false, true, false, false);
			
			w5_mil1.getUnit().setState(false, false, true, false, false);
			w5_mil2.getUnit().setState(false, false, true, false, false);
			
			w3_mil1.respawn();
			w3_mil2.respawn();
			w3_armor2.respawn();
			w3_tank2.respawn();
			w3_armor1.respawn();
			w3_tank1.respawn();
			
			w1_mil1.respawn();
			w1_mil2.respawn();
			
			w3_mil1.respawn();
			w3_mil2.respawn();
			
			w4_mil1.respawn();
			w4_mil2.respawn();
			
			w5_mil1.respawn();
			w5_mil2.respawn();
			
			scenario_stage = 5;
			break;
			
		case 5: // wait for destruction
			// All six wave-3 units must be destroyed.
			if (w3_armor1.isDestroyed()
					&& w3_mil1.isDestroyed()
					&& w3_mil2.isDestroyed()
					&& w3_tank1.isDestroyed()
					&& w3_armor2.isDestroyed()
					&& w3_tank2.isDestroyed()) {
				
				scenario_stage = 6;
				wait_t = 10000.0f;
			}
			break;
			
		case 6:
			w3_mil1.getUnit().setState(false, false, true, false, false);
			w3_mil2.getUnit().setState(false, false, true, false, false);
			w3_armor2.getUnit().setState(false, false, true, false, false);
			w3_tank2.getUnit().setState(false, false, true, false, false);
			w3_armor1.getUnit().setState(false, false, true, false, false);
			w3_tank1.getUnit().setState(false, false, true, false, false);
			
			w1_mil1.getUnit().setState(false, false, true, false, false);
			w1_mil2.getUnit().setState(false, false, true, false, false);
			
			w3_mil1.getUnit().setState(false, false, true, false, false);
			w3_mil2.getUnit().setState(false, false, true, false, false);
			
			w4_mil1.getUnit().setState(false, false, true, false, false);
			w4_mil2.getUnit().setState(false, false, true, false, false);
			
			w5_mil1.getUnit().setState(false, false, true, false, false);
			w5_mil2.getUnit().setState(false, false, true, false, false);
			
			w4_tank1.respawn();
			w4_tank2.respawn();
			w4_tank3.respawn();
			w4_mil1.respawn();
			w4_mil2.respawn();
			
			w1_mil1.respawn();
			w1_mil2.respawn();
			
			w3_mil1.respawn();
			w3_mil2.respawn();
			
			w4_mil1.respawn();
			w4_mil2.respawn();
			
			w5_mil1.respawn();
			w5_mil2.respawn();
			
			scenario_stage = 7;
			break;
			
		case 7: // wait for destruction
			// All five wave-4 units must be destroyed.
			if (w4_mil1.isDestroyed()
					&& w4_mil2.isDestroyed()
					&& w4_tank1.isDestroyed()
					&& w4_tank2.isDestroyed()
					&& w4_tank3.isDestroyed()) {
				
				scenario_stage = 8;
				wait_t = 10000.0f;
			}
			break;
			
		case 8:
			w4_tank1.getUnit().setState(false, false, true, false, false);
			w4_tank2.getUnit().setState(false, false, true, false, false);
			w4_tank3.getUnit().setState(false, false, true, false, false);
			w4_mil1.getUnit().setState(false, false, true, false, false);
			w4_mil2.getUnit().setState(false, false, true, false, false);
			
			w1_mil1.getUnit().setState(false, false, true, false, false);
			w1_mil2.getUnit().setState(false, false, true, false, false);
			
			w3_mil1.getUnit().setState(false, false, true, false, false);
			w3_mil2.getUnit().setState(false, false, true, false, false);
			
			w4_mil1.getUnit().setState(false, false, true, false, false);
			w4_mil2.getUnit().setState(false, false, true, false, false);
			
			w5_mil1.getUnit().setState(false, false, true, false, false);
			w5_mil2.getUnit().setState(false, false, true, false, false);
			
			w5_armor1.respawn();
			w5_armor2.respawn();
			w5_armor3.respawn();
			w5_mil1.respawn();
			w5_mil2.respawn();
			w5_tank1.respawn();
			w5_tank2.respawn();
			
			w1_mil1.respawn();
			w1_mil2.respawn();
			
			w3_mil1.respawn();
			w3_mil2.respawn();
			
			w4_mil1.respawn();
			w4_mil2.respawn();
			
			w5_mil1.respawn();
			w5_mil2.respawn();
			
			scenario_stage = 9;
			break;
			
		case 9: // wait for destruction
			// All seven wave-5 units must be destroyed.
			if (w5_armor1.isDestroyed()
					&& w5_armor2.isDestroyed()
					&& w5_armor3.isDestroyed()
					&& w5_mil1.isDestroyed()
					&& w5_mil2.isDestroyed()
					&& w5_tank1.isDestroyed()
					&& w5_tank2.isDestroyed()) {
				
				scenario_stage = 10;
				// No pause, so the next call reaches stage 10.
				wait_t = 0.0f;
			}
			break;
			
		case 10: // won
			// Stage 10 stays current, so is_won is set again on each later call.
			is_won = true;
			break;
			
		default:
		}
	}
	
	@Override
	public void render(GL11 gl, float delta, long abstime) {
		
		// A negative delta skips the whole frame, including scenario logic and drawing.
		if (delta < 0) {
			return;
		}
		
		// init rendering state
		Utils.initGLDefault(gl, Renderer.getWidth(), Renderer.getHeight());
		Screen.setDefaultColors(1, 1, 1);
		
		// compute scenario
		computeScenario(delta);
		
		// compute traffic
		traffic_manager.compute(delta);
		
		// player commands
		player.rightStick(overlay.getHead(), overlay.getPitch());
		player.leftStick(overlay.getStrafe(), overlay.getForward());
		player.fire1(overlay.isFiring1());
		player.fire2(overlay.isFiring2());
		player.fire3(overlay.isFiring3());
		
		
		// The world is stepped, then effects, then the scene is drawn with the shared proj matrix.
		// The overlay is drawn last so it sits over the scene.
		db.compute(delta, camera);
		fx_manager.compute(delta);
		
		renderer_game.draw(gl, camera, proj);
		fx_manager.draw(gl, camera);
		
		overlay.draw(gl, delta);
	}


}
