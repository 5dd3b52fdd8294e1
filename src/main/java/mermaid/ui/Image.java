/*
 * Textured quad widget showing a rectangle of a texture described by a .res file. The constructor
 * reads the texture name, a native size and the source rectangle. Layout turns a target box into a
 * model matrix (position and scale) and a texture matrix (the source rectangle, optionally
 * mirrored). Draw applies both matrices to the shared ui quad. Changes to the stretch,
 * proportional, center and flip settings only take effect at the next layout or forceLayout call.
 */
package mermaid.ui;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Screen;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.filesystem.MermaidFilesystem;
import mermaid.filesystem.MermaidStream;
import mermaid.types.Matrix;

public class Image
    implements Widget
{
    private Matrix          matrix = new Matrix();
    private Matrix          texture_matrix = new Matrix();
    private Texture         texture;
    private Mesh            mesh;

    private boolean         enable;
    private float           color_r;
    private float           color_g;
    private float           color_b;
    
    /**
     * Multiplier applied to the source rectangle when stretch is off.
     */
    private float           size;
    private boolean         stretch = true;
    private boolean         center = true;
    private boolean         proportional = false;
    private boolean         flip = false;

    private float           image_x;
    private float           image_y;
    private float           width;
    private float           height;

    public Image(String res, GL11 gl)
    {
        enable = true;
        color_r = 1f;
        color_g = 1f;
        color_b = 1f;
        mesh = MeshManager.getMeshManager().allocateMesh("ui/ui");
        // The .res file holds, in this order, the texture name, a short size and the source x, y,
        // width and height.
        MermaidStream stream = MermaidFilesystem.getStream(res + ".res", true);
        String res_texture = stream.readString();
        texture = TextureManager.getTextureManager().allocateTexture(res_texture, gl);
        size = stream.readShort();
        image_x = stream.readFloat();
        image_y = stream.readFloat();
        width = stream.readFloat();
        height = stream.readFloat();
        stream.close();
    }
    
    public void enable() { enable = true; }
    public void disable() { enable = false; }
    
    public void setColor(float r, float g, float b)
    {
        color_r = r;
        color_g = g;
        color_b = b;
    }
    
    public void setCenter(boolean conf) { center = conf; }
    public void setStretch(boolean conf) { stretch = conf; }
    public void setProportional(boolean conf) { proportional = conf; }
    public void setFlip(boolean conf) { flip = conf; }
    
    public void layout(float x, float y, float w, float h) 
    {
        float xx = x;
        float yy = y;
        float scalew;
        float scaleh;
        
        if (stretch)
        {
            // Fits the image inside the box while keeping the source aspect. A 2 by 1 source in a
            // 100 by 80 box gives a height of 50, which fits, so the quad is 100 by 50. In a 100
            // by 40 box the height of 50 exceeds 40, so the quad is 80 by 40.
            if (proportional)
            {
                scaleh = this.height * w / this.width;
                if (scaleh > h)
                {
                    scaleh = h;
                    scalew = this.width * h / this.height;
                }
                else
                {
                    scalew = w;
                }
            }
            else
            {
                scalew = w;
                scaleh = h;
            }
        }
        else
        {
            // Without stretch the box size is ignored except for centering.
            scalew = this.width * this.size;
            scaleh = this.height * this.size;
        }
        
        // Centers the scaled quad in the box; a 100 by 50 quad in a 100 by 80 box at y=0 starts at
        // y=15.
        if (center)
        {
            xx = x + (w / 2f) - scalew / 2f; 
            yy = y + (h / 2f) - scaleh / 2f;
        }
        matrix.identity();
        matrix.translate(xx, yy, 0f);
        // The height is negated, which mirrors the mesh on the y axis.
        matrix.scale(scalew, -scaleh, 1f);
        
        texture_matrix.identity();
        // Mirrored horizontally: u maps to image_x + width - u*width, so the texture runs right to
        // left.
        if (flip)
        {
            texture_matrix.translate(image_x + width, image_y, 0f);
            texture_matrix.scale(-width, height, 1f);    
        }
        else
        {
            texture_matrix.translate(image_x, image_y, 0f);
            texture_matrix.scale(width, height, 1f);
        }
    }

    /**
     * Places the quad exactly at the given rectangle, skipping the stretch, proportional and
     * center settings; flip still applies.
     */
    public void forceLayout(float x, float y, float w, float h)
    {
        matrix.identity();
        matrix.translate(x, y, 0f);
        matrix.scale(w, -h, 1f);
        
        texture_matrix.identity();
        if (flip)
        {
            texture_matrix.translate(image_x + width, image_y, 0f);
            texture_matrix.scale(-width, height, 1f);    
        }
        else
        {
            texture_matrix.translate(image_x, image_y, 0f);
            texture_matrix.scale(width, height, 1f);
        }
    }
    
    public void draw(GL11 gl, float delta)
    {
        if (!enable) { return; }
        texture.bind(gl);
        
        gl.glMatrixMode(GL11.GL_TEXTURE);
        // Loading replaces the texture matrix, and it is reset to identity after drawing so later
        // meshes sample their textures unmodified.
        texture_matrix.load(gl);
        
        gl.glMatrixMode(GL11.GL_MODELVIEW);
        gl.glPushMatrix();
        
        // Multiplies onto the pushed modelview matrix, so the parent transform is kept and then
        // popped afterwards.
        matrix.multiply(gl);
        gl.glColor4f(color_r , color_g , color_b, 1f);
        mesh.draw(gl);
        Screen.resetColors(gl);
        
        gl.glPopMatrix();
        gl.glMatrixMode(GL11.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glMatrixMode(GL11.GL_MODELVIEW);
    }

}
