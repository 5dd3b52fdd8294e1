/*
 * Keeps every live game object of a level sorted into per-role registries, and answers the queries
 * the game makes against them: damage, capture, collision, movement limits, and which objects to
 * draw. Objects enter through addObject, either one at a time or while loadMap reads a map stream.
 * Drawables, destructibles, crushables and capturables sit in spatial trees; computables,
 * radarables and behaviors sit in plain lists. Each frame, compute updates behaviors and
 * computables, then rebuilds the visible list. The draw methods then walk that visible list, so
 * they only show what the last compute left there. The most recently constructed instance is
 * shared through a static getter.
 */
package gameengine;

import android.opengl.Visibility;

import behaviors.Behavior;
import behaviors.Player;

import com.telrafen.destroy.Config;
import com.telrafen.destroy.Radarable;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Camera;
import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Screen;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.filesystem.MermaidFilesystem;
import mermaid.filesystem.MermaidStream;
import mermaid.types.BV;
import mermaid.types.BVAABB;
import mermaid.types.BVBSP;
import mermaid.types.BVTuple;
import mermaid.types.BVTupleChecker;
import mermaid.types.Const;
import mermaid.types.FaceList;
import mermaid.types.Matrix;
import mermaid.types.MermaidList;
import mermaid.types.Point;
import mermaid.types.Vector;

import objects.PropShieldWall;

import units.Unit;

public class ObjectDatabase {

	/**
	 * Set by the constructor, so getDB returns null until the first database is built and
	 * afterwards returns the latest one.
	 */
	private static ObjectDatabase db;
	
	private MermaidList<Computable> computables = new MermaidList<Computable>();
	private MermaidList<Behavior> behaviors = new MermaidList<Behavior>();
	private MermaidList<Radarable> radarables = new MermaidList<Radarable>();
	private MermaidList<ObjectInitable> initables = new MermaidList<ObjectInitable>();
	/**
	 * Filled only by loadMap from objects whose name is non-null; a later object with the same
	 * name replaces the earlier entry.
	 */
	private HashMap<String,Named> nameds = new HashMap<String,Named>();
	
	/**
	 * Cap on visibility candidates per rebuild; any candidate found after the 500th is dropped and
	 * never drawn.
	 */
	private static final int MAX_RENDERLIST = 500;
	/**
	 * Count of candidates gathered by the last sphere query; render_list_nb is the count that also
	 * passed frustum culling.
	 */
	private int pre_render_list_nb = 0;
	private int render_list_nb = 0;
	private Drawable [] render_list = new Drawable[MAX_RENDERLIST];

	/**
	 * Four floats per candidate in the order x, y, z, radius, so candidate 3 occupies indices 12
	 * to 15, the layout frustumCullSpheres reads.
	 */
	private float [] render_list_spheres = new float[MAX_RENDERLIST*4];
	/**
	 * Receives the indices of the candidates that frustumCullSpheres keeps.
	 */
	private int [] render_list_res = new int[MAX_RENDERLIST];
	private Drawable [] render_list_visible = new Drawable[MAX_RENDERLIST];

	private ObjectFactory object_factory = null;
	private Player player = null;
	
	private FaceList accessible_area = null;

	/**
	 * Alpha used when drawWater blends the sky over the water.
	 */
	private float sky_ref = 0.15f;

	/**
	 * Distance from the last rayDamage query, exposed by getLastRay.
	 */
	private float ray = Const.INFINITY;
	
	/**
	 * Scratch point and vector reused by isAreaAccessible, so that method must not run on two
	 * threads at once.
	 */
	private Point temp = new Point();
	private Vector tempV = new Vector();
	/**
	 * Fixed turns of 20 and -20 about the Y axis, used to probe both sides of a unit's heading.
	 */
	private Matrix rotate1 = new Matrix();
	private Matrix rotate2 = new Matrix();
	

	/**
	 * Radius of the sphere around the player that collects draw candidates.
	 */
	private float max_visibility = 12;
	
	/**
	 * Single reused checker instances; each query calls init first, because a checker keeps its
	 * source and weapon type from the previous call.
	 */
	private CaptureChecker capture_checker = new CaptureChecker();
	private DamageChecker damage_checker = new DamageChecker();
	private RangeAction range_action = new RangeAction();
	private CollisionChecker collision_checker = new CollisionChecker();
	private CollisionCheckerTraffic collision_checker_traffic = new CollisionCheckerTraffic();
	private VisibilityChecker visibility_checker = new VisibilityChecker();
	private VisibilityAction visibility_action = new VisibilityAction();
	
