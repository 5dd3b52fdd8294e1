package behaviors;

import gameengine.ObjectDatabase;

import mermaid.types.MermaidList;
import mermaid.types.Path;
import mermaid.types.PathPosition;
import mermaid.types.Point;

import units.Unit;

public class TrafficManager {

	private ObjectDatabase db;
	private Player player;

	private MermaidList<BehaviorTraffic> pool = new MermaidList<BehaviorTraffic>();
	private int path_count = 0;
	/**
	 * Fixed capacity: an 11th addPath throws ArrayIndexOutOfBoundsException.
	 */
	private Path[] pathes = new Path[10];
	private PathPosition test_position = new PathPosition();

	private float wait_t = 0.0f;
	private int rsp_path_index = 0;

	private Point test = new Point();

	public TrafficManager(ObjectDatabase db, Player player)
	{
		this.db = db;
		this.player = player;
	}

	/**
	 * At least one path must be added first, or pathes[0] is null. Paths rotate, so the first pick
	 * is index 1 when more than one exists. Spawns go 0 to 25 from the player.
	 */
	public void init()
	{
		pool.init();
		while(pool.hasNext()) {
			BehaviorTraffic b = pool.next();
			
			// Setup path and spawn at different pathes
			rsp_path_index ++;
			if(rsp_path_index >= path_count) {
				rsp_path_index = 0;
			}
			
			if( pathes[rsp_path_index].getPoint(test_position, player.getPos(), 0.0f, 25.0f) == true) {
				b.setPath(pathes[rsp_path_index]);
				test = test_position.getPosition();
				test.y(0.4f);
				// A spawn is dropped if the test point, at height 0.4, is blocked within 0.5.
				if(db.findObstacle(b.getUnit().getCrushable(), test, 0.5f) == false) {
					b.init(test_position.getDistance());
					pool.remove(b);
					b.getUnit().respawn();
					b.enable(true);
				} else {
					b.enable(false);
				}
			}
		}
	}

	/**
	 * Adds a path to the traffic manager.
	 * Traffic manager only accepts up to 10 
	 * pathes.
	 */
	public void addPath(Path path)
	{
		pathes[path_count] = path;
		path_count ++;
	}

	/**
	 * Add a traffic unit.
	 * Unit is behavior-less and will be attached to
	 * a trafficking behavior.
	 * @param unit	Unit will be added to the pool as available.
	 */
	public void addUnit(Unit unit)
	{
		BehaviorTraffic t = new BehaviorTraffic(this, player);
		t.attachUnit(unit);
		db.addBehavior(t);
		pool.add(t);
		db.addObject(unit, false);
	}

	/**
	 * Add an attacking traffic unit.
	 * @see #addUnit(Unit)
	 * @param unit	Unit will be added to the pool as available.
	 */
	public void addAttackingUnit(Unit unit)
	{
		BehaviorTrafficAttacking t = new BehaviorTrafficAttacking(this, player);
		t.attachUnit(unit);
		db.addBehavior(t);
		pool.add(t);
		db.addObject(unit, false);
	}

	/**
	 * Put back a traffic unit into the pool.
	 * To reuse a behavior, use this method.
	 * @param b	the behavior to put back to the pool.
	 */
	public void putBack(BehaviorTraffic b)
	{
		pool.add(b);
	}

	/**
	 * At most one spawn is attempted every 1000 time units, 100 to 196 from the player, so it
	 * happens out of close view.
	 */
	public void compute(float t)
	{
		if(wait_t > 0.0f) {
			wait_t -= t;
			return;
		}
		
		wait_t = 1000.0f;
		pool.init();

		if(pool.hasNext()) {
			BehaviorTraffic b = pool.next();
			
			// Setup path and spawn at different pathes
			rsp_path_index ++;
			if(rsp_path_index >= path_count) {
				rsp_path_index = 0;
			}
			// The path is assigned even when no point is found, unlike init.
			b.setPath(pathes[rsp_path_index]);
			if( pathes[rsp_path_index].getPoint(test_position, player.getPos(), 100.0f, 196.0f) == true) {
				test = test_position.getPosition();
				test.y(0.4f);
				if(db.findObstacle(b.getUnit().getCrushable(), test, 0.5f) == false) {
					b.init(test_position.getDistance());
					pool.remove(b);
					b.getUnit().respawn();
					b.enable(true);
				} else {
					b.enable(false);
				}
			}
		}
	}

}
