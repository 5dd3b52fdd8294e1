/*
 * Runs one air-combat mission. init loads the sacrecoeur map into an object database, attaches the
 * player to a raider, and places a mothership, six rafales, four tigers and three dropships at
 * named reference points. initScenario also fills the weapon-versus-unit damage table. Each render
 * call first advances a staged wave script, then feeds overlay input to the player, steps the
 * database and effects, and draws. Five respawn waves each wait until all ten fighters are
 * destroyed, with a 5000 pause between them; the mission is won after the fifth and lost if the
 * mothership or the player is destroyed. init must run before render or isLost, since both use
 * fields that init creates.
 */
package com.telrafen.destroy;

import behaviors.Behavior;
import behaviors.BehaviorDefendMothership;
import behaviors.BehaviorDogFight;
import behaviors.BehaviorHeliFight;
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
import units.UnitRafale;
import units.UnitRaider;
import units.UnitTiger;

public class SceneSacreCoeur implements SceneMissionnable
{
	private ObjectFactory of = new ObjectFactory();
	
	/**
	 * is_won is set only by stage 10 of computeScenario; is_lost is set only when the mothership
	 * is destroyed.
	 */
	private boolean is_won = false;
	private boolean is_lost = false;
	
	private RendererAir renderer_game;
	private FXManager fx_manager;
	
	private ControlsOverlay overlay;
	
	private Player player;
	private Camera camera;
	private ObjectDatabase db;
	
	/**
	 * The dropships are held as their fight behaviours rather than as units, because findTargets
	 * sets targets on the behaviours.
	 */
	private BehaviorHeliFight dropship1,dropship2,dropship3;
	private UnitTiger tiger1,tiger2,tiger3,tiger4;
	private UnitRafale rafale1,rafale2,rafale3,rafale4,rafale5,rafale6;
	private UnitMothership mothership;
	
	private Matrix proj = new Matrix();
	
	/**
	 * Even stages from 0 to 8 respawn a wave. Odd stages 1 to 9 wait until all ten fighters are
	 * destroyed. Stage 10 marks the mission won and stays there.
	 */
	private int scenario_stage = 0;
	/**
	 * Countdown in the same units as delta; while it is positive, computeScenario only decrements
	 * it and returns.
	 */
	private float wait_t = 0;
	
	public boolean isWon()
	{
		return is_won;
	}

	public boolean isLost()
	{
		// Player loss counts as mission loss even though computeScenario never checks it.
		return is_lost || player.isDestroyed();
	}

	public void register_controls()
	{
		TouchManager.getTouchManager().clear();
		
		overlay.register();
	}
	
	public void ready()
	{
		MusicManager.getMusicManager().play("music/alien2", "music/alien1");
	}
	
	public void initLoading(GL11 gl, int width, int height)
	{
	}

	public void renderLoading(GL11 gl, float timer)
	{
	}

	public void init(GL11 gl,int width,int height)
	{
		float w = width;
		float h = height;
		
		Utils.initGLDefault(gl, w, h);
		
		BVAABB bv = new BVAABB("maps/sacrecoeur/bv");
		db = new ObjectDatabase(of, gl, bv,false,false,true,false);
		
		fx_manager = FXManager.getFXManager();

		HumanFactory.init(gl);
		
		// The player must exist before its camera is taken and before initScenario attaches the
		// raider to it.
		player = new PlayerUfo();
		db.addPlayer((PlayerUfo)player);
		
		fx_manager.load(gl);
		
		camera = player.getCamera();
		
		// The projection is loaded from the player's camera, then the mode is switched back so
		// later transforms affect the modelview matrix.
		gl.glMatrixMode(GL11.GL_PROJECTION);
	    camera.loadProjectionMatrix(gl);
	    gl.glMatrixMode(GL11.GL_MODELVIEW);	
		
		// The getNamed lookups that follow ("light", "player", "rafale1" and the rest) depend on
		// these loads having run first.
		db.loadMap(gl, "maps/sacrecoeur", "map");
		db.loadMap(gl, "maps/sacrecoeur", "mission");
		db.loadAccessibleArea("maps/sacrecoeur");
		
		Light l = (Light)db.getNamed("light");
		// Shadow matrix built from the light's x and z components; it is kept in the proj field,
		// passed to renderer_game.draw every frame, and also read directly by drawColors.
		proj = new Matrix(1,0,0,0,
					  	  l.getLx(),0,l.getLz(),0, //ground y flat = 0
					  	  0,0,1,0,
					  	  0,0.01f,0,1);
		
		// Routes each render pass of RendererAir to the matching database draw call. drawColors
		// draws water before the main objects and uses the outer proj field, because it takes no
		// matrix parameter.
		renderer_game = new RendererAir(){

			@Override
			public void drawNoShadows(GL11 gl)
			{
				db.drawNoShadow(gl);
			}

			@Override
			public void drawTransparentShadows(GL11 gl,Matrix proj)
			{
				db.drawTransparentShadow(gl, proj);
			}

			@Override
			public void drawShadowsFront(GL11 gl,Matrix proj)
			{
				db.drawShadowFront(gl, proj);
			}

			@Override
			public void drawShadowsBack(GL11 gl)
			{
				db.drawShadowBack(gl);
			}

			@Override
			public void drawLightmaps(GL11 gl)
			{
				db.drawLightmap(gl);
			}

			@Override
			public void drawColors(GL11 gl)
			{
				db.drawWater(gl);
				db.draw(gl, proj);
			}
			
		};
		
		overlay = new ControlsOverlay(gl, w, h, true);
		
		// Runs last because it needs db, the loaded named refs and the player.
		initScenario(gl);
	}
	
