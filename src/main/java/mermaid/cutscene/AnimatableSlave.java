package mermaid.cutscene;

/**
 * Receives a cutscene obj track's interpolated transform each frame: position, rotation in degrees
 * and scale.
 */
public interface AnimatableSlave {
	public void compute(float delta, float x, float y, float z, float rx, float ry, float rz, float sx, float sy, float sz);
}
