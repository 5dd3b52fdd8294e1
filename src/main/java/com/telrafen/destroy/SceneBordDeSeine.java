/*
 * Sets up and runs one mission scene on a riverside map. init loads the object database from map
 * files, creates the player, traffic and effects, derives a shadow matrix from the map's light,
 * and builds a renderer whose passes all draw from that database; it ends by calling initScenario,
 * which places the player's walker and the mission's units, cops and beacons. Each render frame
 * calls computeScenario, which activates a beacon when its group of enemies is destroyed and sets
 * the won flag once all five beacons are completed. The frame then feeds overlay input to the
 * player, advances the database and effects, and draws. init must run before register_controls or
 * render, because the overlay, database and player are created there.
 */
package com.telrafen.destroy;

import behaviors.BehaviorGuard;
import behaviors.BehaviorPatrol;
import behaviors.GameplayRushingCarCop;
import behaviors.GameplayRushingCarSwat;
import behaviors.GameplayUtils;
import behaviors.Player;
import behaviors.TrafficManager;

import gameengine.ObjectDatabase;
import gameengine.ObjectFactory;
import gameengine.RendererCityWater;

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
import objects.Ref;

import units.HumanFactory;
import units.MapUnit;
import units.UnitArmor;
import units.UnitBeacon;
import units.UnitCop;
import units.UnitMilitary;
import units.UnitVehicle;
import units.UnitWalker;

public class SceneBordDeSeine implements SceneMissionnable {
	
	private Player player;
	/**
	 * Beacons 1 to 3 are built from map names, and beacons 4 and 5 come from map units;
	 * computeScenario activates each one when its own enemy group is gone.
	 */
	private UnitBeacon beacon1, beacon2, beacon3, beacon4, beacon5;
	private UnitArmor armor1;
	private UnitMilitary military1, military2, military3, military4, military5, military6;
	private UnitCop cop1, cop1b;
	private UnitVehicle copcar1, ambulance1;
	private GameplayRushingCarCop carcop1, carcop2, carcop3, carcop4, carcop6;
	private GameplayRushingCarSwat carcop5;
	private RendererCityWater renderer_game;
	private TrafficManager traffic_manager;
	private Camera camera;
	private ObjectFactory of=new ObjectFactory(); 
	/**
	 * Stays null until init, and the anonymous renderer reads it from this field on every draw.
	 */
	private ObjectDatabase db=null; 
	
	private FXManager fx_manager;
	private ControlsOverlay overlay;
	
	/**
	 * Replaced in init by a matrix built from the light, then passed to the renderer for shadows
	 * and colour drawing.
	 */
	private Matrix proj=new Matrix();
	
	/**
	 * Set only in computeScenario and never cleared, so isWon stays true for the rest of the
	 * scene.
	 */
	private boolean won=false;


	@Override
	public boolean isWon() {
		return won;
	}

	@Override
	public boolean isLost() {
		return player.isDestroyed();
	}
	
	@Override
	public void init(GL11 gl, int width, int height) {
		
		BVAABB infinite_bv=new BVAABB("maps/borddeseine/bv");
		
		db=new ObjectDatabase(of, gl, infinite_bv, false, false, false, false);
						
		
		fx_manager=FXManager.getFXManager();
		HumanFactory.init(gl);
		
		player=new Player();
		// The player is registered first because the TrafficManager below takes it and the camera
		// is read from it.
		db.addPlayer(player);
		
		fx_manager.load(gl);
		
		traffic_manager=new TrafficManager(db, player);
				
		camera=player.getCamera();
		
		gl.glMatrixMode(GL10.GL_PROJECTION);
		// The camera's projection goes into GL_PROJECTION, and the mode then switches back so
		// later transforms apply to the modelview stack.
		camera.loadProjectionMatrix(gl);
		
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		
		// The base map is loaded, then the mission layer. Every name looked up later with getNamed
		// and a cast must come from these loads.
		db.loadMap(gl, "maps/borddeseine", "map");
		db.loadMap(gl, "maps/borddeseine", "mission");
		db.loadAccessibleArea("maps/borddeseine");
				
		// definir la direction du soleil...
		Light l=(Light)db.getNamed("light");
		// Built from the x and z components of the map's "light" object, so shadow projection
		// follows the sun direction set in the map.
		proj=new Matrix(
				1,0,0,0,
				l.getLx(),0,l.getLz(),0,
				0,0,1,0,
				0,0.01f,0,1);
		
		
		renderer_game=new RendererCityWater() {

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
				// Water is drawn before the rest of the database in the colour pass.
				db.drawWater(gl);
				db.draw(gl, proj);
				
			}
		};
		
