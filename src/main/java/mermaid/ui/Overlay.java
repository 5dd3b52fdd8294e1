/*
 * Draws a widget tree as a 2D layer on top of the scene, using an orthographic projection of width
 * by height units with the origin at the top left and y growing downward. Layout must be called
 * before draw so the widgets have positions.
 */
package mermaid.ui;

import gameengine.ObjectDatabase;

import javax.microedition.khronos.opengles.GL11;

public class Overlay
{
    private Widget              widget;
    private float               width;
    private float               height;
    private ObjectDatabase      db;

    public Overlay(Widget widget, float width, float height)
    {
        this.widget = widget;
        this.width = width;
        this.height = height;
        db = ObjectDatabase.getDB();
    }

    public void layout()
    {
        widget.layout(0f, 0f, width, height);
    }
        
    public void draw(GL11 gl, float delta)
    {                        
        gl.glColor4f(1f,1f,1f,1f);
        gl.glDisable(GL11.GL_DEPTH_TEST);
        gl.glEnable(GL11.GL_BLEND);
        gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        gl.glMatrixMode(GL11.GL_PROJECTION);
        gl.glLoadIdentity();
        // Depth testing is off and blending is on while drawing; afterwards depth testing is
        // restored and blending disabled. The object database draws its overlay after the widgets.
        gl.glOrthof(0f, width, height, 0f, -10000f, 10000f);
        
        gl.glMatrixMode(GL11.GL_MODELVIEW);
        gl.glLoadIdentity();
        widget.draw(gl, delta);
        db.drawOverlay(gl);
        
        gl.glDisable(GL11.GL_BLEND);
        gl.glEnable(GL11.GL_DEPTH_TEST);
    }
    
}
