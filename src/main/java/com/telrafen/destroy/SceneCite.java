/*
 * Runs a city mission built from the maps/cite assets. init builds the object database, adds the
 * player, creates a matrix from the map's light and creates a renderer whose passes all draw from
 * that database. It then calls initScenario, which places the punisher and mothership at named map
 * markers and caches map units, beacons and shield walls. It also fills the traffic manager. Each
 * frame, render runs the scenario checks and steps traffic, player input, database and effects,
 * then draws. The mission is won once the units of t1 to t8 are all destroyed, and lost when the
 * player is destroyed. Destroying groups of beacons switches off matching shield walls.
 */
package com.telrafen.destroy;

import behaviors.Player;
import behaviors.TrafficManager;

import gameengine.CollisionSolution;
import gameengine.CollisionSolver;
import gameengine.CollisionSolver.CollisionType;
import gameengine.CollisionSolver.CrushableType;
import gameengine.DamageSolver;
import gameengine.DamageSolver.DestructibleType;
import gameengine.DamageSolver.WeaponType;
import gameengine.DamagerBurn;
import gameengine.DamagerEmp;
import gameengine.DamagerExplode;
import gameengine.DamagerHit;
import gameengine.ObjectDatabase;
import gameengine.ObjectFactory;
import gameengine.RendererCityNight;

import lorvimex.FXManager;
import lorvimex.MusicManager;

import javax.microedition.khronos.opengles.GL10;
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
import objects.PropShieldWall;
import objects.Ref;

import units.HumanFactory;
import units.MapUnit;
import units.UnitBeacon;
import units.UnitCMothership;
import units.UnitPunisher;
import units.UnitVehicle;

public class SceneCite implements SceneMissionnable
{
	/**
	 * Set only by computeScenario and never cleared, so once the win condition holds, isWon keeps
	 * returning true.
	 */
	private boolean is_won;
	private Camera		camera;
	private FXManager 	fx_manager;
	private ControlsOverlay	overlay;
	private Player		player;

	private TrafficManager traffic_manager;

	// db
	private ObjectFactory 		of;
	private ObjectDatabase 		db;
	private RendererCityNight	renderer_game;

	private MapUnit t1;
	private MapUnit t2;
	private MapUnit t3;
	private MapUnit t4;

	private MapUnit t5;
	private MapUnit t6;
	private MapUnit t7;
	private MapUnit t8;

	private UnitBeacon beacon1;
	private UnitBeacon beacon2;
	private UnitBeacon beacon3;

	private UnitBeacon beacon4;
	private UnitBeacon beacon5;
	private UnitBeacon beacon6;

	private UnitBeacon beacon7;
	private UnitBeacon beacon8;
	private UnitBeacon beacon9;

	private PropShieldWall sh1;
	private PropShieldWall sh2;
	private PropShieldWall sh3;
	private PropShieldWall sh4;
	private PropShieldWall sh5;
	private PropShieldWall sh6;

	/**
	 * Passed both to the renderer and to db.draw. The constructor gives it a default Matrix so it
	 * is non-null, and init replaces it with one built from the map's light.
	 */
	private Matrix proj;

	public SceneCite()
	{
		of = new ObjectFactory();

		proj = new Matrix();
		is_won = false;
	}

	public boolean isWon()
	{
		return is_won;
	}

	/**
	 * Reads the player directly, so it must not be called before init has created player.
	 */
	public boolean isLost()
	{
		return player.isDestroyed();
	}

	/**
	 * Clears every touch registration before adding the overlay's, so only this scene's controls
	 * get input. overlay exists only after init, so this must follow init.
	 */
	public void register_controls()
	{
		TouchManager.getTouchManager().clear();
		overlay.register();
	}

	public void ready()
	{
		MusicManager.getMusicManager().play("music/civilian1", "music/alien1");
	}

