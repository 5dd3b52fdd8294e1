/*
 * Runs a night city mission in which the player drives a tank and must destroy seven beacons from
 * the pigalle map while AI traffic moves through the streets. init loads the map and mission data
 * and builds a night renderer whose passes all delegate to the database. It then calls
 * initScenario to set the damage rules, spawn the tank, activate the beacons and start traffic. On
 * each frame render checks for the win, advances traffic, feeds overlay input to the player, then
 * simulates and draws. The mission is lost only when the player is destroyed.
 */
package com.telrafen.destroy;

import behaviors.Player;
import behaviors.TrafficManager;

import gameengine.DamageSolver.DestructibleType;
import gameengine.DamageSolver.WeaponType;
import gameengine.DamagerBurn;
import gameengine.DamagerExplode;
import gameengine.DamagerHeal;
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
import units.UnitBeacon;
import units.UnitTank;
import units.UnitVehicle;

public class ScenePigalle implements SceneMissionnable {

  private ObjectFactory of = new ObjectFactory();
  private ObjectDatabase db;
  private FXManager fx_manager;
  private Player player;
  private Camera camera;
  private RendererCityNight renderer_game;
  private Matrix proj = new Matrix();
  private ControlsOverlay overlay;
  /**
   * Moves vehicles along the map's traffic curves; it is created in init before the map loads and
   * filled in initScenario.
   */
  private TrafficManager traffic_manager;
  /**
   * Beacons come from MapUnit objects in the mission data; all seven must be destroyed to win.
   */
  private UnitBeacon beacon1;
  private UnitBeacon beacon2;
  private UnitBeacon beacon3;
  private UnitBeacon beacon4;
  private UnitBeacon beacon5;
  private UnitBeacon beacon6;
  private UnitBeacon beacon7;

  /**
   * Set once every beacon is down and never cleared.
   */
  private boolean is_won = false;

  @Override
  public boolean isWon() {
    return is_won;
  }

  @Override
  public boolean isLost() {
    return player.isDestroyed();
  }

  @Override
  public void register_controls() {
    TouchManager.getTouchManager().clear();
    overlay.register();
  }

  @Override
  public void ready() {
    MusicManager.getMusicManager().play("music/military", "music/alien1");
  }

