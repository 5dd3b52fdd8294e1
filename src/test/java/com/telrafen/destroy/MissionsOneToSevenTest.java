package com.telrafen.destroy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.concurrent.CountDownLatch;

import gameengine.DamageSolver.WeaponType;
import gameengine.ObjectDatabase;
import mermaid.types.Point;
import objects.Ref;
import mermaid.Renderer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * Missions 1-7 (issue 5) through the Activity: Play on the briefing, then the real scene on its
 * map; outcomes are reached through the game's own damage and capture code.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w800dp-h480dp-land")
public class MissionsOneToSevenTest {
    private Game game;

    @After
    public void close() {
        if (game != null) try { game.close(); } catch (Throwable e) { }
    }

    /** Opens mission n's briefing, skips to its objective page, taps play; returns the scene. */
    private SceneMission play(int n) {
        if (game == null) {
            game = new Game(false);
            game.await(SceneMenus.class);
        }
        gl(() -> Renderer.getRenderer().setScene(new MissionFactory().getScene(n)));
        SceneBriefings b = game.await(SceneBriefings.class);
        while ((Integer) Game.get(b, "current_sequence_id") < (Integer) Game.get(b, "sequence_nb") - 1)
            game.tap("skip");
        game.tap("play");
        SceneMission m = game.await(SceneMission.class);
        game.idle(300);
        return m;
    }

    /** Runs r on the GL thread between two frames and waits for it. */
    private void gl(Runnable r) {
        CountDownLatch done = new CountDownLatch(1);
        ((GLSurfaceView) Game.get(Renderer.getRenderer(), "GLView")).queueEvent(() -> {
            r.run();
            done.countDown();
        });
        game.until(() -> done.getCount() == 0);
    }

    /**
     * Until the mission's menu (menu_win or menu_lose) shows, within limit ms: every 100 ms, on the
     * GL thread, the database's range damage of each weapon type around the named point (or the
     * origin), with the player's unit as source (so it is spared).
     */
    private void blastUntil(SceneMission m, String menu, String at, float radius, long limit, WeaponType... types) {
        long end = System.currentTimeMillis() + limit;
        while (!((Boolean) call(Game.get(m, menu), "isShowing"))) {
            assertTrue(menu + " not shown in " + limit + " ms", System.currentTimeMillis() < end);
            gl(() -> {
                ObjectDatabase db = ObjectDatabase.getDB();
                Point c = at == null ? new Point(0, 0, 0) : ((Ref) db.getNamed(at)).getPosition();
                for (WeaponType t : types)
                    db.rangeDamage(db.getPlayer().getUnit().getDestructible(), t, c, radius);
            });
            game.idle(100);
        }
    }

