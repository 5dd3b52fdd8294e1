/*
 * One glyph of a font atlas: the rectangle x, y, w, h in texture space and the shared quad mesh,
 * drawn scaled to a requested height with an optional drop shadow.
 */
package mermaid.ui;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;

public class FontSymbol
{
    protected Font                      font;
    private Mesh mesh;
    private float x;
    private float y;
    private float w;
    private float h;
    
    public FontSymbol(Font font, Mesh mesh, float x, float y, float w, float h)
    {
        this.font = font;
        this.mesh = mesh;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }
    
    public float getWidth(float fontsize) 
    { 
        // Keeps the glyph's aspect ratio: w=0.05 and h=0.1 at fontsize 20 give a width of 10.
        return fontsize * w / h;
    }
    
    public float getHeight(float fontsize)
    {
        return fontsize;
    }
    
    public void draw(GL11 gl, float xx, float yy, float size, boolean shadow)
    {
        // Pushed before switching modes, so the caller must be in modelview mode for this push and
        // the final pop to act on the same stack.
        gl.glPushMatrix();
        
        gl.glMatrixMode(GL11.GL_TEXTURE);
        gl.glLoadIdentity();
        // Texture coordinate u maps to x + u*w, selecting this glyph's cell of the atlas.
        gl.glTranslatef(x, y, 0f);
        gl.glScalef(w, h, 1f);
        
        gl.glMatrixMode(GL11.GL_MODELVIEW);
        if (shadow)
        {
            gl.glPushMatrix();
            // The shadow is drawn first in opaque black, offset by one thirty-second of the size;
            // the previous current color is read back and restored afterwards.
            float offset = size / 32f;
            gl.glTranslatef(offset, offset, 0f);
            gl.glTranslatef(xx, yy, 0f);
            gl.glScalef((w * size / h), -size, 1f);
            float[] color = new float[4];
            gl.glGetFloatv(GL11.GL_CURRENT_COLOR, color, 0);
            gl.glColor4f(0f, 0f, 0f, 1f);
            mesh.draw(gl);
            gl.glColor4f(color[0], color[1], color[2], color[3]);
            gl.glPopMatrix();
        }
        gl.glTranslatef(xx, yy, 0f);
        gl.glScalef((w * size / h), -size, 1f);
        mesh.draw(gl);
        
        gl.glMatrixMode(GL11.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glMatrixMode(GL11.GL_MODELVIEW);
        
        gl.glPopMatrix();
    }
    
}
