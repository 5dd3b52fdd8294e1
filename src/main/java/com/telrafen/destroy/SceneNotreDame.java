/*
 * Runs an escort mission on the notredame map. The player flies a tiger while a transport shuttles
 * between named points, four dropships attack the transport and two raiders attack the tiger. init
 * loads the map and builds the renderer and overlay, then calls initScenario to place the units.
 * On each frame, render calls computeScenario, which respawns destroyed enemies at fixed points
 * and steps a stage counter through three round trips. The mission is won when the counter reaches
 * 12 and lost when the transport or the player is destroyed. init must run before
 * register_controls and render, since both use the overlay and database it creates.
 */
package com.telrafen.destroy;

import behaviors.Behavior;
import behaviors.BehaviorDogFight;
import behaviors.BehaviorEvacuate;
import behaviors.BehaviorHeliFight;
import behaviors.Player;
import behaviors.PlayerUfo;

import gameengine.DamageSolver.DestructibleType;
import gameengine.DamageSolver.WeaponType;
import gameengine.DamagerBurn;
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
import mermaid.types.Point;
import mermaid.ui.TouchManager;

import objects.Light;
import objects.Ref;

import units.HumanFactory;
import units.Unit;
import units.UnitDropship;
import units.UnitRaider;
import units.UnitSuperFrelon;
import units.UnitTiger;

public class SceneNotreDame implements SceneMissionnable {

  private ObjectFactory of = new ObjectFactory();
  private ObjectDatabase db;
  private FXManager fx_manager;
  private Player player;
  private Camera camera;
  private RendererAir renderer_game;
  private Matrix proj = new Matrix();
  private ControlsOverlay overlay;

  /**
   * These units are kept as fields so computeScenario can poll them and respawn them on each
   * frame.
   */
  private UnitDropship dropship1;
  private UnitDropship dropship2;
  private UnitDropship dropship3;
  private UnitDropship dropship4;
  private UnitSuperFrelon transport1;
  private BehaviorEvacuate behavior_transport1;
  private UnitRaider raider1;
  private UnitRaider raider2;
  /**
   * Respawn points read once in initScenario: rsp1 to rsp4 are for dropships 1 to 4, and rsp5 and
   * rsp6 are for raiders 1 and 2.
   */
  private Point rsp1;
  private Point rsp2;
  private Point rsp3;
  private Point rsp4;
  private Point rsp5;
  private Point rsp6;

  private boolean is_won = false;
  /**
   * Set only when the transport is destroyed; isLost also checks whether the player is destroyed.
   */
  private boolean is_lost = false;

  @Override
  public boolean isWon() {
    return is_won;
  }

  @Override
  public boolean isLost() {
    return is_lost || player.isDestroyed();
  }

  @Override
  public void register_controls() {
    TouchManager.getTouchManager().clear();
    overlay.register();
  }

  @Override
  public void ready() {
    MusicManager.getMusicManager().play("music/resistance", "music/alien1");
  }

