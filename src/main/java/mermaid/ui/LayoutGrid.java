/*
 * Container whose children, up to twelve, are placed at fixed rectangles when added and drawn in
 * order.
 */
package mermaid.ui;

import javax.microedition.khronos.opengles.GL11;

public class LayoutGrid
    implements Widget
{
    private Widget widgets[];
    private int     widget_nb;
    
    public LayoutGrid()
    {
        widgets = new Widget[12];
        widget_nb = 0;
    }

    public void addWidget(Widget widget, float x, float y, float w, float h)
    {
        widgets[widget_nb] = widget;
        // Children are laid out once here; layout below does nothing, so later resizing never
        // moves them.
        widget.layout(x, y, w, h);
        widget_nb++;
    }
    
    public void layout(float x, float y, float context_width, float context_height)
    {

    }
    
    public void draw(GL11 gl, float delta)
    {
        for(int i = 0; i < widget_nb; i++)
        {
            widgets[i].draw(gl, delta);
        }
    }
    
}
