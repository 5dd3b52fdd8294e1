/*
 * Runs a defense mission: init builds an ObjectDatabase from the maps/defense files and attaches a
 * PlayerUfo driving a UnitNeuron. initScenario then places six motherships and six attackers (four
 * raiders, two dropships) at named map refs. Each render call advances the scenario, feeds overlay
 * stick and fire input to the player, steps the database and effects, then draws the world,
 * effects and overlay in that order. The scene is won once all six motherships are destroyed and
 * lost once the player is destroyed. init must run before register_controls or render, since both
 * use objects it creates.
 */
package com.telrafen.destroy;

import behaviors.Behavior;
import behaviors.BehaviorAttackMothership;
import behaviors.BehaviorDogFight;
import behaviors.Player;
import behaviors.PlayerUfo;

import gameengine.DamageSolver;
import gameengine.DamagerBurn;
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
import units.UnitMothership;
import units.UnitNeuron;
import units.UnitRaider;

public class SceneDefense implements SceneMissionnable {
	
	private Camera camera;
	private ObjectDatabase db;
	private FXManager fx_manager;
	
	private Player player;
	
	private ControlsOverlay overlay;
	
	private RendererAir renderer_game;
	
	/**
	 * Handed to the ObjectDatabase in init; the scene uses it nowhere else.
	 */
	private ObjectFactory of = new ObjectFactory();

	/**
	 * Rebuilt in init from the scene light; the same matrix goes to renderer_game.draw each frame
	 * and, through SceneDefense.this.proj, to db.draw in drawColors.
	 */
	private Matrix proj = new Matrix();
	
	
	@Override
	public boolean isWon() {
		return is_won;
	}

	@Override
	public boolean isLost() {
		return player.isDestroyed();
	}
	
	public void register_controls() {
		// Clears the touch registrations first, so handlers registered before this call do not
		// stay active alongside the overlay's.
		TouchManager.getTouchManager().clear();
		overlay.register();
	}
	
	public void ready() {
		MusicManager.getMusicManager().play("music/air", "music/alien1");
	}

	public void init(GL11 gl, int width, int height) {
		Utils.initGLDefault(gl, width, height);
		
		// Order matters here: the database must exist before the player is added, and both map
		// files are loaded before the named light and the refs read in initScenario are looked up.
		BVAABB bv = new BVAABB("maps/defense/bv");
		db = new ObjectDatabase(of, gl, bv, false, false, true, false);
		fx_manager = FXManager.getFXManager();
		HumanFactory.init(gl);

		player = new PlayerUfo();
		db.addPlayer(player);
		
		fx_manager.load(gl);

		camera = player.getCamera();
		// Loads the camera projection into GL_PROJECTION, then switches back to GL_MODELVIEW so
		// later matrix calls act on the model-view stack.
		gl.glMatrixMode(GL11.GL_PROJECTION);
		camera.loadProjectionMatrix(gl);
		gl.glMatrixMode(GL11.GL_MODELVIEW);

		db.loadMap(gl, "maps/defense", "map");
		db.loadMap(gl, "maps/defense", "mission");
		db.loadAccessibleArea("maps/defense");

		// The cast requires the map to hold an object named light of type Light; its x and z
		// components fill the second row of the matrix every frame's drawing receives.
		Light light = (Light)db.getNamed("light");
		proj = new Matrix(1.0f, 0.0f, 0.0f, 0.0f,
			light.getLx(), 0.0f, light.getLz(), 0.0f,
			0.0f, 0.0f, 1.0f, 0.0f,
			0.0f, 0.01f, 0.0f, 1.0f);
		
		// Each RendererAir pass is routed to the matching ObjectDatabase draw call; drawColors
		// draws water before the objects and, having no matrix parameter, reads the outer proj
		// field.
		renderer_game = new RendererAir() {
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
				db.draw(gl, SceneDefense.this.proj);
			}
		};
		
		overlay = new ControlsOverlay(gl, width, height, true);

