package objects;

import gameengine.Named;
import gameengine.ObjectLoadable;

import javax.microedition.khronos.opengles.GL11;

import mermaid.filesystem.MermaidFilesystem;
import mermaid.filesystem.MermaidStream;
import mermaid.types.Path;
import mermaid.types.Point;

/**
 * 
 * Implements a simple object that can be used to load a curve
 * 
 */
public class Curve implements ObjectLoadable, Named {
	
	private Point pos = new Point();
	private Path path = new Path();
	private String name;
	
	/**
	 * 
	 * Create a curve, static position
	 * 
	 */
	public Curve() {
		
	}
	
	/**
	 * 
	 * Create a curve, given position
	 * 
	 */
	public Curve(float x, float y, float z) {
		this.pos.set(x, y, z);
	}
	
	/**
	 * Do nothing but load a curve from the stream
	 */
	public void load(MermaidStream stream, GL11 gl, String map_name, String object_name) {
		// The curve name also picks the path file: map_name/name.path.
		name = stream.readString();
		
		MermaidStream path_stream = MermaidFilesystem.getStream(map_name + "/" + name + ".path", true);
		path.load(path_stream);
		// Path.load must read all it needs before this close.
		path_stream.close();
		
	}
	
	/**
	 * Null until load has run.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Get this curve object
	 * 
	 * @return this curve path
	 */
	public Path getPath() {
		return path;
	}
	
	/**
	 * Implements a nothing do
	 */
	public void init() {
		
	}

}
