/*
 * Holds game settings as static fields, persists them in Android shared preferences, and turns raw
 * menu choices into derived values used elsewhere. init must run before load or save so the
 * preferences handle exists. load reads the stored values and then calls set, which recomputes the
 * derived fields and pushes texture, music volume and orientation settings into their managers.
 * save writes the raw choices, progress and scores back.
 */
package com.telrafen.destroy;

import android.content.Context;
import android.content.SharedPreferences;

import lorvimex.MusicManager;

import mermaid.TextureManager;
import mermaid.ui.Lang;
import mermaid.ui.Orientation;

public class Config {

	private static SharedPreferences prefs;
	
	/**
	 * Read back by load, but save writes the language reported by Lang rather than this field.
	 */
	public static String language = "EN";
	public static boolean first_startup = true;
	public static int difficulty = 1;
	public static int last_won_mission = -1;
	
	// config
	public static int controls_mode = 0;
	public static float controls_sensitivity = 0.5f;
	public static int controls_station = 0;
	public static int controls_revert = 0;
	
	// graphic
	public static int video_resolution = 0;
	public static int video_textures = 0;
	public static int video_mipmap = 0;
	public static int video_quality = 0;
	
	// audio
	public static float audio_music = 1;
	public static float audio_effects = 0.8f;
	public static int audio_channels = 2;
	
	// scores
	public static int score_car1 = 0;
	public static int score_car2 = 0;
	public static int score_car3 = 0;
	public static int score_building = 0;
	public static int score_pedestrians = 0;
	
    // extracted values
    
    public static boolean use_gsensor = true;
    /**
     * Derived by set as controls_sensitivity doubled, so 0.5 gives 1.0. This field and the ones
     * below are recomputed on every set and are never stored.
     */
    public static float sensibility = 1f;
    public static float neutral = 0;
    public static boolean revert_horizontal = false;
    public static boolean revert_vertical = false;
    /**
     * The window size is divided by this to get the GL surface size: 1.5 turns a 1920-wide window
     * into a 1280-wide surface.
     */
    private static float scale_factor = 1;
    public static boolean extra_fx = true;
    public static boolean shadow = true;
    public static boolean lightmap = true;
    public static float effect_level = 0.8f;
    public static float music_level = 1f;
    public static int channels = 8;
    
    // app config
    public static boolean play_intro = true;
    
	public static void init(Context context){
		prefs = context.getSharedPreferences("options", 0);
	}
	
	public static void setLanguage(String lang){
		language = lang;
		// Marks the language choice as made, but nothing is stored until save runs.
		first_startup = false;
	}
	public static void setDifficulty(int d){
		difficulty = d;
	}
	/**
	 * Only ever raises the value, and saves only when it changes: with 3 stored, a call with 2
	 * does nothing.
	 */
	public static void setLastWonMission(int mission){
		if (last_won_mission < mission){
			last_won_mission = mission;
			save();
		}
	}
	
	/**
	 * Parameters follow the field order: controls mode, sensitivity, station and revert; video
	 * resolution, textures, mipmap and quality; music, effects and channels. TextureManager,
	 * MusicManager and Orientation must be usable when this runs, because the end of the method
	 * calls into each of them.
	 */
	public static void set(
			int c_m, float c_s, int c_t, int c_r, 
			int v_r, int v_s, int v_m, int v_q,
			float a_m, float a_e, int a_c){
		
		controls_mode = c_m;
		controls_sensitivity = c_s;
		controls_station = c_t;
		controls_revert = c_r;
		
		video_resolution = v_r;
		video_textures = v_s;
		video_mipmap = v_m;
		video_quality = v_q;
		
		audio_music = a_m;
		audio_effects = a_e;
		audio_channels = a_c;
		
		if (c_m == 0){
			use_gsensor = true;
		} else {
			use_gsensor = false;
		}
		sensibility = c_s * 2;
		
		if (c_t == 0){
			neutral = 0;
		} else {
			// Any nonzero station choice tilts the neutral angle by −π/3, which is 60 degrees.
			neutral = -(float)Math.PI/3;
		}
	
		// Revert works as two bits: 1 flips horizontal, 2 flips vertical, 3 flips both and 0 flips
		// neither.
		if (c_r == 1 || c_r == 3){
			revert_horizontal = true;
		} else {
			revert_horizontal = false;
		}
		
		if (c_r == 2 || c_r == 3){
			revert_vertical = true;
		} else {
			revert_vertical = false;
		}
		
		if (v_r == 1){
			scale_factor = 3f/2f;
		} else if (v_r == 2){
			scale_factor = 2;
		} else {
			scale_factor = 1;
		}

		int filter;
		// Texture choice 0 maps to 1, 2 maps to 4, and any other value, including 1, maps to 2.
		if (v_s == 0){
			filter = 1;
		} else if (v_s == 2){
			filter = 4;
		} else {
			filter = 2;
		}
		
		boolean mip = true;
		if (v_m == 1){
			mip = false;
		}
		
		TextureManager.getTextureManager().config(filter, mip);
		
		// Quality 0 or any unknown value enables all effects, 1 drops only extra_fx, and 2 drops
		// all three.
		if (v_q == 1){
			extra_fx = false;
			shadow = true;
			lightmap = true;
		} else if (v_q == 2){
			extra_fx = false;
			shadow = false;
			lightmap = false;
		} else {
			extra_fx = true;
			shadow = true;
			lightmap = true;
		}
		
		effect_level = a_e;
		music_level = a_m;
		// Channel choices 0, 1 and 2 map to 2, 4 and 8 channels, and anything else maps to 16. The
		// default choice of 2 gives 8.
		if (a_c == 0){
			channels = 2;
		} else if (a_c == 1){
			channels = 4;
		} else if (a_c == 2){
			channels = 8;
		} else {
			channels = 16;
		}
		
		MusicManager.getMusicManager().setVolume(music_level);
		
		Orientation.updateCalibration();
	}
	
