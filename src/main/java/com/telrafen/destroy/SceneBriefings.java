/*
 * Plays the briefing shown before one mission. It is a run of pages, each a portrait image beside
 * scrolling text, and it ends with an objective page where the player picks a difficulty and
 * starts the mission. The constructor only fills per-mission arrays of image paths, text keys and
 * sides; init, which has the GL context, turns them into widgets and shows page 0. Each render
 * draws the current layout and then polls the buttons, which either move current_sequence_id
 * forward through initSequence or hand over to SceneMission. A mission number without a briefing
 * leaves sequence_nb at 0, and render then starts the mission directly.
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
import mermaid.ui.RadioButton;
import mermaid.ui.Style;
import mermaid.ui.TextScrolled;
import mermaid.ui.TouchManager;
import mermaid.ui.Widget;

public class SceneBriefings implements Scene {
	private TouchManager touch_manager = null;

	private Widget layout;
	private Button skip;
	private Button next;
	private RadioButton difficulty;
	private Button play;
	private Image[] sequences_img;
	private TextScrolled[] sequences_txt;
	/**
	 * Text widget of the page on screen; the next button asks it whether its scrolling has
	 * finished before changing page.
	 */
	private TextScrolled current;
	private Loader loader;
	
	/**
	 * Parallel per-page arrays filled by the constructor; each must hold sequence_nb entries
	 * because init, initDialog and initObjective index them from 0 to sequence_nb - 1. They start
	 * empty so a mission without a case builds no page widgets.
	 */
	private String[] sequences_ui = new String[0];
	/**
	 * True keeps the image unflipped and puts it left of the text on a dialog page; false mirrors
	 * the image and places it right of the text.
	 */
	private boolean[] sequences_right = new boolean[0];
	private Lang[] sequences_message = new Lang[0];
	/**
	 * Index of the page on screen, from 0 to sequence_nb - 1; the last index is always the
	 * objective page.
	 */
	private int current_sequence_id = 0;
	private int sequence_nb = 0;
	
	/**
	 * When set, the page just before the objective counts as a tutorial page, and skip stops there
	 * once before reaching the objective.
	 */
	private boolean has_tutorial = false;

	private SceneMissionnable scene;
	private SceneFactory factory;
	private int num;
	
	/**
	 * num selects the briefing below and is passed unchanged to SceneMission; tuto becomes
	 * has_tutorial and is not tied to num.
	 */
	public SceneBriefings(SceneMissionnable scene, SceneFactory factory,
			int num, boolean tuto) {
		has_tutorial = tuto;
		this.scene = scene;
		this.factory = factory;
		this.num = num;
		// Each case sets sequence_nb and three arrays of that length. For mission 1 that is 8
		// pages, where index 6 is the tutorial page and index 7 the objective.
		switch (num) {
		case 1:
			sequence_nb = 8;
			
			sequences_ui = new String[] {
					"ui/alien1", "ui/girl",
					"ui/alien1", "ui/girl", 
					"ui/alien1", "ui/girl",
					"ui/tutorial", "ui/mission1"
			};
			
			sequences_message = new Lang[] {
					Lang.s("briefing_0_0"), Lang.s("briefing_0_1"),
					Lang.s("briefing_0_2"), Lang.s("briefing_0_3"),
					Lang.s("briefing_0_4"), Lang.s("briefing_0_5"),
					Lang.s("tutorial"), Lang.s("briefing_0_6")
			};
			sequences_right = new boolean[] {
					true, false, // 1
					true, false, // 2
					true, false, // 3
					true, true // 4
				};
			break;

		case 2:
			sequence_nb = 6;
			
			sequences_ui = new String[] {
					"ui/general", "ui/firefighter",
					"ui/general", "ui/tanker",
					"ui/firefighter", "ui/mission2"
			};
			sequences_message = new Lang[] {
					Lang.s("briefing_1_0"), Lang.s("briefing_1_1"),
					Lang.s("briefing_1_2"), Lang.s("briefing_1_3"),
					Lang.s("briefing_1_4"), Lang.s("briefing_1_5")
			};
			sequences_right = new boolean[] {
					true, false, // 1
					true, false, // 2
					true, true // 3
				};
			break;

		case 3:
			sequence_nb = 5;
			
			sequences_ui = new String[] {
					"ui/general", "ui/pilot",
					"ui/general", "ui/pilot",
					"ui/mission3"
			};
			sequences_message = new Lang[] {
					Lang.s("briefing_2_0"), Lang.s("briefing_2_1"),
					Lang.s("briefing_2_2"), Lang.s("briefing_2_3"),
					Lang.s("briefing_2_4")
			};
			sequences_right = new boolean[] {
					true, false, // 1
					true, false, // 2
					true // 3
			};
			break;

		case 4:
			sequence_nb = 6;
			
			sequences_ui = new String[] {
					"ui/alien1", "ui/alien1",
					"ui/alien2", "ui/alien1",
					"ui/alien2", "ui/mission4"
			};
			sequences_message = new Lang[] {
					Lang.s("briefing_3_0"), Lang.s("briefing_3_1"),
					Lang.s("briefing_3_2"), Lang.s("briefing_3_3"),
					Lang.s("briefing_3_4"), Lang.s("briefing_3_5")
			};
			sequences_right = new boolean[] {
					true, true, // 1
					false, true, // 2
					false, true // 3
			};
			break;

		case 5:
			sequence_nb = 7;
			
			sequences_ui = new String[] {
					"ui/general", "ui/tanker", "ui/alien1",
					"ui/general", "ui/tanker",
					"ui/general", "ui/mission5"
			};
			sequences_message = new Lang[] {
					Lang.s("briefing_4_0"), Lang.s("briefing_4_1"),
					Lang.s("briefing_4_2"), Lang.s("briefing_4_3"),
					Lang.s("briefing_4_4"), Lang.s("briefing_4_5"),
					Lang.s("briefing_4_6")
			};
			sequences_right = new boolean[] {
					true, false, false, // 1
					true, false, // 2
					false, true // 3
			};
			break;

		case 6:
			sequence_nb = 5;
			
			sequences_ui = new String[] {
					"ui/general", "ui/pilot",
					"ui/general", "ui/pilot","ui/mission6"
			};
			sequences_message = new Lang[] {
					Lang.s("briefing_5_0"), Lang.s("briefing_5_1"),
					Lang.s("briefing_5_2"), Lang.s("briefing_5_3"),
					Lang.s("briefing_5_4")
			};
			sequences_right = new boolean[] {
					true, false, // 1
					true, false, // 2
					true // 3
				};
			break;

		case 7:
			sequence_nb = 6;
			
			sequences_ui = new String[] {
					"ui/guy", "ui/alien1",
					"ui/guy", "ui/alien1","ui/guy", "ui/mission7"
			};
			sequences_message = new Lang[] {
					Lang.s("briefing_6_0"), Lang.s("briefing_6_1"),
					Lang.s("briefing_6_2"), Lang.s("briefing_6_3"),
					Lang.s("briefing_6_4"), Lang.s("briefing_6_5")
			};
			sequences_right = new boolean[] {
					true, false, // 1
					true, false, // 2
					true, true // 3
				};
			break;

		case 8:
			sequence_nb = 5;
			
			sequences_ui = new String[] {
					"ui/scientist", "ui/pilot",
					"ui/scientist", "ui/scientist", "ui/mission8"
			};
			sequences_message = new Lang[] {
					Lang.s("briefing_7_0"), Lang.s("briefing_7_1"),
					Lang.s("briefing_7_2"), Lang.s("briefing_7_3"),
					Lang.s("briefing_7_4")
			};
			sequences_right = new boolean[] {
					true, false, // 1
					true, true, // 2
					true // 3
				};
			break;

		case 9:
			sequence_nb = 6;
			
			sequences_ui = new String[] {
					"ui/guy", "ui/lady",
					"ui/guy", "ui/general", "ui/lady", "ui/mission9"
			};
			sequences_message = new Lang[] {
					Lang.s("briefing_8_0"), Lang.s("briefing_8_1"),
					Lang.s("briefing_8_2"), Lang.s("briefing_8_3"),
					Lang.s("briefing_8_4"), Lang.s("briefing_8_5")
			};
			sequences_right = new boolean[] {
					true, false, // 1
					true, true, // 2
					false, true // 3
				};
			break;

		case 10:
			sequence_nb = 7;
			
			sequences_ui = new String[] {
					"ui/scientist", "ui/general",
					"ui/scientist", "ui/scientist", "ui/alien2",
					"ui/scientist", "ui/mission10"
			};
			sequences_message = new Lang[] {
					Lang.s("briefing_9_0"), Lang.s("briefing_9_1"),
					Lang.s("briefing_9_2"), Lang.s("briefing_9_3"),
					Lang.s("briefing_9_4"), Lang.s("briefing_9_5"),
					Lang.s("briefing_9_6")
			};
			sequences_right = new boolean[] {
					true, false, // 1
					true, true, // 2
					false, true, // 3
					true // 4
				};
			break;

		case 11:
			sequence_nb = 3;
			
			sequences_ui = new String[] {
					"ui/guy", "ui/guy", "ui/mission11"
			};
			sequences_message = new Lang[] {
					Lang.s("briefing_10_0"), Lang.s("briefing_10_1"),
					Lang.s("briefing_10_2")
			};
			sequences_right = new boolean[] {
					true, true, // 1
					true // 2
				};
			break;

		case 12:
			sequence_nb = 6;
			
			sequences_ui = new String[] {
					"ui/tanker", "ui/general",
					"ui/tanker", "ui/general", "ui/tanker", "ui/mission12"
			};
			sequences_message = new Lang[] {
					Lang.s("briefing_11_0"), Lang.s("briefing_11_1"),
					Lang.s("briefing_11_2"), Lang.s("briefing_11_3"),
					Lang.s("briefing_11_4"), Lang.s("briefing_11_5")
			};
			sequences_right = new boolean[] {
					true, false, // 1
					true, true, // 2
					false, true // 3
				};
			break;

		case 13:
			sequence_nb = 5;
			
			sequences_ui = new String[] {
					"ui/alien2",
					"ui/alien1","ui/alien2", "ui/alien1", "ui/mission13"
			};
			sequences_message = new Lang[] {
					Lang.s("briefing_12_0"), Lang.s("briefing_12_1"),
					Lang.s("briefing_12_2"), Lang.s("briefing_12_3"),
					Lang.s("briefing_12_4")
			};
			sequences_right = new boolean[] {
					true, false, // 1
					true, true, // 2
					true // 3
				};
			break;

		case 14:
			sequence_nb = 6;
			
			sequences_ui = new String[] {
					"ui/girl", "ui/guy", "ui/alien1",
					"ui/general", "ui/alien2", "ui/mission14"
			};
			sequences_message = new Lang[] {
					Lang.s("briefing_13_0"), Lang.s("briefing_13_1"),
					Lang.s("briefing_13_2"), Lang.s("briefing_13_3"),
					Lang.s("briefing_13_4"), Lang.s("briefing_13_5")
			};
			sequences_right = new boolean[] {
					true, false, // 1
					true, true, // 2
					false, true // 3
				};
			break;
			
		// Mission 15 and any number without a case keep sequence_nb at 0, so init builds no pages
		// and render starts the mission at once.
		case 15:
			break;
		}
	}

	@Override
	public void ready() {
		MusicManager.getMusicManager().play("music/menu", "music/menu");
	}

	@Override
	public void initLoading(GL11 gl, int width, int height) {
		// Language data is loaded here with the flag true for the loading screen, and again in
		// init with false.
		Lang.load(gl, Config.language, true);
		loader = new Loader(gl);
		Utils.initGLDefault(gl, width, height);
		gl.glClearColor(0, 0, 0, 1);
	}
	
	/**
	 * Builds a dialog page: a row of portrait and text (weights 1 and 2 around a 0.1 spacer,
	 * ordered by sequences_right[i]) above a row with skip on the left and next on the right,
	 * split 8 to 1 in height.
	 */
	public void initDialog(int i) {
		Layout v = new Layout(true);
		Layout h = new Layout(false);
		
		// Margins of 5 and 10 around the page; the layout is rebuilt and laid out at full renderer
		// size on every page change.
		layout = new LayoutMargin(v, 5, 10);

		Layout h2 = new Layout();
		skip.setAlign(Align.LEFT);
		next.setAlign(Align.RIGHT);

		h2.addWidget(skip, 1);
		h2.addWidget(new LayoutEmpty(), 1);
		h2.addWidget(next, 1);
		if (sequences_right[i]) {
			h.addWidget(sequences_img[i], 1);
			h.addWidget(new LayoutEmpty(), 0.1f);
			h.addWidget(sequences_txt[i], 2);
		} else {
			h.addWidget(sequences_txt[i], 2);
			h.addWidget(new LayoutEmpty(), 0.1f);
			h.addWidget(sequences_img[i], 1);
		}
		v.addWidget(h, 8);
		v.addWidget(h2, 1);
		
		layout.layout(0, 0, Renderer.getWidth(), Renderer.getHeight());
		current_sequence_id = i;
		current = sequences_txt[i];
		// Clearing the touch manager drops the previous page's controls, so only the buttons
		// registered just after it respond.
		TouchManager.getTouchManager().clear();
		skip.register();
		next.register();
	}
	
	/**
	 * Builds the objective page: the image at weight 1.3, a 0.2 spacer and the text at 2, over a
	 * row holding the difficulty selector and the play button, split 6 to 1.
	 */
	public void initObjective(int i) {
		Layout v = new Layout(true);
		Layout h1 = new Layout();
		
		layout = new LayoutMargin(v, 5, 10);

		Layout h2 = new Layout();

		v.addWidget(h1, 6);
		v.addWidget(h2, 1);

		h1.addWidget(sequences_img[i], 1.3f);
		h1.addWidget(new LayoutEmpty(), 0.2f);
		h1.addWidget(sequences_txt[i], 2);
		h2.addWidget(difficulty, 1);
		h2.addWidget(play, 1);
		
		layout.layout(0, 0, Renderer.getWidth(), Renderer.getHeight());
		current_sequence_id = i;
		current = sequences_txt[i];
		TouchManager.getTouchManager().clear();
		difficulty.register();
		play.register();
		next.register();
	}
	
	/**
	 * Shows page i, sending the last index to initObjective and every earlier one to initDialog;
	 * returns without change when the mission has no pages.
	 */
	public void initSequence(int i) {
		if (sequence_nb <= 0) {
			return;
		}
		if (i > sequence_nb) {
			return;
		}
		// the last sequence is the mission objective
		if (i == (sequence_nb - 1)) {
			initObjective(i);
		} else {
			initDialog(i);
		}
	}
	
	@Override
	public void init(GL11 gl, int width, int height) {
		// Button text scales with screen width: for width 800, 0.08125 * 800 = 65, times 0.9 gives
		// 58.5, and fs = 58.5 * 0.55 ≈ 32.2, with play at 1.2 times that, about 38.6.
		float fontsize = 0.08125f * width;
		
		Lang.load(gl, Config.language, false);
		Utils.initGLDefault(gl, Renderer.getWidth(), Renderer.getHeight());
		Utils.setOrtho(gl, Renderer.getWidth(), Renderer.getHeight());
		float fontproper = 1;
		
		fontsize *= 0.9f;

		float fs = fontsize * 0.55f;
		Style st = new Style();
		Style st3 = new Style(1, 1, 0);
		
		skip = new Button(st3, Lang.s("skip"), fs * fontproper, Align.CENTER);
		play = new Button(st3, Lang.s("play"), fs * 1.2f * fontproper, Align.RIGHT);
		next = new Button(st3, Lang.s("next"), fs * fontproper, Align.RIGHT);
		difficulty = new RadioButton(st3,
				Lang.s("difficulty"), fs, Align.LEFT);
		difficulty.addOption(st, Lang.s("difficulty_0"));
		difficulty.addOption(st, Lang.s("difficulty_1"));
		difficulty.addOption(st, Lang.s("difficulty_2"));
		// The selector opens on the saved Config.difficulty; startMission writes the choice back.
		difficulty.setValue(Config.difficulty);

		sequences_img = new Image[sequence_nb];
		sequences_txt = new TextScrolled[sequence_nb];
		// One image and one scrolling text per page are made up front, so a page change only
		// rebuilds layouts. Images of pages whose sequences_right is false are mirrored.
		for (int i = 0; i < sequence_nb; ++i) {
			sequences_img[i] = new Image(sequences_ui[i], gl);
			sequences_img[i].setProportional(true);
			sequences_img[i].setCenter(false);
			sequences_img[i].setStretch(true);
			if (!sequences_right[i]) {
				sequences_img[i].setFlip(true);
			}
			sequences_txt[i] = new TextScrolled(st, sequences_message[i], fs,
					20, null);
		}
		// With sequence_nb 0 this returns at once and layout stays null, which render handles by
		// switching to the mission before drawing.
		initSequence(0);
		skip.register();
		next.register();
	}

	/**
	 * Stores the chosen difficulty in Config before switching, then starts SceneMission with the
	 * same scene, factory and mission number this briefing was given.
	 */
	public void startMission() {
		Config.setDifficulty(difficulty.getValue());
		Renderer.getRenderer().setScene(new SceneMission(scene, factory, num,
				false));
	}
	
	/**
	 * Polled once per frame from render, after the layout is drawn.
	 */
	public void processButtons() {
		// The back key returns to mission selection.
		if (KeyState.isBack()) {
			Renderer.getRenderer().setScene(new SceneSelectMission(factory));
		}
		if (next.isTriggered()) {
			next.acknowledge();
			
			// A press on next while the text is still scrolling reveals it all through skip; a
			// press after it has finished moves to the next page, or starts the mission from the
			// objective page.
			if (current.isFinished()) {
				if (current_sequence_id >= (sequence_nb - 1)) {
					startMission();
				} else {
					initSequence(++current_sequence_id);
				}
			} else {
				current.skip();
			}
		}
		if (skip.isTriggered()) {
			skip.acknowledge();
			
			// Skip on the objective page starts the mission. Otherwise, with a tutorial it jumps
			// to the tutorial page, and from the tutorial page to the objective; without one it
			// jumps straight to the objective. For mission 1 with a tutorial, skip on page 2 lands
			// on page 6, and skip again lands on page 7.
			if (current_sequence_id >= (sequence_nb - 1)) {
				startMission();
			} else {
				if (has_tutorial) {
					if (current_sequence_id == (sequence_nb - 2)) {
						current_sequence_id = sequence_nb - 1;
						initSequence(current_sequence_id);
					} else {
						current_sequence_id = sequence_nb - 2;
						initSequence(current_sequence_id);
					}
				} else {
					current_sequence_id = sequence_nb - 1;
					initSequence(current_sequence_id);
				}
			}
		}
		if (play.isTriggered()) {
			play.acknowledge();
			startMission();
		}
	}

	@Override
	public void renderLoading(GL11 gl, float progress) {
		loader.setProgress(progress);
		loader.draw(gl);
	}

	@Override
	public void render(GL11 gl, float dt, long time) {
		// A negative dt skips the frame entirely.
		if (dt < 0) {
			return;
		}
		
		// No briefing pages means layout was never built, so the mission takes over before
		// anything is drawn.
		if (sequence_nb <= 0) {
			Renderer.getRenderer().setScene(new SceneMission(scene, factory, num,
					false));
			return;
		}
		
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(
				GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT
						| GL11.GL_STENCIL_BUFFER_BIT);

		gl.glViewport(0, 0, Renderer.getWidth(), Renderer.getHeight());

		gl.glClear(GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);
		gl.glLoadIdentity();
		// Orthographic projection in pixels with the origin at the top-left: y runs from 0 at the
		// top to the renderer height at the bottom.
		gl.glOrthof(0, Renderer.getWidth(), Renderer.getHeight(), 0, -10000,
				10000);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glDepthFunc(GL11.GL_LEQUAL);
		gl.glDisable(GL11.GL_BLEND);
		gl.glDisable(GL11.GL_DEPTH_TEST);
		gl.glEnable(GL11.GL_BLEND);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		// Interleaved vertices of 20 bytes: three position floats (12 bytes), then two
		// texture-coordinate floats at offset 12.
		gl.glVertexPointer(3, GL11.GL_FLOAT, 20, 0);
		gl.glTexCoordPointer(2, GL11.GL_FLOAT, 20, 12);

		// Drawing comes before processButtons, so a page change made here appears from the next
		// frame.
		layout.draw(gl, dt);
		processButtons();
	}

	@Override
	public void register_controls() {
	}

	public void onTouch(MotionEvent event) {
		if (touch_manager != null) {
			touch_manager.onTouch(event);
		}
	}

	public void fireKey(boolean trigger) {
	}
}
