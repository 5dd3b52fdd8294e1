/*
 * Widget that takes up space in a layout but draws nothing and ignores its box.
 */
package mermaid.ui;

import javax.microedition.khronos.opengles.GL11;

public class LayoutEmpty
    implements Widget
{
    public LayoutEmpty()
    {
    
    }
    
    public void layout(float x, float y, float width, float height)
    {
    
    }
    
    public void draw(GL11 gl, float delta)
    {
    
    }
    
}