	/**
	 * A short that wraps past 32767 to -32768; the even and odd rounds still alternate across the
	 * wrap, since 32767 is odd and -32768 is even.
	 */
	private short visibility_round = 0;
	
	private boolean night_mode;
	private boolean kinky;
	private boolean air_mode;

	private Mesh skymesh;
	private Texture sky;

	private DamageSolver damage_solver;
	private CollisionSolver collision_solver;
	
	private BVBSP<Drawable> bsp_drawables;
	private BVBSP<Destructible> bsp_destructibles;
	private BVBSP<Crushable> bsp_crushables;
	private BVBSP<Capturable> bsp_capturables;

	public static ObjectDatabase getDB() {
		return db;
	}
	
	public DamageSolver getDamageSolver(){
		return damage_solver;
	}
	
	public CollisionSolver getCollisionSolver(){
		return collision_solver;
	}
	
	public float distance2ToCamera(Point pt1){
		return player.distance2(pt1);
	}
	
	public void setSkyReflection(float sky_ref){
		this.sky_ref = sky_ref;
	}
	
	
	/**
	 * Registers itself as the shared instance first, picks the visibility radius (64 in air mode,
	 * otherwise 14 when wide and 12 when not), loads the sky mesh and texture, and builds one
	 * spatial tree per role over the play area.
	 */
	public ObjectDatabase( ObjectFactory object_factory, GL11 gl, BVAABB bv_play_area, boolean night_mode, boolean kinky, boolean air_mode, boolean wide){
		this.object_factory = object_factory;
		db = this;

		
		this.night_mode = night_mode;
		this.kinky = kinky;
		this.air_mode = air_mode;

		if( air_mode ){
			max_visibility = 64;
		} else {
			if( wide ){
				max_visibility = 14;
			} else {
				max_visibility = 12;
			}
		}
				

		skymesh = MeshManager.getMeshManager().allocateMesh("misc/sky");
		sky = TextureManager.getTextureManager().allocateTexture("misc/sky",gl);
		
		rotate1.identity();
		rotate1.rotate(20, 0, 1, 0);
		
		rotate2.identity();
		rotate2.rotate(-20, 0, 1, 0);
		

		
		damage_solver = new DamageSolver();
		collision_solver = new CollisionSolver();
		
		bsp_drawables = new BVBSP<Drawable>(bv_play_area,10);
		bsp_destructibles = new BVBSP<Destructible>(bv_play_area,10);
		bsp_crushables = new BVBSP<Crushable>(bv_play_area,10);
		bsp_capturables = new BVBSP<Capturable>(bv_play_area,10);
	}
	
	/**
	 * can_move set to true forces each tuple to be stored as movable, even when the component
	 * reports itself as static. Map loading passes false, so the component's own isStatic decides.
	 */
	public void addObject( GameObject game_object, boolean can_move ){
		
		if( game_object.getDrawable() != null ) {
			boolean static_cannot_move = game_object.getDrawable().isStatic();
			if( can_move ) {
				static_cannot_move = false;
			}
			bsp_drawables.addBVTuple(new BVTuple<Drawable>(game_object.getDrawable(), game_object.getDrawable().getVisibilityBV(), static_cannot_move));
		}

		if( game_object.getComputable() != null ) {
			computables.add(game_object.getComputable());
		}

		if( game_object.getDestructible() != null ) {
			boolean static_cannot_move = game_object.getDestructible().isStatic();
			if( can_move ) {
				static_cannot_move = false;
			}
			bsp_destructibles.addBVTuple(new BVTuple<Destructible>(game_object.getDestructible(), game_object.getDestructible().getBV(), static_cannot_move));
		}

		if( game_object.getCrushable() != null ) {
			boolean static_cannot_move = game_object.getCrushable().isStatic();
			if( can_move ) {
				static_cannot_move = false;
			}
			bsp_crushables.addBVTuple(new BVTuple<Crushable>(game_object.getCrushable(), game_object.getCrushable().getBV(), static_cannot_move));
		}

		if( game_object.getCapturable() != null ) {
			boolean static_cannot_move = game_object.getCapturable().isStatic();
			if( can_move ) {
				static_cannot_move = false;
			}
			bsp_capturables.addBVTuple(new BVTuple<Capturable>(game_object.getCapturable(), game_object.getCapturable().getBV(), static_cannot_move));
		}

		if( game_object.getRadarable() != null ) {
			radarables.add(game_object.getRadarable());
		}

	}

