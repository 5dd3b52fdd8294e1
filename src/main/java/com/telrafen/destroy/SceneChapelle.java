/*
 * Builds and runs one mission scene: it loads the chapelle map and mission objects into an object
 * database, sets collision and damage rules, places the player's tank and then, each frame,
 * reassigns unit targets before it advances and draws the world. init must run first, because it
 * creates the database, player and camera and then calls initScenario, which fills the unit fields
 * that the three targeting methods read. render drives each frame in this order: targeting,
 * traffic, player input from the overlay, database compute, effects, then drawing. Win and loss
 * flags are set only inside the targeting methods.
 */
package com.telrafen.destroy;

import behaviors.BehaviorAssaultPath;
import behaviors.BehaviorAttackTargetOrPlayer;
import behaviors.Player;
import behaviors.TrafficManager;

import gameengine.CollisionSolution;
import gameengine.CollisionSolver.CollisionType;
import gameengine.CollisionSolver.CrushableType;
import gameengine.DamageSolver.DestructibleType;
import gameengine.DamageSolver.WeaponType;
import gameengine.DamagerBurn;
import gameengine.DamagerExplode;
import gameengine.DamagerHeal;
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
import units.UnitHeavyWalker;
import units.UnitTank;
import units.UnitVehicle;

public class SceneChapelle implements SceneMissionnable {

	private ObjectFactory of = new ObjectFactory();
	private ObjectDatabase db = null;

	private FXManager fx_manager;

	private TrafficManager traffic_manager;

	private Player player;
	private Camera camera;

	private RendererCityWater renderer_game;

	private ControlsOverlay overlay;
	
	/**
	 * Replaced in init by a matrix built from the named light, then passed to the renderer and to
	 * db.draw every frame.
	 */
	private Matrix proj = new Matrix();

	/**
	 * Both flags only ever go from false to true, so once a mission ends it stays ended.
	 */
	private boolean is_won = false, is_lost = false;
	@Override
	public boolean isWon() { return is_won; }
	@Override
	public boolean isLost() { return is_lost || player.isDestroyed(); }

	/**
	 * One target shared by every alien; it is kept until that unit is destroyed.
	 */
	private Unit current_target = null;

	private MapUnitCurve tank1;
	/**
	 * The loops below use the literal 46 rather than aliens.length, so the size and those loops
	 * must change together, and every slot must be filled in initScenario or the loops throw
	 * NullPointerException.
	 */
	private MapUnit[] aliens = new MapUnit[46];

	private MapUnitCurve int1, int2, int3;

	private MapUnit[] trucks = new MapUnit[2];
	private Unit current_healed = null;

	@Override
	public void init(GL11 gl, int width, int height) {
		BVAABB bv = new BVAABB("maps/chapelle/bv");
		// The player is added right after the database is created and before the map loads, and
		// the camera is taken from that player.
		db = new ObjectDatabase(of, gl, bv, false, false, false, false);
		fx_manager = FXManager.getFXManager();
		HumanFactory.init(gl);
		player = new Player();
		db.addPlayer(player);
		fx_manager.load(gl);
		traffic_manager = new TrafficManager(db, player);
		camera = player.getCamera();
		// The camera's projection is loaded in GL_PROJECTION mode, then the mode switches back so
		// that later transforms go to the modelview stack.
		gl.glMatrixMode(GL11.GL_PROJECTION);
		camera.loadProjectionMatrix(gl);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		// The mission layer loads after the map; objects looked up by name in initScenario, such
		// as tank1, int1 and the traffic curves, must come from these files or the casts fail.
		db.loadMap(gl, "maps/chapelle", "map");
		db.loadMap(gl, "maps/chapelle", "mission");
		db.loadAccessibleArea("maps/chapelle");
		Light light = (Light) db.getNamed("light");
		// Uses only the light's x and z values; the cast assumes the mission defines an object
		// named light of type Light.
		proj = new Matrix(1.0f, 0.0f, 0.0f, 0.0f, light.getLx(), 0.0f, light.getLz(), 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.01f, 0.0f, 1.0f);
		// Each render pass hands off to the database; drawColors draws water before the other
		// objects.
		renderer_game = new RendererCityWater() {
			@Override
			public void drawNoShadows(GL11 gl) { db.drawNoShadow(gl);	}
			@Override
			public void drawTransparentShadows(GL11 gl, Matrix map_shaddow) { db.drawTransparentShadow(gl, map_shaddow); }
			@Override
			public void drawShadowsFront(GL11 gl, Matrix map_shaddow) { db.drawShadowFront(gl, map_shaddow); }
			@Override
			public void drawShadowsBack(GL11 gl) { db.drawShadowBack(gl); }
			@Override
			public void drawLightmaps(GL11 gl) { db.drawLightmap(gl); }
			@Override
			public void drawColors(GL11 gl) { db.drawWater(gl); db.draw(gl, proj); }
		};
		overlay = new ControlsOverlay(gl, width, height, false);

		// Must come last, because it needs the loaded map, the player and the traffic manager.
		initScenario(gl);
	}

