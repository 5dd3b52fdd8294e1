/*
 * Stacks a tinted icon over a touch button and treats the pair as one widget. Drawing, layout and
 * enable state go to both parts, while touch registration goes only to the button. The icon is
 * inset, and recolored to show whether the layer is switched on.
 */
package com.telrafen.destroy;

import javax.microedition.khronos.opengles.GL11;

import mermaid.ui.Button;
import mermaid.ui.Image;
import mermaid.ui.Widget;

public class ButtonLayer implements Widget{
	
    private Button button;
    private Image image;
    
    private float size;
    
    private float red, green, blue;
    
    private boolean on = true;
	
    public ButtonLayer(
    		String backtex,
    		String fronttex,
    		GL11 gl,
    		float size){
    	button = new Button(backtex, gl);
    	image = new Image(fronttex, gl);
    	this.size = size;
    }

    @Override
    public void draw(GL11 gl, float dt) {
    	button.draw(gl, dt);
    	image.draw(gl, dt);
    }

    @Override
    public void layout(float x, float y, float width, float height) {
    	button.layout(x, y, width, height);
    	// Centers the icon inside the button at a fraction of its size: with size 0.7 and a button
    	// 100 wide at x=0, the icon starts at 15 and is 70 wide.
    	image.layout(x+(1-size)*width/2, y+(1-size)*height/2, width*size, height*size);
    }
    
    public boolean isTriggered(){
    	// While switched off, the layer reports no trigger even if the button underneath is
    	// pressed.
    	return on && button.isTriggered();
    }
    
    public void register(){
    	button.register();
    }
    
    public void setColor(float r, float g, float b){
    	image.setColor(r, g, b);
    	// Kept so on() can restore the tint after off() has turned the icon white. Before any
    	// setColor call these are 0, so on() would tint the icon black.
    	red = r; green = g; blue = b;
    }
    
    public void on(){
    	image.setColor(red, green, blue);
    	on = true;
    }
    
    public void off(){
    	image.setColor(1, 1, 1);
    	on = false;
    }
    
    public void disable(){
    	button.disable();
    	image.disable();
    }
    
    public void enable(){
    	button.enable();
    	image.enable();
    }
}
