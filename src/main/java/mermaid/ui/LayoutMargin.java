/*
 * Wraps one widget and shrinks its box by a margin given as a percentage of the parent's size,
 * split evenly between both sides.
 */
package mermaid.ui;

import javax.microedition.khronos.opengles.GL11;

public class LayoutMargin
    implements Widget
{
    private Widget          widget;
    private float           h_margin;
    private float           v_margin;
    
    public LayoutMargin(Widget widget, float margin)
    {
        this.widget = widget;
        h_margin = margin / 100f;
        v_margin = h_margin;
    }
    
    public LayoutMargin(Widget widget, float h_margin, float v_margin)
    {
        this.widget = widget;
        this.h_margin = h_margin / 100f ;
        this.v_margin = v_margin / 100f; 
    }
    
    public void layout(float x, float y, float context_width, float context_height)
    {
        // Example: a margin of 10 on a box 200 wide gives margin_x=20, so the child starts at x+10
        // with a width of 180.
        float margin_x = h_margin * context_width;
        float margin_y = v_margin * context_height;
        widget.layout(x + margin_x / 2f,
                      y + margin_y / 2f,
                      context_width  - margin_x,
                      context_height - margin_y);
    }
    
    public void draw(GL11 gl, float delta)
    {
        widget.draw(gl, delta);
    }
    
}
