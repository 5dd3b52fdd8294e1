/*
 * Hosts the game inside an Android activity that it is given. start wires up the filesystem,
 * resets the engine's managers, loads settings, and installs a GL surface whose renderer begins
 * with the logo scene. The activity forwards its lifecycle, result, key and touch callbacks to the
 * matching methods here. Static entry points let game code ask the UI thread, through handlers
 * created in start, to open a store or web page, show an error toast, share text, or finish the
 * activity.
 */
package com.telrafen.destroy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.Window;
import android.widget.Toast;

import gameengine.KeyState;

import lorvimex.FXManager;
import lorvimex.MusicManager;
import lorvimex.SoundManager;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

import mermaid.AnimationArmaturePlayer;
import mermaid.MeshManager;
import mermaid.Renderer;
import mermaid.Scene;
import mermaid.TextureManager;
import mermaid.filesystem.MermaidFilesystem;
import mermaid.ui.Lang;
import mermaid.ui.Orientation;
import mermaid.ui.TouchManager;

public class DestroyActivity {   
    
    private Activity activity;
    
    private GLSurfaceView GLView;

    private TouchManager touch_manager;
    
    private Scene scene = null;
    /**
     * Cleared once the activity gets a result back from something it launched, so a later start
     * skips the intro.
     */
    private boolean play_intro = true;
    
	public static int user;
	public static int key;
	public static int sum;
	
	private static Handler handler_more;
	private static Handler handler_error;
	private static Handler handler_twitter;
	private static Handler handler_exit;
	
	/**
	 * Static so the static handlers can choose the store page over the website.
	 */
	public static boolean is_demo;
	
    public DestroyActivity(Activity a, boolean is_demo) {
		this.activity = a;
		DestroyActivity.is_demo = is_demo;
    }
    
    /**
     * A Handler built without a looper argument binds to the calling thread, so this must run on
     * the UI thread. start calls it before anything can use the static senders.
     */
    public void registerHandlers(){
    	
        handler_more = new Handler() {
			public void handleMessage(Message msg) {
				if (DestroyActivity.is_demo){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.telrafen.pmbdmarket"));
					activity.startActivityForResult(intent, 0);
				}else{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example"));
					activity.startActivityForResult(intent, 0);
				}
			}
		};
			
		handler_error = new Handler() {
			public void handleMessage(Message msg) {
				Toast.makeText(activity, "Package is corrupted. Please reinstall", Toast.LENGTH_LONG).show();
			}
		};
			
		handler_twitter = new Handler() {
			public void handleMessage(Message msg) {
				Intent i = findTwitterClient();
				if (i == null){
	                // With no preferred client installed, this falls back to a plain-text send
	                // intent that lets the system offer any matching app.
	                i = new Intent(android.content.Intent.ACTION_SEND);
	            	i.setType("text/plain");
				}
				// The text arrives in the message bundle under the key set by startTwitterActivity
				// and gets a fixed tag prefix.
				i.putExtra(android.content.Intent.EXTRA_TEXT, "#PMBD: " + msg.getData().getString("text"));
		    	activity.startActivityForResult(i, 0);
			}
		};
			
		handler_exit = new Handler() {
			public void handleMessage(Message msg) {
				activity.finish();
			}
		};
    }
    
    /**
     * These static senders need registerHandlers to have run first; until then the handler fields
     * are null.
     */
    public static void startMoreActivity(){
    	handler_more.sendEmptyMessage(1);
    }
    
    public static void exit(){
    	handler_exit.sendEmptyMessage(1);
    }
    
    public static void startTwitterActivity(String text){
    	Message m = new Message();
    	Bundle b = new Bundle();
    	b.putString("text", text);
    	m.setData(b);
    	handler_twitter.sendMessage(m);
    }
    
    public static void startErrorActivity(){
		handler_error.sendEmptyMessage(1);
    }
    
    /**
     * Matches installed activities against a fixed package list in order of preference. The first
     * list entry that an installed package name starts with wins, and null means none was found.
     */
    public Intent findTwitterClient() {
        final String[] twitterApps = {
                // package // name
                "com.twitter.android", // official
                "com.twidroid", // twidroid
                "com.handmark.tweetcaster", // Tweecaster
                "com.thedeck.android" // normal deck android
         };
         Intent tweetIntent = new Intent();
         tweetIntent.setType("text/plain");
         final PackageManager packageManager = activity.getPackageManager();
         List<ResolveInfo> list = packageManager.queryIntentActivities(tweetIntent,
                 PackageManager.MATCH_DEFAULT_ONLY);

         for (int i = 0; i < twitterApps.length; i++) {
             for (ResolveInfo rinfo : list) {
                 String pkgName = rinfo.activityInfo.packageName;
                 if (pkgName != null && pkgName.startsWith(twitterApps[i])) {
                      tweetIntent.setPackage(pkgName);
                      return tweetIntent;
                 }
             }
         }
         return null;
     }

