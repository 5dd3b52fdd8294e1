/*
 * Camera that aims from pos towards look. moveTo and lookAt only store points. compute then builds
 * an orthonormal basis from them, and from that the rotation, translation, transform and mvp.
 */
package mermaid;

import mermaid.types.Point;
import mermaid.types.Vector;

public class CameraLookAt extends Camera {
	private Point pos = new Point();
	private Point look = new Point();
	private Vector forward = new Vector();
	private Vector side = new Vector();
	private Vector up = new Vector();

	public CameraLookAt(final float width, final float height) {
		super(width, height);
	}

	public void compute(final float elapsedtime) {
		float dist;
		dist = look.distance(pos);
		// When pos and look coincide there is no direction, so the previous matrices are kept
		// unchanged.
		if (dist > 0.000001f) {
			forward.set((look.x() - pos.x()) / dist,
					(look.y() - pos.y()) / dist, (look.z() - pos.z()) / dist);
			// A reference up nearly parallel to forward would make the cross product vanish, so
			// the first world axis clearly off forward is used. Example: pos (0,0,10) looking at
			// the origin gives forward (0,0,-1) and up (0,1,0).
			if (Math.abs(forward.y()) < 0.95f) {
				up.set(0, 1, 0);
			} else if (Math.abs(forward.x()) < 0.95f) {
				up.set(1, 0, 0);
			} else {
				up.set(0, 0, 1);
			}

			forward.cross(side, up);
			side.normalize();
			// up is recomputed from side and forward so that the three axes are mutually
			// perpendicular.
			side.cross(up, forward);

			rotation.set(side.x(), up.x(), -forward.x(), 0, side.y(), up.y(),
					-forward.y(), 0, side.z(), up.z(), -forward.z(), 0, 0, 0,
					0, 1);
			rotation.transpose(rotationI);
			translation.identity();
			translation.translate(-pos.x(), -pos.y(), -pos.z());
			rotation.multiply(transform, translation);
			projection.multiply(mvp, transform);
		}
	}

	public void lookAt(final float x, final float y, final float z) {
		look.set(x, y, z);
	}

	public void moveTo(final float x, final float y, final float z) {
		pos.set(x, y, z);
	}

	@Override
	public Point getPosition() {
		return pos;
	}

}
