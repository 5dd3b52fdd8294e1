package gameengine;

import mermaid.types.BV;

/**
 * Something that collides. CollisionSolver decides by its type what happens when a mover meets it.
 */
public interface Crushable {
	public BV getBV();
	public boolean isStatic();
	public boolean isCollidable();
	public void crush();
	public CollisionSolver.CrushableType getCrushableType();
}
