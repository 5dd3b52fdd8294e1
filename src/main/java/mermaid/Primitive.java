/*
 * Anything that can issue its own GL draw calls for one frame.
 */
package mermaid;

import javax.microedition.khronos.opengles.GL11;

public interface Primitive {
    public void draw(GL11 gl11);
}
