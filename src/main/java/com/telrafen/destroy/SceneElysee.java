/*
 * Runs a night-city mission. init builds the object database from the elysee map files, then the
 * player, the traffic and a renderer whose drawing hooks all pass straight to the database;
 * initScenario then sets up the damage rules, the player's walker, five beacons, the target units
 * and the traffic. Each render frame advances the scenario, the traffic, player input from the
 * overlay, the database and the effects, then draws. The scene is won once all five beacons are
 * completed, and each beacon is activated only after its linked units are destroyed; it is lost
 * when the player is destroyed. init must run before register_controls, isLost or render, since
 * they use fields it creates.
 */
package com.telrafen.destroy;

import behaviors.Player;
import behaviors.TrafficManager;

import gameengine.DamageSolver;
import gameengine.DamagerBurn;
import gameengine.DamagerExplode;
import gameengine.DamagerHit;
import gameengine.ObjectDatabase;
import gameengine.ObjectFactory;
import gameengine.RendererCityNight;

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
import units.Unit;
import units.UnitBeacon;
import units.UnitHeavyWalker;
import units.UnitVehicle;

/**
 * Le palais de l'Elysée...
 */
public class SceneElysee
	implements SceneMissionnable {

	/**
	 * Targets fetched by name from the loaded maps; computeScenario ties each target or group to
	 * one beacon.
	 */
	private Unit punisher1, punisher2, punisher3, punisher4, punisher5, m1, m2, m3, m4;
	private ObjectFactory of = new ObjectFactory();
	private ObjectDatabase db;
	private RendererCityNight renderer_game;
	private FXManager fx_manager;
	private Player player;
	private ControlsOverlay overlay;
	private TrafficManager traffic_manager;
	/**
	 * Replaced in init by a matrix built from the named light's x and z components; it is passed
	 * both to renderer_game.draw and to db.draw inside drawColors.
	 */
	private Matrix proj = new Matrix();
	private Camera camera;
	
	private UnitBeacon beacon1, beacon2, beacon3, beacon4, beacon5;
	
	/**
	 * Set only by computeScenario and never cleared, so a won scene stays won.
	 */
	private boolean is_won = false;

	@Override
	public boolean isWon() {
		return is_won;
	}
	
	@Override
	public boolean isLost() {
		// Reads player, which init creates; calling this before init throws a
		// NullPointerException.
		return player.isDestroyed();
	}

	@Override
	public void register_controls() {
		// Clearing first drops touch spots left by the previous scene, so only the overlay's
		// controls respond; overlay exists only after init has run.
		TouchManager.getTouchManager().clear();
		overlay.register();
	}

	@Override
	public void ready() {
		MusicManager.getMusicManager().play("music/action","music/alien1");
	}

	@Override
	public void init(GL11 gl, int width, int height) {
		Utils.initGLDefault(gl,(float)width,(float)height);

		BVAABB bv = new BVAABB("maps/elysee/bv");
		// objects database
		db = new ObjectDatabase(of,gl,bv,true,false,false,false);

		fx_manager = FXManager.getFXManager();
		
		// init humans database
		HumanFactory.init(gl);

		// player
		player = new Player();
		// The player must exist before the TrafficManager, which takes it, and before the camera
		// is read from it.
		db.addPlayer(player);

		// load effects
		fx_manager.load(gl);

		// traffic
		traffic_manager = new TrafficManager(db, player);

		// camera
		camera = player.getCamera();

		// load projection matrix
		gl.glMatrixMode(GL11.GL_PROJECTION);
		// The projection is loaded once here under GL_PROJECTION, and the mode goes back to
		// GL_MODELVIEW for all later drawing.
		camera.loadProjectionMatrix(gl);
		gl.glMatrixMode(GL11.GL_MODELVIEW);

		// load map
		db.loadMap(gl,"maps/elysee","map");
		// Both layers must be loaded before any getNamed lookup, because the light, units, beacons
		// and curves used below and in initScenario are fetched by name from what is loaded here.
		db.loadMap(gl,"maps/elysee","mission");
		db.loadAccessibleArea("maps/elysee");

		// light matrix
		Light light = (Light)db.getNamed("light");
		// getNamed("light") must return a Light, or the cast throws.
		proj = new Matrix( 1.0f ,0.0f,0.0f,0.0f,
			light.getLx(),0.0f,light.getLz(),0.0f,
			0.0f,0.0f, 1.0f,0.0f,
			0.0f,0.01f,0.0f,1.0f);

		// Every pass the renderer asks for is answered by the database; drawColors draws water
		// first, then the main geometry with proj.
		renderer_game = new RendererCityNight(gl) {

			@Override
			public void drawNoShadows(GL11 gl) {
				db.drawNoShadow(gl);
			}

			@Override
			public void drawTransparentShadows(GL11 gl,Matrix mt) {
				db.drawTransparentShadow(gl,mt);
			}

			@Override
			public void drawShadowsFront(GL11 gl, Matrix mt) {
				db.drawShadowFront(gl, mt);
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
				db.draw(gl,proj);
			}

			@Override
			public void drawEmits(GL11 gl) {
				db.drawEmit(gl);
			}
			
			@Override
			public void drawLights(GL11 gl) {
				db.drawLight(gl);
			}

		};
		
        // Created after the renderer and before initScenario; render reads stick and fire state
        // from it every frame.
        overlay = new ControlsOverlay(gl,(float)width,(float)height,false);

		initScenario(gl);
	}
	
	/**
	 * Must run after the maps are loaded, since every unit, marker and curve here is fetched by
	 * name and cast to its expected type; a different type throws ClassCastException.
	 */
	public void initScenario(GL11 gl) {

		// bullet effects
		db.getDamageSolver().set(DamageSolver.WeaponType.CANNON, DamageSolver.DestructibleType.HEAVYWALKER, new DamagerExplode(2.5f));
		// Each set call chooses the damager used when a weapon type hits a target type, e.g. a
		// ROCKET hitting a HEAVYWALKER goes through DamagerExplode(3f), while a BEAM hitting ARMOR
		// uses DamagerBurn(10f).
		db.getDamageSolver().set(DamageSolver.WeaponType.GATLING, DamageSolver.DestructibleType.HEAVYWALKER, new DamagerHit(0.4f));
		db.getDamageSolver().set(DamageSolver.WeaponType.ROCKET, DamageSolver.DestructibleType.HEAVYWALKER, new DamagerExplode(3f));
		db.getDamageSolver().set(DamageSolver.WeaponType.BEAM, DamageSolver.DestructibleType.PUNISHER, new DamagerBurn(4f));
		db.getDamageSolver().set(DamageSolver.WeaponType.BEAM, DamageSolver.DestructibleType.TANK, new DamagerBurn(6f));
		db.getDamageSolver().set(DamageSolver.WeaponType.BEAM, DamageSolver.DestructibleType.ARMOR, new DamagerBurn(10f));
		db.getDamageSolver().set(DamageSolver.WeaponType.BUBBLE, DamageSolver.DestructibleType.PUNISHER, new DamagerExplode(40f));
		db.getDamageSolver().set(DamageSolver.WeaponType.BUBBLE, DamageSolver.DestructibleType.TANK, new DamagerExplode(40f));
		db.getDamageSolver().set(DamageSolver.WeaponType.BUBBLE, DamageSolver.DestructibleType.ARMOR, new DamagerExplode(100f));

		// player's obj
		UnitHeavyWalker uhw = new UnitHeavyWalker(gl,false,true,true);
		// The walker takes the position and rotation of the map reference named player, then
		// becomes the player's primary unit.
		db.addObject(uhw,false);
		uhw.setPosition(((Ref)db.getNamed("player")).getPosition());
		uhw.setHead(((Ref)db.getNamed("player")).getRotation());
		player.attachPrimaryUnit(uhw);

		// objectives
		beacon1 = ((MapUnit)db.getNamed("beacon1")).getUnitBeacon();
		beacon2 = ((MapUnit)db.getNamed("beacon2")).getUnitBeacon();
		beacon3 = ((MapUnit)db.getNamed("beacon3")).getUnitBeacon();
		beacon4 = ((MapUnit)db.getNamed("beacon4")).getUnitBeacon();
		beacon5 = ((MapUnit)db.getNamed("beacon5")).getUnitBeacon();

		// numérate en récupérant les punishers
		punisher1 = ((MapUnit)db.getNamed("punisher1")).getUnit();
		punisher2 = ((MapUnit)db.getNamed("punisher2")).getUnit();
		punisher3 = ((MapUnit)db.getNamed("punisher3")).getUnit();
		punisher4 = ((MapUnit)db.getNamed("punisher4")).getUnit();
		punisher5 = ((MapUnit)db.getNamed("punisher5")).getUnit();
		// m1 to m4 form one group: all four must be destroyed before beacon2 activates.
		m1 = ((MapUnit)db.getNamed("m1")).getUnit();
		m2 = ((MapUnit)db.getNamed("m2")).getUnit();
		m3 = ((MapUnit)db.getNamed("m3")).getUnit();
		m4 = ((MapUnit)db.getNamed("m4")).getUnit();

		// trafic...
		traffic_manager.addPath(((Curve)db.getNamed("traffic1")).getPath());
		// Three curves feed the manager, followed by nine vehicles, plus six more when
		// Config.extra_fx is set, which makes fifteen.
		traffic_manager.addPath(((Curve)db.getNamed("traffic2")).getPath());
		traffic_manager.addPath(((Curve)db.getNamed("traffic3")).getPath());
		traffic_manager.addUnit(new UnitVehicle(gl,false,false,false,false,true));
		traffic_manager.addUnit(new UnitVehicle(gl,false,false,false,false,true));
		traffic_manager.addUnit(new UnitVehicle(gl,false,false,false,false,true));
		traffic_manager.addUnit(new UnitVehicle(gl,false,false,false,false,true));
		traffic_manager.addUnit(new UnitVehicle(gl,false,false,false,false,true));
		traffic_manager.addUnit(new UnitVehicle(gl,false,false,false,false,true));
		traffic_manager.addUnit(new UnitVehicle(gl,false,false,false,false,true));
		traffic_manager.addUnit(new UnitVehicle(gl,false,false,false,false,true));
		traffic_manager.addUnit(new UnitVehicle(gl,false,false,false,false,true));

        if ( Config.extra_fx ) {
		    traffic_manager.addUnit(new UnitVehicle(gl,false,false,true,false,true));
		    traffic_manager.addUnit(new UnitVehicle(gl,false,false,false,false,true));
		    traffic_manager.addUnit(new UnitVehicle(gl,false,false,false,false,true));
		    traffic_manager.addUnit(new UnitVehicle(gl,false,false,false,false,true));
		    traffic_manager.addUnit(new UnitVehicle(gl,false,false,false,false,true));
		    traffic_manager.addUnit(new UnitVehicle(gl,true,false,false,false,true));
        }
		// Called last, once every path and vehicle has been added.
		traffic_manager.init();
	}

	public void computeScenario(float dt) {

        // Checked before any activation; once all five are complete the scene is won and the
        // method returns at once on this and every later frame.
        if ( beacon1.isCompleted() && beacon2.isCompleted() && beacon3.isCompleted() && beacon4.isCompleted() && beacon5.isCompleted() ) {
            is_won = true;
            return;
        }

        // These are checked again on every frame, so activate is called each frame while its units
        // stay destroyed. The pairing is not in order: punisher2 opens beacon5, and beacon4 needs
        // both punisher4 and punisher5.
        if ( punisher1.isDestroyed() )  beacon1.activate();
        if ( punisher2.isDestroyed() )  beacon5.activate();
        if ( m1.isDestroyed() && m2.isDestroyed() && m3.isDestroyed() && m4.isDestroyed() )  beacon2.activate();
        if ( punisher3.isDestroyed() )  beacon3.activate();
        if ( punisher4.isDestroyed() && punisher5.isDestroyed() )  beacon4.activate();
	}

	@Override
	public void initLoading(GL11 gl, int width, int height) {
	}

	@Override
	public void renderLoading(GL11 gl, float dt) {
	}

	@Override
	public void render(GL11 gl, float dt, long rt) {

		// Skip frames with a negative time step
		if ( dt < 0 )  return;

		// GL state and default colors are reset at the start of each frame, before any update or
		// drawing.
		Utils.initGLDefault(gl,Renderer.getWidth(),Renderer.getHeight());
		Screen.setDefaultColors(0.5f,0.5f,0.6f);

        // Scenario and traffic update before player input and the database step, so beacon
        // activation sees destruction from earlier frames.
        computeScenario(dt);
		traffic_manager.compute(dt);

		// controls
		player.rightStick(overlay.getHead(),overlay.getPitch());
		player.leftStick(overlay.getStrafe(),overlay.getForward());

		// actions
		player.fire1(overlay.isFiring1());
		player.fire2(overlay.isFiring2());
		player.fire3(overlay.isFiring3());

		// computes
		db.compute(dt,camera);
		fx_manager.compute(dt);
		
		// draw
		renderer_game.draw(gl,camera,proj);
		// Effects and then the overlay are drawn after the scene, so the controls stay on top.
		fx_manager.draw(gl,camera);
		overlay.draw(gl,dt);
	}
}
