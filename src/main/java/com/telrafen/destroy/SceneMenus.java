/*
 * Runs the game's main menu: init builds one widget tree per screen (main, options, four options
 * sub-pages, two language pickers and three score pages), and setLayout swaps which tree is shown.
 * The field layout holds the current screen and is shared state: setLayout registers touch widgets
 * according to it, processButtons picks actions and render picks what to draw by comparing it by
 * identity against each screen's root. render draws a looping 3D background in a band, then the
 * widgets, then polls every button through processButtons, then a fade-in on top. Settings widgets
 * are filled from Config by load() and written back by save() when the player leaves the options
 * page.
 */
package com.telrafen.destroy;

import android.view.MotionEvent;

import lorvimex.MusicManager;
import lorvimex.SoundManager;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Camera;
import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Renderer;
import mermaid.Scene;
import mermaid.Screen;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.Utils;
import mermaid.cutscene.Cutscene;
import mermaid.ui.Align;
import mermaid.ui.Button;
import mermaid.ui.Lang;
import mermaid.ui.Layout;
import mermaid.ui.LayoutEmpty;
import mermaid.ui.LayoutGrid;
import mermaid.ui.LayoutMargin;
import mermaid.ui.RadioButton;
import mermaid.ui.Scale;
import mermaid.ui.ScreenFadeIn;
import mermaid.ui.Style;
import mermaid.ui.TextScrolled;
import mermaid.ui.TouchManager;
import mermaid.ui.Widget;

public class SceneMenus implements Scene {
	private TouchManager touch_manager = null;

	private RadioButton controls_mode;
	private Scale controls_sensitivity;
	private RadioButton controls_station;
	private RadioButton controls_revert;

	private RadioButton video_resolution;
	private RadioButton video_textures;
	private RadioButton video_mipmap;
	private RadioButton video_quality;

	private Scale audio_music;
	private Scale audio_effects;
	private RadioButton audio_channels;
	/**
	 * Music level last sent to MusicManager; processButtons compares the music slider against it
	 * so setVolume runs only when the value changes. init seeds it from Config.music_level.
	 */
	private float current_level = 1;
	
	private Button language_french;
	private Button language_english;
	private Button language_german;
	private Button language_spanish;
	private Button language_korean;
	private Button language_italian;
	private Button language_portuguese;
	private Button language_japanese;
	
	private ScreenFadeIn screen_fadein;
	
	private Widget screen_main;
	private Button main_exit;
	private Button main_play;
	private Button main_setup;
	private Button main_score;
	private Button main_more;
	
	private MenuSetup menu_setup;
	private Button setup_choose_language;
	private Button setup_controls;
	private Button setup_video;
	private Button setup_audio;

	private MenuSetup menu_language;
	private MenuSetup menu_controls;
	private MenuSetup menu_video;
	private MenuSetup menu_audio;
	/**
	 * Shows the same eight language buttons as menu_language but is built with no back screen, so
	 * it has no back button; init shows it instead of the main screen on first startup.
	 */
	private MenuSetup menu_first_language;
	
	/**
	 * Root of the screen now shown; it is compared by identity, never by content.
	 */
	private Widget layout;
	
	/**
	 * Height and vertical offset of the band the 3D background is drawn in; worked out at the end
	 * of init.
	 */
	private float h2, hb;
	
	private Cutscene bg_anim;
	private Camera camera;
	/**
	 * Assigned by every MenuSetup and MenuScore constructor, so they hold whatever the last
	 * constructed menu allocated; render draws them over the background.
	 */
	private Mesh mask;
	private Mesh title;
	private Mesh demo;
	
	private Texture texture_mask;
	private Texture texture_title;
	
	private MenuScore menu_score1;
	private MenuScore menu_score2;
	private MenuScore menu_score3;
	
	/**
	 * One score page: scrolled score text above a row with a share icon, a share label and a next
	 * button. next switches to back_screen, which lets the three pages form a chain.
	 */
	private class MenuScore {
		private Button next;
		private Button twitter1;
		private Button twitter2;
		private Layout layout;
		private Widget back_screen;
		private String message;
		