    private static Object call(Object o, String method) {
        try {
            java.lang.reflect.Method f = o.getClass().getMethod(method);
            return f.invoke(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Plays mission n, blasts until the victory menu shows, checks progress was recorded. */
    private void win(int n, String at, float radius, long limit, WeaponType... types) {
        SceneMission m = play(n);
        assertFalse(ObjectDatabase.getDB().getPlayer().isDestroyed());
        blastUntil(m, "menu_win", at, radius, limit, types);
        assertEquals(n, Config.last_won_mission);
    }

    /**
     * Mission 1: guards down (police, the rushing cars once their crews are out, SWAT, armour,
     * soldiers) free all five beacons.
     */
    @Test
    public void bordDeSeineWonWhenTheFiveBeaconsAreFreed() {
        SceneMission m = play(1);
        game.idle(5000);
        blastUntil(m, "menu_win", null, 40, 30_000, WeaponType.BEAM);
        assertEquals(1, Config.last_won_mission);
    }

    /** Mission 2: the tank's cannon brings down the seven alien beacons. */
    @Test
    public void pigalleWonWhenTheSevenBeaconsFall() {
        win(2, null, 12, 30_000, WeaponType.CANNON);
    }

    /** Mission 3: missiles bring down the three motherships. */
    @Test
    public void eiffelWonWhenTheThreeMothershipsFall() {
        SceneMission m = play(3);
        for (String ship : new String[] { "mothership1", "mothership2", "mothership3" })
            blastUntilDestroyed(ship, WeaponType.MISSILE);
        blastUntil(m, "menu_win", null, 1, 15_000);
        assertEquals(3, Config.last_won_mission);
    }

    private void blastUntilDestroyed(String ref, WeaponType t) {
        for (int i = 0; i < 100; i++) {
            gl(() -> {
                ObjectDatabase db = ObjectDatabase.getDB();
                Point c = new Point(((Ref) db.getNamed(ref)).getPosition());
                c.y(12);
                db.rangeDamage(db.getPlayer().getUnit().getDestructible(), t, c, 6);
            });
        }
    }

    /** Mission 4: the eight waves cleared around the mothership (they come one after another). */
    @Test
    public void louvreWonAfterTheEighthWave() {
        win(4, "mothership", 45, 150_000, WeaponType.BUBBLE, WeaponType.BEAM);
    }

    /** Mission 4 is lost when the mothership it defends falls. */
    @Test
    public void louvreLostWithTheMothership() {
        SceneMission m = play(4);
        blastUntil(m, "menu_lose", "mothership", 6, 30_000, WeaponType.CANNON);
        assertFalse(ObjectDatabase.getDB().getPlayer().isDestroyed());
    }

    /** Mission 5: the eight targets t1-t8 destroyed. */
    @Test
    public void citeWonWhenTheEightTargetsFall() {
        win(5, null, 35, 30_000, WeaponType.CANNON, WeaponType.BEAM);
    }

    /** Mission 6: the transport's three trips done, its attackers shot down as they come. */
    @Test
    public void notreDameWonAfterTheThreeTrips() {
        SceneMission m = play(6);
        long end = System.currentTimeMillis() + 150_000;
        String[] enemies = { "dropship1", "dropship2", "dropship3", "dropship4", "raider1", "raider2" };
        while (!((Boolean) call(Game.get(m, "menu_win"), "isShowing"))) {
            assertTrue(System.currentTimeMillis() < end);
            assertFalse(((SceneMissionnable) Game.get(m, "scene")).isLost());
            gl(() -> {
                ObjectDatabase db = ObjectDatabase.getDB();
                for (String e : enemies)
                    db.rangeDamage(null, WeaponType.GATLING, ((units.Unit) Game.get(m, "scene." + e)).getPosition(), 1.5f);
            });
            game.idle(100);
        }
        assertEquals(6, Config.last_won_mission);
    }

    /** Mission 6 is lost when the transport falls. */
    @Test
    public void notreDameLostWithTheTransport() {
        SceneMission m = play(6);
        blastUntil(m, "menu_lose", "transport1_org", 15, 30_000, WeaponType.LASERGUN, WeaponType.LASERGUN,
                WeaponType.LASERGUN, WeaponType.LASERGUN, WeaponType.LASERGUN);
    }

    /** Mission 7: punishers and soldiers down free the five beacons. */
    @Test
    public void elyseeWonWhenTheFiveBeaconsAreFreed() {
        win(7, null, 30, 30_000, WeaponType.BUBBLE, WeaponType.BEAM);
    }

    private static units.Unit unit() {
        return ObjectDatabase.getDB().getPlayer().getUnit();
    }

    private void touch(int action, float x, float y) {
        float k = Config.getScaleFactor();
        long t = SystemClock.uptimeMillis();
        game.controller.get().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x * k, y * k, 0));
    }

    private float[] centre(String widget) {
        Object spot = Game.get(game.scene(), widget + ".touch_spot");
        return new float[] { ((Float) Game.get(spot, "left") + (Float) Game.get(spot, "right")) / 2,
                ((Float) Game.get(spot, "top") + (Float) Game.get(spot, "bottom")) / 2 };
    }

    private void key(int action, int code) {
        game.controller.get().dispatchKeyEvent(new KeyEvent(action, code));
    }

    /** J17: the pad (finger slid down from where it came down) and the S key walk the unit back. */
    @Test
    public void padAndKeysMoveTheUnit() {
        play(7);
        Point p0 = new Point(unit().getPosition());
        float[] c = centre("scene.overlay.pad");
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(MotionEvent.ACTION_MOVE, c[0], c[1] + 60);
        game.idle(800);
        touch(MotionEvent.ACTION_UP, c[0], c[1] + 60);
        Point p1 = new Point(unit().getPosition());
        assertTrue("pad moved " + p0 + " -> " + p1, p1.distance(p0) > 0.2f);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S);
        game.idle(800);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_S);
        assertTrue("key moved", unit().getPosition().distance(p1) > 0.2f);
    }

    /** J18: in tilt mode an accelerometer reading tilted to the side turns the unit. */
    @Test
    public void tiltTurnsTheUnitInTiltMode() {
        Config.use_gsensor = true;
        play(7);
        float head = unit().getHead();
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < 4; i++)
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
                    .setValues(new float[] { 6, -5, 6 }).setTimestamp(i).build());
        game.idle(800);
        assertTrue("head " + head + " -> " + unit().getHead(), Math.abs(unit().getHead() - head) > 1);
    }

    /** J19, J24: each fire button fires its weapon; the beam burns down the fountain ahead (score). */
    @Test
    public void eachFireButtonFiresItsWeaponAndTheBeamDestroysAProp() {
        play(7);
        int score = Config.score_building;
        String[] weapons = { "weapon_beam", "weapon_capture", "weapon_bubble" };
        for (int b = 1; b <= 3; b++) {
            float[] c = centre("scene.overlay.firebutton" + b + ".button");
            touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
            game.idle(300);
            assertTrue(weapons[b - 1], (Boolean) Game.get(unit(), weapons[b - 1] + ".firing"));
            if (b == 1) game.until(() -> Config.score_building > score);
            touch(MotionEvent.ACTION_UP, c[0], c[1]);
            game.idle(200);
            assertFalse(weapons[b - 1], (Boolean) Game.get(unit(), weapons[b - 1] + ".firing"));
        }
    }

    /** J24: a lamp post and pedestrians destroyed through the database raise their scores. */
    @Test
    public void destroyedPropAndPedestriansRaiseTheirScores() {
        play(7);
        int buildings = Config.score_building, people = Config.score_pedestrians;
        for (int i = 0; i < 20; i++) {
            gl(() -> {
                ObjectDatabase db = ObjectDatabase.getDB();
                db.rangeDamage(null, WeaponType.BEAM, new Point(8, 0, -10), 1);
                db.rangeDamage(null, WeaponType.BEAM, new Point(-30, 0, -30), 8);
            });
            game.idle(100);
        }
        assertTrue(Config.score_building > buildings);
        assertTrue(Config.score_pedestrians > people);
    }

    /** J20: the life and shield bars follow the unit as it is hit; the radar zooms to near contacts. */
    @Test
    public void hudBarsAndRadarFollowTheUnit() {
        SceneMission m = play(2);
        Object overlay = Game.get(m, "scene.overlay");
        assertEquals(0.02f, (Float) Game.get(overlay, "radar.dist"), 1e-6);
        for (int i = 0; i < 3; i++)
            gl(() -> ObjectDatabase.getDB().rangeDamage(null, WeaponType.CANNON, unit().getPosition(), 1));
        game.idle(300);
        assertTrue(unit().getShield() + unit().getLife() < 200);
        assertEquals(unit().getLife() / 100, (Float) Game.get(overlay, "life.progress"), 1e-6);
        assertEquals(unit().getShield() / 100, (Float) Game.get(overlay, "shield.progress"), 1e-6);
    }

    private void tapUntil(String button, Class<?> scene) {
        game.tap(button);
        game.await(scene);
    }

    /** J21: the pause icon stops the mission; resume, restart (briefing) and end (selection). */
    @Test
    public void pauseMenuResumesRestartsAndEnds() {
        SceneMission m = play(2);
        game.tap("pausebutton");
        assertTrue((Boolean) call(Game.get(m, "menu_game"), "isShowing"));
        Point p = new Point(unit().getPosition());
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W);
        game.idle(500);
        assertEquals(0, unit().getPosition().distance(p), 1e-6);
        game.tap("menu_game.resume_game");
        game.idle(500);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_W);
        assertFalse((Boolean) call(Game.get(m, "menu_game"), "isShowing"));
        assertTrue(unit().getPosition().distance(p) > 0.1f);
        game.tap("pausebutton");
        tapUntil("menu_game.restart_mission", SceneBriefings.class);
        m = play(2);
        game.tap("pausebutton");
        tapUntil("menu_game.end_mission", SceneSelectMission.class);
    }

    /** J22: the victory menu continues to the next briefing, restarts, or exits to the selection. */
    @Test
    public void victoryMenuContinuesRestartsAndExits() {
        String[] buttons = { "menu_win.button_continue", "menu_win.button_restart", "menu_win.button_exit" };
        int[] next = { 3, 2 };
        for (int i = 0; i < 3; i++) {
            SceneMission m = play(2);
            blastUntil(m, "menu_win", null, 12, 30_000, WeaponType.CANNON);
            game.tap(buttons[i]);
            if (i < 2) assertEquals(next[i], (int) (Integer) Game.get(game.await(SceneBriefings.class), "num"));
            else game.await(SceneSelectMission.class);
        }
    }

    /** J23: the player's unit destroyed brings the defeat menu: restart (briefing), exit (selection). */
    @Test
    public void defeatMenuRestartsAndExits() {
        for (String b : new String[] { "menu_lose.button_restart", "menu_lose.button_exit" }) {
            SceneMission m = play(2);
            long end = System.currentTimeMillis() + 30_000;
            while (!(Boolean) call(Game.get(m, "menu_lose"), "isShowing")) {
                assertTrue(System.currentTimeMillis() < end);
                gl(() -> ObjectDatabase.getDB().rangeDamage(null, WeaponType.CANNON, unit().getPosition(), 1));
                game.idle(100);
            }
            assertTrue(ObjectDatabase.getDB().getPlayer().isDestroyed());
            tapUntil(b, b.endsWith("restart") ? SceneBriefings.class : SceneSelectMission.class);
        }
    }
}
