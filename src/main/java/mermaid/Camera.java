/*
 * Base for cameras that share a perspective projection and map points to screen pixels through
 * mvp. The subclasses fill rotation, translation, transform and mvp, and project gives meaningful
 * output only after they have done so.
 */
package mermaid;

import javax.microedition.khronos.opengles.GL11;

import mermaid.types.Matrix;
import mermaid.types.Point;

public abstract class Camera {
	protected float width = 0, height = 0;
	protected Matrix projection = new Matrix();
	protected Matrix rotation = new Matrix();
	public Matrix rotationI = new Matrix();
	protected Matrix translation = new Matrix();
	protected Matrix mvp = new Matrix();
	protected Matrix transform = new Matrix();
	private Point temp = new Point();

	public Camera(final float width, final float height) {
		this.width = width;
		this.height = height;
		// Default lens is a 45° vertical field of view, with the near plane at 1 and the far plane
		// at 100.
		perspective(45, width, height, 1, 100);
	}

	public void perspective(final float fovy, final float width,
			final float height, final float zNear, final float zFar) {
		final float aspectRatio = width / height;
		// fovy·π/360 is half the field of view in radians. Example: fovy 45 with zNear 1 gives top
		// ≈ 0.414, and at 800×480 the aspect ratio 1.667 gives right ≈ 0.690.
		final float top = (zNear * (float) Math.tan(fovy * (float) Math.PI / 360.0));
		final float bottom = -top;
		final float left = aspectRatio * bottom;
		final float right = aspectRatio * top;
		projection.identity();
		projection.frustrum(left, right, bottom, top, zNear, zFar);
	}

	public Matrix getMvp() {
		return mvp;
	}

	abstract public Point getPosition();

	public void loadTransformMatrix(final GL11 gl11) {
		transform.load(gl11);
	}

	public void loadRotationMatrix(final GL11 gl11) {
		rotation.multiply(gl11);
	}

	public void loadTranslationMatrix(final GL11 gl11) {
		translation.multiply(gl11);
	}

	public void loadProjectionMatrix(final GL11 gl11) {
		projection.load(gl11);
	}

	public void project(final Point out, final Point in) {
		mvp.multiply(temp, in);
		// A w of 0 cannot be divided by, so the point is parked far off screen at -10000000 on
		// every axis.
		if (temp.w() == 0) {
			out.set(-10000000, -10000000, -10000000);
			out.w(-10000000);
			return;
		}
		// Maps normalized device coordinates -1..1 onto 0..width and 0..height with y flipped. For
		// example, x 0 lands at width/2 and y +1 lands at row 0.
		out.set((0.5f * (temp.x() / temp.w()) + 0.5f) * width, (-0.5f
				* (temp.y() / temp.w()) + 0.5f) * height, temp.z() / temp.w());
	}

	public void getViewVector(final float[] v) {

	}
}