		public MenuScore(GL11 gl, float buttons_height, TextScrolled text, Widget back_screen) {
			this.back_screen = back_screen;
			// The String taken here is what check_triggers shares, whatever the widget shows
			// later.
			this.message = text.toString();

			// These assignments write the enclosing scene's shared fields, not fields of this
			// page.
			mask = MeshManager.getMeshManager().allocateMesh("ui/mask");
			title = MeshManager.getMeshManager().allocateMesh("cutscenes/title");

			if (DestroyActivity.is_demo)
				demo = MeshManager.getMeshManager().allocateMesh("cutscenes/demo");
			
			texture_mask = TextureManager.getTextureManager().allocateTexture("cutscenes/mainmenu", gl);
			texture_title = TextureManager.getTextureManager().allocateTexture("cutscenes/mainmenu2", gl);
			
			// An empty slot weighted 1 precedes the content weighted 4.5; inside the content, the
			// text gets weight 5 against 1 for the button row.
			layout = new Layout();
			layout.addWidget(new LayoutEmpty(), 1);
			
			Layout main = new Layout(true);
			layout.addWidget(main, 4.5f);
			
			Layout margin1 = new Layout(true);
			main.addWidget(new LayoutMargin(margin1, 10, 10), 5);
			
			Style yellow = new Style(1, 1, 0);
			
			margin1.addWidget(text, 1);
			
			next = new Button(yellow, Lang.s("next"), buttons_height, Align.RIGHT);
			
			// The icon and the label do the same thing, so check_triggers tests them together.
			twitter1 = new Button("ui/twitter", gl);
			twitter1.setImageStretch(true);
			twitter1.setImageProportional(true);
			twitter2 = new Button(yellow, Lang.s("twitter"), buttons_height, Align.LEFT);
			
			Layout layout2 = new Layout();
			layout2.addWidget(twitter1, 0.5f);
			layout2.addWidget(twitter2, 1);
			layout2.addWidget(next, 1);

			main.addWidget(new LayoutMargin(layout2, 10), 1);
		}
		
		public Widget getLayout() {
			return layout;
		}
		
		/**
		 * setLayout calls this right after clearing the TouchManager, when this page becomes
		 * current.
		 */
		public void register() {
			next.register();
			twitter1.register();
			twitter2.register();
		}
		
		/**
		 * Returns true only when it switched layout. A share press returns false, so in
		 * processButtons' short-circuit chain the next score page is still checked, and if all
		 * return false the chain goes on to the options entries.
		 */
		public boolean check_triggers() {
			if (back_screen != null && next.isTriggered()) {
				setLayout(back_screen);
				return true;
			}
			if (twitter1.isTriggered() || twitter2.isTriggered()) {
				twitter1.acknowledge();
				twitter2.acknowledge();
				DestroyActivity.startTwitterActivity(message);
			}
			return false;
		}
	}
		
	/**
	 * Generic settings page taking up to sixteen widgets: odd-numbered ones (labels in every
	 * caller) and even-numbered ones (their controls), plus the screen its back button returns to.
	 * A null back_screen leaves back null and omits the button row.
	 */
	private class MenuSetup {
		private Button back;
		private Layout layout;
		private Widget back_screen;