	/**
	 * Removes each component from the same registry addObject put it in; components that are null
	 * are skipped.
	 */
	public void removeObject(GameObject game_object){
		if( game_object.getDrawable() != null ) {
			bsp_drawables.remove(game_object.getDrawable());
		}
		if( game_object.getComputable() != null ) {
			computables.remove(game_object.getComputable());
		}
		if( game_object.getDestructible() != null ) {
			bsp_destructibles.remove(game_object.getDestructible());
		}
		if( game_object.getCrushable() != null ) {
			bsp_crushables.remove(game_object.getCrushable());
		}
		if( game_object.getCapturable() != null ) {
			bsp_capturables.remove(game_object.getCapturable());
		}
		if( game_object.getRadarable() != null ) {
			radarables.remove(game_object.getRadarable());
		}
	}
	
	
	/**
	 * The stream starts with a short giving the object count. Each object then has a type string
	 * followed by data that the factory consumes, so the reads must stay in this order.
	 */
	public void loadMap(GL11 gl, String folder, String filename){
	
		MermaidStream stream = MermaidFilesystem.getStream(folder+"/"+filename+".map", true);
		int object_nb = stream.readShort();
		
		for(int i=0 ; i<object_nb ; i++){
			
			String type = stream.readString();

			// The factory reads this object's remaining data, which leaves the stream at the next
			// type string.
			ObjectLoadable o = object_factory.load(this, stream, gl, folder, type);
			
			if( o instanceof GameObject){
				addObject((GameObject)o, false);
			}
			if( o instanceof Named ){
				Named n = (Named)o;
				if( n.getName() != null ){
					nameds.put(n.getName(), n);
				}
			}
			if( o instanceof ObjectInitable ){
				initables.add((ObjectInitable)o);
			}
	    }
		
		stream.close();
		// Runs after every object of the map is registered, so any init can look up other objects
		// by name.
		initInitables();
	}
	
	/**
	 * Calls init once on each queued object, then empties the queue so a later call does not
	 * repeat them.
	 */
	public void initInitables(){
		initables.init();
		ObjectInitable i;
		while(initables.hasNext()){
			i = initables.next();
			i.init();
		}
		initables.clear();
	}
	
	public boolean isNightMode(){
		return night_mode;
	}
	
	public boolean isKinky(){
		return kinky;
	}
	
	public boolean isAirMode(){
		return air_mode;
	}
	
	public void loadAccessibleArea(String folder){
		accessible_area = new FaceList();
		accessible_area.load(folder+"/zone");
	}

	/**
	 * Units other than the player's are always allowed, and so is every unit when no zone is
	 * loaded. Otherwise two points are probed: the heading turned by 20 and by -20, scaled by
	 * deltatime, offset from the position raised to height 100. A ray is cast straight down from
	 * each point. If either result exceeds 900000000, the move is refused.
	 */
	public boolean isAreaAccessible(Unit unit, Point position, Vector direction, float deltatime){
		if(unit!=player.getUnit()){
			return true;
		}
		
		if(accessible_area == null){
			return true;
		}
		
		// For a heading of length 2 and a deltatime of 0.5, each probe lands 1 unit from the
		// position, 20 degrees to either side of the heading.
		rotate1.multiply(tempV, direction);
		tempV.multiply(deltatime);
		temp.set(position.x(), 100, position.z());
		temp.add(tempV);
		
		if(accessible_area.rayIntersection(temp, Vector.negUnitY, false)>900000000 ){
			return false;
		}

		rotate2.multiply(tempV, direction);
		tempV.multiply(deltatime);
		temp.set(position.x(), 100, position.z());
		temp.add(tempV);

		if(accessible_area.rayIntersection(temp, Vector.negUnitY, false)>900000000 ){
			return false;
		}
		
		return true;
	}

	/**
	 * Casts the ray down from the given point itself, without raising it to height 100, and
	 * accepts the point when the result is below 900000000.
	 */
	public boolean isAreaAccessible(Point position){
		if(accessible_area == null){
			return true;
		}
		if(accessible_area.rayIntersection(position, Vector.negUnitY, false)<900000000 ){
			return true;
		}
		return false;
	}
	
	public void addPlayer(Player player){
		this.player = player;
	}
	
	public void addBehavior(Behavior omega){
		behaviors.add(omega);
	}
	
	public MermaidList<Radarable> getRadarables(){
		return radarables;
	}
	
