/*
 * Packs many meshes into one index buffer and one vertex buffer per manager, with two lazily
 * created shared instances. allocateMesh registers meshes by name. loadBuffer is then called
 * repeatedly: first to start iterating, then to read each mesh's counts and give it contiguous
 * byte ranges, and last to create the GL buffers and upload every mesh. isReady and getProgress
 * report on that staged loading, and bind restores the buffers and vertex pointers before drawing.
 */
package mermaid;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class MeshManager {
	private static final int INDEX_SIZE = 2;
	private static final int VERTEX_ITEM_NB = 2 + 3;
	private static final int VERTEX_SIZE = VERTEX_ITEM_NB * 4;
	private static MeshManager mesh_manager = null;
	private static MeshManager permanent_mesh_manager = null;
	private HashMap<String, Mesh> meshes = new HashMap<String, Mesh>();
	private int[] buffer = new int[2];
	private boolean is_ready = false;
	private Iterator<Mesh> it = null;
	private int progress = 0;
	private float len = 0;
	private int indices_nb = 0, vertices_nb = 0;

	private MeshManager() {
		is_ready = false;
		progress = 0;
	}

	/**
	 * Only drops both references; GL buffers are released through free.
	 */
	public static void reset() {
		mesh_manager = null;
		permanent_mesh_manager = null;
	}

	/**
	 * Deletes only this manager's GL buffers, then clears the singleton that holds this manager.
	 */
	public void free(final GL11 gl) {
		meshes.clear();
		gl.glDeleteBuffers(2, buffer, 0);
		if (mesh_manager == this) {
			mesh_manager = null;
		}
		if (permanent_mesh_manager == this) {
			permanent_mesh_manager = null;
		}
	}

	public static MeshManager getMeshManager() {
		if (mesh_manager == null) {
			mesh_manager = new MeshManager();
		}
		return mesh_manager;
	}

	public static MeshManager getPermanentMeshManager() {
		if (permanent_mesh_manager == null) {
			permanent_mesh_manager = new MeshManager();
		}
		return permanent_mesh_manager;
	}

	public Mesh allocateMesh(final String name) {
		// The same name returns the same Mesh, so primitives that name one mesh share its data.
		final Mesh mesh = getMesh(name);
		if (mesh != null) {
			return mesh;
		}
		final Mesh m = new Mesh(name);
		meshes.put(name, m);
		return m;
	}

	protected void loadBuffer(final GL11 gl) {
		// Allocating a new name after the iterator exists changes the map during iteration, which
		// HashMap reports with ConcurrentModificationException. All meshes must therefore be
		// allocated before loading starts.
		if (it != null) {
			// load at most 20 meshes per call
			for (int i = 0; i < 20; i++) {
				if (it.hasNext()) {
					final Mesh mesh = it.next();
					mesh.load();
					mesh.vertex_offset = vertices_nb;
					// Offsets follow the HashMap's iteration order. Example: mesh A with 6 indices
					// and 4 vertices, then B with 3 and 3. A starts at byte 0 of both buffers, and
					// B gets index offset 12 bytes, vertex_offset 4 and vertex byte offset 80.
					mesh.index_subbuffer_offset = indices_nb * INDEX_SIZE;
					mesh.index_subbuffer_size = mesh.indices_nb * INDEX_SIZE;
					indices_nb += mesh.indices_nb;
					mesh.vertex_subbuffer_offset = vertices_nb * VERTEX_SIZE;
					mesh.vertex_subbuffer_size = mesh.vertices_nb * VERTEX_SIZE;
					vertices_nb += mesh.vertices_nb;
					progress++;
					is_ready = false;
				} else {

					// Upload happens only on the call that finds the iterator exhausted. With 40
					// meshes that means one setup call, two calls loading 20 each, and a fourth
					// call that uploads.
					initBuffers(gl);
					is_ready = true;
					return;
				}
			}

		} else {
			Collection<Mesh> list = meshes.values();
			it = list.iterator();
			is_ready = false;
			progress = 0;
			len = list.size();
		}
	}

	protected boolean isReady() {
		return is_ready;
	}

	protected float getProgress() {
		return progress / len;
	}

	private void initBuffers(final GL11 gl) {
		// allocate buffer once for all meshes batched
		gl.glGenBuffers(2, buffer, 0);
		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, buffer[0]);
		// Storage is sized for the totals and given no data; each mesh fills its own range
		// afterwards.
		gl.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, indices_nb * INDEX_SIZE,
				null, GL11.GL_STATIC_DRAW);
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, buffer[1]);
		gl.glBufferData(GL11.GL_ARRAY_BUFFER, vertices_nb * VERTEX_SIZE, null,
				GL11.GL_STATIC_DRAW);
		gl.glActiveTexture(GL11.GL_TEXTURE0);
		gl.glClientActiveTexture(GL11.GL_TEXTURE0);
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		// Stride is 20 bytes, with position at byte 0 and texture coordinates at byte 12. With the
		// array buffer bound, these offsets address the buffer rather than client memory.
		gl.glVertexPointer(3, GL10.GL_FLOAT, VERTEX_SIZE, 0);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, VERTEX_SIZE, 3 * 4);
		for (Iterator<Mesh> it = meshes.values().iterator(); it.hasNext();) {
			final Mesh mesh = it.next();
			// Each Mesh binds these targets during its own upload, so they must be set before
			// mesh.initBuffers.
			mesh.indices_target = buffer[0];
			mesh.vertices_target = buffer[1];
			mesh.initBuffers(gl);
		}
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, VERTEX_SIZE, 0);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, VERTEX_SIZE, 3 * 4);

	}

	public Mesh getMesh(final String name) {
		return meshes.get(name);
	}

	public void bind(final GL11 gl) {
		// Vertex pointers refer to whichever array buffer is bound when they are set, so switching
		// between managers needs this call before drawing.
		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, buffer[0]);
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, buffer[1]);
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, VERTEX_SIZE, 0);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, VERTEX_SIZE, 3 * 4);
	}

}