  @Override
  public void init(GL11 gl, int w, int h) {
    float fw = w;
    float fh = h;
    Utils.initGLDefault(gl, fw, fh);

    BVAABB bv = new BVAABB("maps/notredame/bv");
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

    db.loadMap(gl, "maps/notredame", "map");
    db.loadMap(gl, "maps/notredame", "mission");
    db.loadAccessibleArea("maps/notredame");
    
    // The mission data must hold an object named light that is a Light, or this cast fails.
    Light light = (Light)db.getNamed("light");
    // Projection matrix built from the light's x and z components; render passes it to the
    // renderer, which hands it to the shadow passes and to db.draw.
    proj = new Matrix(1.0f,0,0,0,light.getLx(),0,light.getLz(),0,0,0,1.0f,0,0,0.01f,0,1.0f);
    
		// Each renderer pass delegates to the database; drawColors draws the water before the rest
		// of the scene.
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
		  	db.draw(gl, proj);
		  }
		};

    overlay = new ControlsOverlay(gl, fw, fh, true);

    initScenario(gl);
  }
  
  /**
   * Adds a dropship at the named Ref's position and gives it a BehaviorHeliFight aimed at the
   * given unit. Despite the parameter name, all four calls pass the transport as the target.
   */
  private UnitDropship makeDropship(GL11 gl, Unit tiger, String name) {
    UnitDropship u = new UnitDropship(gl, false, false);
    db.addObject(u, false);
    u.setPosition(((Ref)db.getNamed(name)).getPosition());
    Behavior b = new BehaviorHeliFight(tiger, null);
    b.attachUnit(u);
    db.addBehavior(b);
    return u;
  }
  
  /**
   * Adds a raider at the named Ref's position, driven by a BehaviorDogFight against the given
   * unit, which is the player's tiger.
   */
  private UnitRaider makeRaider(GL11 gl, Unit tiger, String name) {
    UnitRaider u = new UnitRaider(gl, false, false);
    db.addObject(u, false);
    u.setPosition(((Ref)db.getNamed(name)).getPosition());
    Behavior b = new BehaviorDogFight(tiger, 225.0f, 20.0f);
    b.attachUnit(u);
    db.addBehavior(b);
    return u;
  }

  /**
   * Fills the damage table, which maps a weapon against a target type to a damager, then spawns
   * every unit. It depends on init having loaded the map and mission data, because every named Ref
   * comes from there.
   */
  public void initScenario(GL11 gl) {
    
    db.getDamageSolver().set(WeaponType.LASERGUN,
                      DestructibleType.SUPERFRELON,
                      new DamagerHit(1.0f));
    db.getDamageSolver().set(WeaponType.LASERGUN,
                      DestructibleType.TIGER,
                      new DamagerHit(1.0f));
    db.getDamageSolver().set(WeaponType.BEAM,
                      DestructibleType.TIGER,
                      new DamagerBurn(1.0f));
    db.getDamageSolver().set(WeaponType.BEAM,
                      DestructibleType.TIGER,
                      new DamagerBurn(1.0f));
    db.getDamageSolver().set(WeaponType.GATLING,
        DestructibleType.RAIDER,
        new DamagerHit(20.0f));
    db.getDamageSolver().set(WeaponType.GATLING,
        DestructibleType.DROPSHIP,
        new DamagerHit(20.0f));
    db.getDamageSolver().set(WeaponType.GATLING,
        DestructibleType.SUPERFRELON,
        new DamagerHit(0.5f));

    // The tiger becomes the player's primary unit, placed and turned to match the Ref named
    // player.
    UnitTiger tiger = new UnitTiger(gl, false);
    db.addObject(tiger, false);
    player.attachPrimaryUnit(tiger);
    tiger.setPosition(((Ref)db.getNamed("player")).getPosition());
    tiger.setHead(((Ref)db.getNamed("player")).getRotation());

    transport1 = new UnitSuperFrelon(gl, false);
    db.addObject(transport1, false);
    transport1.setPosition(((Ref)db.getNamed("transport1")).getPosition());
    // The transport is marked landed, told to take off at once, then sent to transport1_dst1,
    // which case 0 of computeScenario waits on.
    transport1.landed();
    transport1.takeoff();
    behavior_transport1 = new BehaviorEvacuate(false);
    behavior_transport1.attachUnit(transport1);
    db.addBehavior(behavior_transport1);
    behavior_transport1.moveTo(
        ((Ref)db.getNamed("transport1_dst1")).getPosition());

    dropship1 = makeDropship(gl, transport1, "dropship1");
    dropship2 = makeDropship(gl, transport1, "dropship2");
    // Dropships 3 and 4 start at their own respawn points with an all-false state; case 3 respawns
    // them when the transport leaves on its second trip.
    dropship3 = makeDropship(gl, transport1, "rsp3");
    dropship4 = makeDropship(gl, transport1, "rsp4");
    dropship3.setState(false, false, false, false, false);
    dropship4.setState(false, false, false, false, false);

    rsp1 = ((Ref)db.getNamed("rsp1")).getPosition();
    rsp2 = ((Ref)db.getNamed("rsp2")).getPosition();
    rsp3 = ((Ref)db.getNamed("rsp3")).getPosition();
    rsp4 = ((Ref)db.getNamed("rsp4")).getPosition();
    rsp5 = ((Ref)db.getNamed("rsp5")).getPosition();
    rsp6 = ((Ref)db.getNamed("rsp6")).getPosition();

    raider1 = makeRaider(gl, tiger, "rsp5");
    raider2 = makeRaider(gl, tiger, "rsp6");
  }
  
  /**
   * Current step of computeScenario. Even steps 0 to 10 wait for a landing, odd steps 1 to 11 send
   * the transport off, and 12 marks the win.
   */
  private int scenario_stage = 0;
  /**
   * Countdown in dt units that holds the switch back. It starts at 5000 and is reset to 5000 after
   * each landing; with a dt of 16 per frame it takes 313 frames to reach zero.
   */
  private float wait_t = 5000.0f;
  public void computeScenario(float dt) {

    // Losing the transport ends the mission; the early return also stops respawns and stage
    // changes.
    if(transport1.isDestroyed()) {
      is_lost = true;
    	return;
    }
    
    // A destroyed enemy is moved back to its spawn point and respawned on the same frame it is
    // found destroyed.
    if(dropship1.isDestroyed()) {
      dropship1.setPosition(rsp1);
      dropship1.respawn();
    }
    if(dropship2.isDestroyed()) {
      dropship2.setPosition(rsp2);
      dropship2.respawn();
    }
    if(dropship3.isDestroyed()) {
      dropship3.setPosition(rsp3);
      dropship3.respawn();
    }
    if(dropship4.isDestroyed()) {
      dropship4.setPosition(rsp4);
      dropship4.respawn();
    }
    if(raider1.isDestroyed()) {
      raider1.setPosition(rsp5);
      raider1.respawn();
    }
    if(raider2.isDestroyed()) {
      raider2.setPosition(rsp6);
      raider2.respawn();
    }

    // The switch runs only on frames where wait_t is already at or below zero, so the frame that
    // finishes the countdown does not advance a stage.
    if(wait_t > 0.0f) {
      wait_t -= dt;
    } else {
    switch(scenario_stage) {
    case 0 :
      // On arrival the transport is told to land, and the stage advances only once it reports
      // landed, which may take several frames. Landings at a destination use 9.7, and landings at
      // the origin use 0.5.
      if(behavior_transport1.destinationReached()) {
        transport1.land(9.7f);
      }
      if(transport1.isLanded()) {
        wait_t = 5000.0f;
        scenario_stage++;
      }
      break;
    case 1 :
      // Odd stages last one frame: they set a new target and take off with no wait, so the next
      // frame starts waiting for arrival.
      behavior_transport1.moveTo(
          ((Ref)db.getNamed("transport1_org")).getPosition());
      transport1.takeoff();
      scenario_stage++;
      break;
    case 2 :
      if(behavior_transport1.destinationReached()) {
        transport1.land(0.5f);
      }
      if(transport1.isLanded()) {
        wait_t = 5000.0f;
        scenario_stage++;
      }
      break;
    case 3 :
      behavior_transport1.moveTo(
          ((Ref)db.getNamed("transport1_dst2")).getPosition());
      transport1.takeoff();
      // The second trip brings dropships 3 and 4 into play.
      dropship3.respawn();
      dropship4.respawn();
      scenario_stage++;
      break;
    case 4 :
      if(behavior_transport1.destinationReached()) {
        transport1.land(9.7f);
      }
      if(transport1.isLanded()) {
        wait_t = 5000.0f;
        scenario_stage++;
      }
      break;
    case 5:
      behavior_transport1.moveTo(
          ((Ref)db.getNamed("transport1_org")).getPosition());
      transport1.takeoff();
      scenario_stage++;
      break;
    case 6 :
      if(behavior_transport1.destinationReached()) {
        transport1.land(0.5f);
      }
      if(transport1.isLanded()) {
        wait_t = 5000.0f;
        scenario_stage++;
      }
      break;
    case 7:
      behavior_transport1.moveTo(
          ((Ref)db.getNamed("transport1_dst3")).getPosition());
      transport1.takeoff();
      scenario_stage++;
      break;
    case 8 :
      if(behavior_transport1.destinationReached()) {
        transport1.land(9.7f);
      }
      if(transport1.isLanded()) {
        wait_t = 5000.0f;
        scenario_stage++;
      }
      break;
    case 9 :
      behavior_transport1.moveTo(
          ((Ref)db.getNamed("transport1_org")).getPosition());
      transport1.takeoff();
      scenario_stage++;
      break;
    case 10 :
      if(behavior_transport1.destinationReached()) {
        transport1.land(0.5f);
      }
      if(transport1.isLanded()) {
        wait_t = 5000.0f;
        scenario_stage++;
      }
      break;
    case 11 :
      behavior_transport1.moveTo(
          ((Ref)db.getNamed("transport1_dst1")).getPosition());
      transport1.takeoff();
      scenario_stage++;
      break;
    case 12 :
      // Stage 12 is never left, so is_won stays true on every later frame.
      is_won = true;
      break;
    }
    }
  }

  @Override
  public void initLoading(GL11 gl, int w, int h) {
  }
  @Override
  public void renderLoading(GL11 gl, float dt) {
  }
  @Override
  public void render(GL11 gl, float dt, long now) {
    // A negative dt skips the whole frame, drawing included.
    if(dt < 0.0f) {
      return;
    }

    Utils.initGLDefault(gl, Renderer.getWidth(), Renderer.getHeight());
    Screen.setDefaultColors(1,1,1);

    // The scenario runs before player input and db.compute, so respawns and new move orders take
    // effect in this frame's simulation.
    computeScenario(dt);

    player.rightStick(overlay.getHead(), overlay.getPitch());
    player.leftStick(overlay.getStrafe(), overlay.getForward());
    player.fire1(overlay.isFiring1());
    player.fire2(overlay.isFiring2());
    player.fire3(overlay.isFiring3());
    db.compute(dt, camera);
    
    fx_manager.compute(dt);

    // The world is drawn first, then effects, then the control overlay on top.
    renderer_game.draw(gl, camera, proj);
    fx_manager.draw(gl, camera);
    overlay.draw(gl, dt);
  }
}
