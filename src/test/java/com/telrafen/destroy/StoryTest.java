/*
 * Plays the story through the Activity with a Game driver: mission 14's win, loss and leg
 * steering, the intro and ending cutscenes in order, and the demo's stop after mission 3. Mission
 * tests start inside a mission with Game.playing, and the intro test starts from a fresh install
 * and taps through the menus. played watches the scene nested in a SceneMission to record the
 * cutscene ids it runs.
 */
package com.telrafen.destroy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import gameengine.DamageSolver.WeaponType;
import gameengine.ObjectDatabase;
import objects.LandmarkArc;
import objects.Trigger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import units.UnitMothership;

/** The story through the Activity: the intro before mission 1, mission 14 and its ending, the demo's end. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w800dp-h480dp-land")
public class StoryTest {
    /**
     * Null until a test assigns it, so close checks it first.
     */
    private Game game;

    @After
    public void close() {
        if (game != null) game.close();
    }

    /** Entering trigger1 starts the waves; after the win, Continue plays the ending. */
    @Test
    public void m14_triomphe_triggerThenFiveWavesWin_continuePlaysEndingToMenus() {
        game = Game.playing(14, false);
        ObjectDatabase db = ObjectDatabase.getDB();
        Trigger trigger = (Trigger) db.getNamed("trigger1");
        assertFalse(trigger.isActive());
        // W stays held from this key-down until trigger1 reports active, and the key-up follows,
        // so no key is held during the strike.
        game.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W));
        game.until(trigger::isActive);
        game.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_W));
        game.strike("is_won", WeaponType.CANNON, null, Game.ALIENS);
        game.menu("menu_win", 14);
        game.tap("menu_win.button_continue");
        // Ending ids 1 to 4, each recorded once, before the menus come back.
        assertEquals("1234", played(SceneCutsceneEnding.class, SceneMenus.class));
        assertEquals(14, Config.last_won_mission);
    }

    @Test
    public void m14_triomphe_arcDestroyedLoses() {
        game = Game.playing(14, false);
        ObjectDatabase db = ObjectDatabase.getDB();
        game.strike("is_lost", WeaponType.CANNON, ((LandmarkArc) db.getNamed("arc")).getPosition());
        game.menu("menu_lose", 0);
    }

    /** Walking back while the aim swings away, the punisher's legs turn in place back under the aim. */
    @Test
    public void m14_triomphe_legsFollowTheAimWhileWalkingBack() {
        game = Game.playing(14, false);
        // The g-sensor is switched on so that Game.tilt swings the aim while S holds the walk
        // back.
        Config.use_gsensor = true;
        game.hold(KeyEvent.KEYCODE_S, true);
        Game.tilt(0.6f);
        game.idle(600);
        Game.tilt(0);
        game.idle(2500);
        game.hold(KeyEvent.KEYCODE_S, false);
        // Wraps look minus head into -180..180: look 10 and head 350 give -340 + 540 = 200, 200 %
        // 360 = 200, minus 180 = 20 degrees.
        float gap = (Game.unit().getLook() - Game.unit().getHead() + 540) % 360 - 180;
        assertTrue("legs " + gap + " degrees off the aim", Math.abs(gap) < 20);
    }

    /** Waits for the story scene's end, returns the cutscene ids it played, in order. */
    private String played(Class<?> story, Class<?> next) {
        StringBuilder ids = new StringBuilder();
        // Polled until the next scene class shows; each poll looks inside a SceneMission for its
        // scene field.
        game.until(() -> {
            Object s = game.scene() instanceof SceneMission ? Game.get(game.scene(), "scene") : null;
            // An id is added only when the string does not already end with it, so a cutscene seen
            // on many polls counts once: with "12" recorded, id 2 is skipped and id 3 gives "123".
            if (story.isInstance(s) && !ids.toString().endsWith("" + Game.get(s, "cutscene_id")))
                ids.append(Game.get(s, "cutscene_id"));
            return next.isInstance(game.scene());
        });
        return ids.toString();
    }

    /** The first Play on a fresh install plays intro2..intro7, unlocks mission 1, briefs it. */
    @Test
    public void firstPlayPlaysIntroThenMissionOneBriefing() {
        game = new Game(false, true);
        game.menus();
        game.tap("language_english");
        game.await(SceneMenus.class);
        game.tap("main_play");
        SceneMission mission = game.await(SceneMission.class);
        assertTrue(Game.get(mission, "scene") instanceof SceneCutsceneIntro);
        // Six intro cutscenes, ids 1 to 6, run before the briefing takes over.
        assertEquals("123456", played(SceneCutsceneIntro.class, SceneBriefings.class));
        SceneBriefings b = game.await(SceneBriefings.class);
        assertEquals(1, Game.get(b, "num"));
        assertEquals(8, Game.get(b, "sequence_nb"));
        // -1 as the default tells a missing key apart from the stored 0 of no mission won yet.
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("options", 0).getInt("last_won_mission", -1));
    }

    /** Demo: after mission 3 is won, Continue opens the buy-now slides; frames above 4 stay locked. */
    @Test
    public void demo_missionThreeWonContinueOpensBuyNowFramesAboveFourLocked() {
        game = Game.playing(3, true);
        game.strike("is_won", WeaponType.MISSILE, null, UnitMothership.class);
        game.menu("menu_win", 3);
        game.tap("menu_win.button_continue");
        game.await(SceneBuyNow.class);
        // The buy-now slides are tapped through and left with button_back, which leads back to the
        // menus.
        for (String b : new String[] {"button1", "button2", "button5", "button6", "button3", "button_back"}) {
            game.tap(b);
        }
        game.await(SceneMenus.class);
        game.tap("main_play");
        SceneSelectMission select = game.await(SceneSelectMission.class);
        game.pick(5);
        game.idle(100);
        // Picking mission 5 leaves the same select scene showing, which is how the lock shows.
        assertSame(select, game.scene());
    }
}
