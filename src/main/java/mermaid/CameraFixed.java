/*
 * Camera placed by an explicit position and three angles. setTranslation and setRotation only fill
 * their matrices, and computeTransform must run afterwards to rebuild transform and mvp.
 */
package mermaid;

import mermaid.types.Matrix;
import mermaid.types.Point;

public class CameraFixed extends Camera {
	private Matrix tempM = new Matrix();
	private Point pos = new Point();

	public CameraFixed(final float width, final float height) {
		super(width, height);
	}

	@Override
	public Point getPosition() {
		return pos;
	}

	public void setTranslation(final float x, final float y, final float z) {
		pos.set(x, y, z);
		translation.identity();
		// The world moves opposite to the camera, hence the negated position.
		translation.translate(-x, -y, -z);
	}

	public void setRotation(final float rx, final float ry, final float rz) {
		rotation.identity();
		// Because of the 90 offset, an rx of 90 leaves no tilt about x.
		rotation.rotate(90 - rx, 1, 0, 0);
		rotation.rotate(-rz, 0, 0, 1);
		rotation.rotate(-ry, 0, 1, 0);
		// The transpose of a pure rotation is its inverse.
		rotation.transpose(rotationI);
	}

	public void setScale(final float dx, final float dy, final float dz) {

	}

	public void computeTransform() {
		transform.identity();
		transform.multiply(tempM, rotation);
		tempM.multiply(transform, translation);
		projection.multiply(mvp, transform);
	}

}
