package gameengine;

/**
 * Maps a mover kind and an obstacle kind to what happens when one runs into the other. A pair with
 * no entry passes through. resolveCollision returns < 0 when the mover is blocked, 0 for nothing,
 * and > 0 (a bump tilt in degrees) after it crushed the obstacle.
 */
public class CollisionSolver {

    public enum CollisionType {
        BLOCKED,
        CRUSH
    }

    public enum CrushableType {
        AIROBSTACLE,
        ARMOR,
        BARRICADE,
        BUILDING,
        DROPSHIP,
        INTERDICTOR,
        MOTHERSHIP,
        NEURON,
        PEDESTRIAN,
        PROP,
        PUNISHER,
        RAFALE,
        SHIELDWALL,
        SUPERFRELON,
        TANK,
        TIGER,
        TREE,
        TRUCK,
        VEHICLE,
        WALKER
    }

    /**
     * The first index is the mover's CrushableType ordinal, the second the obstacle's.
     */
    private CollisionSolution[][] collisions;

    /**
     * Defaults: heavy ground movers (TANK, ARMOR, INTERDICTOR, PUNISHER, WALKER) crush pedestrians,
     * props, trees and barricades, and vehicles and trucks with a small bump; buildings and shield
     * walls block them; they pass through other heavy units. Traffic (VEHICLE, TRUCK) is blocked by
     * vehicles, heavy units, buildings, shield walls and barricades. Aircraft are blocked by air
     * obstacles only (a blocked aircraft crashes). Scenes override pairs with set.
     */
    public CollisionSolver() {
        int n = CrushableType.values().length;
        collisions = new CollisionSolution[n][n];

        CollisionSolution crush = new CollisionSolution(CollisionType.CRUSH, 0.0f);
        CollisionSolution bump = new CollisionSolution(CollisionType.CRUSH, 5.0f);
        CollisionSolution blocked = new CollisionSolution(CollisionType.BLOCKED, 0.0f);

        CrushableType[] heavy = {CrushableType.TANK, CrushableType.ARMOR, CrushableType.INTERDICTOR,
                CrushableType.PUNISHER, CrushableType.WALKER};
        for (CrushableType mover : heavy) {
            set(mover, CrushableType.PEDESTRIAN, crush);
            set(mover, CrushableType.PROP, crush);
            set(mover, CrushableType.TREE, crush);
            set(mover, CrushableType.BARRICADE, crush);
            set(mover, CrushableType.VEHICLE, bump);
            set(mover, CrushableType.TRUCK, bump);
            set(mover, CrushableType.BUILDING, blocked);
            set(mover, CrushableType.SHIELDWALL, blocked);
        }

        CrushableType[] traffic = {CrushableType.VEHICLE, CrushableType.TRUCK};
        CrushableType[] traffic_obstacles = {CrushableType.VEHICLE, CrushableType.TRUCK, CrushableType.TANK,
                CrushableType.ARMOR, CrushableType.INTERDICTOR, CrushableType.PUNISHER, CrushableType.WALKER,
                CrushableType.MOTHERSHIP, CrushableType.BUILDING, CrushableType.SHIELDWALL, CrushableType.BARRICADE};
        for (CrushableType mover : traffic) {
            for (CrushableType obstacle : traffic_obstacles) {
                set(mover, obstacle, blocked);
            }
        }

        CrushableType[] aircraft = {CrushableType.RAFALE, CrushableType.NEURON, CrushableType.TIGER,
                CrushableType.SUPERFRELON, CrushableType.DROPSHIP};
        for (CrushableType mover : aircraft) {
            set(mover, CrushableType.AIROBSTACLE, blocked);
        }
    }

    /**
     * Overwrites the rule for the pair. null removes it, so the pair passes through.
     */
    public void set(CrushableType mover, CrushableType obstacle, CollisionSolution solution) {
        collisions[mover.ordinal()][obstacle.ordinal()] = solution;
    }

    /**
     * Crushes the target when the rule says CRUSH and returns that rule's bump; returns -1 when
     * the source is blocked and 0 when the pair has no rule.
     */
    public float resolveCollision(Crushable source, Crushable target) {
        CollisionSolution solution = collisions[source.getCrushableType().ordinal()][target.getCrushableType().ordinal()];
        if (solution == null) {
            return 0;
        }
        if (solution.getType() == CollisionType.BLOCKED) {
            return -1;
        }
        target.crush();
        return solution.getValue();
    }
}
