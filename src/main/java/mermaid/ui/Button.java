/*
 * Clickable widget that joins an optional stretched image, an optional localized text label and a
 * touch region, all sharing one rectangle. Layout stores the rectangle, sizes the image, positions
 * the text by alignment and sets the touch spot. Register adds the spot to the global touch
 * manager, so the spot's action can raise and clear the triggered flag. Callers poll isTriggered
 * each frame and call acknowledge to consume a press, and draw rebuilds the label when the
 * language has changed.
 */
package mermaid.ui;

import javax.microedition.khronos.opengles.GL11;

public class Button
    implements Widget
{
    private Image       image = null;    
    private Style       style;    
    private Lang        lang;
    private float       fontsize;
    private Label       txt = null;;
    private float       x;
    private float       y;
    private float       w;
    private float       h;
    private float       px;
    private float       py;

    private boolean     triggered = false;
    private boolean     enable = true;
    private TouchSpot   touch_spot = null;
    
    private Align       align = Align.CENTER;
    
    /**
     * Pressing sets triggered and releasing or cancelling clears it, so isTriggered reports true
     * while the finger is down unless acknowledge cleared it first; isEnable lets the touch code
     * ignore a disabled button.
     */
    private TouchAction action = new TouchAction()
    {
        public void up(float x, float y) { triggered = false; }
        public void down(float x, float y) { triggered = true; }
        public void move(float x, float y) { } 
        public boolean isEnable() { return enable; }
        public void cancel() { triggered = false; }
    };
    
    public Button(String res, Style style, Lang lang, float fontsize, GL11 gl, Align align)
    {
        if (null != res)
        {
            image = new Image(res, gl);
            image.setCenter(true);
            image.setProportional(false);
            image.setStretch(true);
        }
        // Created before setText because setText ends in layout, which also sizes the touch spot.
        touch_spot = new TouchSpot(action);
        setText(style, lang, fontsize, align);
    }
    
    public void setImageStretch(boolean stretch)
    {
        if (null != image) { image.setStretch(stretch); }
    }
  
    public void setImageProportional(boolean proportional)
    {
        if (null != image) { image.setProportional(proportional); } 
    }
    
    public Button()
    {
        this(null, null, null, 0f, null, Align.CENTER);
    }    
    
    public Button(String res, GL11 gl)
    {
        this(res, null, null, 0f, gl, Align.CENTER);
    }
    
    public Button(Style style, Lang lang, float fontsize, Align align)
    {
        this(null, style, lang, fontsize, null, align);
    }
    
    public void setText(Style style, Lang lang, float fontsize, Align align)
    {
        this.style = style;
        this.fontsize = fontsize;
        this.lang = lang;
        this.align = align;
        build();
    }
    
    /**
     * Only stores the value; the text moves at the next layout or build.
     */
    public void setAlign(Align align) { this.align = align; }
    
    /**
     * Recreates the label from the current language text only when lang is set, then reruns layout
     * with the stored rectangle so the text position matches the new label size.
     */
    public void build()
    {
        if (null != lang) 
        {
            txt = new Label(style, lang, fontsize); 
        }
        layout(x, y, w, h);
    }
    
    public float getTextWidth() { return txt.getWidth(); }
    public float getTextHeight() { return txt.getHeight(); }

    public void setColor(float r, float g, float b) { if (null != image) { image.setColor(r, g, b); } }
    public void enable() { enable = true; }
    public void disable() { enable = false; }
    
    public void layout(float x, float y, float w, float h) 
    {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        if (null != image) { image.layout(x, y, w, h); }
        if (null != txt)
        {
            // Example: with x=0, w=100 and a text width of 40, px is 30 for CENTER, 0 for LEFT and
            // 60 for RIGHT; py centers the text vertically in every case.
            if (align == Align.CENTER)
            {
                px = (w / 2f) + x - txt.getWidth() / 2f;
                py = ((h / 2f) + y - txt.getHeight() / 2f);
            }
            else if (align == Align.LEFT)
            {
                px = x;
                py = (h / 2f) + y - txt.getHeight() / 2f;    
            }
            else
            {
                px = x + w - txt.getWidth();
                py =  (h / 2f) + y - txt.getHeight() / 2f;  
            }
        }
        // The spot spans x to x+w and y to y+h, in the same coordinates passed to layout.
        if (null != touch_spot) { touch_spot.set(x, x + w, y, y + h); }
    }
    
    public void register() 
    { 
        // Clears any stale press before the spot starts receiving touches again.
        triggered = false;
        TouchManager.getTouchManager().addSpot(touch_spot);
    }
    
    public void draw(GL11 gl, float delta) 
    {
        if (!enable) { return; }
        if (null != image) { image.draw(gl, delta); }
        if (null != txt) 
        {
            // The language was switched since the label was built, so the label and its position
            // are rebuilt before drawing.
            if (lang.isChanged()) { build(); }
            txt.draw(gl, px, py, false);
        }
    }
    
    public void acknowledge() { triggered = false; }
    public boolean isTriggered() 
    { 
        // A disabled button never reports a press, even if triggered was set before disable.
        if (!enable) { return false; }
        return triggered; 
    }

}
