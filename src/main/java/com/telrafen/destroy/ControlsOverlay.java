/*
 * Builds the in-game heads-up display and merges touch, keyboard and device-orientation input for
 * the player. The constructor sizes every widget from the screen height, places each one on a grid
 * and lays the grid out once. register must then hook the pad and fire buttons into the touch
 * manager. Each frame, draw refreshes life, shield and button availability from the player's
 * current unit before drawing, and the getters answer the game's input queries.
 */
package com.telrafen.destroy;

import behaviors.Player;

import gameengine.KeyState;
import gameengine.ObjectDatabase;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Renderer;
import mermaid.ui.Image;
import mermaid.ui.LayoutGrid;
import mermaid.ui.Orientation;
import mermaid.ui.Overlay;
import mermaid.ui.Pad;
import mermaid.ui.TouchManager;

import units.Unit;

public class ControlsOverlay {
    
    private Pad pad;
    private Image pausebutton;
    private ButtonLayer firebutton1;
    private ButtonLayer firebutton2;
    private ButtonLayer firebutton3;
    
    private WidgetRadar radar;
    private WidgetProgress life;
    private WidgetProgress shield;

    private Overlay overlay;
 
    private Player player;
    
    public ControlsOverlay(GL11 gl, float screen_width, float screen_height, boolean hide_radar){
    	// All sizes scale with screen height. At 480 pixels the margin is 24, the pad and radar
    	// are 160, the main fire button 120, the two small buttons 80, the bars 120 by 15 and the
    	// pause icon 60.
    	float margin = screen_height/20;
    	float leftpad_size = screen_height/3;
    	float rightpad_size = screen_height/4;
    	float alt_rightpad_size = screen_height/6;
    	float lifebar_width = rightpad_size;
    	float lifebar_height = lifebar_width/8;
    	float small_icon_size = screen_height/8;
    	
    	pad = new Pad("ui/pad", "ui/knob", 0.5f, gl);
    	pausebutton = new Image("ui/pausebutton_icon", gl);
    	firebutton1 = new ButtonLayer("ui/firebutton", "ui/altbutton1_icon", gl, 0.7f);
    	firebutton2 = new ButtonLayer("ui/firebutton", "ui/altbutton1_icon", gl, 0.7f);
    	firebutton3 = new ButtonLayer("ui/firebutton", "ui/altbutton1_icon", gl, 0.7f);

    	// set colors of buttons
    	firebutton1.setColor(240.0f/255.0f, 1.0f, 0.0f/255.0f);
    	firebutton2.setColor(172.0f/255.0f, 245.0f/255.0f, 107.0f/255.0f);
    	firebutton3.setColor(139.f/255.0f, 157.f/255.0f, 248.f/255.0f);
    	
    	radar = new WidgetRadar(gl, hide_radar);
    	life = new WidgetProgress(gl, "ui/life", "ui/life_back");
    	shield = new WidgetProgress(gl, "ui/shield", "ui/life_back");
    	
    	LayoutGrid grid = new LayoutGrid();
    	
    	grid.addWidget(pausebutton, 0, 0, small_icon_size, small_icon_size);
    	grid.addWidget(pad, margin, screen_height - margin - leftpad_size, leftpad_size, leftpad_size);
    	// The main button sits in the bottom-right corner. Button 2 sits just left of it with a
    	// matching bottom edge, and button 3 sits just above it with a matching right edge.
    	grid.addWidget(firebutton1, screen_width - rightpad_size - margin, screen_height - rightpad_size - margin, rightpad_size, rightpad_size);
    	grid.addWidget(firebutton2, screen_width - rightpad_size - alt_rightpad_size - margin, screen_height - alt_rightpad_size - margin, alt_rightpad_size, alt_rightpad_size);
    	grid.addWidget(firebutton3, screen_width - alt_rightpad_size - margin, screen_height - rightpad_size - margin - alt_rightpad_size, alt_rightpad_size, alt_rightpad_size);
    	grid.addWidget(radar, margin, margin, leftpad_size, leftpad_size);
    	grid.addWidget(life, screen_width - margin - lifebar_width, margin, lifebar_width, lifebar_height);
    	// The shield bar sits under the life bar with a gap of one sixth of the margin.
    	grid.addWidget(shield, screen_width - margin - lifebar_width, margin + lifebar_height + margin / 6, lifebar_width, lifebar_height);
    	
    	overlay = new Overlay(grid, Renderer.getWidth(), Renderer.getHeight());
    	overlay.layout();
    	
    	// Fetched once, so the database must already hold the player when the overlay is built.
    	player = ObjectDatabase.getDB().getPlayer();
    }
    
    public void register(){
    	// Clears all existing touch targets first, so anything registered before this call stops
    	// receiving touches. The pause image is not registered here.
    	TouchManager.getTouchManager().clear();
    	pad.register();
    	firebutton1.register();
    	firebutton2.register();
    	firebutton3.register();
    }
    
    public boolean isFiring1(){
    	return (firebutton1.isTriggered() || KeyState.isFiring1());
    }

    public boolean isFiring2(){
    	return (firebutton2.isTriggered() || KeyState.isFiring2());
    }
    
    public boolean isFiring3(){
    	return (firebutton3.isTriggered() || KeyState.isFiring3());
    }
    
    public float getStrafe(){
    	// Keys take precedence over the pad, and left wins when left and right are both held.
    	if (KeyState.isLeft()){
    		return -1;
    	}else if (KeyState.isRight()){
    		return 1;
    	}
    	return pad.getStrafe();
    }
    
    public float getForward(){
    	if (KeyState.isUp()){
    		return 1;
    	}else if (KeyState.isDown()){
    		return -1;
    	}
    	return pad.getForward();
    }
    
    public float getHead(){
    	return Orientation.getHead2();
    }
    
    public float getPitch(){
    	return Orientation.getPitch2();
    }
    
    public void draw(GL11 gl, float dt){
    	Unit unit = player.getUnit();
    	
    	// With no unit, nothing is drawn this frame, not even the pad or the pause icon.
    	if (unit == null){
    		return;
    	}
    	
    	// Life and shield are divided by 100, so a value of 100 fills the bar.
    	life.setProgress(unit.getLife() / 100.0f);
    	shield.setProgress(unit.getShield() / 100.0f);
    	
    	// Each fire button is enabled only while the unit has the matching weapon.
    	if (unit.hasPrimaryFire()){
    		firebutton1.enable();
    	}else{
    		firebutton1.disable();
    	}
    	if (unit.hasSecondaryFire()){
    		firebutton2.enable();
    	} else {
    		firebutton2.disable();
    	}
    	if (unit.hasTertiaryFire()){
    		firebutton3.enable();
    	}else{
    		firebutton3.disable();
    	}
    	
    	overlay.draw(gl, dt);
    }
}
