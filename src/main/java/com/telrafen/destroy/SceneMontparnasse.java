/*
 * Runs one air mission. It loads the montparnasse map into an ObjectDatabase and puts the player
 * in a dropship. Ten enemy units are spawned at named map refs and sent in five waves. init must
 * run first: it creates db, player and overlay, then calls initScenario. render then advances the
 * scenario, feeds the overlay's sticks and fire buttons to the player, steps the database and
 * effects, and draws through an anonymous RendererAir. The mission counts as won when the scenario
 * reaches stage 10 and as lost when the player is destroyed.
 */
package com.telrafen.destroy;

import behaviors.Behavior;
import behaviors.BehaviorDogFight;
import behaviors.BehaviorHeliFight;
import behaviors.Player;
import behaviors.PlayerUfo;

import gameengine.DamageSolver;
import gameengine.DamagerExplode;
import gameengine.DamagerHit;
import gameengine.ObjectDatabase;
import gameengine.ObjectFactory;
import gameengine.RendererAir;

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
import units.Unit;
import units.UnitDropship;
import units.UnitNeuron;
import units.UnitRafale;
import units.UnitTiger;

public class SceneMontparnasse implements SceneMissionnable {
	/**
	 * Even stages 0 to 8 respawn a wave and advance; odd stages 1 to 9 wait until all ten enemies
	 * are destroyed; stage 10 sets is_won.
	 */
	private int scenario_stage = 0;
	/**
	 * Countdown in delta units; while it is positive, computeScenario does nothing else. It is set
	 * to 5000 after each wave is cleared and starts at 0, so stage 0 runs on the first frame.
	 */
	private float wait_t = 0.0f;
	
	private Player player;
	private Camera camera;
	private ObjectFactory of = new ObjectFactory();
	private ObjectDatabase db;
	private FXManager fx_manager;
	/**
	 * Replaced in init by a matrix built from the map's light; passed to db.draw and
	 * renderer_game.draw every frame.
	 */
	private Matrix proj = new Matrix();
	
	private RendererAir renderer_game;
	private ControlsOverlay overlay;
	
	private boolean is_won = false;
	
	private UnitTiger tiger1;
	private UnitTiger tiger2;
	private UnitTiger tiger3;
	private UnitTiger tiger4;
	
	/**
	 * The rafale fields hold mixed types: rafale1 to rafale3 are built by makeTiger, rafale4 by
	 * makeRafale, and rafale5 and rafale6 by makeNeuron.
	 */
	private UnitNeuron rafale5;
	private UnitNeuron rafale6;
	
	private UnitTiger rafale1;
	private UnitTiger rafale2;
	private UnitTiger rafale3;
	private UnitRafale rafale4;

	@Override
	public boolean isWon() {
		return is_won;
	}

	@Override
	public boolean isLost() {
		// Dereferences player, so it is only valid after init.
		return player.isDestroyed();
	}

	@Override
	public void register_controls() {
		TouchManager.getTouchManager().clear();
		overlay.register();
	}
	
	@Override
	public void ready() {
		MusicManager.getMusicManager().play("music/resistance","music/alien1");
	}