	@Override
	public void initLoading(GL11 gl, int width, int height) {}

	@Override
	public void renderLoading(GL11 gl, float elapsed) {}

	@Override
	public void register_controls() {
		// Clearing first leaves the overlay's controls as the only active touch handlers.
		TouchManager.getTouchManager().clear();
		overlay.register();
	}

	/**
	 * Keeps an existing target; otherwise it picks the first live alien in array order, so the
	 * tank works through the aliens by index. For example, with aliens 0 to 2 destroyed it targets
	 * aliens[3]. If none is alive, the mission is won.
	 */
	private void findTankTarget() {
		BehaviorAssaultPath behavior = (BehaviorAssaultPath) tank1.getBehavior();
		if(behavior.getTarget() != null) return;
		boolean found = false;
		for(int i = 0; i<46; ++i) {
			if(!aliens[i].getUnit().isDestroyed()) {
				behavior.setTarget(aliens[i].getUnit());
				found = true;
				break;
			}
		}
		if(!found) is_won = true;
	}

	/**
	 * Priority is tank1, then int1, int2 and int3. When all four are destroyed, is_lost is set and
	 * null is handed to every alien. The target is pushed to all 46 aliens on every call, even
	 * when it has not changed.
	 */
	private void findAlienTarget() {
		if(current_target != null && current_target.isDestroyed()) current_target = null;
		if(current_target != null) return;
		if(!tank1.getUnit().isDestroyed()) { current_target = tank1.getUnit(); }
		else if(!int1.getUnit().isDestroyed()) { current_target = int1.getUnit(); }
		else if(!int2.getUnit().isDestroyed()) { current_target = int2.getUnit(); }
		else if(!int3.getUnit().isDestroyed()) { current_target = int3.getUnit(); }
		else { is_lost = true; }
		for(int i = 0; i<46; ++i)
			((BehaviorAttackTargetOrPlayer) aliens[i].getBehavior()).setTarget(current_target);
	}

	/**
	 * Uses the same priority as findAlienTarget, but for the two trucks and their own
	 * current_healed field, so the trucks and aliens follow the same unit independently.
	 */
	private void findTruckTarget() {
		if(current_healed != null && current_healed.isDestroyed()) current_healed = null;
		if(current_healed != null) return;
		if(!tank1.getUnit().isDestroyed()) { current_healed = tank1.getUnit(); }
		else if(!int1.getUnit().isDestroyed()) { current_healed = int1.getUnit(); }
		else if(!int2.getUnit().isDestroyed()) { current_healed = int2.getUnit(); }
		else if(!int3.getUnit().isDestroyed()) { current_healed = int3.getUnit(); }
		else { is_lost = true; }
		for(int i = 0; i<trucks.length; ++i)
			((BehaviorAttackTargetOrPlayer) trucks[i].getBehavior()).setTarget(current_healed);
	}

	/**
	 * The cast assumes the name exists and is a MapUnit. Heavy walkers also assume a
	 * BehaviorAttackTargetOrPlayer behavior, which is given a tertiary weapon with the value
	 * 500.0f.
	 */
	public MapUnit loadUnit(String name) {
		MapUnit u = (MapUnit) db.getNamed(name);
		if(u.getUnit() instanceof UnitHeavyWalker) {
			BehaviorAttackTargetOrPlayer b = (BehaviorAttackTargetOrPlayer) u.getBehavior();
			b.useTertiaryWeapon(500.0f);
		}
		return u;
	}

