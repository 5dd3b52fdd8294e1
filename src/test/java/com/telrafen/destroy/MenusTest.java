/*
 * Checks the launch, logo, first-language, options, links, score pages and exit jobs through the
 * Activity. Each test builds its own Game, passing true or false as the second argument, and
 * closes it afterwards. Which menu page shows is decided by identity: the menus scene's current
 * layout field is compared with the layout of the page expected.
 */
package com.telrafen.destroy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import mermaid.Renderer;
import mermaid.ui.Lang;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host and main-menu jobs, through the Activity. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w800dp-h480dp-land")
public class MenusTest {
    /**
     * Built at the start of every test and closed by close after it.
     */
    private Game game;

    @After
    public void close() {
        game.close();
    }

    /**
     * Reads a field of the menus scene by its path. The tests compare the result with the "layout"
     * field by identity to tell which page is showing.
     */
    private Object shown(SceneMenus menus, String page) {
        return Game.get(menus, page);
    }

    @Test
    public void launchShowsLogoOnFullSurfaceThenIntroEndsInMenus() {
        game = new Game(false, true);
        game.await(SceneLogo.class);
        // The surface matches the 800 by 480 landscape size set in the class's Config qualifiers.
        assertEquals(800, Renderer.getWidth());
        assertEquals(480, Renderer.getHeight());
        game.await(SceneMenus.class);
    }

    @Test
    public void tapSkipsLogoIntro() {
        game = new Game(false, true);
        SceneLogo logo = game.await(SceneLogo.class);
        // A tap at the screen centre, (400, 240), ends the intro early; afterwards the logo's
        // play_intro flag is false.
        game.tap(400, 240);
        game.await(SceneMenus.class);
        assertFalse((Boolean) Game.get(logo, "play_intro"));
    }

    @Test
    public void firstStartAsksLanguageAndReloadsMenus() {
        game = new Game(false, true);
        SceneMenus first = game.menus();
        // On this start the menus open on the first-language page rather than the main screen.
        assertSame(shown(first, "menu_first_language.layout"), shown(first, "layout"));
        game.tap("language_french");
        SceneMenus menus = game.await(SceneMenus.class);
        // Choosing a language builds a new SceneMenus instead of reusing the first one. It sets
        // the language to FR and opens on the main screen.
        assertNotSame(first, menus);
        assertEquals("FR", Lang.getLanguage());
        assertSame(shown(menus, "screen_main"), shown(menus, "layout"));
    }

    @Test
    public void optionsApplyOnBackAndAreSavedOnPauseThenReadAtStart() {
        game = new Game(false, false);
        game.menus();
        game.tap("main_setup");
        game.tap("setup_video");
        // The resolution change only takes effect after backing out of both menus; until then the
        // width does not drop to 533.
        game.tap("video_resolution");
        game.tap("menu_video.back");
        game.tap("menu_setup.back");
        game.until(() -> Renderer.getWidth() == 533);
        game.await(SceneMenus.class);
        // Pausing writes the options, and shared preferences "options" then hold 1 for
        // video_resolution.
        game.controller.pause();
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("options", 0).getInt("video_resolution", 0));
        Config.video_resolution = 0; // as a new process would have it
        // Resuming with window focus starts again at the logo scene; by then video_resolution has
        // been read back as 1 from the saved options.
        game.controller.resume().windowFocusChanged(true);
        game.await(SceneLogo.class);
        assertEquals(1, Config.video_resolution);
    }

    @Test
    public void moreGamesOpensWebSite() {
        game = new Game(false, false);
        game.menus();
        game.tap("main_more");
        // The tap starts an ACTION_VIEW intent for the studio site. The shadow records it instead
        // of opening it.
        Intent intent = shadowOf(game.controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.studio.example", intent.getDataString());
    }

    @Test
    public void backFromMoreGamesTheNextStartSkipsTheLogoIntro() {
        game = new Game(false, false);
        game.menus();
        game.tap("main_more");
        Intent more = shadowOf(game.controller.get()).getNextStartedActivity();
        game.controller.pause();
        // The shadow delivers a cancelled result for the site intent, as if the player had come
        // back from it. After resume, the current scene's play_intro is false before the menus
        // show.
        shadowOf(game.controller.get()).receiveResult(more, Activity.RESULT_CANCELED, null);
        game.controller.resume().windowFocusChanged(true);
        assertFalse((Boolean) Game.get(game.controller.get(), "game.scene.play_intro"));
        game.await(SceneMenus.class);
    }

    @Test
    public void scorePagesShareAndChainBackToMain() {
        game = new Game(false, false);
        SceneMenus menus = game.menus();
        game.tap("main_score");
        // main_score opens score page 1. Its share widget sends an ACTION_SEND whose text starts
        // with "#PMBD: ".
        assertSame(shown(menus, "menu_score1.layout"), shown(menus, "layout"));
        game.tap("menu_score1.twitter2");
        Intent share = shadowOf(game.controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("#PMBD: "));
        // next leads from page 1 to page 2 and then page 3; next on page 3 returns to the main
        // screen.
        game.tap("menu_score1.next");
        game.tap("menu_score2.next");
        assertSame(shown(menus, "menu_score3.layout"), shown(menus, "layout"));
        game.tap("menu_score3.next");
        assertSame(shown(menus, "screen_main"), shown(menus, "layout"));
    }

    @Test
    public void exitIconFinishesActivity() {
        game = new Game(false, false);
        game.menus();
        game.tap("main_exit");
        // main_exit ends the Activity: isFinishing is true afterwards.
        assertTrue(game.controller.get().isFinishing());
    }
}