	public static void save(){
		// Any exception is dropped and nothing is written, including the one raised by a missing
		// preferences handle when init has not run.
		try{
			SharedPreferences.Editor edit = prefs.edit();
		
			edit.putString("language", Lang.getLanguage());
			edit.putBoolean("first_startup", first_startup);
			edit.putInt("difficulty", difficulty);
			edit.putInt("last_won_mission", last_won_mission);

			edit.putInt("controls_mode", controls_mode);
			edit.putFloat("controls_sensitivity", controls_sensitivity);
			edit.putInt("controls_station", controls_station);
			edit.putInt("controls_revert", controls_revert);
		
			edit.putInt("video_resolution", video_resolution);
			edit.putInt("video_textures", video_textures);
			edit.putInt("video_mipmap", video_mipmap);
			edit.putInt("video_quality", video_quality);

			edit.putFloat("audio_music", audio_music);
			edit.putFloat("audio_effects", audio_effects);
			edit.putInt("audio_channels", audio_channels);
			
			edit.putInt("score_car1", score_car1);
			edit.putInt("score_car2", score_car2);
			edit.putInt("score_car3", score_car3);
			edit.putInt("score_building", score_building);
			edit.putInt("score_pedestrians", score_pedestrians);
			
			// commit writes to storage synchronously on the calling thread.
			edit.commit();
		}catch(Throwable t){
			
		}	
	}
	
	public static void load(){
		// If reading fails partway, fields already read keep their stored values and the rest keep
		// their current ones. set still runs afterwards.
		try{
			language = prefs.getString("language", "EN");
			first_startup = prefs.getBoolean("first_startup", true);
			difficulty = prefs.getInt("difficulty", 1);
			last_won_mission = prefs.getInt("last_won_mission", -1);
		
			controls_mode = prefs.getInt("controls_mode", 0);
			controls_sensitivity = prefs.getFloat("controls_sensitivity", 0.5f);
			controls_station = prefs.getInt("controls_station", 0);
			controls_revert = prefs.getInt("controls_revert", 0);
		
			video_resolution = prefs.getInt("video_resolution", 0);
			video_textures = prefs.getInt("video_textures", 0);
			video_mipmap = prefs.getInt("video_mipmap", 0);
			video_quality = prefs.getInt("video_quality", 0);
		
			audio_music = prefs.getFloat("audio_music", 1);
			audio_effects = prefs.getFloat("audio_effects", 0.8f);
			audio_channels = prefs.getInt("audio_channels", 2);
		
			score_car1 = prefs.getInt("score_car1", 0);
			score_car2 = prefs.getInt("score_car2", 0);
			score_car3 = prefs.getInt("score_car3", 0);
			score_building = prefs.getInt("score_building", 0);
			score_pedestrians = prefs.getInt("score_pedestrians", 0);
		}catch(Throwable t){
			
		}
		
		set(
				controls_mode,
				controls_sensitivity, 
				controls_station,
				controls_revert,
				
				video_resolution,
				video_textures,
				video_mipmap,
				video_quality,
				
				audio_music,
				audio_effects,
				audio_channels);
	}
	
	public static float getScaleFactor(){
		return scale_factor;
	}
}
