/*
 * Holds one indexed triangle mesh that lives inside MeshManager's shared GL buffers. load reads
 * only the two counts from name.obj so that the manager can lay out offsets. initBuffers then
 * rereads the file, shifts the indices by vertex_offset, uploads both ranges with glBufferSubData
 * and drops the arrays. Each vertex is five floats: three for position and two for texture
 * coordinates, matching the pointers MeshManager sets. draw assumes those buffers and pointers are
 * bound.
 */
package mermaid;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import mermaid.filesystem.MermaidFilesystem;
import mermaid.filesystem.MermaidStream;

public class Mesh {
	private static final int INDEX_SIZE = 2;
	private static final int VERTEX_ITEM_NB = 2 + 3;
	/**
	 * 20 bytes per vertex, so 100 vertices take 500 floats and 2000 bytes.
	 */
	private static final int VERTEX_SIZE = VERTEX_ITEM_NB * 4;

	protected ShortBuffer indices_buffer;
	public short[] indices;
	protected int index_subbuffer_offset;
	protected int index_subbuffer_size;
	protected int indices_nb;
	protected int indices_target;

	protected FloatBuffer vertices_buffer;
	public float[] vertices;
	protected int vertex_offset;
	protected int vertex_subbuffer_size;
	protected int vertices_target;
	protected int vertices_nb;
	protected int vertex_subbuffer_offset;

	protected String name = null;

	protected Mesh(final String name) {
		this.name = name;
	}

	protected void load() {
		MermaidStream stream = MermaidFilesystem
				.getStream(name + ".obj", false);
		indices_nb = stream.readShort();
		vertices_nb = stream.readShort();
		stream.close();
	}

	protected void initBuffers(final GL11 gl) {
		indices = new short[indices_nb];
		vertices = new float[VERTEX_SIZE / 4 * vertices_nb];
		indices_buffer = ShortBuffer.wrap(indices);
		vertices_buffer = FloatBuffer.wrap(vertices);
		if (name != null) {
			MermaidStream stream = MermaidFilesystem.getStream(name + ".obj",
					true);
			stream.readShort();
			stream.readShort();
			for (int i = 0; i < indices_nb; i++) {
				// Indices in the file count from the mesh's own first vertex, and adding
				// vertex_offset points them into the shared buffer. Example: offset 300 and file
				// index 5 give 305. The short cast keeps bit patterns up to 65535, which
				// GL_UNSIGNED_SHORT reads back correctly, so the combined vertex count must stay
				// within 65536.
				indices[i] = (short) (stream.readShort() + vertex_offset);

			}
			for (int i = 0; i < VERTEX_SIZE / 4 * vertices_nb; i++) {
				vertices[i] = stream.readFloat();
			}
			stream.close();

			updateIndices(gl);
			updateVertices(gl);
			clearIndices();
			clearVertices();
			// Clearing name means a later call allocates arrays but rereads and uploads nothing.
			name = null;
		}
	}

	public void updateIndices(final GL11 gl) {
		((Buffer) indices_buffer).position(0);
		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indices_target);
		gl.glBufferSubData(GL11.GL_ELEMENT_ARRAY_BUFFER,
				index_subbuffer_offset, index_subbuffer_size, indices_buffer);
	}

	public void updateVertices(final GL11 gl) {
		((Buffer) vertices_buffer).position(0);
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertices_target);
		gl.glBufferSubData(GL11.GL_ARRAY_BUFFER, vertex_subbuffer_offset,
				vertex_subbuffer_size, vertices_buffer);
	}

	/**
	 * Writes nb caller-supplied indices into this mesh's range. They are not shifted by
	 * vertex_offset, and an nb larger than the mesh's index count writes into the next mesh's
	 * range.
	 */
	public void updateIndices(final GL11 gl, final short[] indices,
			final int nb) {
		indices_buffer = ShortBuffer.wrap(indices);
		((Buffer) indices_buffer).position(0);
		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indices_target);
		gl.glBufferSubData(GL11.GL_ELEMENT_ARRAY_BUFFER,
				index_subbuffer_offset, INDEX_SIZE * nb, indices_buffer);
	}

	/**
	 * The same for vertices. nb counts vertices, so nb × 20 bytes are written starting at this
	 * mesh's vertex byte offset.
	 */
	public void updateVertices(final GL11 gl, final float[] vertices,
			final int nb) {
		vertices_buffer = FloatBuffer.wrap(vertices);
		((Buffer) vertices_buffer).position(0);
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertices_target);
		gl.glBufferSubData(GL11.GL_ARRAY_BUFFER, vertex_subbuffer_offset,
				VERTEX_SIZE * nb, vertices_buffer);
	}

	public void clearIndices() {
		indices_buffer = null;
		indices = null;
	}

	public void clearVertices() {
		vertices_buffer = null;
		vertices = null;
	}

	public void draw(final GL11 gl) {
		// The last argument is a byte offset into the bound element buffer, so the right buffers
		// must be bound first, as MeshManager.bind does.
		gl.glDrawElements(GL10.GL_TRIANGLES, indices_nb, GL10.GL_UNSIGNED_SHORT,
				index_subbuffer_offset);
	}

}
