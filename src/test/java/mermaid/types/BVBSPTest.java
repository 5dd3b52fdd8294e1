package mermaid.types;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The spatial tree that the beams' and missiles' ray tests run through. */
public class BVBSPTest {

	/** Of two spheres on a ray, in different halves of the tree, the nearer one is the hit. */
	@Test
	public void rayReturnsTheNearestHit() {
		BVBSP<String> tree = new BVBSP<String>(new BVAABB(-64, 64, -8, 32, -64, 64), 10);
		tree.addBVTuple(new BVTuple<String>("near", new BVSphere(-20, 0, 10, 2), true));
		tree.addBVTuple(new BVTuple<String>("far", new BVSphere(20, 0, 10, 2), true));
		float d = tree.rayClosestIntersection(t -> true, new Point(-60, 0, 10), new Vector(1, 0, 0), 1000);
		assertEquals("near", tree.getResult());
		assertEquals(38, d, 0.01f);
	}
}