	/**
	 * Adds a rafale to the database at the position of the named Ref and drives it with a dogfight
	 * behaviour built from the given mother unit. If the named object is not a Ref, the cast
	 * throws ClassCastException.
	 */
	private UnitRafale makeRafale(GL11 gl,Unit mother,String name)
	{
		UnitRafale rafale = new UnitRafale(gl,false,true,false);
		db.addObject(rafale, false);
		
		rafale.setPosition(((Ref)db.getNamed(name)).getPosition());
		
		Behavior attack = new BehaviorDogFight(mother,225,20);
		attack.attachUnit(rafale);
		db.addBehavior(attack);
		
		rafale.setState(false, false, true, false, false);
		
		return rafale;
	}
	
	/**
	 * Same setup as makeRafale but with a heli-fight behaviour whose second argument is null.
	 */
	private UnitTiger makeTiger(GL11 gl,Unit mother,String name)
	{
		UnitTiger tiger = new UnitTiger(gl,false);
		db.addObject(tiger, false);
		
		tiger.setPosition(((Ref)db.getNamed(name)).getPosition());
		
		Behavior fight = new BehaviorHeliFight(mother,null);
		fight.attachUnit(tiger);
		db.addBehavior(fight);
		
		tiger.setState(false, false, true, false, false);
		
		return tiger;
	}
	
	/**
	 * Places the dropship at the named Ref with its rotation as heading and passes that same
	 * position to the behaviour. The behaviour is returned so that findTargets can retarget it.
	 */
	private BehaviorHeliFight makeDropship(GL11 gl,Unit mother,String name,String name_use)
	{
		UnitDropship ds = new UnitDropship(gl,false,false);
		db.addObject(ds, false);
		
		ds.setPosition(((Ref)db.getNamed(name)).getPosition());
		ds.setHead(((Ref)db.getNamed(name)).getRotation());
		
		BehaviorHeliFight fight = new BehaviorHeliFight(mother,((Ref)db.getNamed(name)).getPosition());
		fight.attachUnit(ds);
		db.addBehavior(fight);
		
		return fight;
	}

	private UnitMothership makeMothership(GL11 gl,String name)
	{
		UnitMothership mother = new UnitMothership(gl,false);
		db.addObject(mother, false);
		mother.setPosition(((Ref) db.getNamed(name)).getPosition());
				
		Behavior beh = new BehaviorDefendMothership();
		beh.attachUnit(mother);
		db.addBehavior(beh);
				
		return mother;
	}
	
	/**
	 * Picks the first surviving unit in the fixed order rafale4–6, rafale1–3, tiger1–3 and gives
	 * it to all three dropships. For example, with rafale4 and rafale5 destroyed, rafale6 is
	 * chosen. If none survive, t stays null, so the next call searches again. The early return
	 * checks only dropship1 because all three always receive the same target here.
	 */
	public void findTargets()
	{
		if(dropship1.getTarget()!=null)
			return; //already found
		
		Unit t = null;
		
		if(!rafale4.isDestroyed())
			t = rafale4;
		else if(!rafale5.isDestroyed())
			t = rafale5;
		else if(!rafale6.isDestroyed())
			t = rafale6;
		else if(!rafale1.isDestroyed())
			t = rafale1;
		else if(!rafale2.isDestroyed())
			t = rafale2;
		else if(!rafale3.isDestroyed())
			t = rafale3;
		else if(!tiger1.isDestroyed())
			t = tiger1;
		else if(!tiger2.isDestroyed())
			t = tiger2;
		else if(!tiger3.isDestroyed())
			t = tiger3;
		
		dropship1.setTarget(t);
		dropship2.setTarget(t);
		dropship3.setTarget(t);
	}
	