  @Override
  public void init(GL11 gl, int w, int h) {
    float fw = w;
    float fh = h;
    Utils.initGLDefault(gl, fw, fh);

    BVAABB bv = new BVAABB("maps/pigalle/bv");
    db = new ObjectDatabase(of, gl, bv, true, true, false, false);

    fx_manager = FXManager.getFXManager();

    HumanFactory.init(gl);

    player = new Player();
    db.addPlayer(player);

    fx_manager.load(gl);
    traffic_manager = new TrafficManager(db, player);

    camera = player.getCamera();
    
    gl.glMatrixMode(GL11.GL_PROJECTION);
    camera.loadProjectionMatrix(gl);
    gl.glMatrixMode(GL11.GL_MODELVIEW);

    db.loadMap(gl, "maps/pigalle", "map");
    db.loadMap(gl, "maps/pigalle", "mission");
    db.loadAccessibleArea("maps/pigalle");
    
    Light light = (Light)db.getNamed("light");
    // Projection matrix built from the light's x and z components; render passes it to the
    // renderer, which hands it to the shadow passes and to db.draw.
    proj = new Matrix(1.0f,0,0,0,light.getLx(),0,light.getLz(),0,0,0,1.0f,0,0,0.01f,0,1.0f);
    
    // The night renderer adds emit and light passes to the shadow and color passes, and the
    // database handles each one.
    renderer_game = new RendererCityNight(gl) {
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
        db.draw(gl, proj);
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

    overlay = new ControlsOverlay(gl, fw, fh, false);

    initScenario(gl);
  }

  /**
   * Damage rules map a weapon and target type to a damager. WATER against TANK uses DamagerHeal,
   * while BEAM and GATLINGBEAM burn the tank.
   */
  public void initScenario(GL11 gl) {

    db.getDamageSolver().set(WeaponType.CANNON,
        DestructibleType.BEACON,
        new DamagerExplode(40.f));
    db.getDamageSolver().set(WeaponType.CANNON,
        DestructibleType.WALKER,
        new DamagerExplode(120.f));
    db.getDamageSolver().set(WeaponType.GATLING,
        DestructibleType.BEACON,
        new DamagerHit(2.0f));
    db.getDamageSolver().set(WeaponType.GATLING,
        DestructibleType.WALKER,
        new DamagerHit(2.0f));
    db.getDamageSolver().set(WeaponType.WATER,
        DestructibleType.TANK,
        new DamagerHeal(0.05f));
    db.getDamageSolver().set(WeaponType.BEAM,
        DestructibleType.TANK,
        new DamagerBurn(0.5f));
    db.getDamageSolver().set(WeaponType.GATLINGBEAM,
        DestructibleType.TANK,
        new DamagerBurn(0.2f));

    // The tank is placed on the Ref named player and turned to its rotation, with its look set to
    // -45 before it becomes the player's primary unit.
    UnitTank tank = new UnitTank(gl, false, true);
    db.addObject(tank, false);
    tank.setPosition(((Ref)db.getNamed("player")).getPosition());
    tank.setHead(((Ref)db.getNamed("player")).getRotation());
    tank.setLook(-45.0f);
    player.attachPrimaryUnit(tank);

    // Each cast needs the mission data to name beacon1 to beacon7 as MapUnit objects; each beacon
    // is then activated.
    beacon1 = ((MapUnit)db.getNamed("beacon1")).getUnitBeacon();
    beacon2 = ((MapUnit)db.getNamed("beacon2")).getUnitBeacon();
    beacon3 = ((MapUnit)db.getNamed("beacon3")).getUnitBeacon();
    beacon4 = ((MapUnit)db.getNamed("beacon4")).getUnitBeacon();
    beacon5 = ((MapUnit)db.getNamed("beacon5")).getUnitBeacon();
    beacon6 = ((MapUnit)db.getNamed("beacon6")).getUnitBeacon();
    beacon7 = ((MapUnit)db.getNamed("beacon7")).getUnitBeacon();
    beacon1.activate();
    beacon2.activate();
    beacon3.activate();
    beacon4.activate();
    beacon5.activate();
    beacon6.activate();
    beacon7.activate();

    // Five paths, taken from the Curve objects traffic1 to traffic5, feed the traffic manager.
    traffic_manager.addPath(((Curve)db.getNamed("traffic1")).getPath());
    traffic_manager.addPath(((Curve)db.getNamed("traffic2")).getPath());
    traffic_manager.addPath(((Curve)db.getNamed("traffic3")).getPath());
    traffic_manager.addPath(((Curve)db.getNamed("traffic4")).getPath());
    traffic_manager.addPath(((Curve)db.getNamed("traffic5")).getPath());

    // Eight vehicles are always added. Config.extra_fx adds six more for fourteen in total, and
    // two of those six pass a different constructor flag.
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

    // Called after every path and unit has been added.
    traffic_manager.init();
  }

  /**
   * Polled on each frame; it sets is_won only when all seven beacons report destroyed and
   * otherwise changes nothing.
   */
  public void computeScenario(float dt) {
    if(     beacon1.isDestroyed() &&
            beacon2.isDestroyed() &&
            beacon3.isDestroyed() &&
            beacon4.isDestroyed() &&
            beacon5.isDestroyed() &&
            beacon6.isDestroyed() &&
            beacon7.isDestroyed()) {
      is_won = true;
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

    Screen.setDefaultColors(0.5f,0.5f,0.6f);

    Utils.initGLDefault(gl, Renderer.getWidth(), Renderer.getHeight());

    // The win check and traffic run before player input and db.compute.
    computeScenario(dt);
    traffic_manager.compute(dt);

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