	public void initScenario(GL11 gl) {
		// Tanks and interdictors block each other and each other's kind, with a value of 0.0f.
		db.getCollisionSolver().set(CrushableType.TANK, CrushableType.INTERDICTOR, new CollisionSolution(CollisionType.BLOCKED, 0.0f));
		db.getCollisionSolver().set(CrushableType.INTERDICTOR, CrushableType.INTERDICTOR, new CollisionSolution(CollisionType.BLOCKED, 0.0f));
		// Damage is chosen per weapon and target type. For example, a cannon hit uses 20.0f
		// against a tank or interdictor but 2.0f against armor.
		db.getDamageSolver().set(WeaponType.CANNON, DestructibleType.TANK, new DamagerExplode(20.0f));
		db.getDamageSolver().set(WeaponType.CANNON, DestructibleType.INTERDICTOR, new DamagerExplode(20.0f));
		db.getDamageSolver().set(WeaponType.EXPLOSION, DestructibleType.INTERDICTOR, new DamagerExplode(5.0f));
		db.getCollisionSolver().set(CrushableType.TANK, CrushableType.ARMOR, new CollisionSolution(CollisionType.BLOCKED, 0.0f));

		db.getDamageSolver().set(WeaponType.CANNON, DestructibleType.ARMOR, new DamagerExplode(2.0f));
		db.getDamageSolver().set(WeaponType.BUBBLE, DestructibleType.ARMOR, new DamagerExplode(5.0f));
		db.getDamageSolver().set(WeaponType.EXPLOSION, DestructibleType.ARMOR, new DamagerExplode(2.0f));
		db.getDamageSolver().set(WeaponType.BEAM, DestructibleType.ARMOR, new DamagerBurn(0.5f));
		db.getDamageSolver().set(WeaponType.GATLINGBEAM, DestructibleType.ARMOR, new DamagerBurn(0.2f));

		db.getDamageSolver().set(WeaponType.BUBBLE, DestructibleType.TANK, new DamagerExplode(7.0f));
		db.getDamageSolver().set(WeaponType.BEAM, DestructibleType.TANK, new DamagerBurn(0.2f));
		db.getDamageSolver().set(WeaponType.GATLINGBEAM, DestructibleType.TANK, new DamagerBurn(0.2f));
		// Water heals tanks instead of damaging them.
		db.getDamageSolver().set(WeaponType.WATER, DestructibleType.TANK, new DamagerHeal(0.05f));

		// The player's tank takes the position and rotation of the mission's player reference,
		// with look set to 135.0f.
		UnitTank tank = new UnitTank(gl, false, false);
		db.addObject(tank, false);
		tank.setPosition(((Ref) db.getNamed("player")).getPosition());
		tank.setHead(((Ref) db.getNamed("player")).getRotation());
		tank.setLook(135.0f);
		player.attachPrimaryUnit(tank);

		tank1 = (MapUnitCurve) db.getNamed("tank1");

		int1 = (MapUnitCurve) db.getNamed("int1");
		int2 = (MapUnitCurve) db.getNamed("int2");
		int3 = (MapUnitCurve) db.getNamed("int3");

		// Array order sets the order in which tank1 attacks through findTankTarget, and it does
		// not follow name order: f17 comes before f16, and w16 before w15.
		aliens[0] = loadUnit("w1");
		aliens[1] = loadUnit("w2");
		aliens[2] = loadUnit("f1");
		aliens[3] = loadUnit("f2");
		aliens[4] = loadUnit("f3");
		aliens[5] = loadUnit("w3");
		aliens[6] = loadUnit("f4");
		aliens[7] = loadUnit("f5");
		aliens[8] = loadUnit("f6");
		aliens[9] = loadUnit("hw1");
		aliens[10] = loadUnit("w4");
		aliens[11] = loadUnit("w5");
		aliens[12] = loadUnit("f7");
		aliens[13] = loadUnit("f8");

		aliens[14] = loadUnit("w6");
		aliens[15] = loadUnit("hw2");
		aliens[16] = loadUnit("w7");
		aliens[17] = loadUnit("w8");
		aliens[18] = loadUnit("f9");
		aliens[19] = loadUnit("f10");
		aliens[20] = loadUnit("w9");
		aliens[21] = loadUnit("f11");
		aliens[22] = loadUnit("w10");
		aliens[23] = loadUnit("f12");
		aliens[24] = loadUnit("w11");
		aliens[25] = loadUnit("f13");

		aliens[26] = loadUnit("f14");
		aliens[27] = loadUnit("hw3");
		aliens[28] = loadUnit("hw4");
		aliens[29] = loadUnit("f15");
		aliens[30] = loadUnit("w12");
		aliens[31] = loadUnit("w13");
		aliens[32] = loadUnit("w14");
		aliens[33] = loadUnit("f17");
		aliens[34] = loadUnit("f16");
		aliens[35] = loadUnit("w16");
		aliens[36] = loadUnit("w15");
		aliens[37] = loadUnit("hw5");
		aliens[38] = loadUnit("f18");
		aliens[39] = loadUnit("hw6");
		aliens[40] = loadUnit("hw7");
		aliens[41] = loadUnit("w17");
		aliens[42] = loadUnit("w18");
		aliens[43] = loadUnit("w19");
		aliens[44] = loadUnit("w20");
		aliens[45] = loadUnit("w21");

		trucks[0] = loadUnit("t1");
		trucks[1] = loadUnit("t2");
		
		traffic_manager.addPath(((Curve) db.getNamed("traffic1")).getPath());
		traffic_manager.addPath(((Curve) db.getNamed("traffic2")).getPath());
		traffic_manager.addPath(((Curve) db.getNamed("traffic3")).getPath());
		traffic_manager.addPath(((Curve) db.getNamed("traffic4")).getPath());
		traffic_manager.addPath(((Curve) db.getNamed("traffic6")).getPath());
		// Nine vehicles are always added, and six more when Config.extra_fx is on.
		// traffic_manager.init runs only after every path and vehicle is in place.
		traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
		traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
		traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
		traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
		traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
		traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
		traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
		traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
		traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
		if(Config.extra_fx) {
			traffic_manager.addUnit(new UnitVehicle(gl, false, false, true, false, true));
			traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
			traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
			traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
			traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
			traffic_manager.addUnit(new UnitVehicle(gl, true, false, false, false, true));
		}
		traffic_manager.init();
	}

