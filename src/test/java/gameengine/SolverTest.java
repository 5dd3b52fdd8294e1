/*
 * Checks DamageSolver's flamer burns and CollisionSolver's results on reflection proxies that
 * stand in for targets. target builds a proxy that answers the player flag and the type, and each
 * burn, hit, explode or crush call lands in calls. Each test compares calls with the list it
 * expects.
 */
package gameengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.telrafen.destroy.Config;

import gameengine.CollisionSolver.CrushableType;
import gameengine.DamageSolver.DestructibleType;
import gameengine.DamageSolver.WeaponType;

/**
 * DamageSolver's burn entries and CollisionSolver's rules, on targets that record what is done to them.
 */
public class SolverTest {

	/**
	 * Fresh for each test, as JUnit 4 makes a new instance per test method.
	 */
	private final List<String> calls = new ArrayList<>();

	/** A target of the given kinds that records each reaction with its argument. */
	private <T> T target(Class<T> role, boolean player, Object type) {
		// Only the first argument is recorded; a call with no arguments records just its name, as
		// a is null then.
		return role.cast(Proxy.newProxyInstance(role.getClassLoader(), new Class<?>[]{role}, (p, m, a) -> {
			switch (m.getName()) {
			case "isPlayer": return player;
			case "getDestructibleType": case "getCrushableType": return type;
			case "burn": case "hit": case "explode": case "crush":
				calls.add(m.getName() + (a == null ? "" : " " + a[0]));
				return null;
			default: return m.getReturnType() == boolean.class ? false : null;
			}
		}));
	}

	@After
	public void resetDifficulty() {
		// Config.difficulty is static, so the 0 and 2 set by a test would otherwise carry over.
		Config.difficulty = 1;
	}

	@Test
	public void flamerBurnsAndScalesForThePlayerOnly() {
		DamageSolver solver = new DamageSolver();
		Destructible pedestrian = target(Destructible.class, false, DestructibleType.PEDESTRIAN);
		Destructible player = target(Destructible.class, true, DestructibleType.VEHICLE);
		Destructible building = target(Destructible.class, false, DestructibleType.BUILDING);

		Config.difficulty = 0;
		solver.solve(WeaponType.FLAMER, pedestrian).damage(pedestrian);
		solver.solve(WeaponType.FLAMER, player).damage(player);
		Config.difficulty = 2;
		solver.solve(WeaponType.FLAMER, player).damage(player);
		solver.solve(WeaponType.FLAMER, building).damage(building);

		// At difficulty 0 the player burns 15 against the pedestrian's 100. At difficulty 2 the
		// player's burn is 45, three times as much, and a building takes 0.
		assertEquals(List.of("burn 100.0", "burn 15.0", "burn 45.0", "burn 0.0"), calls);
	}

	@Test
	public void collisionRulesByMoverAndObstacle() {
		CollisionSolver solver = new CollisionSolver();
		Crushable tank = target(Crushable.class, false, CrushableType.TANK);
		Crushable rafale = target(Crushable.class, false, CrushableType.RAFALE);
		Crushable tree = target(Crushable.class, false, CrushableType.TREE);
		Crushable truck = target(Crushable.class, false, CrushableType.TRUCK);
		Crushable building = target(Crushable.class, false, CrushableType.BUILDING);

		assertEquals(0, solver.resolveCollision(rafale, tree), 0);
		assertTrue(solver.resolveCollision(tank, building) < 0);
		// No crush for a Rafale against a tree or a tank against a building.
		assertEquals(List.of(), calls);
		assertEquals(0, solver.resolveCollision(tank, tree), 0);
		assertEquals(5, solver.resolveCollision(tank, truck), 0);
		// Tank against tree and tank against truck each crush once, returning 0 and 5.
		assertEquals(List.of("crush", "crush"), calls);
	}
}