	public Named getNamed(String name){
		return nameds.get(name);
	}
	
	public Player getPlayer(){
		return player;
	}
	
	public float getLastRay(){
		return ray;
	}
	
	/**
	 * The checker skips the source and anything not activable. The closest remaining capturable
	 * along the ray is captured, and true means a capture happened.
	 */
	public boolean rayCapture(Capturable source, Point position, Vector direction, float distance){
		capture_checker.init(source);
		
		bsp_capturables.rayClosestIntersection(capture_checker, position, direction, distance);
		Capturable c = bsp_capturables.getResult();
		
		if(c!=null){
			c.capture();
			return true;			
		}
		return false;
	}
	
	/**
	 * Stores the hit distance in ray before any outcome is decided. AVOIDED is returned when the
	 * solver says to spare the target, and then no impact or damage is applied. SUCCESS means the
	 * impact was computed and damage dealt. FAILED means nothing was hit or no damager applies.
	 */
	public int rayDamage(Destructible source, DamageSolver.WeaponType type, Point position, Vector direction, float distance){
		damage_checker.init(source, type);
		
		ray = bsp_destructibles.rayClosestIntersection(damage_checker, position, direction, distance);

		Destructible d = bsp_destructibles.getResult();
		Damager damager;
		
		if( d!=null ){
			damager = damage_solver.solve(type, d);
	
			if(damager != null){
				
				if(damage_solver.avoidTarget(source, d)){
					return DamageSolver.DamageResult_AVOIDED;
				}
				
				d.computeImpact(position, direction, ray);

				damager.damage(d);
				return DamageSolver.DamageResult_SUCCESS;
			}
		}
		
		return DamageSolver.DamageResult_FAILED;
	}

	/**
	 * RangeAction damages every destructible in the sphere that passes the checker: not the
	 * source, activable, and matched by a damager for this weapon type.
	 */
	public void rangeDamage(Destructible source, DamageSolver.WeaponType type, Point position, float distance){
		damage_checker.init(source, type);
		range_action.init(type);

		bsp_destructibles.sphereAllIntersection(damage_checker, range_action, position, distance);
	}
	
	/**
	 * Damages only the first accepted destructible in the sphere. It returns false when the solver
	 * spares that target, and otherwise returns whether anything was found.
	 */
	public boolean sphereDamage(Destructible source, DamageSolver.WeaponType type, Point position, float distance){
		damage_checker.init(source, type);

		boolean b = bsp_destructibles.sphereFirstIntersection(damage_checker, position, distance);
		
		if(b){
			Destructible d = bsp_destructibles.getResult();
			Damager damager = damage_solver.solve(type, d);
			
			if(damager!=null){
				if(damage_solver.avoidTarget(source, d)){
					return false;
				}
				damager.damage(d);
			}			
		}
		
		return b;
	}

	
	/**
	 * Lets the collision solver handle the first collidable crushable, other than the source,
	 * inside the radius; returns 0 when there is none.
	 */
	public float resolveCollision(Crushable source, Point position, float radius){
		collision_checker.init(source);
		
		boolean b = bsp_crushables.sphereFirstIntersection(collision_checker, position, radius);

		if( b ){
			return collision_solver.resolveCollision(source, bsp_crushables.getResult());
		} else {
			return 0;
		}
	}

	/**
	 * Reports a blocking crushable without resolving it; shield walls are not counted by the
	 * traffic checker.
	 */
	public boolean findObstacle(Crushable source, Point position, float radius){
		collision_checker_traffic.init(source);
		
		return bsp_crushables.sphereFirstIntersection(collision_checker_traffic, position, radius);
	}

		
	/**
	 * Accepts a target only if it is not the source, is activable, and has a damager for the
	 * current weapon type.
	 */
	private class DamageChecker implements BVTupleChecker<Destructible> {

		private Destructible source;
		private DamageSolver.WeaponType type;

		public void init(Destructible source, DamageSolver.WeaponType type){
			this.source = source;
			this.type = type;
		}
		
		@Override
		public boolean check(BVTuple<Destructible> tuple) {
			Destructible d = tuple.getObject();
			return d!=source && d.isActivable() && damage_solver.solve(type, tuple.getObject())!=null ;
		}
	}

	/**
	 * Used as the action of an all-intersection query: it damages each tuple handed to it and
	 * returns true every time.
	 */
	private class RangeAction implements BVTupleChecker<Destructible> {

		private DamageSolver.WeaponType type;
		
