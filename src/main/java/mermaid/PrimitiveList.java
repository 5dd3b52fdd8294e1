/*
 * Draws a list of meshes, each paired with its own texture, read from name.lst as a count followed
 * by texture-name and mesh-name pairs. Meshes are only registered with MeshManager here, so
 * drawing needs that manager's loading to be complete.
 */
package mermaid;

import javax.microedition.khronos.opengles.GL11;

import mermaid.filesystem.MermaidFilesystem;
import mermaid.filesystem.MermaidStream;

public class PrimitiveList implements Primitive {
	private int count;
	private Mesh[] meshes;
	private Texture[] textures;

	public void load(final String name, final GL11 gl) {
		TextureManager texture_manager = TextureManager.getTextureManager();
		MeshManager mesh_manager = MeshManager.getMeshManager();
		MermaidStream stream = MermaidFilesystem.getStream(name + ".lst", true);
		byte[] bytes = new byte[255];
		short n = stream.readShort();
		count = n;
		textures = new Texture[count];
		meshes = new Mesh[count];
		for (int i = 0; i < count; i++) {
			short size = stream.readShort();
			// Each name is a short length followed by that many bytes, which must fit the 255-byte
			// buffer.
			stream.read(bytes, 0, size);
			String texture_name = new String(bytes, 0, size);
			size = stream.readShort();
			stream.read(bytes, 0, size);
			String mesh_name = new String(bytes, 0, size);
			textures[i] = texture_manager.allocateTexture(texture_name, gl);
			meshes[i] = mesh_manager.allocateMesh(mesh_name);
		}
		stream.close();
	}

	@Override
	public void draw(final GL11 gl) {
		for (int i = 0; i < count; i++) {
			// The texture is rebound before every mesh, even when consecutive entries share one.
			textures[i].bind(gl);
			meshes[i].draw(gl);
		}
	}

	public void drawUntextured(final GL11 gl) {
		for (int i = 0; i < count; i++) {
			meshes[i].draw(gl);
		}
	}
}