		public MenuSetup(GL11 gl, float buttons_height,
				Widget choose1, Widget choose2,
				Widget choose3, Widget choose4,
				Widget choose5, Widget choose6,
				Widget choose7, Widget choose8,
				Widget choose9, Widget choose10, 
				Widget choose11, Widget choose12,
				Widget choose13, Widget choose14,
				Widget choose15, Widget choose16,
				Widget back_screen) {
			
			this.back_screen = back_screen;

			mask = MeshManager.getMeshManager().allocateMesh("ui/mask");
			title = MeshManager.getMeshManager().allocateMesh("cutscenes/title");
			
			if (DestroyActivity.is_demo)
				demo = MeshManager.getMeshManager().allocateMesh("cutscenes/demo");
			
			texture_mask = TextureManager.getTextureManager().allocateTexture("cutscenes/mainmenu", gl);
			texture_title = TextureManager.getTextureManager().allocateTexture("cutscenes/mainmenu2", gl);
			
			layout = new Layout();
			layout.addWidget(new LayoutEmpty(), 1);
			
			Layout main = new Layout(true);
			layout.addWidget(main, 4.5f);
			
			Layout margin1 = new Layout();
			main.addWidget(new LayoutMargin(margin1, 10, 5), 5);
			
			Style yellow = new Style(1, 1, 0);
			
			// The back row, an empty slot weighted 4 before the button, exists only when there is
			// a screen to return to.
			if (back_screen != null) {
				back = new Button(yellow, Lang.s("back"), buttons_height, Align.RIGHT);
				Layout layout2 = new Layout();
				layout2.addWidget(new LayoutEmpty(), 4);
				layout2.addWidget(back, 1);
				main.addWidget(new LayoutMargin(layout2, 10), 1);
			}

			// The first four odd slots always produce four entries; a null becomes an empty
			// placeholder so entries keep the same share of space.
			Layout layout2 = new Layout(true);
			
			if (choose1 != null)
				layout2.addWidget(choose1, 1);
			else
				layout2.addWidget(new LayoutEmpty(), 1);
			
			if (choose3 != null)				
				layout2.addWidget(choose3, 1);
			else
				layout2.addWidget(new LayoutEmpty(), 1);
			
			if (choose5 != null)
				layout2.addWidget(choose5, 1);
			else
				layout2.addWidget(new LayoutEmpty(), 1);
			
			if (choose7 != null)
				layout2.addWidget(choose7, 1);
			else
				layout2.addWidget(new LayoutEmpty(), 1);
			
			margin1.addWidget(layout2, 1);
			
			// choose9 turns on a second group of 9, 11, 13 and 15 with no null checks, so a caller
			// passing choose9 must pass all four; the language menus use it to split eight buttons
			// into two groups of four.
			if (choose9 != null) {
				Layout layout3 = new Layout(true);
				layout3.addWidget(choose9, 1);
				layout3.addWidget(choose11, 1);
				layout3.addWidget(choose13, 1);
				layout3.addWidget(choose15, 1);
				margin1.addWidget(layout3, 1);
			}
			
			// The even group is built only when choose2 is set and takes weight 1.5 against 1 for
			// the first group; the language menus pass no even widgets and get no such group.
			if (choose2 != null) {
				Layout layout3 = new Layout(true);
				
				if (choose2 != null)
					layout3.addWidget(choose2, 1);
				else
					layout3.addWidget(new LayoutEmpty(), 1);
				
				if (choose4 != null)
					layout3.addWidget(choose4, 1);
				else
					layout3.addWidget(new LayoutEmpty(), 1);
				
				if (choose6 != null)
					layout3.addWidget(choose6, 1);
				else
					layout3.addWidget(new LayoutEmpty(), 1);
				
				if (choose8 != null)
					layout3.addWidget(choose8, 1);
				else
					layout3.addWidget(new LayoutEmpty(), 1);
				
				margin1.addWidget(layout3, 1.5f);
			}
		}
		
		public Widget getLayout() {
			return layout;
		}
		
		/**
		 * Only the back button is registered here; setLayout registers the page's controls itself.
		 * It is called only for menus built with a back_screen, since back is null otherwise.
		 */
		public void register() {
			back.register();
		}
		
		/**
		 * The null test comes first so a page without a back button never touches back.
		 */
		public boolean check_triggers() {
			if (back_screen != null && back.isTriggered()) {
				setLayout(back_screen);
				return true;
			}
			return false;
		}		
	}

	/**
	 * Widgets are built in init, which receives the GL context and screen size.
	 */
	public SceneMenus() {
		// nothing here
	}
	
	public void ready() {
		MusicManager.getMusicManager().play("music/menu", "music/menu");
	}

