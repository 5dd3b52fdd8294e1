/*
 * Runs one mission: init loads the montsouris map into an ObjectDatabase and sets up the player,
 * traffic, a shadowing renderer and the touch overlay, and then initScenario sets the damage and
 * collision rules and looks up the named units. Each render frame calls computeScenario, which
 * points two alien groups at the surviving int1–int3 units and moves through staged waves. A wave
 * starts when every unit of the previous wave is destroyed. The frame then feeds overlay input to
 * the player, steps the database and draws. The database, the int units and the wave units are
 * shared state, so init must run before register_controls and render.
 */
package com.telrafen.destroy;

import behaviors.BehaviorAssaultPath;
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

import objects.Light;
import objects.Ref;

import units.HumanFactory;
import units.MapUnit;
import units.MapUnitCurve;
import units.Unit;
import units.UnitHeavyWalker;
import units.UnitTigerGround;

public class SceneMontsouris implements SceneMissionnable
{
	/**
	 * Taken from the player in init and used both for the projection matrix and for each frame's
	 * compute and draw.
	 */
	private Camera						camera;
	private MapUnit	d1;
	private MapUnit	d2;
	private MapUnit	d3;
	private MapUnit	d4;
	private MapUnit	d5;
	private MapUnit	d6;
	private MapUnit	d7;
	private MapUnit	d8;
	private MapUnit	d9;
	private FXManager					fx_manager;
	private MapUnitCurve	hw1;
	private MapUnitCurve	hw2;
	private MapUnit	int1;
	private MapUnit	int2;
	private MapUnit	int3;
	private ControlsOverlay				overlay;
	private Player						player;
	private RendererCityWater			renderer_game;
	private TrafficManager				traffic_manager;
	private MapUnitCurve	w0;
	private MapUnitCurve	w1;
	private MapUnitCurve	w2;
	private MapUnitCurve	w3;
	private MapUnitCurve	w4;
	private MapUnitCurve	w5;
	private MapUnitCurve	w6;
	
	private ObjectFactory				of = new ObjectFactory();
	/**
	 * Stays null until init, so calling any other method first fails.
	 */
	private ObjectDatabase				db = null;
	private Matrix						proj = new Matrix();
	/**
	 * Set only when stage 6 finds its last wave destroyed.
	 */
	private boolean						is_won = false;
	private boolean						is_lost = false;
	@Override public boolean isWon()
	{
		return is_won;
	}
	@Override public boolean isLost()
	{
		// Loss comes from either flag: is_lost is set once no int unit is left to target, or the
		// player is destroyed.
		return is_lost || player.isDestroyed();
	}

	@Override public void init(GL11 gl, int width, int height)
	{
		BVAABB			bv = new BVAABB("maps/montsouris/bv");
		
		db = new ObjectDatabase(of, gl, bv, false, false, false, true);
		fx_manager = FXManager.getFXManager();
		HumanFactory.init(gl);
		player = new Player();
		db.addPlayer(player);
		fx_manager.load(gl);
		traffic_manager = new TrafficManager(db, player);
		
		// Must come after the player is created, because the camera belongs to the player.
		camera = player.getCamera();
		
		// The projection is loaded in GL_PROJECTION mode, then the mode goes back to GL_MODELVIEW
		// before map loading and drawing.
		gl.glMatrixMode(GL11.GL_PROJECTION);
		camera.loadProjectionMatrix(gl);
		
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		// The lookups by name later on ("light", "player", "int1", "w0" and so on) depend on these
		// two loads having filled the database.
		db.loadMap(gl, "maps/montsouris", "map");
		db.loadMap(gl, "maps/montsouris", "mission");
		db.loadAccessibleArea("maps/montsouris");
		
		Light		l = (Light)db.getNamed("light");
		// Built from the light's x and z values and used twice: passed to renderer_game.draw every
		// frame and to db.draw in drawColors.
		proj = new Matrix(	1, 0, 0, 0,
							l.getLx(), 0, l.getLz(), 0,
							0, 0, 1, 0,
							0, 0.01f, 0, 1);
		
		// Each pass is forwarded to the database; drawColors draws the water before the other
		// colour geometry.
		renderer_game = new RendererCityWater() {

			@Override public void drawNoShadows(GL11 gl)
			{
				db.drawNoShadow(gl);
			}
			@Override public void drawTransparentShadows(GL11 gl, Matrix projector_matrix)
			{
				db.drawTransparentShadow(gl, projector_matrix);
			}
			@Override public void drawShadowsFront(GL11 gl, Matrix projector_matrix)
			{
				db.drawShadowFront(gl, projector_matrix);
			}
			@Override public void drawShadowsBack(GL11 gl)
			{
				db.drawShadowBack(gl);
			}
			@Override public void drawLightmaps(GL11 gl)
			{
				db.drawLightmap(gl);
			}
			@Override public void drawColors(GL11 gl)
			{
				db.drawWater(gl);
				db.draw(gl, proj);
			}	
		};
		
		// Its stick and fire state is read every frame in render.
		overlay = new ControlsOverlay(gl, width, height, true);
		
		
		initScenario(gl);
	}
	