    public void start(Window window){
    	// Set first, so that pause and activityResult, which return early until start has run,
    	// become active.
    	is_started = true;
    	this.registerHandlers();
    	
                
        MermaidFilesystem.init(
        		true,
        		"telrafen/destroy/assets",
        		activity.getAssets());
        
        MermaidFilesystem.loadPack(MermaidFilesystem.PackType.INTERNAL, "pack.big.png");
    	
        // The engine singletons are reset before settings load, because Config.load pushes values
        // into the texture and music managers.
        MusicManager.reset();
        SoundManager.reset();
        MeshManager.reset();
        TextureManager.reset();
        FXManager.reset();
        AnimationArmaturePlayer.free();
        Lang.init();
        
        GLView = new GLSurfaceView(activity);
        
        Config.init(activity);
        Config.load();
        
        TouchManager.reset();
        touch_manager = TouchManager.getTouchManager();

        int swidth = window.getDecorView().getWidth();
        int sheight = window.getDecorView().getHeight();
        
        // The surface renders at the window size divided by the scale factor and is stretched to
        // the window. A factor of 2 renders a 1280×720 window at 640×360, while the renderer below
        // still gets the full window size.
        GLView.getHolder().setFixedSize((int)(swidth/Config.getScaleFactor()), (int)(sheight/Config.getScaleFactor()));

        Renderer renderer = new Renderer(activity, GLView, swidth, sheight);

        scene = new SceneLogo(play_intro);
        renderer.setScene(scene);
        
        // GLSurfaceView requires the config chooser to be set before setRenderer.
        GLView.setEGLConfigChooser(new MyConfigChooser());

        GLView.setRenderer(renderer);
        
        GLView.setKeepScreenOn(true);

        // disable the view's drawing cache
        GLView.setDrawingCacheEnabled(false);
        
        activity.setContentView(GLView);

        // Starts orientation tracking with the display rotation fixed at 90 degrees.
        Orientation.onResume(activity.getApplicationContext(), Surface.ROTATION_90);
    }
    
    private boolean is_started = false;
    
    /**
     * Saves settings on every pause, after stopping music and resetting sounds.
     */
    public void pause(){
    	if (!is_started){
    		return;
    	}
    	
    	GLView.onPause();
    	Orientation.onPause(activity.getApplicationContext());
    	MusicManager.getMusicManager().stop();
    	SoundManager.reset();
    	Config.save();
    }
    
    public void resume(){
    
    }
    
    public void activityResult(int requestCode, int resultCode, Intent data){
    	if (! is_started){
    		return;
    	}
    	play_intro = false;
    }
    
    public boolean dispatchKeyEvent(KeyEvent event){
    	// Returns whether KeyState consumed the key.
    	if (KeyState.dispatchKeyEvent(event)){
    		return true;
    	}
    	return false;
    }
    
    /**
     * Reports every touch as handled. Before start there is no touch manager, so the event is
     * dropped.
     */
    public boolean dispatchTouchEvent(MotionEvent event){
        if (touch_manager != null){
        	touch_manager.onTouch(event);
        }
    	return true;
    }
    
    /**
     * Asks EGL for a single config with at least 16 depth bits, 8 stencil bits and any color and
     * alpha depth, and returns the first match.
     */
    private class MyConfigChooser implements GLSurfaceView.EGLConfigChooser{

		@Override
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			EGLConfig [] configs = new EGLConfig[1];
			int [] ncfg = new int[1];
			
	        int[] attrib_list = new int[]{
	        		EGL10.EGL_RED_SIZE, 0,
	        		EGL10.EGL_GREEN_SIZE, 0,
	        		EGL10.EGL_BLUE_SIZE, 0,
	        		EGL10.EGL_ALPHA_SIZE, 0,
	        		EGL10.EGL_DEPTH_SIZE, 16,
	        		EGL10.EGL_STENCIL_SIZE, 8,
	        		EGL10.EGL_NONE};
	        
	        egl.eglChooseConfig(display, attrib_list, configs, 1, ncfg);
	        
	        int[] r = new int[1];
	        int[] g = new int[1];
	        int[] b = new int[1];
	        int[] a = new int[1];
	        int[] d = new int[1];
	        int[] s = new int[1];
	        
	        for(int i = 0; i < ncfg[0]; i++){
	        	egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_RED_SIZE, r);
	        	egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_GREEN_SIZE, g);
	        	egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_BLUE_SIZE, b);
	        	egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_ALPHA_SIZE, a);
	        	egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_DEPTH_SIZE, d);
	        	egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_STENCIL_SIZE, s);		
	        }
			
			return configs[0];
		}
    	
    }
}