	public void initScenario(GL11 gl)
	{	
		// Each call maps one weapon and target type pair to a damager. For example, a rafale hit
		// by a beam gets DamagerBurn(50), while a dropship hit by a beam gets DamagerBurn(4).
		db.getDamageSolver().set(DamageSolver.WeaponType.BEAM, DamageSolver.DestructibleType.MOTHERSHIP, null);
		db.getDamageSolver().set(DamageSolver.WeaponType.BEAM, DamageSolver.DestructibleType.RAFALE, new DamagerBurn(50));
		db.getDamageSolver().set(DamageSolver.WeaponType.BEAM, DamageSolver.DestructibleType.TIGER, new DamagerBurn(33));
		db.getDamageSolver().set(DamageSolver.WeaponType.BEAM, DamageSolver.DestructibleType.DROPSHIP, new DamagerBurn(4));
		db.getDamageSolver().set(DamageSolver.WeaponType.MISSILE, DamageSolver.DestructibleType.RAIDER, new DamagerExplode(2));
		db.getDamageSolver().set(DamageSolver.WeaponType.MISSILE, DamageSolver.DestructibleType.DROPSHIP, new DamagerExplode(10));
		db.getDamageSolver().set(DamageSolver.WeaponType.MISSILE, DamageSolver.DestructibleType.MOTHERSHIP, new DamagerExplode(0.75f));
		db.getDamageSolver().set(DamageSolver.WeaponType.GATLING, DamageSolver.DestructibleType.MOTHERSHIP, new DamagerHit(0.075f));
		db.getDamageSolver().set(DamageSolver.WeaponType.LASERGUN, DamageSolver.DestructibleType.RAFALE, new DamagerHit(5));
		db.getDamageSolver().set(DamageSolver.WeaponType.LASERGUN, DamageSolver.DestructibleType.TIGER, new DamagerHit(5));
		db.getDamageSolver().set(DamageSolver.WeaponType.LASERGUN, DamageSolver.DestructibleType.RAIDER, null);
		db.getDamageSolver().set(DamageSolver.WeaponType.LASERGUN, DamageSolver.DestructibleType.DROPSHIP, null);
		db.getDamageSolver().set(DamageSolver.WeaponType.LASERGUN, DamageSolver.DestructibleType.MOTHERSHIP, null);

		UnitRaider raider = new UnitRaider(gl,false,true);
		db.addObject(raider, false);
		player.attachPrimaryUnit(raider);
		raider.setPosition(((Ref)db.getNamed("player")).getPosition());
		raider.setHead(((Ref)db.getNamed("player")).getRotation());
		
		// The mothership is built before the fighters because rafale4–6 and all tigers take it as
		// their mother unit; rafale3 is built before the dropships for the same reason.
		mothership = makeMothership(gl,"mothership");

		rafale1 = makeRafale(gl, raider,"rafale1");
		rafale2 = makeRafale(gl, raider,"rafale2");
		rafale3 = makeRafale(gl, raider,"rafale3");
		rafale4 = makeRafale(gl, mothership,"rafale4");
		rafale5 = makeRafale(gl, mothership,"rafale5");
		rafale6 = makeRafale(gl, mothership,"rafale6");
		
		tiger1 = makeTiger(gl, mothership,"tiger1");
		tiger2 = makeTiger(gl, mothership,"tiger2");
		tiger3 = makeTiger(gl, mothership,"tiger3");
		tiger4 = makeTiger(gl, mothership,"tiger4");
		
		dropship1 = makeDropship(gl, rafale3, "dropship1", "dropship1");
		dropship2 = makeDropship(gl, rafale3, "dropship2", "dropship2");
		dropship3 = makeDropship(gl, rafale3, "dropship3", "dropship3");
		
		// Re-applies the map positions of all rafales and tigers; dropships and the mothership are
		// not moved here.
		resetPositions();
	}
	
	public void resetPositions()
	{
		rafale1.setPosition(((Ref)db.getNamed("rafale1")).getPosition());
		rafale2.setPosition(((Ref)db.getNamed("rafale2")).getPosition());
		rafale3.setPosition(((Ref)db.getNamed("rafale3")).getPosition());
		rafale4.setPosition(((Ref)db.getNamed("rafale4")).getPosition());
		rafale5.setPosition(((Ref)db.getNamed("rafale5")).getPosition());
		rafale6.setPosition(((Ref)db.getNamed("rafale6")).getPosition());
		
		tiger1.setPosition(((Ref)db.getNamed("tiger1")).getPosition());
		tiger2.setPosition(((Ref)db.getNamed("tiger2")).getPosition());
		tiger3.setPosition(((Ref)db.getNamed("tiger3")).getPosition());
		tiger4.setPosition(((Ref)db.getNamed("tiger4")).getPosition());
	}
	