		overlay=new ControlsOverlay(gl, width, height, false);
		
		// Runs last because it needs the loaded map's named objects and the player's database
		// entry.
		initScenario(gl);

	}

	@Override
	public void register_controls() {
		// The clear comes first so that only this overlay's touch regions are active.
		TouchManager.getTouchManager().clear();	
		overlay.register();
	}

	public void initScenario(GL11 gl) {
		// The player's walker starts at the position and rotation of the map reference named
		// "player".
		UnitWalker walker=new UnitWalker(gl, false, true, true);
		db.addObject(walker, false);
		walker.setPosition(((Ref)db.getNamed("player")).getPosition());		
		walker.setHead(((Ref)db.getNamed("player")).getRotation());
		player.attachPrimaryUnit(walker);
		
		beacon1=GameplayUtils.makeBeacon(gl, "beacon1");
		beacon2=GameplayUtils.makeBeacon(gl, "beacon2");
		beacon3=GameplayUtils.makeBeacon(gl, "beacon3");
				
		cop1=new UnitCop(gl, false);
		// The patrol gets its path, is bound to its unit and initialised, and only then are the
		// unit and the behaviour added to the database.
		BehaviorPatrol b1=new BehaviorPatrol(false, false);
		b1.setPath(((Curve)db.getNamed("cop1_patrol")).getPath());
		b1.attachUnit(cop1);
		b1.init();
		db.addObject(cop1, false);		
		db.addBehavior(b1);
				
		copcar1=new UnitVehicle(gl, true, false, false, false, false);		
		copcar1.setPosition(((Ref)db.getNamed("copcar1")).getPosition());
		copcar1.setHead(((Ref)db.getNamed("copcar1")).getRotation());
		db.addObject(copcar1, false);
		
		cop1b=new UnitCop(gl, false);
		BehaviorGuard g1=new BehaviorGuard(false);
		g1.attachUnit(cop1b);		
		// The guard position is read after spawn, so the cop guards the spot where the police car
		// placed it.
		copcar1.spawn(cop1b, 0);
		g1.setGuardPosition(cop1b.getPosition());
		g1.init();
		db.addBehavior(g1);	
		
		ambulance1=new UnitVehicle(gl, false, false, true, true, false);
		ambulance1.setPosition(((Ref)db.getNamed("ambulance1")).getPosition());
		ambulance1.setHead(((Ref)db.getNamed("ambulance1")).getRotation());
		db.addObject(ambulance1, false);
		
		// Each rushing car is named by its trigger and path in the mission map. carcop3 uses
		// different final arguments from the others, and carcop5 also names four swat spawn
		// points.
		carcop1=new GameplayRushingCarCop(gl, "trigger1", "copcar1_path", -90.0f, 0);
		carcop2=new GameplayRushingCarCop(gl, "trigger2", "copcar2_path", -90.0f, 0);
		carcop3=new GameplayRushingCarCop(gl, "trigger3", "copcar3_path", 0.0f, 1);
		carcop4=new GameplayRushingCarCop(gl, "trigger4", "copcar4_path", -90.0f, 0);
		carcop5=new GameplayRushingCarSwat(gl, "trigger5", "copcar5_path",
											"copcar5_swat1", "copcar5_swat2",
											"copcar5_swat3", "copcar5_swat4", -90.0f);
		carcop6=new GameplayRushingCarCop(gl, "trigger6", "copcar6_path", -90.0f, 0);
					
		// These two beacons already exist as map units, unlike beacons 1 to 3.
		beacon4=((MapUnit)db.getNamed("beacon4")).getUnitBeacon();
		beacon5=((MapUnit)db.getNamed("beacon5")).getUnitBeacon();		
		
		armor1=(UnitArmor)((MapUnit)db.getNamed("armor1")).getUnit();
				
		military1=(UnitMilitary)((MapUnit)db.getNamed("military1")).getUnit();
		military2=(UnitMilitary)((MapUnit)db.getNamed("military2")).getUnit();
		military3=(UnitMilitary)((MapUnit)db.getNamed("military3")).getUnit();
		military4=(UnitMilitary)((MapUnit)db.getNamed("military4")).getUnit();
		military5=(UnitMilitary)((MapUnit)db.getNamed("military5")).getUnit();
		military6=(UnitMilitary)((MapUnit)db.getNamed("military6")).getUnit();
		
		// Nine vehicles share four traffic paths, and six more are added when Config.extra_fx is
		// set. traffic_manager.init is called only after all paths and units are added.
		traffic_manager.addPath(((Curve)db.getNamed("traffic1")).getPath());
		traffic_manager.addPath(((Curve)db.getNamed("traffic3")).getPath());
		traffic_manager.addPath(((Curve)db.getNamed("traffic5")).getPath());
		traffic_manager.addPath(((Curve)db.getNamed("traffic6")).getPath());
		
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
			traffic_manager.addUnit(new UnitVehicle(gl, false, false, false, false, true));
		}
		
		traffic_manager.init();
	}
	
	@Override
	public void ready() {
	    MusicManager.getMusicManager().play("music/alien1", "music/alien1");
	}
		
	public void computeScenario(float time) {
		// Every condition is checked again on each frame, so activate is called on every frame its
		// condition holds.
		if(beacon1.isCompleted() &&
		   beacon2.isCompleted() &&
		   beacon3.isCompleted() &&
		   beacon4.isCompleted() &&
		   beacon5.isCompleted()) {
			
			won=true;
		}
			
		// Beacon 1 needs the first police car and both of its cops destroyed. Beacon 4 needs
		// rushing cars 1 and 2, beacon 5 needs cars 3 and 4, beacon 2 needs the swat car, and
		// beacon 3 needs the armor unit and all six military units.
		if(copcar1.isDestroyed() && cop1.isDestroyed() && cop1b.isDestroyed()) {
			beacon1.activate();
		}
		
		if(carcop1.isDestroyed() && carcop2.isDestroyed()) {
			beacon4.activate();
		}
		
		if(carcop3.isDestroyed() && carcop4.isDestroyed()) {
			beacon5.activate();
		}
		
		if(carcop5.isDestroyed()) {
			beacon2.activate();
		}
		
		if(armor1.isDestroyed() && military1.isDestroyed() &&
		   military2.isDestroyed() && military3.isDestroyed() &&
		   military4.isDestroyed() && military5.isDestroyed() &&
		   military6.isDestroyed()) {
			                                    
			beacon3.activate();
		}
		
		
		// The rushing cars are updated after the checks, so a destruction in this step is seen on
		// the next frame.
		carcop1.compute(time);
		carcop2.compute(time);
		carcop3.compute(time);
		carcop4.compute(time);
		carcop5.compute(time);
		carcop6.compute(time);
	}
	
	@Override
	public void render(GL11 gl, float time, long ms) {
		
		// A negative time skips the whole frame, including scenario logic, input and drawing.
		if(time<0.0f) {
			return;
		}
		
		
		//init current scene loop
		Utils.initGLDefault(gl, Renderer.getWidth(), Renderer.getHeight());
		Screen.setDefaultColors(1.0f, 1.0f, 1.0f);
		
		computeScenario(time);
		
		traffic_manager.compute(time);
		
		// update controls
		player.rightStick(overlay.getHead(), overlay.getPitch());
		player.leftStick(overlay.getStrafe(), overlay.getForward());
		player.fire1(overlay.isFiring1());
		player.fire2(overlay.isFiring2());
		player.fire3(overlay.isFiring3());
		
		
		// compute
		db.compute(time, camera);
		fx_manager.compute(time);
		
		
		// draw scene
		renderer_game.draw(gl, camera, proj);
		
		fx_manager.draw(gl, camera);
		overlay.draw(gl, time);
		
		
	}

	/**
	 * No loading screen work is done for this scene.
	 */
	@Override
	public void initLoading(GL11 gl, int width, int height) {
	
		
	}

	@Override
	public void renderLoading(GL11 gl, float time) {
		
		
	}
}