	@Override
	public void init(GL11 gl, int w, int h) {
		Utils.initGLDefault(gl, w, h);
		
		/* init database */
		BVAABB bv = new BVAABB("maps/montparnasse/bv");
		db = new ObjectDatabase(of, gl, bv, false, false, true, false);
		fx_manager = FXManager.getFXManager();
		
		/* init player */
		HumanFactory.init(gl);
		player = new PlayerUfo();
		// The cast holds because player was just assigned a PlayerUfo.
		db.addPlayer((PlayerUfo) player);
		fx_manager.load(gl);
		camera = player.getCamera();
		
		/* init camera */
		gl.glMatrixMode(GL11.GL_PROJECTION);
		camera.loadProjectionMatrix(gl);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		
		/* init map */
		db.loadMap(gl, "maps/montparnasse", "map");
		db.loadMap(gl, "maps/montparnasse", "mission");
		db.loadAccessibleArea("maps/montparnasse");
		
		// init projective shadows
		Light light = (Light) db.getNamed("light");
		// The shadow projection takes its second row from the light's lx and lz components.
		proj = new Matrix(
				1.0f, 0.0f, 0.0f, 0.0f,
				light.getLx(), 0.0f, light.getLz(), 0.0f,
				0.0f, 0.0f, 1.0f, 0.0f,
				0.0f, 0.01f, 0.0f, 1.0f);
		
		// Routes each RendererAir pass to the matching db draw call. drawColors draws water before
		// the rest of the database, using proj.
		renderer_game = new RendererAir() {				
			@Override
			public void drawNoShadows(javax.microedition.khronos.opengles.GL11 gl) {	
				db.drawNoShadow(gl);
			}
			
			@Override
			public void drawTransparentShadows(javax.microedition.khronos.opengles.GL11 gl, Matrix shadow) {					
				db.drawTransparentShadow(gl, shadow);
			}
			
			@Override
			public void drawShadowsFront(javax.microedition.khronos.opengles.GL11 gl, Matrix shadow) {					
				db.drawShadowFront(gl, shadow);
			}
			
			@Override
			public void drawShadowsBack(javax.microedition.khronos.opengles.GL11 gl) {					
				db.drawShadowBack(gl);
			}
			
			@Override
			public void drawLightmaps(javax.microedition.khronos.opengles.GL11 gl) {					
				db.drawLightmap(gl);
			}

			@Override
			public void drawColors(GL11 gl) {
				db.drawWater(gl);
				
				db.draw(gl, proj);
			}
		};
		
		// overlay must exist before register_controls runs, since that only registers the overlay.
		overlay = new ControlsOverlay(gl, w, h, true);
		
		initScenario(gl);
	}
	
	/**
	 * makeRafale, makeNeuron and makeTiger all follow the same steps: create the unit, add it to
	 * db, place it at the named ref, attach a behavior aimed at the given unit, and set the same
	 * state flags. Rafale and Neuron use BehaviorDogFight; Tiger uses BehaviorHeliFight.
	 */
	private UnitRafale makeRafale(GL11 gl, Unit player, String name) {
		UnitRafale ship = new UnitRafale(gl, false, true, false);
		db.addObject(ship, false);
		ship.setPosition(((Ref) db.getNamed(name)).getPosition());
		
		Behavior behavior = new BehaviorDogFight(player, 225.0f, 20.0f);
		behavior.attachUnit(ship);
		db.addBehavior(behavior);
		
		ship.setState(false, false, true, false, false);
		
		return ship;
	}
	
	private UnitNeuron makeNeuron(GL11 gl, Unit player, String name) {
		UnitNeuron ship = new UnitNeuron(gl, false);
		db.addObject(ship, false);
		ship.setPosition(((Ref) db.getNamed(name)).getPosition());
		
		Behavior behavior = new BehaviorDogFight(player, 225.0f, 20.0f);
		behavior.attachUnit(ship);
		db.addBehavior(behavior);
		
		ship.setState(false, false, true, false, false);
		
		return ship;
	}
	
	private UnitTiger makeTiger(GL11 gl, Unit player, String name) {
		UnitTiger ship = new UnitTiger(gl, false);
		db.addObject(ship, false);
		ship.setPosition(((Ref) db.getNamed(name)).getPosition());
		
		Behavior behavior = new BehaviorHeliFight(player, null);
		behavior.attachUnit(ship);
		db.addBehavior(behavior);
		
		ship.setState(false, false, true, false, false);
		
		return ship;
	}
	
