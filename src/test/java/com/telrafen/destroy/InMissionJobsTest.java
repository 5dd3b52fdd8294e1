package com.telrafen.destroy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import behaviors.BehaviorTrafficAttacking;

import gameengine.DamageSolver.WeaponType;
import gameengine.ObjectDatabase;
import mermaid.types.MermaidList;
import mermaid.types.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import units.UnitVehicle;

/** The in-mission jobs (controls, HUD, scores, pause, victory and defeat menus) in missions 2 and 7. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w800dp-h480dp-land")
public class InMissionJobsTest extends FromTheMenus {
    private float[] centre(String widget) {
        Object spot = Game.get(game.scene(), widget + ".touch_spot");
        return new float[] { ((Float) Game.get(spot, "left") + (Float) Game.get(spot, "right")) / 2,
                ((Float) Game.get(spot, "top") + (Float) Game.get(spot, "bottom")) / 2 };
    }

    /** The pad (finger slid down from where it came down) and the S key walk the unit back. */
    @Test
    public void padAndKeysMoveTheUnit() {
        game.play(7);
        game.idle(300);
        Point p0 = new Point(Game.unit().getPosition());
        float[] c = centre("scene.overlay.pad");
        game.touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        game.touch(MotionEvent.ACTION_MOVE, c[0], c[1] + 60);
        game.idle(800);
        game.touch(MotionEvent.ACTION_UP, c[0], c[1] + 60);
        Point p1 = new Point(Game.unit().getPosition());
        assertTrue("pad moved " + p0 + " -> " + p1, p1.distance(p0) > 0.2f);
        game.hold(KeyEvent.KEYCODE_S, true);
        game.idle(800);
        game.hold(KeyEvent.KEYCODE_S, false);
        assertTrue("key moved", Game.unit().getPosition().distance(p1) > 0.2f);
    }

    /** In tilt mode an accelerometer reading tilted to the side turns the unit. */
    @Test
    public void tiltTurnsTheUnitInTiltMode() {
        Config.use_gsensor = true;
        game.play(7);
        game.idle(300);
        float head = Game.unit().getHead();
        Game.tilt(0.6f);
        // 4 readings tilted over 30 degrees: their mean is the full head, 1
        assertEquals(1, mermaid.ui.Orientation.getHead2(), 1e-6);
        game.idle(800);
        assertTrue("head " + head + " -> " + Game.unit().getHead(), Math.abs(Game.unit().getHead() - head) > 1);
    }

    /** Each fire button fires its weapon; the beam burns down the fountain ahead (score). */
    @Test
    public void eachFireButtonFiresItsWeaponAndTheBeamDestroysAProp() {
        game.play(7);
        game.idle(300);
        int score = Config.score_building;
        String[] weapons = { "weapon_beam", "weapon_capture", "weapon_bubble" };
        for (int b = 1; b <= 3; b++) {
            float[] c = centre("scene.overlay.firebutton" + b + ".button");
            game.touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
            game.idle(300);
            assertTrue(weapons[b - 1], (Boolean) Game.get(Game.unit(), weapons[b - 1] + ".firing"));
            if (b == 1) game.until(() -> Config.score_building > score);
            game.touch(MotionEvent.ACTION_UP, c[0], c[1]);
            game.idle(200);
            assertFalse(weapons[b - 1], (Boolean) Game.get(Game.unit(), weapons[b - 1] + ".firing"));
        }
        // a touch that the system cancels lets the button go
        float[] c = centre("scene.overlay.firebutton1.button");
        game.touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        game.idle(300);
        game.touch(MotionEvent.ACTION_CANCEL, c[0], c[1]);
        game.idle(300);
        assertFalse((Boolean) Game.get(Game.unit(), "weapon_beam.firing"));
    }

    /** An attacking traffic unit that is not on the road (disabled or put back) does not fire at the player. */
    @Test
    public void attackingTrafficOffTheRoadDoesNotFire() {
        game.play(7);
        game.idle(300);
        boolean[] fired = new boolean[1];
        game.gl(() -> {
            units.Unit u = ((units.MapUnit) ObjectDatabase.getDB().getNamed("m1")).getUnit();
            BehaviorTrafficAttacking t = new BehaviorTrafficAttacking(null, ObjectDatabase.getDB().getPlayer());
            t.attachUnit(u);
            // two units ahead of its aim, the player is within reach and in its sights
            double a = Math.toRadians(-90 - u.getAim());
            Point p = Game.unit().getPosition();
            u.setPosition(new Point(p.x() - 2 * (float) Math.cos(a), 0, p.z() - 2 * (float) Math.sin(a)));
            t.compute(16, p);
            fired[0] = u.isFiring();
        });
        assertFalse(fired[0]);
    }

    /** Pedestrians destroyed through the database raise their score. */
    @Test
    public void destroyedPedestriansRaiseTheirScore() {
        game.play(7);
        game.idle(300);
        int people = Config.score_pedestrians;
        for (int i = 0; i < 20; i++) {
            game.gl(() -> ObjectDatabase.getDB().rangeDamage(null, WeaponType.BEAM, new Point(-30, 0, -30), 8));
            game.idle(100);
        }
        assertTrue(Config.score_pedestrians > people);
    }

    /** Each destroyed vehicle scores once, under its kind: rescue and swat, police and cars, others. */
    @Test
    public void destroyedVehiclesScoreOnceUnderTheirKind() {
        game.play(7);
        game.idle(300);
        List<String> wrong = new ArrayList<>();
        game.gl(() -> {
            List<UnitVehicle> vehicles = new ArrayList<>();
            MermaidList<?> l = (MermaidList<?>) Game.get(ObjectDatabase.getDB(), "computables");
            for (l.init(); l.hasNext(); ) {
                Object o = l.next();
                if (o instanceof UnitVehicle && !((UnitVehicle) o).isDestroyed()) vehicles.add((UnitVehicle) o);
            }
            for (UnitVehicle v : vehicles) {
                int[] before = { Config.score_car1, Config.score_car2, Config.score_car3 };
                v.destroy(true);
                int kind = (Boolean) Game.get(v, "ambulance") || (Boolean) Game.get(v, "swat") ? 0
                        : Game.get(v, "vehicle") == Game.get(v, "vehicle_2cv") ? 2 : 1;
                int[] rose = { Config.score_car1 - before[0], Config.score_car2 - before[1], Config.score_car3 - before[2] };
                if (rose[kind] != 1 || rose[0] + rose[1] + rose[2] != 1) wrong.add(kind + ": " + Arrays.toString(rose));
            }
            if (vehicles.isEmpty()) wrong.add("no vehicles");
        });
        assertTrue(wrong.toString(), wrong.isEmpty());
    }

    /** The life and shield bars follow the unit as it is hit. */
    @Test
    public void hudBarsFollowTheUnit() {
        SceneMission m = game.play(2);
        game.idle(300);
        Object overlay = Game.get(m, "scene.overlay");
        for (int i = 0; i < 3; i++)
            game.gl(() -> ObjectDatabase.getDB().rangeDamage(null, WeaponType.CANNON, Game.unit().getPosition(), 1));
        game.idle(300);
        assertTrue(Game.unit().getShield() + Game.unit().getLife() < 200);
        assertEquals(Game.unit().getLife() / 100, (Float) Game.get(overlay, "life.progress"), 1e-6);
        assertEquals(Game.unit().getShield() / 100, (Float) Game.get(overlay, "shield.progress"), 1e-6);
    }

    private void tapUntil(String button, Class<?> scene) {
        game.tap(button);
        game.await(scene);
    }

    /** The pause icon stops the mission; resume, restart (briefing) and end (selection). */
    @Test
    public void pauseMenuResumesRestartsAndEnds() {
        SceneMission m = game.play(2);
        game.idle(300);
        game.tap("pausebutton");
        assertTrue((Boolean) Game.call(Game.get(m, "menu_game"), "isShowing"));
        Point p = new Point(Game.unit().getPosition());
        game.hold(KeyEvent.KEYCODE_W, true);
        game.idle(500);
        assertEquals(0, Game.unit().getPosition().distance(p), 1e-6);
        game.tap("menu_game.resume_game");
        game.idle(500);
        game.hold(KeyEvent.KEYCODE_W, false);
        assertFalse((Boolean) Game.call(Game.get(m, "menu_game"), "isShowing"));
        assertTrue(Game.unit().getPosition().distance(p) > 0.1f);
        game.tap("pausebutton");
        tapUntil("menu_game.restart_mission", SceneBriefings.class);
        m = game.play(2);
        game.idle(300);
        game.tap("pausebutton");
        tapUntil("menu_game.end_mission", SceneSelectMission.class);
    }

    /** The victory menu continues to the next briefing, restarts, or exits to the selection. */
    @Test
    public void victoryMenuContinuesRestartsAndExits() {
        String[] buttons = { "menu_win.button_continue", "menu_win.button_restart", "menu_win.button_exit" };
        int[] next = { 3, 2 };
        for (int i = 0; i < 3; i++) {
            SceneMission m = game.play(2);
            game.idle(300);
            game.blastUntil(m, "menu_win", null, 12, 30_000, WeaponType.CANNON);
            game.tap(buttons[i]);
            if (i < 2) assertEquals(next[i], (int) (Integer) Game.get(game.await(SceneBriefings.class), "num"));
            else game.await(SceneSelectMission.class);
        }
    }

    /** The player's unit destroyed brings the defeat menu: restart (briefing), exit (selection). */
    @Test
    public void defeatMenuRestartsAndExits() {
        for (String b : new String[] { "menu_lose.button_restart", "menu_lose.button_exit" }) {
            SceneMission m = game.play(2);
            game.idle(300);
            long end = System.currentTimeMillis() + 30_000;
            while (!(Boolean) Game.call(Game.get(m, "menu_lose"), "isShowing")) {
                assertTrue(System.currentTimeMillis() < end);
                game.gl(() -> ObjectDatabase.getDB().rangeDamage(null, WeaponType.CANNON, Game.unit().getPosition(), 1));
                game.idle(100);
            }
            assertTrue(ObjectDatabase.getDB().getPlayer().isDestroyed());
            tapUntil(b, b.endsWith("restart") ? SceneBriefings.class : SceneSelectMission.class);
        }
    }
}