	@Override
	public void ready() {
		MusicManager.getMusicManager().play("music/alien1", "music/alien1");
	}

	/**
	 * Aliens are retargeted first, then the tank, then the trucks; each call can set a win or loss
	 * flag.
	 */
	public void computeScenario(float elapsed) {
		findAlienTarget();
		findTankTarget();
		findTruckTarget();
	}

	@Override
	public void render(GL11 gl, float elapsed, long time_span) {
		// A negative elapsed skips the whole frame, including simulation and drawing.
		if(elapsed < 0.0f) return;

		Utils.initGLDefault(gl, Renderer.getWidth(), Renderer.getHeight());
		Screen.setDefaultColors(1.0f, 1.0f, 1.0f);

		// Targeting and input are applied before db.compute, so new targets and controls take
		// effect in the same frame.
		computeScenario(elapsed);
		traffic_manager.compute(elapsed);

		player.rightStick(overlay.getHead(), overlay.getPitch());
		player.leftStick(overlay.getStrafe(), overlay.getForward());
		player.fire1(overlay.isFiring1());
		player.fire2(overlay.isFiring2());
		player.fire3(overlay.isFiring3());

		db.compute(elapsed, camera);

		fx_manager.compute(elapsed);

		// World, effects, then overlay, so the controls are drawn on top.
		renderer_game.draw(gl, camera, proj);
		fx_manager.draw(gl, camera);

		overlay.draw(gl, elapsed);
	}
}
