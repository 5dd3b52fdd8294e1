/*
 * Runs one mission scene in which three path-following tanks fight 35 named alien units while the
 * player drives an armored unit. init builds the object database from the map files, creates the
 * player, camera, traffic, a renderer whose passes all draw from that database, and the controls
 * overlay, then calls initScenario to set damage rules and fetch the named units. Each render
 * frame re-picks targets so that every tank shares one alien target and every alien attacks the
 * first surviving tank. It then feeds overlay input to the player, advances the world and draws
 * it. init must run before register_controls, isLost or render, since those use the overlay and
 * player it creates.
 */
package com.telrafen.destroy;

import behaviors.BehaviorAssaultPath;
import behaviors.BehaviorAttackTargetOrPlayer;
import behaviors.Player;
import behaviors.TrafficManager;

import gameengine.CollisionSolution;
import gameengine.CollisionSolver;
import gameengine.DamageSolver;
import gameengine.DamagerBurn;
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
import objects.Light;
import objects.Ref;

import units.HumanFactory;
import units.MapUnit;
import units.MapUnitCurve;
import units.Unit;
import units.UnitArmor;
import units.UnitHeavyWalker;
import units.UnitVehicle;

public class SceneTuileries implements SceneMissionnable {

	private ObjectFactory of = new ObjectFactory();
	private ObjectDatabase db;
	private FXManager fx_manager;
	private Player player;
	private TrafficManager traffic_manager;
	private Camera camera;
	/**
	 * Replaced in init by a matrix built from the map's light, then used for the colour pass and
	 * handed to the renderer each frame.
	 */
	private Matrix proj = new Matrix();
	private ControlsOverlay overlay;
	private RendererCityWater renderer_game;
	private boolean is_won = false;
	private boolean is_lost = false;
	private MapUnitCurve tank1;
	private MapUnitCurve tank2;
	private MapUnitCurve tank3;
	/**
	 * Filled by initScenario in a fixed order, and that order decides which alien the tanks attack
	 * first.
	 */
	private MapUnit[] aliens = new MapUnit[35];
	/**
	 * The tank that every alien is told to attack; it stays set until that tank is destroyed.
	 */
	private Unit current_target = null;
	
	@Override
	public boolean isWon() {
		return is_won;
	}

	@Override
	public boolean isLost() {
		// is_lost is only set by findAlienTarget once all three tanks are destroyed, so losing the
		// player's unit also ends the mission.
		return is_lost || player.isDestroyed();
	}
	
	@Override
	public void register_controls() {
		// Existing touch registrations are dropped first, so the overlay's controls are the ones
		// registered for this scene.
		TouchManager.getTouchManager().clear();
		overlay.register();
	}

	@Override
	public void ready() {
		// alien music
		MusicManager.getMusicManager().play(
				"music/military",
				"music/alien1");
	}
	
	/**
	 * Neither loading hook does any work for this scene.
	 */
	@Override
	public void initLoading(GL11 gl, int width, int height) {
	}

	@Override
	public void renderLoading(GL11 gl, float delta) {
	}