		public void init(DamageSolver.WeaponType type){
			this.type = type;
		}
		
		@Override
		public boolean check(BVTuple<Destructible> tuple) {
			Damager d = damage_solver.solve(type, tuple.getObject());
			
			if(d!=null){
				d.damage(tuple.getObject());
			}
			
			return true;
		}
	}

	
	private class CaptureChecker implements BVTupleChecker<Capturable> {

		private Capturable source;

		public void init(Capturable source){
			this.source = source;
		}

		@Override
		public boolean check(BVTuple<Capturable> tuple) {
			Capturable d = tuple.getObject();
			return d!=source && d.isActivable() ;
		}
	}

	
	private class CollisionChecker implements BVTupleChecker<Crushable> {

		private Crushable source;

		public void init(Crushable source){
			this.source = source;
		}
		
		@Override
		public boolean check(BVTuple<Crushable> tuple) {
			Crushable c = tuple.getObject();
			return c!=source && c.isCollidable();
		}
	}
	
	private class CollisionCheckerTraffic implements BVTupleChecker<Crushable> {

		private Crushable source;

		public void init(Crushable source){
			this.source = source;
		}
		
		@Override
		public boolean check(BVTuple<Crushable> tuple) {
			Crushable c = tuple.getObject();
			if(c!=source && c.isCollidable()){
				// Shield walls are excluded here, so traffic treats them as passable while
				// resolveCollision still blocks on them.
				if( !(c instanceof PropShieldWall) )
				return true;
			}
			
			return false;
		}
	}
	
	private class VisibilityChecker implements BVTupleChecker<Drawable> {

		@Override
		public boolean check(BVTuple<Drawable> tuple) {
			Drawable d = tuple.getObject();
			return d.isVisible();
		}
	}
	
	/**
	 * Appends each visible drawable and its bounding sphere to the candidate arrays. It still
	 * returns true once the arrays are full, so the query runs to the end and extra hits are just
	 * not stored.
	 */
	private class VisibilityAction implements BVTupleChecker<Drawable> {

		@Override
		public boolean check(BVTuple<Drawable> tuple) {

			BV bv = tuple.getBV();
			Point p = bv.getPosition();

			if(pre_render_list_nb<MAX_RENDERLIST){
				render_list[pre_render_list_nb] = tuple.getObject();

				render_list_spheres[pre_render_list_nb*4+0] = p.x();
				render_list_spheres[pre_render_list_nb*4+1] = p.y();
				render_list_spheres[pre_render_list_nb*4+2] = p.z();
				render_list_spheres[pre_render_list_nb*4+3] = bv.getRadius();

				pre_render_list_nb++;
			}
			
			return true;
		}
	}
	
	/**
	 * On even rounds, candidates are gathered again from the player position. Frustum culling runs
	 * every round with the current camera matrix, so on odd rounds it reuses the sphere positions
	 * captured at the last rebuild.
	 */
	public void computeVisibility(Camera camera){
		// the candidate list is rebuilt only every other round
		if(visibility_round%2==0){
			
			pre_render_list_nb = 0;
			
			Point p = player.getPos();
			
			bsp_drawables.sphereAllIntersection(visibility_checker, visibility_action, p, max_visibility);
		}
		
		float [] v = camera.getMvp().getVec();
		
		// Passing the candidate count as the result capacity means the returned count can never
		// overrun render_list_res.
		int s = Visibility.frustumCullSpheres(
				v, 0,
				render_list_spheres, 0,
				pre_render_list_nb,
		        render_list_res, 0,
		        pre_render_list_nb);
		
		// Converts surviving indices back to drawables, so the draw methods only ever read the
		// first render_list_nb entries.
		for(int i=0; i<s ; i++){
			render_list_visible[i] = render_list[render_list_res[i]];
		}
		
		render_list_nb = s;
		
		visibility_round++;
	}


	/**
	 * A negative deltatime skips the whole frame, visibility included. Behaviors of the player's
	 * own unit are skipped. Visibility runs last, so it sees positions after this frame's updates
	 * and camera step.
	 */
	public void compute(float deltatime, Camera camera){
		
		if(deltatime<0){
			return;
		}
		
		Point p = player.getPos();
		
		behaviors.init();
		while( behaviors.hasNext() ){
			Behavior behavior = behaviors.next();
			if( behavior.getUnit() != player.getUnit() ){
				behavior.compute(deltatime, p);
			}
		}
		
		computables.init();
		while( computables.hasNext() ){
			Computable computable =computables.next();
			if( computable.isComputable() ) {
				computable.compute(deltatime, p);
			}
		}
		
		
		player.computeCamera(deltatime);
		
		computeVisibility(camera);
		
	}
	
