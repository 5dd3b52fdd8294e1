/*
 * Runs a mission on the maps/eiffel files: init builds the database, attaches a PlayerUfo driving
 * a UnitRafale, and places three motherships and three raiders at named map refs. Each render call
 * advances the scenario, applies overlay input, steps the database and effects and draws the
 * world, effects and overlay. The mission is won when all three motherships are destroyed and lost
 * when the player is destroyed. init must run first, since render and register_controls use the
 * objects it creates.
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
import units.UnitMothership;
import units.UnitRafale;
import units.UnitRaider;

public class SceneEiffel implements SceneMissionnable {
	
	private Camera camera;
	private ObjectDatabase db;
	private FXManager fx_manager;
	
	private Player player;
	
	private ControlsOverlay overlay;
	
	private RendererAir renderer_game;
	
	private ObjectFactory of = new ObjectFactory();
	
	/**
	 * Rebuilt in init from the light; passed to renderer_game.draw and read by drawColors through
	 * SceneEiffel.this.proj.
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
		// Clearing first keeps handlers registered before this call from staying active beside the
		// overlay's.
		TouchManager.getTouchManager().clear();
		overlay.register();
	}
	
	public void ready() {
		MusicManager.getMusicManager().play("music/air", "music/alien1");
	}

	public void init(GL11 gl, int width, int height) {
		Utils.initGLDefault(gl, width, height);
		
		BVAABB bv = new BVAABB("maps/eiffel/bv");
		db = new ObjectDatabase(of, gl, bv, false, false, true, false);
		fx_manager = FXManager.getFXManager();
		HumanFactory.init(gl);

		player = new PlayerUfo();
		db.addPlayer(player);
		
		fx_manager.load(gl);

		camera = player.getCamera();
		gl.glMatrixMode(GL11.GL_PROJECTION);
		camera.loadProjectionMatrix(gl);
		gl.glMatrixMode(GL11.GL_MODELVIEW);

		// Both map files load before the light and the refs used in initScenario are looked up by
		// name.
		db.loadMap(gl, "maps/eiffel", "map");
		db.loadMap(gl, "maps/eiffel", "mission");
		db.loadAccessibleArea("maps/eiffel");

		// Requires an object named light of type Light in the loaded map; its x and z components
		// fill the matrix's second row.
		Light light = (Light)db.getNamed("light");
		proj = new Matrix(1.0f, 0.0f, 0.0f, 0.0f,
			light.getLx(), 0.0f, light.getLz(), 0.0f,
			0.0f, 0.0f, 1.0f, 0.0f,
			0.0f, 0.01f, 0.0f, 1.0f);
		
		// Routes each RendererAir pass to the matching database call; drawColors draws water, then
		// objects with the outer proj.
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
				db.draw(gl, SceneEiffel.this.proj);
			}
		};
		
		overlay = new ControlsOverlay(gl, width, height, true);

		initScenario(gl);
	}
	
	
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
	 * The dogfight behavior targets the player's Rafale with parameters 225 and 20; all five state
	 * flags start false and initScenario calls respawn afterwards.
	 */
	private UnitRaider makeRaider(GL11 gl, UnitRafale player, String refname) {
		UnitRaider r = new UnitRaider(gl, false, false);
		db.addObject(r, false);
		r.setPosition(((Ref)db.getNamed(refname)).getPosition());
		Behavior b = new BehaviorDogFight(player, 225.0f, 20.0f);
		b.attachUnit(r);
		db.addBehavior(b);
		r.setState(false, false, false, false, false);
		return r;
	}
	
	private void respawnRaider(UnitRaider r, String refname) {
		r.setPosition(((Ref)db.getNamed(refname)).getPosition());
		r.respawn();
	}

	private UnitMothership mothership1;
	private UnitMothership mothership2;
	private UnitMothership mothership3;

	private UnitRaider raider1;
	private UnitRaider raider2;
	private UnitRaider raider3;
	
	private boolean is_won = false;
	
	/**
	 * Stage 0 waits for all raiders to fall, stage 1 respawns them; wait_t counts down in elapsed
	 * units between the two.
	 */
	private int scenario_stage = 0;
	private float wait_t = 0.0f;

	
	public void initScenario(GL11 gl) {
		// Only two damage pairs are set here: beams burn the Rafale at 0.5 and missiles explode
		// motherships at 15.
		db.getDamageSolver().set(DamageSolver.WeaponType.BEAM, DamageSolver.DestructibleType.RAFALE, new DamagerBurn(0.5f));
		db.getDamageSolver().set(DamageSolver.WeaponType.MISSILE, DamageSolver.DestructibleType.MOTHERSHIP, new DamagerExplode(15.0f));
		
		// The Rafale takes the player ref's position and heading and is the target of every
		// raider's dogfight behavior.
		UnitRafale player_obj = new UnitRafale(gl, false, false, true);
		db.addObject(player_obj, false);
		player.attachPrimaryUnit(player_obj);
		player_obj.setPosition(((Ref)db.getNamed("player")).getPosition());
		player_obj.setHead(((Ref)db.getNamed("player")).getRotation());
		
		mothership1 = makeMothership(gl, "mothership1");
		mothership2 = makeMothership(gl, "mothership2");
		mothership3 = makeMothership(gl, "mothership3");

		raider1 = makeRaider(gl, player_obj, "raider1");
		raider2 = makeRaider(gl, player_obj, "raider2");
		raider3 = makeRaider(gl, player_obj, "raider3");
		raider1.respawn();
		raider2.respawn();
		raider3.respawn();		
	}

	public void computeScenario(float elapsed) {
		// Checked before the countdown, so the win registers even during a respawn delay.
		if (mothership1.isDestroyed() && mothership2.isDestroyed() && mothership3.isDestroyed()) {
			is_won = true;
			return;
		}
		
		// Example: with wait_t at 5000 and elapsed at 20 per frame, 250 frames bring it to 0 and
		// the switch runs on the next frame.
		if (wait_t > 0.0f) {
			wait_t -= elapsed;
			return;
		}
			
		switch (scenario_stage) {
		case 0:
			// once all raiders are down, wait before sending them back
			if (raider1.isDestroyed() && raider2.isDestroyed() && raider3.isDestroyed()) {
				wait_t = 5000.0f;
				scenario_stage = 1;
			}
			break;
			
		case 1:
			// Each raider goes back to its own ref before respawning, then the cycle restarts at
			// stage 0.
			respawnRaider(raider1, "raider1");
			respawnRaider(raider2, "raider2");
			respawnRaider(raider3, "raider3");
			scenario_stage = 0;
			break;
		}
	}

	public void render(GL11 gl, float elapsed, long delta) {
		// A negative elapsed skips scenario timing, input, simulation and drawing for the frame.
		if (elapsed < 0) return;
		
		Utils.initGLDefault(gl, Renderer.getWidth(), Renderer.getHeight());
		
		Screen.setDefaultColors(1.0f, 1.0f, 1.0f);

		// Updates come before drawing so respawns and input reach this frame's db.compute.
		computeScenario(elapsed);
		
		player.rightStick(overlay.getHead(), overlay.getPitch());
		player.leftStick(overlay.getStrafe(), overlay.getForward());
		player.fire1(overlay.isFiring1());
		player.fire2(overlay.isFiring2());
		player.fire3(overlay.isFiring3());
		
		db.compute(elapsed, camera);
		
		fx_manager.compute(elapsed);

		renderer_game.draw(gl, camera, proj);

		fx_manager.draw(gl, camera);
		
		overlay.draw(gl, elapsed);
	}

	/**
	 * Both loading hooks are empty in this scene.
	 */
	@Override
	public void initLoading(GL11 gl, int width, int height) {
	}

	@Override
	public void renderLoading(GL11 gl, float elapsed) {
	}
    
}
