package objects;

import gameengine.Named;
import gameengine.ObjectLoadable;

import javax.microedition.khronos.opengles.GL11;

import mermaid.filesystem.MermaidFilesystem;
import mermaid.filesystem.MermaidStream;
import mermaid.types.Matrix;
import mermaid.types.Point;

// a reference point, loaded from a map or from a .ref file
public class Ref implements ObjectLoadable, Named {

	private String name;
	private Point pos = new Point();
	private float rot;

	// constructeur vide (à voir ...)
	public Ref() {
	}

	public Ref(float x, float y, float z) {
		pos.set(x, y, z);
	}

	/**
	 * This reads three floats as x, y, z from map_filename + ".ref". Name and rotation stay null
	 * and 0.
	 */
	public Ref(String map_filename) {
		// lit la position
		MermaidStream stream = MermaidFilesystem.getStream(map_filename + ".ref", true);

		pos.set(stream.readFloat(), stream.readFloat(), stream.readFloat());

		stream.close();
	}

	@Override
	public void load(MermaidStream stream, GL11 gl, String map_filename,
			String object_name) {
		name = stream.readString();

		Matrix m = new Matrix();
		stream.readMatrix(m);

		// Only the translation of the map matrix is kept. The rotation comes from the separate
		// float that follows.
		m.extractTranslation(pos);

		rot = stream.readFloat();
	}

	public void init() {
		// rien pour le moment ...
	}

	@Override
	public String getName() {
		return name;
	}

	public Point getPosition() {
		return pos;
	}

	public float getRotation() {
		return rot;
	}
}
