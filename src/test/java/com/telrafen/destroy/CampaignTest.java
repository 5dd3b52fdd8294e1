package com.telrafen.destroy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import gameengine.DamageSolver.WeaponType;
import gameengine.Destructible;
import gameengine.ObjectDatabase;
import mermaid.types.MermaidList;
import mermaid.types.Point;
import objects.LandmarkArc;
import objects.Trigger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import units.UnitDropship;
import units.UnitHeavyWalker;
import units.UnitInterdictor;
import units.UnitMothership;
import units.UnitNeuron;
import units.UnitRafale;
import units.UnitTank;
import units.UnitTiger;
import units.UnitTrooper;
import units.UnitWalker;

/**
 * The campaign's end (issue 6) through the Activity: missions 8-14 (Play on the briefing loads the
 * real scene on its map and it runs with the player alive; outcomes come through the game's own
 * damage code, ObjectDatabase.rangeDamage with the mission's damage table and the player's unit as
 * the source, waves being cleared as the scene sends them; then the victory or defeat menu), the
 * story missions 0 and 15 (J25, J26) and the demo's end after mission 3.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w800dp-h480dp-land")
public class CampaignTest {
    private static final Class<?>[] ALIENS = {UnitWalker.class, UnitHeavyWalker.class, UnitTrooper.class};
    private Game game;
    private SceneMission mission;

    @After
    public void close() {
        if (game != null) game.close();
    }

    /** Plays mission n from its briefing and checks that it runs with the player alive. */
    private ObjectDatabase play(int n) {
        return play(n, false);
    }

    private ObjectDatabase play(int n, boolean demo) {
        game = new Game(demo, false);
        game.await(SceneMenus.class);
        mission = game.play(n);
        game.idle(500);
        assertFalse(ObjectDatabase.getDB().getPlayer().isDestroyed());
        return ObjectDatabase.getDB();
    }

    /** Until the scene's flag is set: hits the point and every live unit of the kinds with weapon w. */
    private void strike(String flag, WeaponType w, Point at, Class<?>... kinds) {
        ObjectDatabase db = ObjectDatabase.getDB();
        long end = System.currentTimeMillis() + 90_000;
        while (!(Boolean) Game.get(mission, "scene." + flag)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            game.gl(() -> {
                Destructible me = db.getPlayer().getUnit().getDestructible();
                for (int k = 0; k < 20; k++) {
                    if (at != null) db.rangeDamage(me, w, at, 1);
                    MermaidList<Radarable> l = db.getRadarables();
                    for (l.init(); l.hasNext(); ) {
                        Radarable r = l.next();
                        for (Class<?> c : kinds)
                            if (c.isInstance(r) && r.isActivable()) db.rangeDamage(me, w, r.getPosition(), 1);
                    }
                }
            });
            game.idle(20);
        }
        assertFalse(db.getPlayer().isDestroyed());
    }

    /** Waits for the menu and checks the progress recorded (and saved) for it. */
    private void menu(String name, int lastWon) {
        game.until(() -> (Boolean) Game.get(mission, name + ".showing"));
        game.idle(50);
        assertEquals(lastWon, Config.last_won_mission);
        assertEquals(lastWon, RuntimeEnvironment.getApplication().getSharedPreferences("options", 0).getInt("last_won_mission", -1));
    }

    @Test
    public void m8_defense_sixMothershipsDestroyedWins() {
        play(8);
        strike("is_won", WeaponType.BUBBLE, null, UnitMothership.class);
        menu("menu_win", 8);
    }

    @Test
    public void m9_tuileries_allAliensDownWins() {
        play(9);
        strike("is_won", WeaponType.MISSILE, null, ALIENS);
        menu("menu_win", 9);
    }

    @Test
    public void m9_tuileries_threeTanksDestroyedLoses() {
        play(9);
        strike("is_lost", WeaponType.CANNON, null, UnitTank.class);
        menu("menu_lose", 0);
    }

    @Test
    public void m10_chapelle_all46AliensDownWins() {
        play(10);
        strike("is_won", WeaponType.MISSILE, null, ALIENS);
        menu("menu_win", 10);
    }

    @Test
    public void m10_chapelle_escortedTankAndInterdictorsDestroyedLoses() {
        play(10);
        strike("is_lost", WeaponType.CANNON, null, UnitTank.class, UnitInterdictor.class);
        menu("menu_lose", 0);
    }

    @Test
    public void m11_montparnasse_fiveWavesDownWins() {
        play(11);
        strike("is_won", WeaponType.LASERGUN, null, UnitTiger.class, UnitRafale.class, UnitNeuron.class);
        menu("menu_win", 11);
    }

    @Test
    public void m12_montsouris_sevenGroupsDownWins() {
        play(12);
        strike("is_won", WeaponType.GATLING, null, UnitWalker.class, UnitHeavyWalker.class, UnitDropship.class);
        menu("menu_win", 12);
    }

    @Test
    public void m12_montsouris_interdictorsDestroyedLoses() {
        play(12);
        strike("is_lost", WeaponType.BUBBLE, null, UnitInterdictor.class);
        menu("menu_lose", 0);
    }

    @Test
    public void m13_sacreCoeur_fiveWavesDownWins() {
        play(13);
        strike("is_won", WeaponType.LASERGUN, null, UnitRafale.class, UnitTiger.class);
        menu("menu_win", 13);
    }

    @Test
    public void m13_sacreCoeur_mothershipDestroyedLoses() {
        play(13);
        strike("is_lost", WeaponType.MISSILE, null, UnitMothership.class);
        menu("menu_lose", 0);
    }

    /** J22 then J26: entering trigger1 starts the waves; after the win, Continue plays the ending. */
    @Test
    public void m14_triomphe_triggerThenFiveWavesWin_continuePlaysEndingToMenus() {
        ObjectDatabase db = play(14);
        Trigger trigger = (Trigger) db.getNamed("trigger1");
        assertFalse(trigger.isActive());
        game.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W));
        game.until(trigger::isActive);
        game.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_W));
        strike("is_won", WeaponType.CANNON, null, ALIENS);
        menu("menu_win", 14);
        game.tap("menu_win.button_continue");
        assertEquals("1234", played(SceneCutsceneEnding.class, SceneMenus.class));
        assertEquals(14, Config.last_won_mission);
    }

    @Test
    public void m14_triomphe_arcDestroyedLoses() {
        ObjectDatabase db = play(14);
        strike("is_lost", WeaponType.CANNON, ((LandmarkArc) db.getNamed("arc")).getPosition());
        menu("menu_lose", 0);
    }

    /** Waits for the story scene's end, returns the cutscene ids it played, in order. */
    private String played(Class<?> story, Class<?> next) {
        StringBuilder ids = new StringBuilder();
        game.until(() -> {
            Object s = game.scene() instanceof SceneMission ? Game.get(game.scene(), "scene") : null;
            if (story.isInstance(s) && !ids.toString().endsWith("" + Game.get(s, "cutscene_id")))
                ids.append(Game.get(s, "cutscene_id"));
            return next.isInstance(game.scene());
        });
        return ids.toString();
    }

    /** J25: the first Play on a fresh install plays intro2..intro7, unlocks mission 1, briefs it. */
    @Test
    public void j25_firstPlayPlaysIntroThenMissionOneBriefing() {
        game = new Game(false, true);
        game.menus();
        game.tap("language_english");
        game.await(SceneMenus.class);
        game.tap("main_play");
        mission = game.await(SceneMission.class);
        assertTrue(Game.get(mission, "scene") instanceof SceneCutsceneIntro);
        assertEquals("123456", played(SceneCutsceneIntro.class, SceneBriefings.class));
        SceneBriefings b = game.await(SceneBriefings.class);
        assertEquals(1, Game.get(b, "num"));
        assertEquals(8, Game.get(b, "sequence_nb"));
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("options", 0).getInt("last_won_mission", -1));
    }

    /** Demo: after mission 3 is won, Continue opens the buy-now slides; frames above 4 stay locked. */
    @Test
    public void demo_missionThreeWonContinueOpensBuyNowFramesAboveFourLocked() {
        play(3, true);
        strike("is_won", WeaponType.MISSILE, null, UnitMothership.class);
        menu("menu_win", 3);
        game.tap("menu_win.button_continue");
        game.await(SceneBuyNow.class);
        for (String b : new String[] {"button1", "button2", "button5", "button6", "button3", "button_back"}) {
            game.tap(b);
        }
        game.await(SceneMenus.class);
        game.tap("main_play");
        SceneSelectMission select = game.await(SceneSelectMission.class);
        game.pick(5);
        game.idle(100);
        assertSame(select, game.scene());
    }
}