	/**
	 * Order matters here. The player must be in the database before TrafficManager is built with
	 * it and the camera is taken from it. The maps must be loaded before the named light is looked
	 * up. initScenario runs near the end because it looks up named objects from the loaded maps.
	 */
	public void init(GL11 gl, int width, int height)
	{
		Utils.initGLDefault(gl, width, height);

		BVAABB bv = new BVAABB("maps/cite/bv");
		db = new ObjectDatabase(of, gl, bv, true, false, false, false);
		fx_manager = FXManager.getFXManager();

		HumanFactory.init(gl);

		player = new Player();
		db.addPlayer(player);

		fx_manager.load(gl);

		traffic_manager = new TrafficManager(db, player);

		camera = player.getCamera();
		gl.glMatrixMode(GL10.GL_PROJECTION);
		camera.loadProjectionMatrix(gl);
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		// The named objects that init and initScenario fetch with getNamed must come from these
		// loads; a missing name or a different type breaks the casts and calls that follow.
		db.loadMap(gl, "maps/cite", "map");
		db.loadMap(gl, "maps/cite", "mission");
		db.loadAccessibleArea ("maps/cite");

		Light l = (Light) db.getNamed("light");

		// Built from the light's x and z components and a fixed 0.01 entry. The light must be an
		// object of type Light named light, or this cast fails.
		proj = new Matrix(1.0f, 0.0f,    0.0f, 0.0f,
				l.getLx(), 0.0f, l.getLz(), 0.0f,
				0.0f, 0.0f,    1.0f, 0.0f,
				0.0f, 0.01f,   0.0f, 1.0f);

		// Each pass the renderer calls goes to the matching database draw method. The colour pass
		// draws water first, then the scene with this scene's current proj field.
		renderer_game = new RendererCityNight(gl)
		{
			public void drawNoShadows(GL11 gl)
			{
				db.drawNoShadow(gl);
			}

			public void drawTransparentShadows(GL11 gl, Matrix m)
			{
				db.drawTransparentShadow(gl, m);
			}

			public void drawShadowsFront(GL11 gl, Matrix m)
			{
				db.drawShadowFront(gl, m);
			}

			public void drawShadowsBack(GL11 gl)
			{
				db.drawShadowBack(gl);
			}

			public void drawLightmaps(GL11 gl)
			{
				db.drawLightmap(gl);
			}

			public void drawColors(GL11 gl)
			{
				db.drawWater(gl);
				db.draw(gl, proj);
			}

			public void drawEmits(GL11 gl)
			{
				db.drawEmit(gl);
			}

			public void drawLights(GL11 gl)
			{
				db.drawLight(gl);
			}
		};


		// register_controls registers this overlay, and render reads stick and fire states from it
		// each frame.
		overlay = new ControlsOverlay(gl, width, height, false);

		initScenario(gl);
		Screen.setDefaultColors(0.5f, 0.5f, 0.6f);
	}

