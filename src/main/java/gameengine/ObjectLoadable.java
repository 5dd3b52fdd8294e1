package gameengine;

import javax.microedition.khronos.opengles.GL11;

import mermaid.filesystem.MermaidStream;

// All gamelogic object needs to be loadable from mermaid streams
public interface ObjectLoadable {
	/**
	 * ObjectFactory calls this right after construction, passing its object and type strings
	 * through.
	 */
	public void load(MermaidStream stream, GL11 gl, String object, String type);
}
