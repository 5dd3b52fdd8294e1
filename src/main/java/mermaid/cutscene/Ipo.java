/*
 * Holds one animated channel as a constant or as a per-frame value array, and returns a linear
 * blend between two frames.
 */
package mermaid.cutscene;

import mermaid.filesystem.MermaidStream;

public class Ipo {
	
	private boolean animated;
	private float fixed_value;
	private float[] values;
	
	public Ipo() {
		animated = false;
	}
	
	public void load(MermaidStream in, int nframe) {
		
		// A zero flag byte means a single constant float follows; otherwise nframe values follow,
		// with runs compressed.
		if (in.readByte() == 0) {
			animated = false;
			fixed_value = in.readFloat();
		} else {
			animated = true;
			values = new float[nframe];
			
			int i = 0;
			while (i < nframe) {
				
				float v = in.readFloat();
				
				// Copy mode
				if (v == 7654321) {
					short count = in.readShort();
					v = in.readFloat();
					for (int j = 0; j < count; j ++)
						values[i ++] = v;
				} else {
					values[i ++] = v;
				}
			}
		}
		
	}
	
	public float get(float t, int frame1, int frame2) {
		
		// Example: values 2 and 6 with t=0.25 give 2*0.75+6*0.25=3.
		if (this.animated)
			return this.values[frame1] * (1.0f - t) + this.values[frame2] * (t);
		else
			return this.fixed_value;
		
	}

}
