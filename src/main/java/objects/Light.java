/*
 * Holds a named pair of light values read from the stream: load reads a name and then two floats
 * into lx and lz, ignoring its own name argument, and the getters return them.
 */
package objects;

import gameengine.Named;
import gameengine.ObjectLoadable;

import javax.microedition.khronos.opengles.GL11;

import mermaid.filesystem.MermaidStream;

public class Light implements ObjectLoadable, Named {

	
	private float lx, lz;
	private String name;
	
	
	public void init() {
		
	}
	
	public void load(MermaidStream stream, GL11 gl, String folder, String name) {
		this.name = stream.readString();
		lx = stream.readFloat();
		lz = stream.readFloat();
	}

	public String getName() {
		return name;
	}
	
	public float getLx() {
		return lx;
	}
	
	public float getLz() {
		return lz;
	}
	
}