	@Override public void register_controls()
	{
		// Clears every registered touch handler first, so only the overlay's controls stay active.
		TouchManager.getTouchManager().clear();
		overlay.register();
	}
	
	/**
	 * A null target means "search again" on the next call to findLeftAlienTarget or
	 * findRightAlienTarget.
	 */
	private Unit		left_current_target = null;
	private Unit		right_current_target = null;
	
	/**
	 * Sized to match the five left and four right units assigned in initScenario.
	 */
	private MapUnitCurve[]	left_aliens = new MapUnitCurve[5];
	private MapUnitCurve[]	right_aliens = new MapUnitCurve[4];
	
	/**
	 * Drops a destroyed target and picks the first surviving unit in the order int1, int2, int3;
	 * the right group uses the reverse order. Behaviours are updated only when a new pick is made.
	 * Once all three are destroyed, is_lost is set and null is passed to each behaviour on every
	 * later call.
	 */
	private void findLeftAlienTarget()
	{
		if (left_current_target != null && left_current_target.isDestroyed())
			left_current_target = null;
		if (left_current_target == null)
		{
			// No current target. Let's search one.
			if (!int1.getUnit().isDestroyed())
				left_current_target = int1.getUnit();
			else if (!int2.getUnit().isDestroyed())
				left_current_target = int2.getUnit();
			else if (!int3.getUnit().isDestroyed())
				left_current_target = int3.getUnit();
			else
				is_lost = true;
			
			// Let's tell our aliens their new target
			for(MapUnitCurve unit : left_aliens)
			{
				// The cast assumes every grouped unit carries a BehaviorAssaultPath, as loadUnit
				// also does.
				BehaviorAssaultPath		behavior = (BehaviorAssaultPath)unit.getBehavior();
				
				behavior.setTarget(left_current_target);
			}
		}
	}
	private void findRightAlienTarget()
	{
		if (right_current_target != null && right_current_target.isDestroyed())
			right_current_target = null;
		if (right_current_target == null)
		{
			// No current target. Let's search one.
			if (!int3.getUnit().isDestroyed())
				right_current_target = int3.getUnit();
			else if (!int2.getUnit().isDestroyed())
				right_current_target = int2.getUnit();
			else if (!int1.getUnit().isDestroyed())
				right_current_target = int1.getUnit();
			else
				is_lost = true;
			
			// Let's tell our aliens their new target
			for(MapUnitCurve unit : right_aliens)
			{
				BehaviorAssaultPath		behavior = (BehaviorAssaultPath)unit.getBehavior();
				
				behavior.setTarget(right_current_target);
			}
		}
	}
	
	/**
	 * Looks up a named curve unit. Heavy walkers get useTertiaryWeapon(500), and every unit gets
	 * the same setState call as the d units.
	 */
	public MapUnitCurve loadUnit(String name)
	{
		MapUnitCurve		unit = (MapUnitCurve)db.getNamed(name);
		
		if (unit.getUnit() instanceof UnitHeavyWalker)
			((BehaviorAssaultPath)unit.getBehavior()).useTertiaryWeapon(500);
		
		unit.getUnit().setState(false, false, false, false, false);
		return unit;
	}
	
