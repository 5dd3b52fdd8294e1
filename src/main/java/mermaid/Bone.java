/*
 * Holds one joint of a skeleton, whose pose is a unit quaternion plus a translation. slerp blends
 * the rotation between a start key and an end key, and pose turns the current pose into matrices.
 * pose builds a local matrix from the quaternion, or from overridematrix when one is set, and
 * wraps it between base_matrix and invert_matrix. It then combines that with the parent's global
 * matrix and recurses into the children, so calling it on a root refreshes the whole subtree with
 * each parent before its children. slerp touches only the rotation, and x, y and z are used as
 * they stand.
 */
package mermaid;

import mermaid.types.Matrix;

public class Bone {
	public int id = 0;
	protected Bone parent_bone = null;

	// current pose (in current key)
	protected float qw = 0.0f, qx = 1.0f, qy = 0.0f, qz = 0.0f, x = 0.0f,
			y = 0.0f, z = 0.0f;
	// current start pose (in start key)
	protected float qw_start = 0.0f, qx_start = 1.0f, qy_start = 0.0f,
			qz_start = 0.0f, x_start = 0.0f, y_start = 0.0f, z_start = 0.0f;
	// current end pose (in next key)
	protected float qw_end = 0.0f, qx_end = 1.0f, qy_end = 0.0f, qz_end = 0.0f,
			x_end = 0.0f, y_end = 0.0f, z_end = 0.0f;

	protected Matrix localmatrix = new Matrix();
	protected Matrix globalmatrix = new Matrix();
	protected Matrix overridematrix = null;
	protected Matrix tempM = new Matrix();
	/**
	 * Scratch space for the end quaternion, possibly negated, reused so that slerp allocates
	 * nothing per call.
	 */
	private float[] to1 = new float[4];

	protected int child_pos = 0;
	/**
	 * Sized once from child_nb, and stays null when child_nb is 0.
	 */
	protected Bone[] child = null;
	protected String name;
	protected int parent;
	protected Matrix base_matrix, invert_matrix;

	protected Bone(final String name, final int parent,
			final Matrix base_matrix, final Matrix invert_matrix,
			final int child_nb) {
		this.name = name;
		this.parent = parent;
		this.base_matrix = base_matrix;
		this.invert_matrix = invert_matrix;
		if (child_nb != 0) {
			child = new Bone[child_nb];
		}
		localmatrix.identity();
		globalmatrix.identity();
	}

	protected void addChild(final Bone bone) {
		// Fills slots in call order. Adding more than child_nb children throws
		// ArrayIndexOutOfBoundsException, and any add on a bone built with child_nb 0 reaches the
		// null array.
		child[child_pos++] = bone;
	}

	public void setTransformMatrix(final Matrix override_matrix) {
		overridematrix = override_matrix;
	}

	public Matrix getMatrix() {
		return globalmatrix;
	}

	protected void pose() {
		if (overridematrix != null) {
			// The local matrix ends as base_matrix × override × invert_matrix. tempM holds the
			// partial product, so localmatrix is written only once the product is complete.
			base_matrix.multiply(tempM, overridematrix);
			tempM.multiply(localmatrix, invert_matrix);
		} else {
			// rotation matrix from the quaternion, plus translation
			localmatrix.set(1 - 2 * (qy * qy + qz * qz),
					2 * (qx * qy - qw * qz), 2 * (qx * qz + qw * qy), 0,
					2 * (qx * qy + qw * qz), 1 - 2 * (qx * qx + qz * qz),
					2 * (qy * qz - qw * qx), 0, 2 * (qx * qz - qw * qy),
					2 * (qz * qy + qw * qx), 1 - 2 * (qx * qx + qy * qy), 0, x,
					y, z, 1);
			// The same wrapping as the override branch, applied around the
			// quaternion-and-translation matrix just built.
			base_matrix.multiply(tempM, localmatrix);
			tempM.multiply(localmatrix, invert_matrix);
		}
		if (parent_bone == null) {
			// A root uses one Matrix object for both local and global, so later writes to
			// localmatrix also change what getMatrix returns.
			globalmatrix = localmatrix;
		} else {
			parent_bone.globalmatrix.multiply(globalmatrix, localmatrix);
		}
		// Children pose after this bone so that they read this bone's freshly updated global
		// matrix.
		if (child != null) {
			for (int i = 0; i < child.length; i++) {
				child[i].pose();
			}
		}
	}

	public void slerp(final float alpha) {
		float scale_start;
		float scale_end;

		float cos_om = qx_start * qx_end + qy_start * qy_end + qz_start
				* qz_end + qw_start * qw_end;
		// q and -q give the same rotation, so flipping the end quaternion when the dot product is
		// negative makes the blend take the shorter arc.
		if (cos_om < 0) {
			cos_om = -cos_om;
			to1[0] = -qx_end;
			to1[1] = -qy_end;
			to1[2] = -qz_end;
			to1[3] = -qw_end;
		} else {
			to1[0] = qx_end;
			to1[1] = qy_end;
			to1[2] = qz_end;
			to1[3] = qw_end;
		}
		// Below this gap sin(om) is near zero and the division would blow up. Example: for a 90°
		// gap (cos_om 0) and alpha 0.5, om is π/2 and both scales are sin(π/4)/1 ≈ 0.707. alpha 0
		// gives scales 1 and 0, which is the start key.
		if (1.0 - cos_om > 0.0000000001) {
			float om = (float) Math.acos(cos_om);
			float sin_om = (float) Math.sin(om);
			scale_start = (float) Math.sin((1.0f - alpha) * om) / sin_om;
			scale_end = (float) Math.sin(alpha * om) / sin_om;
		} else {
			// quaternions nearly equal: linear interpolation
			scale_start = 1.0f - alpha;
			scale_end = alpha;
		}
		qx = scale_start * qx_start + scale_end * to1[0];
		qy = scale_start * qy_start + scale_end * to1[1];
		qz = scale_start * qz_start + scale_end * to1[2];
		qw = scale_start * qw_start + scale_end * to1[3];
	}
}
