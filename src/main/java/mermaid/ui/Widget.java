package mermaid.ui;

import javax.microedition.khronos.opengles.GL11;

/**
 * A UI element placed by layout in a rectangle, then drawn with a time delta.
 */
public interface Widget {
	public void layout(float xmin, float ymin, float width, float height);

	public void draw(GL11 gl, float delta);
}