	public void initScenario(GL11 gl)
	{
		// Some interactions.
		
		db.getDamageSolver().set(
				DamageSolver.WeaponType.BEAM,
				DamageSolver.DestructibleType.INTERDICTOR,
				new DamagerBurn(5));
		db.getDamageSolver().set(
				DamageSolver.WeaponType.BUBBLE,
				DamageSolver.DestructibleType.INTERDICTOR,
				new DamagerBurn(100));
		
		db.getDamageSolver().set(
				DamageSolver.WeaponType.GATLING,
				DamageSolver.DestructibleType.WALKER,
				new DamagerHit(5));
		db.getDamageSolver().set(
				DamageSolver.WeaponType.GATLING,
				DamageSolver.DestructibleType.HEAVYWALKER,
				new DamagerHit(2));
		db.getDamageSolver().set(
				DamageSolver.WeaponType.GATLING,
				DamageSolver.DestructibleType.DROPSHIP,
				new DamagerHit(5));
		db.getDamageSolver().set(
				DamageSolver.WeaponType.ROCKET,
				DamageSolver.DestructibleType.WALKER,
				new DamagerExplode(10));
		db.getDamageSolver().set(
				DamageSolver.WeaponType.ROCKET,
				DamageSolver.DestructibleType.HEAVYWALKER,
				new DamagerExplode(5));
		
		// The tiger crushes trees and props but is blocked by walkers and buildings.
		db.getCollisionSolver().set(
				CollisionSolver.CrushableType.TIGER,
				CollisionSolver.CrushableType.TREE,
				new CollisionSolution(CollisionSolver.CollisionType.CRUSH, 0));
		db.getCollisionSolver().set(
				CollisionSolver.CrushableType.TIGER,
				CollisionSolver.CrushableType.WALKER,
				new CollisionSolution(CollisionSolver.CollisionType.BLOCKED, 0));
		db.getCollisionSolver().set(
				CollisionSolver.CrushableType.TIGER,
				CollisionSolver.CrushableType.PROP,
				new CollisionSolution(CollisionSolver.CollisionType.CRUSH, 0));
		db.getCollisionSolver().set(
				CollisionSolver.CrushableType.TIGER,
				CollisionSolver.CrushableType.BUILDING,
				new CollisionSolution(CollisionSolver.CollisionType.BLOCKED, 0));
		
		db.getDamageSolver().set(
				DamageSolver.WeaponType.LASERGUN,
				DamageSolver.DestructibleType.TIGER,
				new DamagerHit(1));
		
		// We create our tiger
		Unit tiger = new UnitTigerGround(gl);
		db.addObject(tiger, false);
		tiger.setPosition(((Ref)db.getNamed("player")).getPosition());
		tiger.setHead(((Ref)db.getNamed("player")).getRotation());
		player.attachPrimaryUnit(tiger);
		
		int1 = (MapUnit)db.getNamed("int1");
		int2 = (MapUnit)db.getNamed("int2");
		int3 = (MapUnit)db.getNamed("int3");
		d1 = (MapUnit)db.getNamed("d1");
		d2 = (MapUnit)db.getNamed("d2");
		d3 = (MapUnit)db.getNamed("d3");
		d4 = (MapUnit)db.getNamed("d4");
		d5 = (MapUnit)db.getNamed("d5");
		d6 = (MapUnit)db.getNamed("d6");
		d7 = (MapUnit)db.getNamed("d7");
		d8 = (MapUnit)db.getNamed("d8");
		d9 = (MapUnit)db.getNamed("d9");
		
		// The d units get the same setState call as loadUnit, but they are in neither alien group,
		// so they never receive a target here.
		d1.getUnit().setState(false, false, false, false, false);
		d2.getUnit().setState(false, false, false, false, false);
		d3.getUnit().setState(false, false, false, false, false);
		d4.getUnit().setState(false, false, false, false, false);
		d5.getUnit().setState(false, false, false, false, false);
		d6.getUnit().setState(false, false, false, false, false);
		d7.getUnit().setState(false, false, false, false, false);
		d8.getUnit().setState(false, false, false, false, false);
		d9.getUnit().setState(false, false, false, false, false);
		
		w1 = loadUnit("w1");
		w2 = loadUnit("w2");
		hw1 = loadUnit("hw1");
		w5 = loadUnit("w5");
		w0 = loadUnit("w0");
		hw2 = loadUnit("hw2");
		w3 = loadUnit("w3");
		w4 = loadUnit("w4");
		w6 = loadUnit("w6");
		
		// Lists for deploy
		left_aliens[0] = w1;
		left_aliens[1] = w2;
		left_aliens[2] = hw1;
		left_aliens[3] = w5;
		left_aliens[4] = w0;
		
		right_aliens[0] = hw2;
		right_aliens[1] = w3;
		right_aliens[2] = w4;
		right_aliens[3] = w6;
		
		// Only w0 and w2 are respawned at the start, because stage 0 waits for exactly those two
		// to be destroyed.
		w0.respawn();
		w2.respawn();
	}
	@Override public void ready()
	{
		MusicManager.getMusicManager().play("music/action", "music/alien1");
	}
	
