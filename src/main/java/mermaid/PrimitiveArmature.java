/*
 * Draws an articulated model as rigid pieces. load reads name.par for one texture and a list of
 * mesh names, each tied to a bone index, and registers the meshes with MeshManager. draw
 * multiplies each piece by its bone's global matrix. Mesh data arrives only once the manager's
 * staged loading has finished, and the bones must already be posed.
 */
package mermaid;

import javax.microedition.khronos.opengles.GL11;

import mermaid.filesystem.MermaidFilesystem;
import mermaid.filesystem.MermaidStream;

public class PrimitiveArmature implements Primitive {
	private Texture texture;
	private int nb = 0;
	private Mesh[] meshes = null;
	private int[] meshes_bones = null;
	private Armature armature = null;
	private boolean load_texture;

	public PrimitiveArmature(Armature armature, boolean load_texture) {
		this.armature = armature;
		this.load_texture = load_texture;
	}

	public void load(String name, GL11 gl) {
		TextureManager texture_manager = TextureManager.getTextureManager();
		MeshManager mesh_manager = MeshManager.getMeshManager();
		MermaidStream stream = MermaidFilesystem.getStream(name + ".par", true);
		// Names are stored as a length followed by bytes, and a length over 255 does not fit this
		// buffer.
		byte[] bytes = new byte[255];
		short size = stream.readShort();
		stream.read(bytes, 0, size);
		String texture_name = new String(bytes, 0, size);
		if (load_texture) {
			texture = texture_manager.allocateTexture(texture_name, gl);
		}

		short count = stream.readShort();
		nb = count;
		meshes = new Mesh[nb];
		meshes_bones = new int[nb];
		for (int i = 0; i < nb; i++) {
			size = stream.readShort();
			stream.read(bytes, 0, size);
			String mesh_name = new String(bytes, 0, size);
			meshes[i] = mesh_manager.allocateMesh(mesh_name);
			size = stream.readShort();
			// This short is the bone index, read into the reused size variable.
			meshes_bones[i] = size;
		}
		stream.close();
	}

	@Override
	public void draw(GL11 gl) {
		texture.bind(gl);
		for (int i = 0; i < nb; i++) {
			// The push and pop keep each bone's matrix from carrying over onto the next piece.
			gl.glPushMatrix();
			armature.bones[meshes_bones[i]].globalmatrix.multiply(gl);
			meshes[i].draw(gl);
			gl.glPopMatrix();
		}
	}

	/**
	 * The same loop as draw but without binding a texture, so whichever texture is currently bound
	 * applies.
	 */
	public void drawUntextured(GL11 gl) {
		for (int i = 0; i < nb; i++) {
			gl.glPushMatrix();
			armature.bones[meshes_bones[i]].globalmatrix.multiply(gl);
			meshes[i].draw(gl);
			gl.glPopMatrix();
		}
	}
}
