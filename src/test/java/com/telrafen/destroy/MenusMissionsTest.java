/*
 * Drives the mission selection, briefing and demo buy-now screens through the Activity with a Game
 * helper. Each test reaches the selection screen through selection, then picks frames or taps
 * named widgets and waits for the scene class that should follow. The Game is closed after every
 * test.
 */
package com.telrafen.destroy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import mermaid.Scene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mission selection, briefing and demo buy-now jobs, through the Activity, for a player who has won mission 0. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w800dp-h480dp-land")
public class MenusMissionsTest {
    /**
     * Set by selection, which every test here calls first, so close always has a Game to shut.
     */
    private Game game;

    @After
    public void close() {
        game.close();
    }

    /**
     * demo goes to the Game as its first constructor argument; the main menus are reached and
     * main_play is tapped, and the awaited selection scene is returned.
     */
    private SceneSelectMission selection(boolean demo) {
        game = new Game(demo, false);
        game.menus();
        game.tap("main_play");
        return game.await(SceneSelectMission.class);
    }

    @Test
    public void lockedFrameRefusedOpenOneStartsBackReturns() {
        SceneSelectMission select = selection(false);
        // Frame 2 is refused: 100 ms later the current scene is still the same selection object.
        game.pick(2);
        game.idle(100);
        assertSame(select, game.scene());
        game.pick(1);
        game.await(SceneBriefings.class);
        // The back key leaves the briefing for the selection, whose back widget then leads to the
        // main menus.
        game.key(KeyEvent.KEYCODE_BACK);
        game.await(SceneSelectMission.class);
        game.tap("back");
        game.await(SceneMenus.class);
    }

    @Test
    public void briefingPagesThroughToPlay() {
        selection(false);
        game.pick(1);
        SceneBriefings b = game.await(SceneBriefings.class);
        int pages = 0;
        // Counts the next taps needed to reach the last sequence index, sequence_nb - 1; the
        // assertion pins that count at 14.
        while ((Integer) Game.get(b, "current_sequence_id") < (Integer) Game.get(b, "sequence_nb") - 1) {
            game.tap("next");
            pages++;
        }
        assertEquals(14, pages);
        game.tap("play");
        // Nothing is awaited here, so the play tap must switch to the mission scene straight away.
        Scene mission = game.scene();
        assertEquals(SceneMission.class, mission.getClass());
    }

    @Test
    public void demoFrameFourBuyNowSlidesEndOnMarketLink() {
        selection(true);
        // In the demo, frame 4 opens the buy-now slides instead of a briefing.
        game.pick(4);
        game.await(SceneBuyNow.class);
        for (String b : new String[] {"button1", "button2", "button5", "button6", "button3", "button4"}) {
            game.tap(b);
        }
        // Robolectric's shadow records the started intent instead of opening it, so the link can
        // be read back.
        assertEquals("market://details?id=com.telrafen.pmbdmarket",
                shadowOf(game.controller.get()).getNextStartedActivity().getDataString());
        game.await(SceneMenus.class);
    }
}