		initScenario(gl);
	}
	
	
	/**
	 * Places a mothership at the named ref and registers both the unit and its
	 * BehaviorAttackMothership with the database.
	 */
	private UnitMothership makeMothership(GL11 gl, String refname) {
		UnitMothership m = new UnitMothership(gl, false);
		db.addObject(m, false);
		m.setPosition(((Ref)db.getNamed(refname)).getPosition());
		Behavior b = new BehaviorAttackMothership();
		b.attachUnit(m);
		db.addBehavior(b);
		return m;
	}
	
	/**
	 * The raider and dropship builders attach a BehaviorDogFight aimed at the given unit with the
	 * same 225 and 20 parameters and set all five state flags false; initScenario calls respawn on
	 * each afterwards.
	 */
	private UnitRaider makeRaider(GL11 gl, Unit player, String refname) {
		UnitRaider r = new UnitRaider(gl, false, false);
		db.addObject(r, false);
		r.setPosition(((Ref)db.getNamed(refname)).getPosition());
		Behavior b = new BehaviorDogFight(player, 225.0f, 20.0f);
		b.attachUnit(r);
		db.addBehavior(b);
		r.setState(false, false, false, false, false);
		return r;
	}
	
	private UnitDropship makeDropShip(GL11 gl, Unit player, String refname) {
		UnitDropship r = new UnitDropship(gl, false, false);
		db.addObject(r, false);
		r.setPosition(((Ref)db.getNamed(refname)).getPosition());
		Behavior b = new BehaviorDogFight(player, 225.0f, 20.0f);
		b.attachUnit(r);
		db.addBehavior(b);
		r.setState(false, false, false, false, false);
		return r;
	}
	
	/**
	 * Takes a Unit so the same call moves raiders and dropships back to their starting ref before
	 * respawn.
	 */
	private void respawnRaider(Unit r, String refname) {
		r.setPosition(((Ref)db.getNamed(refname)).getPosition());
		r.respawn();
	}

	private UnitMothership mothership1;
	private UnitMothership mothership2;
	private UnitMothership mothership3;
	private UnitMothership mothership4;
	private UnitMothership mothership5;
	private UnitMothership mothership6;

	private UnitRaider raider1;
	private UnitRaider raider2;
	/**
	 * raider3 and raider6 hold dropships; the scenario respawns all six attackers together.
	 */
	private UnitDropship raider3;
	private UnitRaider raider4;
	private UnitRaider raider5;
	private UnitDropship raider6;
	
	private boolean is_won = false;
	
	/**
	 * Stage 0 watches the first wave and stage 1 respawns; wait_t holds the delay, in elapsed
	 * units, still to run before the switch is reached again.
	 */
	private int scenario_stage = 0;
	private float wait_t = 0.0f;

	
	public void initScenario(GL11 gl) {
		// Each set maps a weapon and target pair to a damager; BEAM against MOTHERSHIP is set to
		// null, while bubbles hit motherships with 30 and raiders or dropships with 100.
		db.getDamageSolver().set(DamageSolver.WeaponType.BEAM, DamageSolver.DestructibleType.NEURON, new DamagerBurn(1.5f));
		db.getDamageSolver().set(DamageSolver.WeaponType.BEAM, DamageSolver.DestructibleType.MOTHERSHIP, null);
		db.getDamageSolver().set(DamageSolver.WeaponType.BUBBLE, DamageSolver.DestructibleType.MOTHERSHIP, new DamagerExplode(30.0f));
		db.getDamageSolver().set(DamageSolver.WeaponType.BUBBLE, DamageSolver.DestructibleType.RAIDER, new DamagerExplode(100.0f));
		db.getDamageSolver().set(DamageSolver.WeaponType.BUBBLE, DamageSolver.DestructibleType.DROPSHIP, new DamagerExplode(100.0f));
		db.getDamageSolver().set(DamageSolver.WeaponType.LASERGUN, DamageSolver.DestructibleType.NEURON, new DamagerHit(4.0f));
		
		UnitNeuron player_obj = new UnitNeuron(gl, false);
		db.addObject(player_obj, false);
		player.attachPrimaryUnit(player_obj);
		// The neuron takes the position and heading of the map's player ref; it is also the target
		// passed to every attacker's dogfight behavior.
		player_obj.setPosition(((Ref)db.getNamed("player")).getPosition());
		player_obj.setHead(((Ref)db.getNamed("player")).getRotation());
		
		mothership1 = makeMothership(gl, "mothership1");
		mothership2 = makeMothership(gl, "mothership2");
		mothership3 = makeMothership(gl, "mothership3");
		mothership4 = makeMothership(gl, "mothership4");
		mothership5 = makeMothership(gl, "mothership5");
		mothership6 = makeMothership(gl, "mothership6");
		
		raider1 = makeRaider(gl, player_obj, "raider1");
		raider2 = makeRaider(gl, player_obj, "raider2");
		raider3 = makeDropShip(gl, player_obj, "raider3");
		raider4 = makeRaider(gl, player_obj, "raider4");
		raider5 = makeRaider(gl, player_obj, "raider5");
		raider6 = makeDropShip(gl, player_obj, "raider6");
		raider1.respawn();
		raider2.respawn();
		raider3.respawn();
		raider4.respawn();
		raider5.respawn();
		raider6.respawn();	
	}

	public void computeScenario(float elapsed) {
		// The win check runs before the countdown, so destroying the last mothership during a
		// respawn delay still sets is_won on that frame.
		if (mothership1.isDestroyed() 
		&& mothership2.isDestroyed() 
		&& mothership3.isDestroyed()
		&& mothership4.isDestroyed()
		&& mothership5.isDestroyed()
		&& mothership6.isDestroyed())
		{
			is_won = true;
			return;
		}
		
		// Example: wait_t 5000 with elapsed 16 per frame takes 313 frames to reach -8, and the
		// switch runs on the 314th.
		if (wait_t > 0.0f) {
			wait_t -= elapsed;
			return;
		}
			
		switch (scenario_stage) {
		case 0:

			// once the first wave is down, wait before sending the raiders back
			if (raider1.isDestroyed()
			&& raider2.isDestroyed()
			&& raider3.isDestroyed()) {
				wait_t = 5000.0f;
				scenario_stage = 1;
			}
			break;
			
		case 1:
			// Stage 0 checks only raiders 1 to 3, yet this stage moves all six back to their refs
			// and respawns them before returning to stage 0.
			respawnRaider(raider1, "raider1");
			respawnRaider(raider2, "raider2");
			respawnRaider(raider3, "raider3");
			respawnRaider(raider4, "raider4");
			respawnRaider(raider5, "raider5");
			respawnRaider(raider6, "raider6");
			scenario_stage = 0;
			break;
		}
	}

	public void render(GL11 gl, float elapsed, long delta) {
		// A negative elapsed skips the whole frame, including scenario timing, input and drawing.
		if (elapsed < 0) return;
		
		Utils.initGLDefault(gl, Renderer.getWidth(), Renderer.getHeight());
		
		Screen.setDefaultColors(1.0f, 1.0f, 1.0f);

		// Scenario, then input, then db.compute, so respawns and control changes enter this
		// frame's simulation step before anything is drawn.
		computeScenario(elapsed);
		
		player.rightStick(overlay.getHead(), overlay.getPitch());
		player.leftStick(overlay.getStrafe(), overlay.getForward());
		player.fire1(overlay.isFiring1());
		player.fire2(overlay.isFiring2());
		player.fire3(overlay.isFiring3());
		
		db.compute(elapsed, camera);
		
		fx_manager.compute(elapsed);

		// Drawing follows all updates: the world through renderer_game, then effects, then the
		// overlay last.
		renderer_game.draw(gl, camera, proj);

		fx_manager.draw(gl, camera);
		
		overlay.draw(gl, elapsed);
	}

	/**
	 * Both loading hooks do nothing in this scene.
	 */
	@Override
	public void initLoading(GL11 gl, int width, int height) {
	}

	@Override
	public void renderLoading(GL11 gl, float elapsed) {
	}
    
}
