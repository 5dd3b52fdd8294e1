/*
 * Mission selection menu. A vertical layout holds a slider with one image-and-title frame per
 * mission from the SceneFactory, above a back button. The static last_mission preselects a slider
 * entry, and that selection persists across instances. Each render clears the screen, sets a
 * top-left orthographic projection, draws the layout and then calls processClicked. processClicked
 * goes back to SceneMenus or starts a mission if its index is unlocked.
 */
package com.telrafen.destroy;

import android.view.MotionEvent;

import gameengine.KeyState;

import lorvimex.MusicManager;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Renderer;
import mermaid.Scene;
import mermaid.Utils;
import mermaid.ui.Align;
import mermaid.ui.Button;
import mermaid.ui.Image;
import mermaid.ui.Lang;
import mermaid.ui.Layout;
import mermaid.ui.LayoutEmpty;
import mermaid.ui.LayoutMargin;
import mermaid.ui.Slider;
import mermaid.ui.Style;
import mermaid.ui.TouchManager;
import mermaid.ui.Widget;

public class SceneSelectMission implements Scene
{
	private Widget layout;
	private Slider slider;
	private Button back;
	
	private TouchManager touch_manager = null;
	private SceneFactory factory;
	
	/**
	 * -1 means not yet chosen; the first construction sets it to the mission after the last won
	 * one, e.g. last_won_mission 2 gives 3.
	 */
	private static int last_mission = -1;
	
	public SceneSelectMission(SceneFactory fact)
	{
		factory = fact;
		
		if(last_mission==-1)
			last_mission = Config.last_won_mission+1;
	}	

	@Override
	public void init(GL11 gl, int width, int height)
	{
		Lang.load(gl,Config.language,false);
		Utils.initGLDefault(gl,Renderer.getWidth(),Renderer.getHeight());
		Utils.setOrtho(gl,Renderer.getWidth(),Renderer.getHeight());
		
		// Row height scaled from the screen height: for a height of 480, 480 × 0.08125 × 0.8 =
		// 31.2.
		float fHeight = height*0.08125f*0.8f;		
		
		Layout l = new Layout(true);
		
		slider = new Slider(gl);
		
		for(int i=0; i<factory.getNumber(); i++)
		{			
			Widget frame = makeFrame(gl, factory.getImage(i), factory.getName(i), fHeight);
			slider.addWidget(frame);
		}
		
		Style default_style = new Style();
		back = new Button(default_style,Lang.s("back"),fHeight,Align.RIGHT);
		
		Layout bottom = new Layout();
		bottom.addWidget(new LayoutEmpty(),6);
		bottom.addWidget(back,1);
		
		// The slider takes 6 of 7 vertical shares and the back row takes 1; within that row, the
		// button takes 1 of 7 shares on the right.
		l.addWidget(slider, 6);
		l.addWidget(new LayoutMargin(bottom,5), 1);
		
		layout = l;
		// Layout runs before registration, presumably so the widgets register with their final
		// bounds.
		layout.layout(0, 0, Renderer.getWidth(), Renderer.getHeight());
			
		slider.register();
		back.register();
		
		slider.selectWidget(last_mission);
	}
	
	@Override
	public void initLoading(GL11 gl, int width, int height)
	{
	}

	@Override
	public void renderLoading(GL11 gl,float timer)
	{
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL11.GL_COLOR_BUFFER_BIT|GL11.GL_DEPTH_BUFFER_BIT|GL11.GL_STENCIL_BUFFER_BIT);
	}

	@Override
	public void ready()
	{
		MusicManager.getMusicManager().play("music/menu", "music/alien1");
	}

	@Override
	public void render(GL11 gl, float timer, long milli_timer)
	{		
		if(timer<0) return;
		
		gl.glClear(GL11.GL_COLOR_BUFFER_BIT|GL11.GL_DEPTH_BUFFER_BIT|GL11.GL_STENCIL_BUFFER_BIT);

		gl.glViewport(0, 0, Renderer.getWidth(), Renderer.getHeight());
		gl.glClear(GL11.GL_DEPTH_BUFFER_BIT|GL11.GL_STENCIL_BUFFER_BIT);

		gl.glLoadIdentity();
		// Passing height as bottom and 0 as top puts the origin at the top-left, with y growing
		// downward.
		gl.glOrthof(0, Renderer.getWidth(), Renderer.getHeight(), 0, -10000.0f, 10000.0f);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		gl.glDepthFunc(GL11.GL_LEQUAL);
		
		gl.glDisable(GL11.GL_BLEND);
		gl.glDisable(GL11.GL_DEPTH_TEST);
		
		gl.glEnable(GL11.GL_BLEND);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		
		// The 20-byte stride fits interleaved vertices of 3 position floats (12 bytes) followed by
		// 2 texture floats (8 bytes), which is why texture coordinates start at offset 12.
		gl.glVertexPointer(3, GL11.GL_FLOAT, 20, 0);
		gl.glTexCoordPointer(2, GL11.GL_FLOAT, 20, 12);

		layout.draw(gl,timer);

		processClicked();
	}
	
	public void processClicked()
	{
		if(back.isTriggered() || KeyState.isBack())
			Renderer.getRenderer().setScene(new SceneMenus());
		
		// getClicked returns -1 when no frame is clicked; in that case nothing further happens.
		if(slider.getClicked()==-1) return;
		
		// Demo builds allow indices 0 to 4; otherwise indices up to last_won_mission + 1 are
		// allowed. For example, with last_won_mission 2, a click on 5 only resets the click.
		if(DestroyActivity.is_demo)
		{
			if(slider.getClicked()<=4)
			{
				last_mission = slider.getClicked();
				Renderer.getRenderer().setScene(factory.getScene(slider.getClicked()));
			}
			else 
				slider.resetClicked();
		}
		else
		{
			if(slider.getClicked()<=Config.last_won_mission+1)
			{
				last_mission = slider.getClicked();
				Renderer.getRenderer().setScene(factory.getScene(slider.getClicked()));
			}
			else 
				slider.resetClicked();
		}
	}
	
	//make a text centered above a picture
	//return a widget build with layouts
	public Widget makeFrame(GL11 gl,String image,String text,float height)
	{
		// The title button takes 1 share and the image 5 in the vertical layout, which is wrapped
		// in a 20 by 10 margin.
		Style default_style = new Style(1,1,0);
		
		Layout button_layout = new Layout(true);
		Button button = new Button(default_style,Lang.s(text),height,Align.CENTER); 
		button_layout.addWidget(button,1);
		
		Image image_view = new Image(image, gl);
		button_layout.addWidget(image_view,5);
		
		return new LayoutMargin(button_layout,20,10);
	}
	
	public void register_controls()
	{
	}
	
	public void onTouch(MotionEvent event)
	{
		if(touch_manager != null)
			touch_manager.onTouch(event);
	}
	
	public void fireKey(boolean enter)
	{
	}
}