	public void initScenario(GL11 gl) {
		// damagers
		db.getDamageSolver().set(DamageSolver.WeaponType.MISSILE, DamageSolver.DestructibleType.DROPSHIP, new DamagerExplode(4.0f));
		db.getDamageSolver().set(DamageSolver.WeaponType.GATLING, DamageSolver.DestructibleType.DROPSHIP, new DamagerHit(0.075f));
		db.getDamageSolver().set(DamageSolver.WeaponType.BUBBLE, DamageSolver.DestructibleType.DROPSHIP, new DamagerExplode(5.0f));
		db.getDamageSolver().set(DamageSolver.WeaponType.LASERGUN, DamageSolver.DestructibleType.RAFALE, new DamagerHit(20.0f));
		db.getDamageSolver().set(DamageSolver.WeaponType.LASERGUN, DamageSolver.DestructibleType.TIGER, new DamagerHit(20.0f));
		db.getDamageSolver().set(DamageSolver.WeaponType.LASERGUN, DamageSolver.DestructibleType.NEURON, new DamagerHit(40.0f));
		
		// init player
		UnitDropship ship = new UnitDropship(gl, false, true);
		db.addObject(ship, false);
		player.attachPrimaryUnit(ship);
		ship.setPosition(((Ref) db.getNamed("player")).getPosition());
		ship.setHead(((Ref) db.getNamed("player")).getRotation());
		
		// init ennemies
		rafale1 = makeTiger(gl, ship, "rafale1");
		rafale2 = makeTiger(gl, ship, "rafale2");
		rafale3 = makeTiger(gl, ship, "rafale3");
		rafale4 = makeRafale(gl, ship, "rafale4");
		rafale5 = makeNeuron(gl, ship, "rafale5");
		rafale6 = makeNeuron(gl, ship, "rafale6");
		
		tiger1 = makeTiger(gl, ship, "tiger1");
		tiger2 = makeTiger(gl, ship, "tiger2");
		tiger3 = makeTiger(gl, ship, "tiger3");
		tiger4 = makeTiger(gl, ship, "tiger4");
		
		// Stage 1 needs all ten enemies to report destroyed, including the six that stage 0 does
		// not respawn.
		resetPositions();
	}
	
	/**
	 * Moves all ten enemies back to their refs before a wave, whether or not they respawn in it.
	 */
	public void resetPositions() {
		rafale1.setPosition(((Ref) db.getNamed("rafale1")).getPosition());
		rafale2.setPosition(((Ref) db.getNamed("rafale2")).getPosition());
		rafale3.setPosition(((Ref) db.getNamed("rafale3")).getPosition());
		rafale4.setPosition(((Ref) db.getNamed("rafale4")).getPosition());
		rafale5.setPosition(((Ref) db.getNamed("rafale5")).getPosition());
		rafale6.setPosition(((Ref) db.getNamed("rafale6")).getPosition());
		
		tiger1.setPosition(((Ref) db.getNamed("tiger1")).getPosition());
		tiger2.setPosition(((Ref) db.getNamed("tiger2")).getPosition());
		tiger3.setPosition(((Ref) db.getNamed("tiger3")).getPosition());
		tiger4.setPosition(((Ref) db.getNamed("tiger4")).getPosition());
	}

