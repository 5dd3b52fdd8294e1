/*
 * Loads a cutscene file into an array of animated elements and plays it on a float frame clock.
 * Load reads a header, builds each element from its name prefix and indexes objs and triggers by
 * name. Then each compute splits the clock into a frame pair and fraction for every element before
 * advancing it, and draw renders elements in array order.
 */
package mermaid.cutscene;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL11;

import mermaid.filesystem.MermaidFilesystem;
import mermaid.filesystem.MermaidStream;

public class Cutscene {
	
	private int frame_nb;
	private float t;
	private float fps;
	
	private Animatable[] obj;
	private int obj_nb;
	private Camera camera;
	
	private HashMap<String, Obj> objs;
	private HashMap<String, Trigger> trigs;
	
	public Cutscene() {
		this.t = 0.0f;
		this.objs = new HashMap<String, Obj>();
		this.trigs = new HashMap<String, Trigger>();
	}
	
	// Load a cutscene file
	public void load(GL11 gl, String filename) {
		
		// Layout: frame count (short), fps (float), element count (short), then per element an
		// order short, a name and the element's own data.
		MermaidStream in = MermaidFilesystem.getStream(filename + ".cut", true);
		
		this.frame_nb = in.readShort();
		this.fps = in.readFloat();
		this.obj = new Animatable[this.obj_nb = in.readShort()];
		
		// Becomes true only if some element has a nonzero order; all-zero files keep their file
		// order.
		boolean sort = false;
		
		for (int i = 0; i < this.obj_nb; i ++) {
			
			short order = in.readShort();
			if (order != 0)
				sort = true;
			
			String obj_name = in.readString();
			
			// The name prefix picks the element type; the full path with .cut is passed on so
			// elements can build their list file paths.
			if (obj_name.startsWith("cam")) {
				this.camera = new Camera();
				this.obj[i] = this.camera;
			} else if (obj_name.startsWith("lst")) {
				this.obj[i] = new List();
			} else if (obj_name.startsWith("prt")) {
				this.obj[i] = new Part();
			} else if (obj_name.startsWith("msk")) {
				this.obj[i] = new Mask();
			} else if (obj_name.startsWith("obj")) {
				this.obj[i] = new Obj();
			} else if (obj_name.startsWith("trig")) {
				this.obj[i] = new Trigger();
			}
			
			this.obj[i].setOrder(order);
			this.obj[i].load(gl, in, filename + ".cut", this.frame_nb);
			
			// Registration comes after load because Obj and Trigger read their names inside load.
			if (obj_name.startsWith("obj")) {
				this.objs.put(((Obj) this.obj[i]).getName(), (Obj) this.obj[i]);
			}
			
			if (obj_name.startsWith("trig")) {
				this.trigs.put(((Trigger) this.obj[i]).getName(), (Trigger) this.obj[i]);
			}

		}
		
		// Sort if needed
		if (sort)
			Arrays.sort(this.obj,  new AnimatableComparator());
		
		in.close();
		
	}
	
	// Sort the objects
	private class AnimatableComparator implements Comparator<Animatable> {
        /**
         * Arrays.sort on objects is stable, so elements with equal order keep their file order.
         */
        public int compare(Animatable a1, Animatable a2) {
        	if (a1.getOrder() > a2.getOrder())
        		return 1;
        	if (a1.getOrder() < a2.getOrder())
        		return -1;
        	return 0;
        }
    }
	
	// Set viewport
	public void setViewport(float w, float h) {
		this.camera.setViewport(w, h);
	}
	
	// Return specific object
	public Obj getObj(String name) {
		return this.objs.get(name);
	}
	
	// Return specific trigger
	public Trigger getTrigger(String name) {
		return this.trigs.get(name);
	}
	
	// Return camera
	public mermaid.Camera getCamera() {
		return this.camera.getCamera();
	}
	
	// Return true if the cutscene is playing
	public boolean isPlaying() {
		// Exact float comparison works because compute clamps t to exactly frame_nb-1.
		if (this.t == this.frame_nb-1)
			return false;
		return true;
	}
	
	// Reset the cutscene
	public void reset() {
		this.t = 0.0f;
	}
	
	// Compute
	public void compute(float delta) {
		
		if (delta < 0)
			return;
		
		// Compute animation position
		int frame1 = (int) Math.floor(this.t);
		int frame2 = frame1 + 1;
		if (frame2 > this.frame_nb-1)
			frame2 = this.frame_nb-1;
		float frac = this.t - frame1;

		for (int i = 0; i < this.obj_nb; i ++)
			this.obj[i].compute(delta, frac, frame1, frame2);
		
		// The clock advances after elements are computed, so the first call shows frame 0; with
		// fps 25 and delta 40 ms, t grows by 1.
		this.t += delta * fps / 1000.0f;
		if (this.t > this.frame_nb-1)
			this.t = this.frame_nb-1;
	}
	
	// Draw
	public void draw(GL11 gl) {
		for (int i = 0; i < this.obj_nb; i ++) {
			this.obj[i].draw(gl);
		}
	}

}