	@Override
	public void init(GL11 gl, int width, int height) {
		
		Utils.initGLDefault(gl, (float)width, (float)height);
		
		BVAABB bv = new BVAABB("maps/tuileries/bv");
		db = new ObjectDatabase(of, gl, bv, false, false, false, false);

		fx_manager = FXManager.getFXManager();
		
		HumanFactory.init(gl);

		player = new Player();
		// The database must exist before the player is added, and the camera below is obtained
		// from the player.
		db.addPlayer(player);
		
		fx_manager.load(gl);
		traffic_manager = new TrafficManager(db, player);
		
		camera = player.getCamera();
		
		gl.glMatrixMode(GL11.GL_PROJECTION);
		// The camera's projection is loaded while GL_PROJECTION is current; the mode switches back
		// to modelview so later transforms apply to models.
		camera.loadProjectionMatrix(gl);
		
		gl.glMatrixMode(GL11.GL_MODELVIEW);

		// The base map and the mission layer come from the same directory; the mission layer must
		// define the named light, player ref, tanks, aliens and traffic curves looked up later.
		db.loadMap(gl, "maps/tuileries", "map");
		db.loadMap(gl, "maps/tuileries", "mission");
		db.loadAccessibleArea("maps/tuileries");
		
		Light light = (Light)db.getNamed("light");
		// Built from the named light's lx and lz with a zero y diagonal, this is the shadow
		// projection handed to the renderer and to db.draw.
		proj = new Matrix(
                1.0f,             0.0f, 0.0f,         0.0f,
                light.getLx(),    0.0f, light.getLz(), 0.0f,
                0.0f,             0.0f, 1.0f,         0.0f,
                0.0f,             0.01f, 0.0f,         1.0f);
         	
		// Every render pass is routed to the database; the colour pass draws water before the rest
		// of the scene.
		renderer_game = new RendererCityWater() {
			
			@Override
			public void drawNoShadows(GL11 gl) {
				db.drawNoShadow(gl);
			}
			
			@Override
			public void drawTransparentShadows(GL11 gl, Matrix projection) {
				db.drawTransparentShadow(gl, projection);
			}
			
			@Override
			public void drawShadowsFront(GL11 gl, Matrix projection) {
				db.drawShadowFront(gl, projection);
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
		
		overlay = new ControlsOverlay(gl, (float)width, (float)height, false);
		
		// Runs last because it looks up objects loaded from the map and feeds the traffic manager
		// created above.
		initScenario(gl);
	}

	/**
	 * Searches only when tank1's behaviour has no target, then gives all three tanks the same
	 * alien, the first in array order not yet destroyed. For example, with aliens 0 to 2
	 * destroyed, every tank targets aliens[3] ("f2"). If all 35 are destroyed, the mission is won.
	 */
	private void findTankTarget() {
		
		BehaviorAssaultPath b1 = (BehaviorAssaultPath)tank1.getBehavior();
		BehaviorAssaultPath b2 = (BehaviorAssaultPath)tank2.getBehavior();
		BehaviorAssaultPath b3 = (BehaviorAssaultPath)tank3.getBehavior();
		
		if (b1.getTarget() == null) {
			boolean found = false;
			
			for (MapUnit u : aliens) {
				
				if (!u.getUnit().isDestroyed()) {
					b1.setTarget(u.getUnit());
					b2.setTarget(u.getUnit());
					b3.setTarget(u.getUnit());
					found = true;
					break;
				}
			}
			
			if (!found) {
				is_won = true;
			}
		}
	}
	
	/**
	 * A destroyed target is dropped, and the tanks are then tried in the order tank1, tank2,
	 * tank3. Aliens are retargeted only when the target changes. For example, once tank1 is
	 * destroyed, all 35 aliens switch to tank2 on the next frame. With no tank left, is_lost is
	 * set and every alien receives a null target.
	 */
	private void findAlienTarget() {
		
		if (current_target != null && current_target.isDestroyed()) {
			current_target = null;
		}
		
		if (current_target == null) {
			if (!tank1.getUnit().isDestroyed()) {
				current_target = tank1.getUnit();
			} else if (!tank2.getUnit().isDestroyed()) {
				current_target = tank2.getUnit();
			} else if (!tank3.getUnit().isDestroyed()) {
				current_target = tank3.getUnit();
			} else {
				is_lost = true;
			}
			
			for (MapUnit u : aliens) {
				((BehaviorAttackTargetOrPlayer)u.getBehavior()).setTarget(current_target);
			}
		}
	}
	
	/**
	 * The name must exist in the database, and its behaviour must be a
	 * BehaviorAttackTargetOrPlayer. Only heavy walkers get the tertiary weapon enabled, with the
	 * value 500.0f.
	 */
	public MapUnit loadUnit(String name) {
		MapUnit mu = (MapUnit)db.getNamed(name);
		
		if (mu.getUnit() instanceof UnitHeavyWalker) {
			((BehaviorAttackTargetOrPlayer)mu.getBehavior()).useTertiaryWeapon(500.0f);
		}
		
		return mu;
	}
	
	/**
	 * Collision and damage rules come first; each rule pairs a weapon with a destructible type and
	 * gives the damager its strength factor. For missiles, that factor is 10 against armor, 100
	 * against walkers and 50 against heavy walkers.
	 */
	public void initScenario(GL11 gl) {
		
		// weapons related to armor
		db.getCollisionSolver().set(CollisionSolver.CrushableType.TANK, CollisionSolver.CrushableType.ARMOR, 
				new CollisionSolution(CollisionSolver.CollisionType.BLOCKED, 0.0f));
		
		db.getDamageSolver().set(DamageSolver.WeaponType.CANNON, DamageSolver.DestructibleType.ARMOR, new DamagerExplode(2.0f));
		db.getDamageSolver().set(DamageSolver.WeaponType.BUBBLE, DamageSolver.DestructibleType.ARMOR, new DamagerExplode(5.0f));
		db.getDamageSolver().set(DamageSolver.WeaponType.EXPLOSION, DamageSolver.DestructibleType.ARMOR, new DamagerExplode(2.0f));
		
		db.getDamageSolver().set(DamageSolver.WeaponType.BEAM, DamageSolver.DestructibleType.ARMOR, new DamagerBurn(0.5f));
		db.getDamageSolver().set(DamageSolver.WeaponType.GATLINGBEAM, DamageSolver.DestructibleType.ARMOR, new DamagerBurn(0.2f));

		db.getDamageSolver().set(DamageSolver.WeaponType.MISSILE, DamageSolver.DestructibleType.ARMOR, new DamagerExplode(10.0f));
		
		// weapons related to tanks
		db.getDamageSolver().set(DamageSolver.WeaponType.BUBBLE, DamageSolver.DestructibleType.TANK, new DamagerExplode(5.0f));
		db.getDamageSolver().set(DamageSolver.WeaponType.BEAM, DamageSolver.DestructibleType.TANK, new DamagerBurn(0.5f));
		db.getDamageSolver().set(DamageSolver.WeaponType.GATLINGBEAM, DamageSolver.DestructibleType.TANK, new DamagerBurn(0.5f));
		
		db.getDamageSolver().set(DamageSolver.WeaponType.MISSILE, DamageSolver.DestructibleType.WALKER, new DamagerExplode(100.0f));
		db.getDamageSolver().set(DamageSolver.WeaponType.MISSILE, DamageSolver.DestructibleType.HEAVYWALKER, new DamagerExplode(50.0f));

		// player's units
		Unit pu = new UnitArmor(gl, false, true, true);
		// The player's unit is placed at the position and heading of the map's "player" ref before
		// the player takes control of it.
		db.addObject(pu, false);
		pu.setPosition(((Ref)db.getNamed("player")).getPosition());
		pu.setHead(((Ref)db.getNamed("player")).getRotation());
		player.attachPrimaryUnit(pu);
		
		tank1 = (MapUnitCurve)db.getNamed("tank1");
		tank2 = (MapUnitCurve)db.getNamed("tank2");
		tank3 = (MapUnitCurve)db.getNamed("tank3");
		
		// load 35 aliens
		aliens[0] = loadUnit("w1");
		aliens[1] = loadUnit("w2");
		aliens[2] = loadUnit("f1");
		aliens[3] = loadUnit("f2");
		aliens[4] = loadUnit("w3");
		aliens[5] = loadUnit("w4");
		aliens[6] = loadUnit("f3");
		aliens[7] = loadUnit("f4");
		aliens[8] = loadUnit("f5");
		aliens[9] = loadUnit("f6");
		aliens[10] = loadUnit("f7");
		aliens[11] = loadUnit("hw1");
		aliens[12] = loadUnit("hw3");
		aliens[13] = loadUnit("hw2");
		aliens[14] = loadUnit("hw2");
		aliens[15] = loadUnit("f8");
		aliens[16] = loadUnit("f12");
		aliens[17] = loadUnit("f9");
		aliens[18] = loadUnit("f10");
		aliens[19] = loadUnit("f11");
		aliens[20] = loadUnit("w5");
		aliens[21] = loadUnit("w6");
		aliens[22] = loadUnit("f13");
		aliens[23] = loadUnit("f14");
		aliens[24] = loadUnit("hw4");
		aliens[25] = loadUnit("hw5");
		aliens[26] = loadUnit("f15");
		aliens[27] = loadUnit("f16");
		aliens[28] = loadUnit("f17");
		aliens[29] = loadUnit("f18");
		aliens[30] = loadUnit("f19");
		aliens[31] = loadUnit("f20");
		aliens[32] = loadUnit("hw7");
		aliens[33] = loadUnit("hw8");
		aliens[34] = loadUnit("hw9");
		
		// traffic
		traffic_manager.addPath(((Curve)db.getNamed("traffic2")).getPath());
		traffic_manager.addPath(((Curve)db.getNamed("traffic3")).getPath());
		traffic_manager.addPath(((Curve)db.getNamed("traffic4")).getPath());
		
		// Eight vehicles always join the traffic on three paths, and six more do when
		// Config.extra_fx is set. The first of those six differs only in its third constructor
		// flag.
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
			traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
		}
		
		// Called after every path and vehicle has been added.
		traffic_manager.init();
	}
	
	/**
	 * delta is not used; tank targeting runs before alien targeting, so a win is detected before
	 * the aliens retarget.
	 */
	public void computeScenario(float delta) {
		
		findTankTarget();
		findAlienTarget();
	}
	
	/**
	 * A negative delta skips the whole frame, simulation included. The order is: scenario,
	 * traffic, player input, world step, effects, world drawing, effects drawing, then the overlay
	 * on top.
	 */
	@Override
	public void render(GL11 gl, float delta, long time) {
		
		// negative delta - don't draw
		if (delta <0 ) {
			return;
		}
		
		Utils.initGLDefault(gl, Renderer.getWidth(), Renderer.getHeight());
		
		Screen.setDefaultColors(1.0f, 1.0f, 1.0f);
		
		computeScenario(delta);
		
		traffic_manager.compute(delta);
		
		player.rightStick(overlay.getHead(), overlay.getPitch());
		player.leftStick(overlay.getStrafe(), overlay.getForward());
		player.fire1(overlay.isFiring1());
		player.fire2(overlay.isFiring2());
		player.fire3(overlay.isFiring3());
		db.compute(delta, camera);
		
		fx_manager.compute(delta);
		
		renderer_game.draw(gl, camera, proj);
		
		fx_manager.draw(gl, camera);
		
		overlay.draw(gl, delta);
	}

}
