package gameengine;

/**
 * One collision rule. For CRUSH, value is the bump tilt in degrees handed back to the mover.
 */
public class CollisionSolution {

	private CollisionSolver.CollisionType type;
	private float value;

	public CollisionSolution(CollisionSolver.CollisionType type, float value) {
		this.type = type;
		this.value = value;
	}

	public CollisionSolver.CollisionType getType() {
		return type;
	}

	public float getValue() {
		return value;
	}
}
