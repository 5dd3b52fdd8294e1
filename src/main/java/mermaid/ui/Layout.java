/*
 * Row or column container that splits its box among child widgets in proportion to their weights
 * and draws the children in insertion order.
 */
package mermaid.ui;

import javax.microedition.khronos.opengles.GL11;

public class Layout
    implements Widget
{
    private Widget[]       widgets;
    private float[]        weights;
    private int            widget_nb = 0;
    private float          total_weight = 0f;
    private boolean        vertical = false;
    
    public Layout()
    {
        // Fixed capacity of eight children; addWidget does not grow the arrays.
        widgets = new Widget[8];
        weights = new float[8];
        vertical = false;
    }
    
    public Layout(boolean vertical)
    {
        widgets = new Widget[8];
        weights = new float[8];
        this.vertical = vertical;
    }
    
    /**
     * The parameter is this child's weight, and it is added to the running total used to divide
     * the space.
     */
    public void addWidget(Widget widget, float total_weight)
    {
        widgets[widget_nb] = widget;
        weights[widget_nb] = total_weight;
        widget_nb++;
        this.total_weight += total_weight;
    }

    public void setVertical() { vertical = true; }
    public void setHorizontal() { vertical = false; }
    
    public void layout(float x, float y, float context_width, float context_height) 
    {
        float offset;
        float spot_width;
        float spot_height;
        
        if (vertical) { offset = y; }
        else { offset = x; }
        
        for(int i = 0; i < widget_nb; i++)
        {
            if (vertical)
            {
                // Example: weights 1 and 3 in a box 400 high give heights 100 and 300, placed at y
                // and y+100.
                spot_height = weights[i] * context_height / total_weight;
                widgets[i].layout(x, offset, context_width, spot_height);
                offset += spot_height;
            }
            else
            {
                // Children share the full height and get widths in proportion to their weight,
                // placed left to right from x.
                spot_width = weights[i] * context_width / total_weight;
                widgets[i].layout(offset, y, spot_width, context_height);
                offset += spot_width;
            }
        }
    }
    
    public void draw(GL11 gl, float delta)
    {
        for(int i = 0; i < widget_nb; i++)
        {
            widgets[i].draw(gl, delta);
        }
    }
    
}