	public void computeScenario(float delta) {
		// Example: with wait_t=5000 and delta=16, 313 calls only count down (the last leaves -8),
		// and the 314th runs the next stage.
		if (wait_t > 0) {
			wait_t -= delta;
			return;
		}
		
		// Wave sizes: stage 0 respawns 4 enemies, stage 2 respawns 6, stage 4 respawns 7, stage 6
		// respawns 9 and stage 8 respawns all 10.
		switch (scenario_stage) {
		case 0: // start game
			tiger1.respawn();
			tiger2.respawn();
			rafale1.respawn();
			rafale3.respawn();
			scenario_stage++;
			break;
		// Stages 1, 3, 5, 7 and 9 use this same all-ten check before starting the 5000 pause.
		case 1: // all dead ?
			if (tiger1.isDestroyed() && tiger2.isDestroyed() && tiger3.isDestroyed() && tiger4.isDestroyed()
					&& rafale1.isDestroyed() && rafale2.isDestroyed() && rafale3.isDestroyed() && rafale4.isDestroyed()
					&& rafale5.isDestroyed() && rafale6.isDestroyed()) {
				scenario_stage++;
				wait_t = 5000.0f;
			}
			break;
		case 2: // respawn
			resetPositions();
			tiger1.respawn();
			tiger2.respawn();
			tiger3.respawn();
			rafale1.respawn();
			rafale2.respawn();
			rafale4.respawn();
			scenario_stage = 3;
			break;
		case 3: // all dead ?
			if (tiger1.isDestroyed() && tiger2.isDestroyed() && tiger3.isDestroyed() && tiger4.isDestroyed()
					&& rafale1.isDestroyed() && rafale2.isDestroyed() && rafale3.isDestroyed() && rafale4.isDestroyed()
					&& rafale5.isDestroyed() && rafale6.isDestroyed()) {
				scenario_stage++;
				wait_t = 5000.0f;
			}
			break;
		case 4: // respawn
			resetPositions();
			tiger1.respawn();
			tiger2.respawn();
			tiger3.respawn();
			rafale1.respawn();
			rafale2.respawn();
			rafale4.respawn();
			rafale5.respawn();
			scenario_stage++;
			break;
		case 5: // all dead ?
			if (tiger1.isDestroyed() && tiger2.isDestroyed() && tiger3.isDestroyed() && tiger4.isDestroyed()
					&& rafale1.isDestroyed() && rafale2.isDestroyed() && rafale3.isDestroyed() && rafale4.isDestroyed()
					&& rafale5.isDestroyed() && rafale6.isDestroyed()) {
				scenario_stage++;
				wait_t = 5000.0f;
			}
			break;
		case 6: // respawn
			resetPositions();
			tiger1.respawn();
			tiger2.respawn();
			tiger3.respawn();
			tiger4.respawn();
			rafale1.respawn();
			rafale2.respawn();
			rafale3.respawn();
			rafale5.respawn();
			rafale6.respawn();
			scenario_stage++;
			break;
		case 7: // all dead ?
			if (tiger1.isDestroyed() && tiger2.isDestroyed() && tiger3.isDestroyed() && tiger4.isDestroyed()
					&& rafale1.isDestroyed() && rafale2.isDestroyed() && rafale3.isDestroyed() && rafale4.isDestroyed()
					&& rafale5.isDestroyed() && rafale6.isDestroyed()) {
				scenario_stage++;
				wait_t = 5000.0f;
			}
			break;
		case 8: // respawn
			resetPositions();
			tiger1.respawn();
			tiger2.respawn();
			tiger3.respawn();
			tiger4.respawn();
			rafale1.respawn();
			rafale2.respawn();
			rafale3.respawn();
			rafale4.respawn();
			rafale5.respawn();
			rafale6.respawn();
			scenario_stage++;
			break;
		case 9: // all dead ?
			if (tiger1.isDestroyed() && tiger2.isDestroyed() && tiger3.isDestroyed() && tiger4.isDestroyed()
					&& rafale1.isDestroyed() && rafale2.isDestroyed() && rafale3.isDestroyed() && rafale4.isDestroyed()
					&& rafale5.isDestroyed() && rafale6.isDestroyed()) {
				scenario_stage++;
				wait_t = 5000.0f;
			}
			break;
		case 10: // win
			// The stage stays at 10, so this case repeats every frame; SceneMission reads is_won
			// through isWon.
			is_won = true;
			break;
		}
	}
	
	@Override
	public void render(GL11 gl, float delta, long t) {
		if (delta < 0.0f) return;
		
		Utils.initGLDefault(gl, Renderer.getWidth(), Renderer.getHeight());
		Screen.setDefaultColors(1.0f, 1.0f, 1.0f);
		
		// scenario and controls
		computeScenario(delta);
				
		player.rightStick(overlay.getHead(), overlay.getPitch());
		player.leftStick(overlay.getStrafe(), overlay.getForward());
		player.fire1(overlay.isFiring1());
		player.fire2(overlay.isFiring2());
		player.fire3(overlay.isFiring3());
		
		// compute 
		db.compute(delta, camera);
		fx_manager.compute(delta);
		
		// render
		renderer_game.draw(gl, camera, proj);
		fx_manager.draw(gl, camera);
		
		// display 2D overlay
		overlay.draw(gl, delta);
	}

	/**
	 * Left empty; SceneMission's initLoading and renderLoading provide the loading screen.
	 */
	@Override
	public void initLoading(GL11 gl, int w, int h) {
	}

	@Override
	public void renderLoading(GL11 gl, float progress) {
	}
}