	/**
	 * Goes from 0 to 6. It moves up by one when the condition of the current case holds, and each
	 * case respawns the next wave.
	 */
	public int		scenario_stage = 0;
	public void computeScenario(float delta)
	{
		// Targets are refreshed before the stage checks, so units respawned this frame get the
		// current targets on the next frame.
		findLeftAlienTarget();
		findRightAlienTarget();
		
		// Grouping attacks
		switch(scenario_stage)
		{
			// For example, at stage 0, once w0 and w2 are destroyed, w3, w4 and w1 are respawned
			// and the stage becomes 1; w2 comes back at stage 1.
			case 0: // Two first baby walkers
				if (w0.isDestroyed() && w2.isDestroyed())
				{
					w3.respawn();
					w4.respawn();
					w1.respawn();
					scenario_stage = 1;
				}
				break;
			case 1:
				if (w3.isDestroyed() && w4.isDestroyed() && w1.isDestroyed())
				{
					w2.respawn();
					hw1.respawn();
					hw2.respawn();
					d1.respawn();
					scenario_stage = 2;
				}
				break;
			case 2:
				if (w2.isDestroyed() && hw1.isDestroyed() && hw2.isDestroyed() &&
						d1.isDestroyed())
				{
					w1.respawn();
					w5.respawn();
					w3.respawn();
					w4.respawn();
					w6.respawn();
					d3.respawn();
					d4.respawn();
					scenario_stage = 3;
				}
				break;
			case 3:
				if (w1.isDestroyed() && w5.isDestroyed() &&
					w3.isDestroyed() && w4.isDestroyed() && w6.isDestroyed() &&
					d3.isDestroyed() && d4.isDestroyed())
				{
					w2.respawn();
					hw1.respawn();
					hw2.respawn();
					d5.respawn();
					d2.respawn();
					scenario_stage = 4;
				}
				break;
			case 4:
				if (w2.isDestroyed() && hw1.isDestroyed() &&
					w4.isDestroyed() && hw2.isDestroyed() &&
					d5.isDestroyed() && d2.isDestroyed())
				{
					w1.respawn();
					w5.respawn();
					w3.respawn();
					w4.respawn();
					w6.respawn();
					d6.respawn();
					d7.respawn();
					scenario_stage = 5;
				}
				break;
			case 5:
				if (w1.isDestroyed() && w5.isDestroyed() &&
					w3.isDestroyed() && w4.isDestroyed() && w6.isDestroyed() &&
					d6.isDestroyed() && d7.isDestroyed())
				{
					w1.respawn();
					w2.respawn();
					hw1.respawn();
					w5.respawn();
					hw2.respawn();
					w3.respawn();
					w4.respawn();
					w6.respawn();
					d8.respawn();
					d9.respawn();
					scenario_stage = 6;
				}
				break;
			// The final stage only sets is_won. There is no case after 6, so the stage stays at 6
			// and the check repeats every frame.
			case 6:
				if (w1.isDestroyed() && w2.isDestroyed() && hw1.isDestroyed() &&
					w5.isDestroyed() && hw2.isDestroyed() && w3.isDestroyed() &&
					w4.isDestroyed() && w6.isDestroyed() && d8.isDestroyed() &&
					d9.isDestroyed())
					is_won = true;
				break;
		}
	}
	
	/**
	 * Nothing is prepared or drawn while loading.
	 */
	@Override public void initLoading(GL11 gl, int width, int height)
	{
	}
	
	@Override public void renderLoading(GL11 gl, float frame_len)
	{
	}
	
	@Override public void render(GL11 gl, float delta, long clock_time)
	{
		// A negative delta skips the whole frame, including the scenario, the simulation and the
		// drawing.
		if (delta < 0)
			return;
		
		Utils.initGLDefault(gl, Renderer.getWidth(), Renderer.getHeight());
		Screen.setDefaultColors(1, 1, 1);
		
		// The order matters: the scenario and traffic update first, then the overlay input is
		// passed to the player, and only then does db.compute step the world, so that step sees
		// this frame's input.
		computeScenario(delta);
		traffic_manager.compute(delta);
		
		player.rightStick(overlay.getHead(), overlay.getPitch());
		player.leftStick(overlay.getStrafe(), overlay.getForward());
		player.fire1(overlay.isFiring1());
		player.fire2(overlay.isFiring2());
		player.fire3(overlay.isFiring3());
		
		db.compute(delta, camera);
		fx_manager.compute(delta);
		
		// The world is drawn first, then the effects, and the overlay last.
		renderer_game.draw(gl, camera, proj);
		fx_manager.draw(gl, camera);
		overlay.draw(gl, delta);
	}
}