	/**
	 * Clears to opaque black while the scene loads; renderLoading does the same each frame.
	 */
	public void initLoading(GL11 gl, int w, int h) {
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);
	}

	public void init(GL11 gl, int w, int h) {
		// Every Lang.s call below reads the strings loaded here, so this must run before any
		// widget is built.
		Lang.load(gl, Config.language, false);
		
		Screen.setDefaultColors(1, 1, 1);
		Screen.resetColors(gl);

		Utils.initGLDefault(gl, Renderer.getWidth(), Renderer.getHeight());
		Utils.setOrtho(gl, Renderer.getWidth(), Renderer.getHeight());

		// Button height from the width passed in: with w = 800, 800 × 0.08125 = 65, times 0.6
		// gives 39 pixels. The later text_height uses 0.55 of Renderer.getWidth() instead, 35.75
		// at width 800.
		float menu_height = w * 0.08125f * 1.0f * 0.6f;
		
		// Full-screen fade, drawn last in render over everything else.
		screen_fadein = new ScreenFadeIn(gl, 1, 0, 0, 0);
		screen_fadein.layout(0, 0, Renderer.getWidth(), Renderer.getHeight());
		
		// A twentieth of the screen height, e.g. 24 pixels at height 480, used for the audio
		// sliders; the sensitivity slider computes the same value inline.
		float scale_height = Renderer.getHeight() / 20.0f;
		
		Style white = new Style();
		Style yellow = new Style(1, 1, 0);
		
		main_exit = new Button("ui/pausebutton_icon", gl);
		main_play = new Button(yellow, Lang.s("play"), menu_height, Align.RIGHT);
		main_score = new Button(yellow, Lang.s("score"), menu_height, Align.RIGHT);
		main_setup = new Button(yellow, Lang.s("options"), menu_height, Align.RIGHT);
		
		if (DestroyActivity.is_demo)
			main_more = new Button(yellow, Lang.s("more_games_demo"), menu_height, Align.RIGHT);
		else
			main_more = new Button(yellow, Lang.s("more_games"), menu_height, Align.RIGHT);

		// Main menu widgets
		Layout main = new Layout();
		
		LayoutGrid topLeft = new LayoutGrid();
		// Square exit button an eighth of the height on each side, 60 pixels at h = 480.
		topLeft.addWidget(main_exit, 0, 0, h / 8.0f, h / 8.0f);
		main.addWidget(topLeft, 2);
		
		Layout center = new Layout(true);
		center.addWidget(main_play, 1);
		center.addWidget(main_score, 1);
		center.addWidget(main_setup, 1);
		center.addWidget(main_more, 1);

		main.addWidget(center, 1);

		screen_main = new LayoutMargin(main, 10, 20);

		// Setup menu widgets

		float text_height = Renderer.getWidth() * 0.08125f * 1.0f * 0.55f;

		// These white buttons open the sub-pages; processButtons maps each one to its page.
		setup_choose_language = new Button(white, Lang.s("CURRENT_LANGUAGE"), text_height, Align.LEFT);
		setup_controls = new Button(white, Lang.s("configure"), text_height, Align.LEFT);
		setup_video = new Button(white, Lang.s("configure"), text_height, Align.LEFT);
		setup_audio = new Button(white, Lang.s("configure"), text_height, Align.LEFT);
		
		// Taken before the audio page exists, so the first slider check only calls setVolume if
		// the slider differs from the stored music level.
		current_level = Config.music_level;
		
		// Yellow labels pair with the four buttons above; back returns to screen_main, and leaving
		// this page is where settings are saved (see processButtons).
		menu_setup = new MenuSetup(gl, text_height,
				new Button(yellow, Lang.s("language"), text_height, Align.LEFT),
				setup_choose_language,
				new Button(yellow, Lang.s("controls"), text_height, Align.LEFT),
				setup_controls,
				new Button(yellow, Lang.s("video"), text_height, Align.LEFT),
				setup_video,
				new Button(yellow, Lang.s("audio"), text_height, Align.LEFT),
				setup_audio,				
				null, null, null, null, null, null, null, null, screen_main);
		
		
		// language menu
		language_french = new Button(yellow, Lang.s("FR"), menu_height, Align.CENTER);
		// These eight buttons are shared by menu_language and menu_first_language, so one set of
		// triggers in processButtons serves both pages.
		language_english = new Button(yellow, Lang.s("EN"), menu_height, Align.CENTER);
		language_spanish = new Button(yellow, Lang.s("SP"), menu_height, Align.CENTER);
		language_korean = new Button(yellow, Lang.s("KR"), menu_height, Align.CENTER);
		language_german = new Button(yellow, Lang.s("GE"), menu_height, Align.CENTER);
		language_italian = new Button(yellow, Lang.s("IT"), menu_height, Align.CENTER);
		language_portuguese = new Button(yellow, Lang.s("PO"), menu_height, Align.CENTER);
		language_japanese = new Button(yellow, Lang.s("JP"), menu_height, Align.CENTER);
		
		text_height = Renderer.getWidth() * 0.08125f * 1.0f * 0.55f;
		// Languages go only in odd slots: English, French, Spanish and German fill the first
		// group, Italian, Portuguese, Japanese and Korean the choose9 group. Back returns to the
		// options page.
		menu_language = new MenuSetup(gl, text_height,
				language_english, null,
				language_french, null,
				language_spanish, null,
				language_german, null,				
				language_italian, null,
				language_portuguese, null,
				language_japanese, null,
				language_korean, null,
				menu_setup.getLayout());
		
		text_height = Renderer.getWidth() * 0.08125f * 1.0f * 0.55f;
		// The last argument is null, so this page has no back button and the player must pick a
		// language.
		menu_first_language = new MenuSetup(gl, text_height,
				language_english, null,
				language_french, null,
				language_spanish, null,
				language_german, null,				
				language_italian, null,
				language_portuguese, null,
				language_japanese, null,
				language_korean, null,
				null);
		
		// controls menu
		controls_mode = new RadioButton(menu_height, Align.LEFT);
		controls_mode.addOption(white, Lang.s("controls_mode_0"));
		controls_mode.addOption(white, Lang.s("controls_mode_1"));
		
		// Sensitivity slider, same height as the audio sliders.
		controls_sensitivity = new Scale(gl, Renderer.getHeight() / 20.0f);
		
		controls_station = new RadioButton(menu_height, Align.LEFT);
		controls_station.addOption(white, Lang.s("station_0"));
		controls_station.addOption(white, Lang.s("station_1"));
		
		controls_revert = new RadioButton(menu_height, Align.LEFT);
		controls_revert.addOption(white, Lang.s("revert_0"));
		controls_revert.addOption(white, Lang.s("revert_1"));
		controls_revert.addOption(white, Lang.s("revert_2"));
		controls_revert.addOption(white, Lang.s("revert_3"));
		
		text_height = Renderer.getWidth() * 0.08125f * 1.0f * 0.55f;
		// Back returns to the options page without saving; saving happens when the options page
		// itself is left.
		menu_controls = new MenuSetup(gl, text_height,
				new Button(yellow, Lang.s("controls_mode"), text_height, Align.LEFT),
				controls_mode,
				new Button(yellow, Lang.s("sensitivity"), text_height, Align.LEFT),
				controls_sensitivity,
				new Button(yellow, Lang.s("station"), text_height, Align.LEFT),
				controls_station,
				new Button(yellow, Lang.s("revert"), text_height, Align.LEFT),
				controls_revert,
				null, null, null, null, null, null, null, null, menu_setup.getLayout());
		
		// video menu		
		video_resolution = new RadioButton(menu_height, Align.LEFT);
		video_resolution.addOption(white, Lang.s("resolution_0"));
		video_resolution.addOption(white, Lang.s("resolution_1"));
		video_resolution.addOption(white, Lang.s("resolution_2"));
		
		video_textures = new RadioButton(menu_height, Align.LEFT);
		video_textures.addOption(white, Lang.s("textures_0"));
		video_textures.addOption(white, Lang.s("textures_1"));
		video_textures.addOption(white, Lang.s("textures_2"));
		
		video_mipmap = new RadioButton(menu_height, Align.LEFT);
		video_mipmap.addOption(white, Lang.s("mipmap_0"));
		video_mipmap.addOption(white, Lang.s("mipmap_1"));
		
		video_quality = new RadioButton(menu_height, Align.LEFT);
		video_quality.addOption(white, Lang.s("effects_0"));
		video_quality.addOption(white, Lang.s("effects_1"));
		video_quality.addOption(white, Lang.s("effects_2"));
		
		text_height = Renderer.getWidth() * 0.08125f * 1.0f * 0.55f;
		menu_video = new MenuSetup(gl, text_height,
				new Button(yellow, Lang.s("resolution"), text_height, Align.LEFT),
				video_resolution,
				new Button(yellow, Lang.s("textures"), text_height, Align.LEFT),
				video_textures,
				new Button(yellow, Lang.s("mipmap"), text_height, Align.LEFT),
				video_mipmap,
				new Button(yellow, Lang.s("effects"), text_height, Align.LEFT),
				video_quality,
				null, null, null, null, null, null, null, null, menu_setup.getLayout());
		
		// audio menu
		audio_music = new Scale(gl, scale_height);
		audio_effects = new Scale(gl, scale_height);

		audio_channels = new RadioButton(menu_height, Align.LEFT);
		audio_channels.addOption(white, Lang.s("audio_channels_0"));
		audio_channels.addOption(white, Lang.s("audio_channels_1"));
		audio_channels.addOption(white, Lang.s("audio_channels_2"));
		audio_channels.addOption(white, Lang.s("audio_channels_3"));
		
		text_height = Renderer.getWidth() * 0.08125f * 1.0f * 0.55f;
		// Only three label and control pairs; the fourth odd slot is null and becomes an empty
		// placeholder.
		menu_audio = new MenuSetup(gl, text_height,
				new Button(yellow, Lang.s("music"), text_height, Align.LEFT),
				audio_music,
				new Button(yellow, Lang.s("audio_effects"), text_height, Align.LEFT),
				audio_effects,
				new Button(yellow, Lang.s("audio_channels"), text_height, Align.LEFT),
				audio_channels,
				null, null, null, null, null, null, null, null, null, null, menu_setup.getLayout());
		
		// score menu
		Style scoreStyle = new Style(1, 1, 1);
		
		// The first page holds the three car scores; the other two hold one score each.
		TextScrolled scrolled1 = new TextScrolled(scoreStyle, Lang.s("score_0"), menu_height, 10,
						new int[] { Config.score_car1, Config.score_car2, Config.score_car3 });
		
		TextScrolled scrolled2 = new TextScrolled(scoreStyle, Lang.s("score_1"), menu_height, 10,
				new int[] { Config.score_building });
		
		TextScrolled scrolled3 = new TextScrolled(scoreStyle, Lang.s("score_2"), menu_height, 10,
				new int[] { Config.score_pedestrians });
		
		// Built in reverse because each page needs the next one's layout: page 3 returns to
		// screen_main, page 2 to page 3 and page 1 to page 2, so main leads to 1, 2, 3 and back to
		// main.
		menu_score3 = new MenuScore(gl, text_height, scrolled3, screen_main);
		menu_score2 = new MenuScore(gl, text_height, scrolled2, menu_score3.getLayout());
		menu_score1 = new MenuScore(gl, text_height, scrolled1, menu_score2.getLayout());
		
		// Must run after every settings widget exists and before the first setLayout, so the first
		// screen already shows the stored values.
		load();

		// setLayout compares against every menu, so it can only run once all menus are built.
		if (Config.first_startup)
			setLayout(menu_first_language.getLayout());
		else
			setLayout(screen_main);
		
		// w / 2 is integer division. With w = 800 and h = 480: h2 = 400 and hb = (480 − 400) / 2 +
		// 0.5 = 40.5, which render casts to 40. The 0.5 rounds the centring offset when it is a
		// half, e.g. h = 481 gives 41.
		h2 = w / 2;
		hb = (h - h2) / 2 + 0.5f;
		
		// The background cutscene renders into a w by h2 area; render restarts it whenever it
		// stops, so it loops.
		bg_anim = new Cutscene();
		bg_anim.load(gl, "cutscenes/mainmenu");
		bg_anim.setViewport(w, h2);
		
		camera = bg_anim.getCamera();
	}
	
	/**
	 * The call is positional, so this order must match Config.set's parameters and stay in step
	 * with the fields read by load. In this class it runs only when the options page is left.
	 */
	public void save() {
		Config.set(controls_mode.getValue(),
				controls_sensitivity.getValue(),
				controls_station.getValue(),
				controls_revert.getValue(),
				video_resolution.getValue(),
				video_textures.getValue(),
				video_mipmap.getValue(),
				video_quality.getValue(),
				audio_music.getValue(),
				audio_effects.getValue(),
				audio_channels.getValue());
	}

	/**
	 * Pushes the stored settings into the widgets; every widget must already exist.
	 */
	public void load() {
		controls_mode.setValue(Config.controls_mode);
		controls_sensitivity.setValue(Config.controls_sensitivity);
		controls_station.setValue(Config.controls_station);
		controls_revert.setValue(Config.controls_revert);

		video_resolution.setValue(Config.video_resolution);
		video_textures.setValue(Config.video_textures);
		video_mipmap.setValue(Config.video_mipmap);
		video_quality.setValue(Config.video_quality);

		audio_music.setValue(Config.audio_music);
		audio_effects.setValue(Config.audio_effects);
		audio_channels.setValue(Config.audio_channels);
	}
	
	public void register_controls() {
		// nothing here
	}

	/**
	 * Lays the new root out over the full renderer size, clears all touch registrations, then
	 * registers only the widgets of the matching screen, so buttons of hidden screens are not
	 * registered. A root matching no branch leaves nothing registered.
	 */
	public void setLayout(Widget widget) {
		layout = widget;
		layout.layout(0, 0, Renderer.getWidth(), Renderer.getHeight());

		TouchManager.getTouchManager().clear();
		
		if (layout == screen_main) {
			main_exit.register();
			main_play.register();
			main_score.register();
			main_setup.register();
			main_more.register();
		} else if (layout == menu_setup.getLayout()) {
			menu_setup.register();
			setup_choose_language.register();
			setup_controls.register();
			setup_video.register();
			setup_audio.register();
		} else if (layout == menu_score1.getLayout()) {
			menu_score1.register();
		} else if (layout == menu_score2.getLayout()) {
			menu_score2.register();
		} else if (layout == menu_score3.getLayout()) {
			menu_score3.register();
		} else if (layout == menu_language.getLayout() || layout == menu_first_language.getLayout()) {
			menu_language.register();
			language_french.register();
			language_english.register();
			language_spanish.register();
			language_korean.register();
			language_german.register();
			language_portuguese.register();
			language_italian.register();
			language_japanese.register();
		} else if (layout == menu_controls.getLayout()) {
			menu_controls.register();
			controls_mode.register();
			controls_sensitivity.register();
			controls_station.register();
			controls_revert.register();
		} else if (layout == menu_video.getLayout()) {
			menu_video.register();
			video_resolution.register();
			video_textures.register();
			video_mipmap.register();
			video_quality.register();
		} else if (layout == menu_audio.getLayout()) {
			menu_audio.register();
			audio_music.register();
			audio_effects.register();
			audio_channels.register();
		}
		
	}

	/**
	 * Called once per frame from render after the widgets are drawn. The else-if chain runs at
	 * most one action per call, in a fixed order: main screen, options back, score pages, options
	 * entries, sub-page backs, then languages.
	 */
	public void processButtons() {
		if (main_exit.isTriggered()) {
			DestroyActivity.exit();
		} else if (main_more.isTriggered()) {
			main_more.acknowledge();
			DestroyActivity.startMoreActivity();
		} else if (main_setup.isTriggered()) {
			setLayout(menu_setup.getLayout());
		} else if (main_score.isTriggered()) {
			setLayout(menu_score1.getLayout());
		} else if (main_score.isTriggered()) {
			setLayout(menu_score2.getLayout());
		} else if (main_score.isTriggered()) {
			setLayout(menu_score3.getLayout());
		} else if (main_play.isTriggered()) {
			// Only a player with no won mission who has not yet seen the intro goes straight to
			// mission 0; the flag is cleared first so the next play opens mission selection.
			if (Config.play_intro && Config.last_won_mission == -1) {
				Config.play_intro = false;
				Renderer.getRenderer().setScene(new MissionFactory().getScene(0));
				// The scene is being replaced, so the music volume check below is skipped.
				return;
			} else
				Renderer.getRenderer().setScene(new SceneSelectMission(new MissionFactory()));
			
		} else if (menu_setup.check_triggers()) {
			// Leaving the options page commits all settings: sound is reset, widget values go to
			// Config, then the renderer applies the resolution setting. Sub-page back buttons
			// alone do not save.
			SoundManager.reset();
			save();
			Renderer.getRenderer().setResolution();
		} else if (menu_score1.check_triggers() || menu_score2.check_triggers() || menu_score3.check_triggers()) {
			// nothing here
		} else if (setup_choose_language.isTriggered()) {
			setLayout(menu_language.getLayout());
		} else if (setup_controls.isTriggered()) {
			setLayout(menu_controls.getLayout());
		} else if (setup_video.isTriggered()) {
			setLayout(menu_video.getLayout());
		} else if (setup_audio.isTriggered()) {
			setLayout(menu_audio.getLayout());
		} else if (menu_language.check_triggers() || menu_controls.check_triggers() || menu_video.check_triggers() || menu_audio.check_triggers()) {
			// nothing here
		} else if (language_french.isTriggered()) {
			// A fresh SceneMenus reruns init, which reloads Lang from Config.language and rebuilds
			// every label; each language branch does the same.
			Config.setLanguage("FR");
			Renderer.getRenderer().setScene(new SceneMenus());
		} else if (language_english.isTriggered()) {
			Config.setLanguage("EN");
			Renderer.getRenderer().setScene(new SceneMenus());
		} else if (language_spanish.isTriggered()) {
			Config.setLanguage("SP");
			Renderer.getRenderer().setScene(new SceneMenus());
		} else if (language_korean.isTriggered()) {
			Config.setLanguage("KR");
			Renderer.getRenderer().setScene(new SceneMenus());
		} else if (language_german.isTriggered()) {
			Config.setLanguage("GE");
			Renderer.getRenderer().setScene(new SceneMenus());
		} else if (language_portuguese.isTriggered()) {
			Config.setLanguage("PO");
			Renderer.getRenderer().setScene(new SceneMenus());
		} else if (language_italian.isTriggered()) {
			Config.setLanguage("IT");
			Renderer.getRenderer().setScene(new SceneMenus());
		} else if (language_japanese.isTriggered()) {
			Config.setLanguage("JP");
			Renderer.getRenderer().setScene(new SceneMenus());
		}		
		

		// While the audio page is shown the music slider is applied live: moving it from 1.0 to
		// 0.5 calls setVolume(0.5) once and stores 0.5, and no further call happens until the
		// value changes again.
		if (layout == menu_audio.getLayout()) {
			float level = audio_music.getValue();
			if (level != current_level) {
				MusicManager.getMusicManager().setVolume(level);
				current_level = level;
			}
		}
		
	}
	
	public void renderLoading(GL11 gl, float elapsed_time) {
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);
	}

	/**
	 * Draws in this order: background band, title or shifted mask, widgets, button polling,
	 * fade-in.
	 */
	public void render(GL11 gl, float elapsed_time, long current_ms) {
		// A negative elapsed time skips the whole frame, drawing and button polling alike.
		if (elapsed_time < 0)
			return;

		gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);

		if (!bg_anim.isPlaying())
			bg_anim.reset();
		
		bg_anim.compute(elapsed_time);

		// Restricts drawing to the background band: full renderer width, h2 tall, starting hb
		// pixels up.
		gl.glViewport(0, (int) hb, Renderer.getWidth(), (int) h2);

		// render 3D background
		gl.glMatrixMode(GL11.GL_PROJECTION);
		camera.loadProjectionMatrix(gl);
		gl.glMatrixMode(GL11.GL_MODELVIEW);

    	// The second texture unit is turned off so only unit 0 textures the background meshes.
    	gl.glActiveTexture(GL11.GL_TEXTURE1);
    	gl.glDisable(GL11.GL_TEXTURE_2D);

		gl.glActiveTexture(GL11.GL_TEXTURE0);

    	gl.glDepthFunc(GL11.GL_LEQUAL);
		gl.glDisable(GL11.GL_BLEND);
    	gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

    	// Interleaved vertices: 3 position floats (12 bytes) then 2 texture floats (8 bytes), a
    	// 20-byte stride with texture coordinates at byte offset 12. The same layout is set again
    	// for the 2D pass.
    	gl.glVertexPointer(3, GL11.GL_FLOAT, 20, 0);
    	gl.glTexCoordPointer(2, GL11.GL_FLOAT, 20, 12);
		
		camera.loadTransformMatrix(gl);
		
		bg_anim.draw(gl);
		
		// render title/mask
		if (layout == screen_main) {
			// Title and, in the demo build, the demo mesh appear only on the main screen,
			// alpha-blended over the background.
			gl.glEnable(GL11.GL_BLEND);
			gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

			// title
			texture_title.bind(gl);
			title.draw(gl);
			
			if (DestroyActivity.is_demo)
				demo.draw(gl);
		} else
			gl.glTranslatef(-30, 0, 0);
		
		// The mask is drawn on every screen, with or without the shift.
		texture_mask.bind(gl);
		mask.draw(gl);

		// render 2D screen
		Utils.setOrtho(gl, Renderer.getWidth(), Renderer.getHeight());

    	gl.glEnable(GL11.GL_DEPTH_TEST);
    	gl.glEnable(GL11.GL_TEXTURE_2D);
    	Screen.resetColors(gl);

		gl.glLoadIdentity();
		// The top edge maps to y = 0 and the bottom to the height, so widget coordinates grow
		// downward from the top-left corner.
		gl.glOrthof(0, Renderer.getWidth(), Renderer.getHeight(), 0, -10000.0f, 10000.0f);

    	gl.glDepthFunc(GL11.GL_LEQUAL);
		gl.glDisable(GL11.GL_BLEND);
		gl.glDisable(GL11.GL_DEPTH_TEST);
    	gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

    	gl.glVertexPointer(3, GL11.GL_FLOAT, 20, 0);
    	gl.glTexCoordPointer(2, GL11.GL_FLOAT, 20, 12);
    	
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glLoadIdentity();
		// Back to the full screen for the widgets, and the background's depth and stencil values
		// are cleared.
		gl.glViewport(0, 0, Renderer.getWidth(), Renderer.getHeight());
		gl.glClear(GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);

		gl.glLoadIdentity();
		gl.glOrthof(0, Renderer.getWidth(), Renderer.getHeight(), 0, -10000.0f, 10000.0f);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glDepthFunc(GL11.GL_LEQUAL);
		gl.glDisable(GL11.GL_BLEND);
		gl.glDisable(GL11.GL_DEPTH_TEST);
		// Widgets are drawn with alpha blending and no depth test.
		gl.glEnable(GL11.GL_BLEND);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

    	gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
    	gl.glVertexPointer(3, GL11.GL_FLOAT, 20, 0);
    	gl.glTexCoordPointer(2, GL11.GL_FLOAT, 20, 12);
    	
    	// render widgets
    	layout.draw(gl, elapsed_time);
    	
    	// Buttons are polled after drawing, so a layout switch made here appears on the next
    	// frame.
    	processButtons();

    	// Drawn last so the fade covers both the background and the widgets.
    	screen_fadein.draw(gl, elapsed_time);
	}

	public void fireKey(boolean pressed) {
		// nothing here
	}

	public void onTouch(MotionEvent event) {
		if (touch_manager != null)
    		touch_manager.onTouch(event);
	}
}