	/**
	 * Each draw method reads only the list built by the last computeVisibility, so compute must
	 * have run at least once before drawing.
	 */
	public void draw(GL11 gl, Matrix mvp){
		
		for(int i=0; i<render_list_nb ; i++){
			render_list_visible[i].draw(gl,mvp);
		}
		
	}

	public void drawEmit(GL11 gl){
		for(int i=0; i<render_list_nb ; i++){
			// Colour and blend are reset before every object, so each one starts from opaque white
			// and standard alpha blending whatever the previous object left set.
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);			
			render_list_visible[i].drawEmit(gl);
		}
	}

	public void drawLight(GL11 gl){
		for(int i=0; i<render_list_nb ; i++){
			render_list_visible[i].drawLight(gl);
		}
	}

	/**
	 * With extra effects on, reflections are drawn first, then every object's colour pass. After
	 * that, the sky mesh is blended over at the player position with alpha sky_ref. Depth writes
	 * are off during that step, so the sky adds no depth of its own.
	 */
	public void drawWater(GL11 gl){
		        
        if(Config.extra_fx){
	        for(int i=0; i<render_list_nb ; i++){
	        	render_list_visible[i].drawReflection(gl);
			}
        }

		for(int i=0; i<render_list_nb ; i++){
			render_list_visible[i].drawColor(gl);
		}
        
        if( Config.extra_fx ){
        	
            gl.glDepthMask(false);
            gl.glEnable(GL11.GL_BLEND);
            gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            
            gl.glColor4f(1, 1, 1, sky_ref);
            
            gl.glPushMatrix();
            player.getPos().translate(gl);
            
    		sky.bind(gl);
    		skymesh.draw(gl);

    		gl.glPopMatrix();
    		gl.glDepthMask(true);
    		Screen.resetColors(gl);

    		gl.glEnable(GL11.GL_DEPTH_TEST);
        }
        
        // Blending ends up disabled whether or not extra effects ran.
        gl.glDisable(GL11.GL_BLEND);
	}
	
	public void drawSky(GL11 gl){
		
		gl.glPushMatrix();
        
		// Follows the player on X and Z only, with Y fixed at 0, so the sky keeps its height while
		// moving with the player.
		gl.glTranslatef(player.x(), 0, player.z());

		sky.bind(gl);
		skymesh.draw(gl);

		gl.glPopMatrix();		
	}
	
	public void drawNoShadow(GL11 gl){

		// The alpha test drops fragments whose alpha is below 0.05. Every object's first pass
		// completes before any object's second pass starts.
		gl.glAlphaFunc(GL11.GL_GEQUAL, 0.05f);
		gl.glEnable(GL11.GL_ALPHA_TEST);
		for(int i=0; i<render_list_nb ; i++){
			render_list_visible[i].drawNoShadow(gl);
		}
		for(int i=0; i<render_list_nb ; i++){
			render_list_visible[i].drawNoShadow2(gl);
		}

		gl.glDisable(GL11.GL_ALPHA_TEST);
	}
	
	public void drawOverlay(GL11 gl){
		for(int i=0; i<render_list_nb ; i++){
			render_list_visible[i].drawOverlay(gl);
		}
	}

	public void drawTransparentShadow(GL11 gl, Matrix mvp){
		
		// Uses the same 0.05 alpha cutoff as drawNoShadow, and disables the test again afterwards.
		gl.glAlphaFunc(GL11.GL_GEQUAL, 0.05f);
		gl.glEnable(GL11.GL_ALPHA_TEST);
		for(int i=0; i<render_list_nb ; i++){
			render_list_visible[i].drawTransparentShadow(gl,mvp);
		}
		gl.glDisable(GL11.GL_ALPHA_TEST);
		
	}

	public void drawLightmap(GL11 gl){
		for(int i=0; i<render_list_nb ; i++){
			render_list_visible[i].drawLightmap(gl);
		}		
	}
	
	public void drawShadowFront(GL11 gl, Matrix mvp){
		for(int i=0; i<render_list_nb ; i++){
			render_list_visible[i].drawShadowFront(gl, mvp);
		}
	}

	public void drawShadowBack(GL11 gl){
		for(int i=0; i<render_list_nb ; i++){
			render_list_visible[i].drawShadowBack(gl);
		}
	}

	
}
