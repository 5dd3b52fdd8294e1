/*
 * Loads a glyph atlas for text rendering: a texture plus a sidecar file listing each character's
 * rectangle in that texture, turned into FontSymbol objects that share one quad mesh. Label looks
 * glyphs up with getSymbol and wraps its drawing in bind and unbind, which set up alpha blending
 * and alpha testing around the texture. The permanent flag picks the permanent mesh manager and
 * forced texture allocation.
 */
package mermaid.ui;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Screen;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.filesystem.MermaidFilesystem;
import mermaid.filesystem.MermaidStream;

public class Font
{
    private float                       r = 1f;
    private float                       g = 1f;
    private float                       b = 1f;
    private boolean                     big = false;

    private Mesh                        sign;
    private Texture                     font;

    private HashMap<Character,FontSymbol> symbols;    

    public Font(String res, GL11 gl, boolean permanent)
    {
        if (permanent)
        {
            sign = MeshManager.getPermanentMeshManager().allocateMesh("ui/ui");
            font = TextureManager.getTextureManager().forceAllocateTexture(res, gl);    
        }
        else
        {
            sign = MeshManager.getMeshManager().allocateMesh("ui/ui");
            font = TextureManager.getTextureManager().allocateTexture(res, gl);
        }
        // The .id file holds a short count followed, for each glyph, by a character and four
        // floats x, y, w and h; the reading order must match that layout.
        MermaidStream stream = MermaidFilesystem.getStream(res + ".id", true);

        char key;
        float x;
        float y;
        float w;
        float h;
        symbols = new HashMap<Character, FontSymbol>();
        short len = stream.readShort();
        for(int i = 0; i < len; i ++)
        {
            key = stream.readUniCode();
            x = stream.readFloat();
            y = stream.readFloat();
            w = stream.readFloat();
            h = stream.readFloat();
            // A repeated character replaces the earlier entry.
            symbols.put(new Character(key), new FontSymbol(this, sign, x, y, w, h));
        }    
        stream.close();
    }

    public FontSymbol getSymbol(char s)
    {
        FontSymbol q = symbols.get(s);
        // Unknown characters fall back to the space glyph; if the atlas has no space either, null
        // is returned.
        return (q == null) ? symbols.get(' ') : q;
    }
    
    public void bind(GL11 gl)
    {
        gl.glColor4f(1f, 1f, 1f, 1f);
        
        gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL11.GL_ALPHA_TEST);
        // Fragments with alpha below 0.01 are discarded, so the transparent padding around glyphs
        // is not written.
        gl.glAlphaFunc(GL11.GL_GEQUAL, 0.01f);
        font.bind(gl);
    }
    
    public void unbind(GL11 gl)
    {
        // Undoes the alpha test from bind once the label's glyphs are drawn.
        Screen.resetColors(gl);
        gl.glDisable(GL11.GL_ALPHA_TEST);
    }
    
    public void setColor(float r, float g, float b)
    {
        this.r = r;
        this.g = g;
        this.b = b;
    }
    
    public float getRed() { return this.r; }
    public float getGreen() { return this.g; }
    public float getBlue() { return this.b; }
    
    public void setBig() { this.big = true; } 
    public void setSmall() { this.big = false; } 
    
    public boolean isBig() { return this.big; }

}
