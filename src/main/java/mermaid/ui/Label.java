/*
 * Lays out a single line of text as an array of font glyphs built once from a string, summing
 * their widths, and draws them left to right with the font and style bound around the loop.
 */
package mermaid.ui;

import javax.microedition.khronos.opengles.GL11;

public class Label
{
    private Style                       style;
    private Font                        font;
    private FontSymbol[]                symbols;
    private float                       width;
    private float                       fontsize;
        
    public Label(Style style, Lang text, float fontsize)
    {
        // Lang.toString also records the current language in the Lang object, which Button later
        // compares to detect a language switch.
        this(style, text.toString(), fontsize);
    }
    
    protected Label(Style style, String text, float fontsize)
    {
        this.style = style;
        // Uses the font loaded by the latest Lang.load, and the label keeps that font even if the
        // language changes later.
        this.font = Lang.getFont();
        
        this.fontsize = fontsize;
        this.width = 0f;
        
        this.symbols = new FontSymbol[text.toString().length()];
        int count = 0;
        for(int i = 0; i < text.toString().length(); i++ )
        {
            symbols[count] = font.getSymbol(text.toString().charAt(i));
            // The width is the sum of the glyph widths; for example, glyphs of aspect 0.5 and 1 at
            // fontsize 20 give 30.
            width += symbols[count].getWidth(fontsize);
            count++;
        }
    }
    
    public float getWidth() { return width; }
    public float getHeight() { return this.fontsize; }
    
    public void draw(GL11 gl, float xx, float yy, boolean shadow) 
    {
        draw(gl, xx, yy, shadow, null);
    }
    
    public void draw(GL11 gl, float xx, float yy, boolean shadow, TextPointer pointer) 
    {
        font.bind(gl);
        style.bind(gl);
        for(int i = 0; i < symbols.length ; i++)
        {
            // With a pointer, drawing stops once the pointer reports its end, and the pointer
            // advances once per drawn glyph, so only part of the text may appear.
            if ((pointer != null) && (pointer.isAtEnd())) { break; }
            symbols[i].draw(gl, xx, yy, fontsize, shadow);
            xx += symbols[i].getWidth(fontsize);
            if (pointer != null) { pointer.inc(); }
        }
        style.unbind(gl);
        font.unbind(gl);
    }
    
}