	/**
	 * Sets this mission's interaction rules, places the two scripted units, caches the objects
	 * computeScenario tests every frame, and fills the traffic manager. Every lookup casts to a
	 * fixed type, so the map objects must have exactly these types.
	 */
	public void initScenario(GL11 gl)
	{
		CollisionSolver cs = db.getCollisionSolver();
		// Punisher and mothership collisions become BLOCKED; any pair not set here keeps the
		// solver's default outcome.
		cs.set(CrushableType.PUNISHER, CrushableType.MOTHERSHIP,
				new CollisionSolution(CollisionType.BLOCKED, 0.0f));

		DamageSolver ds = db.getDamageSolver();
		// Each call maps one weapon and target pair to a damager. EMP hits walkers, heavy walkers
		// and beacons, and beacons also take rocket and gatling damage. The punisher takes bubble
		// and beam damage, and unlisted pairs keep the solver's default.
		ds.set(WeaponType.EMP, DestructibleType.WALKER, new DamagerEmp());
		ds.set(WeaponType.EMP, DestructibleType.HEAVYWALKER, new DamagerEmp());
		ds.set(WeaponType.EMP, DestructibleType.BEACON, new DamagerEmp());
		ds.set(WeaponType.ROCKET, DestructibleType.BEACON, new DamagerExplode(10.f));
		ds.set(WeaponType.GATLING, DestructibleType.BEACON, new DamagerHit(4.f));

		ds.set(WeaponType.BUBBLE, DestructibleType.PUNISHER, new DamagerExplode(10.f));
		ds.set(WeaponType.BEAM, DestructibleType.PUNISHER, new DamagerBurn(1.f));

		UnitCMothership  m = new UnitCMothership(gl);
		// The mothership is added before it is placed; its heading and position are copied from
		// the map marker named cm, as the punisher's are from the marker named player.
		db.addObject(m, false);
		m.setHead(((Ref) db.getNamed("cm")).getRotation());
		m.setPosition(((Ref) db.getNamed("cm")).getPosition());

		UnitPunisher p = new UnitPunisher(gl, false, true);
		db.addObject(p, false);
		p.setPosition(((Ref) db.getNamed("player")).getPosition());
		p.setHead(((Ref) db.getNamed("player")).getRotation());
		player.attachPrimaryUnit(p);

		// Cached once so computeScenario needn't look them up every frame. Each must be a MapUnit
		// whose getUnit result can report destruction.
		t1 = (MapUnit) db.getNamed("t1");
		t2 = (MapUnit) db.getNamed("t2");
		t3 = (MapUnit) db.getNamed("t3");
		t4 = (MapUnit) db.getNamed("t4");

		t5 = (MapUnit) db.getNamed("t5");
		t6 = (MapUnit) db.getNamed("t6");
		t7 = (MapUnit) db.getNamed("t7");
		t8 = (MapUnit) db.getNamed("t8");

		// The UnitBeacon inside each map unit is kept, since computeScenario tests those directly.
		beacon1 = ((MapUnit) db.getNamed("beacon1")).getUnitBeacon();
		beacon2 = ((MapUnit) db.getNamed("beacon2")).getUnitBeacon();
		beacon3 = ((MapUnit) db.getNamed("beacon3")).getUnitBeacon();

		beacon4 = ((MapUnit) db.getNamed("beacon4")).getUnitBeacon();
		beacon5 = ((MapUnit) db.getNamed("beacon5")).getUnitBeacon();
		beacon6 = ((MapUnit) db.getNamed("beacon6")).getUnitBeacon();

		beacon7 = ((MapUnit) db.getNamed("beacon7")).getUnitBeacon();
		beacon8 = ((MapUnit) db.getNamed("beacon8")).getUnitBeacon();
		beacon9 = ((MapUnit) db.getNamed("beacon9")).getUnitBeacon();

		sh1 = (PropShieldWall) db.getNamed("sh1");
		sh2 = (PropShieldWall) db.getNamed("sh2");
		sh3 = (PropShieldWall) db.getNamed("sh3");
		sh4 = (PropShieldWall) db.getNamed("sh4");
		sh5 = (PropShieldWall) db.getNamed("sh5");
		sh6 = (PropShieldWall) db.getNamed("sh6");

		// traffic
		traffic_manager.addPath(((Curve) db.getNamed("traffic1")).getPath());
		traffic_manager.addPath(((Curve) db.getNamed("traffic2")).getPath());
		traffic_manager.addPath(((Curve) db.getNamed("traffic3")).getPath());
		traffic_manager.addPath(((Curve) db.getNamed("traffic4")).getPath());
		traffic_manager.addPath(((Curve) db.getNamed("traffic5")).getPath());
		traffic_manager.addPath(((Curve) db.getNamed("traffic6")).getPath());

		// Eight vehicles are always added, plus six more when Config.extra_fx is set, making 14.
		// Two of the extra ones differ from the rest in one constructor flag each.
		traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
		traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
		traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
		traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
		traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
		traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
		traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
		traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));

		if (Config.extra_fx)
		{
			traffic_manager.addUnit(new UnitVehicle(gl, false, false, true, false, true));
			traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
			traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
			traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
			traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
			traffic_manager.addUnit(new UnitVehicle(gl, true, false, false, false, true));
		}

		// Runs after every addPath and addUnit call above, as the last step of setup.
		traffic_manager.init();
	}

	/**
	 * Polled once per frame from render, and delta is unused. Every check is re-evaluated each
	 * frame, so off is called again on every frame after its beacons fall.
	 */
	public void computeScenario(float delta)
	{
		if (   t1.getUnit().isDestroyed()
			&& t2.getUnit().isDestroyed()
			&& t3.getUnit().isDestroyed()
			&& t4.getUnit().isDestroyed()
			&& t5.getUnit().isDestroyed()
			&& t6.getUnit().isDestroyed()
			&& t7.getUnit().isDestroyed()
			&& t8.getUnit().isDestroyed())
		{
			is_won = true;
		}

		// Beacons 1 to 3 together drop sh1, and 4 to 6 drop sh2. Beacon 7 alone drops sh3 to sh5,
		// and 8 with 9 drop sh6. The groups are independent, so walls can fall in any order.
		if (    beacon1.isDestroyed()
			 && beacon2.isDestroyed()
			 && beacon3.isDestroyed())
		{
			sh1.off();
		}

		if (    beacon4.isDestroyed()
			 && beacon5.isDestroyed()
			 && beacon6.isDestroyed())
		{
			sh2.off();
		}

		if (beacon7.isDestroyed())
		{
			sh3.off();
			sh4.off();
			sh5.off();
		}

		if (    beacon8.isDestroyed()
			 && beacon9.isDestroyed())
		{
			sh6.off();
		}
	}

	/**
	 * A negative dt skips the whole frame, including scenario checks and input.
	 */
	public void render(GL11 gl, float dt, long ts)
	{
		if (dt < 0.0f) return;

		// GL defaults and screen colours are restored every frame, using the renderer's current
		// size rather than the size passed to init.
		Utils.initGLDefault(gl, Renderer.getWidth(), Renderer.getHeight());
		Screen.setDefaultColors(0.5f, 0.5f, 0.6f);

		// All updates come before drawing: scenario checks, traffic, overlay input into the
		// player, the database step with the camera, then effects. The overlay is drawn last so it
		// sits above the scene and effects.
		computeScenario(dt);

		traffic_manager.compute(dt);

		player.rightStick(overlay.getHead(), overlay.getPitch());
		player.leftStick(overlay.getStrafe(), overlay.getForward());

		player.fire1(overlay.isFiring1());
		player.fire2(overlay.isFiring2());
		player.fire3(overlay.isFiring3());

		db.compute(dt, camera);

		fx_manager.compute(dt);

		renderer_game.draw(gl, camera, proj);
		fx_manager.draw(gl, camera);

		overlay.draw(gl, dt);
	}

	/**
	 * Empty: this scene draws nothing while loading.
	 */
	public void initLoading(GL11 gl, int width, int height)
	{
	}

	public void renderLoading(GL11 gl, float dt)
	{
	}
}