	public void computeScenario(float delta)
	{
		// Checked before the wait countdown so that loss is detected even during a pause between
		// waves.
		if(mothership.isDestroyed())
		{
			is_lost = true;
			return;
		}
		
		if(wait_t>0)
		{
			wait_t -= delta;
			return;
		}
		
		switch(scenario_stage)
		{
		// Wave one respawns only four fighters, yet stage 1 advances only when all ten report
		// destroyed, including those not respawned.
		case 0:
			tiger1.respawn();
			tiger2.respawn();
			rafale1.respawn();
			rafale3.respawn();
			scenario_stage++;
			break;
			
		case 1:
			if(tiger1.isDestroyed() && tiger2.isDestroyed() && tiger3.isDestroyed() && tiger4.isDestroyed()
					&& rafale1.isDestroyed() && rafale2.isDestroyed() && rafale3.isDestroyed() && rafale4.isDestroyed()
					&& rafale5.isDestroyed() && rafale6.isDestroyed())
			{
				scenario_stage++;
				// With a delta of 16 per frame, the 5000 pause lasts 313 frames (5000 / 16 =
				// 312.5, rounded up by the > 0 test).
				wait_t = 5000;
			}
			break;
			
		case 2:
			// Positions are reset before respawning so that each wave starts from the map's
			// reference points rather than from where the units died.
			resetPositions();
			tiger1.respawn();
			tiger2.respawn();
			tiger3.respawn();
			rafale1.respawn();
			rafale2.respawn();
			rafale4.respawn();
			scenario_stage++;
			break;
			
		case 3:
			if(tiger1.isDestroyed() && tiger2.isDestroyed() && tiger3.isDestroyed() && tiger4.isDestroyed()
					&& rafale1.isDestroyed() && rafale2.isDestroyed() && rafale3.isDestroyed() && rafale4.isDestroyed()
					&& rafale5.isDestroyed() && rafale6.isDestroyed())
			{
				scenario_stage++;
				wait_t = 5000;
			}
			break;
			
		case 4:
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
			
		case 5:
			if(tiger1.isDestroyed() && tiger2.isDestroyed() && tiger3.isDestroyed() && tiger4.isDestroyed()
					&& rafale1.isDestroyed() && rafale2.isDestroyed() && rafale3.isDestroyed() && rafale4.isDestroyed()
					&& rafale5.isDestroyed() && rafale6.isDestroyed())
			{
				scenario_stage++;
				wait_t = 5000;
			}
			break;
			
		case 6:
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
			
		case 7:
			if(tiger1.isDestroyed() && tiger2.isDestroyed() && tiger3.isDestroyed() && tiger4.isDestroyed()
					&& rafale1.isDestroyed() && rafale2.isDestroyed() && rafale3.isDestroyed() && rafale4.isDestroyed()
					&& rafale5.isDestroyed() && rafale6.isDestroyed())
			{
				scenario_stage++;
				wait_t = 5000;
			}
			break;
			
		case 8:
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
			
		case 9:
			if(tiger1.isDestroyed() && tiger2.isDestroyed() && tiger3.isDestroyed() && tiger4.isDestroyed()
					&& rafale1.isDestroyed() && rafale2.isDestroyed() && rafale3.isDestroyed() && rafale4.isDestroyed()
					&& rafale5.isDestroyed() && rafale6.isDestroyed())
			{
				scenario_stage++;
				wait_t = 5000;
			}
			break;
			
		case 10:
			// scenario_stage is not incremented, so this stage repeats on every later call.
			is_won = true;
			break;
		}
		
		// Runs after the stage logic on every frame that is not paused or lost, so dropships pick
		// up targets as soon as a wave respawns.
		findTargets();
	}
	
	public void render(GL11 gl,float delta,long timer)
	{
		// A negative delta skips the whole frame, including scenario, input and drawing.
		if(delta<0) return;
		
		Utils.initGLDefault(gl, Renderer.getWidth(), Renderer.getHeight());
		Screen.setDefaultColors(1, 1, 1);
		
		// The scenario step comes before db.compute, so units respawned this frame are simulated
		// in the same frame.
		computeScenario(delta);
		
		player.rightStick(overlay.getHead(), overlay.getPitch());
		player.leftStick(overlay.getStrafe(), overlay.getForward());
		
		player.fire1(overlay.isFiring1());
		player.fire2(overlay.isFiring2());
		player.fire3(overlay.isFiring3());
		
		db.compute(delta,camera);
		fx_manager.compute(delta);
		
		renderer_game.draw(gl, camera, proj);
		
		// Effects and then the controls overlay are drawn after the scene, so they appear on top.
		fx_manager.draw(gl, camera);
		overlay.draw(gl,delta);
	}
}
