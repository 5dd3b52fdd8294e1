package com.telrafen.destroy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import gameengine.DamageSolver.WeaponType;
import gameengine.Destructible;
import gameengine.ObjectDatabase;
import mermaid.Renderer;
import mermaid.Scene;
import mermaid.types.MermaidList;
import mermaid.types.Point;
import objects.Ref;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import units.UnitHeavyWalker;
import units.UnitTrooper;
import units.UnitWalker;

/**
 * Test helper: runs the game through its Activity with the host's part done (window focus, media
 * for MediaPlayer, an accelerometer), reads the renderer's scene and taps widgets by reflection.
 * Game time is real time, so waits are real waits.
 */
public class Game {
    /** The alien ground units that missions 9, 10 and 14 send. */
    public static final Class<?>[] ALIENS = {UnitWalker.class, UnitHeavyWalker.class, UnitTrooper.class};
    public final ActivityController<? extends MainActivity> controller;
    /** The mission opened last by play(n). */
    private SceneMission mission;

    public Game(boolean demo) {
        this(demo, true);
    }

    /** The full game or the demo; firstStart false seeds the saved options of a player who has won mission 0. */
    public Game(boolean demo, boolean firstStart) {
        if (!firstStart) {
            RuntimeEnvironment.getApplication().getSharedPreferences("options", 0).edit()
                    .putBoolean("first_startup", false).putInt("last_won_mission", 0).commit();
        }
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Class<? extends MainActivity> activity = demo ? DemoActivity.class : MainActivity.class;
        controller = Robolectric.buildActivity(activity).setup();
        controller.windowFocusChanged(true);
    }

    /** A field by name, along a dotted path, from any superclass. */
    public static Object get(Object o, String path) {
        try {
            for (String name : path.split("\\.")) {
                Class<?> c = o.getClass();
                while (!hasField(c, name)) {
                    c = c.getSuperclass();
                }
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                o = f.get(o);
            }
            return o;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean hasField(Class<?> c, String name) {
        for (Field f : c.getDeclaredFields()) {
            if (f.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public Scene scene() {
        return (Scene) get(Renderer.getRenderer(), "scene");
    }

    /** Waits until the renderer has loaded a scene of this class and draws it. */
    public <T> T await(Class<T> c) {
        until(() -> c.isInstance(scene()) && ready());
        return c.cast(scene());
    }

    public boolean ready() {
        return (Boolean) get(Renderer.getRenderer(), "ready");
    }

    /** Skips the logo intro with a tap and waits for the menus. */
    public SceneMenus menus() {
        await(SceneLogo.class);
        tap(1, 1);
        return await(SceneMenus.class);
    }

    /** On the mission carousel, steps to frame n with taps beside the centre frame, then taps it. */
    public void pick(int n) {
        Object s = get(scene(), "slider");
        float x = (Float) get(s, "x"), w = (Float) get(s, "w"), fw = (Float) get(s, "frame_w");
        float y = (Float) get(s, "y") + fw / 2;
        int at;
        while ((at = Math.round((x + w / 2 - fw / 2 - (Float) get(s, "slide_x")) / fw)) != n) {
            tap(at < n ? x + w * 7 / 8 : x + w / 8, y);
            until(() -> Math.abs((Float) get(s, "slide_x") - (Float) get(s, "target_slide_x")) < 1);
        }
        tap(x + w / 2, y);
    }

    public void key(int code) {
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        idle(20);
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    public static units.Unit unit() {
        return ObjectDatabase.getDB().getPlayer().getUnit();
    }

    /** The accelerometer tilted a radians sideways, steady over the four readings it averages. */
    public static void tilt(float a) {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < 4; i++)
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setTimestamp(i)
                    .setValues(new float[] { 0, -9.8f * (float) Math.sin(a), 9.8f * (float) Math.cos(a) }).build());
    }

    /** Holds a key down, or lets it go. */
    public void hold(int code, boolean down) {
        controller.get().dispatchKeyEvent(new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code));
    }

    /**
     * In the keys' control mode, turns the player's unit with A and D until it looks at the point
     * (look 0 is along -z); with walk, holds W and keeps it turned there until within near of it.
     */
    public void steer(Point to, boolean walk, float near) {
        units.Unit u = unit();
        long end = System.currentTimeMillis() + 30_000;
        int turn = 0;
        hold(KeyEvent.KEYCODE_W, walk);
        do {
            assertTrue("steering timed out", System.currentTimeMillis() < end);
            Point p = u.getPosition();
            float d = (float) Math.toDegrees(Math.atan2(p.x() - to.x(), p.z() - to.z())) - u.getLook();
            d = (d + 540) % 360 - 180;
            int key = Math.abs(d) < 3 ? 0 : d > 0 ? KeyEvent.KEYCODE_A : KeyEvent.KEYCODE_D;
            if (key != turn) {
                if (turn != 0) hold(turn, false);
                if (key != 0) hold(key, true);
                turn = key;
            }
            idle(10);
        } while (walk ? u.getPosition().distance(to) > near : turn != 0);
        if (turn != 0) hold(turn, false);
        hold(KeyEvent.KEYCODE_W, false);
    }

    /** Runs the main looper and lets real time pass until done, for at most 30 s. */
    public void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out in " + scene());
            }
            idle(10);
        }
    }

    public void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the middle of a widget's touch spot (a field path from the current scene). */
    public void tap(String widget) {
        Object spot = get(scene(), widget + ".touch_spot");
        tap(((Float) get(spot, "left") + (Float) get(spot, "right")) / 2,
                ((Float) get(spot, "top") + (Float) get(spot, "bottom")) / 2);
    }

    /** Finger down, some frames, finger up, at a point in surface pixels. */
    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        idle(100);
        touch(MotionEvent.ACTION_UP, x, y);
        idle(100);
    }

    /** A touch event at a point in surface pixels. */
    public void touch(int action, float x, float y) {
        float k = Config.getScaleFactor();
        long t = SystemClock.uptimeMillis();
        controller.get().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x * k, y * k, 0));
    }

    /** Opens mission n's briefing, skips to its objective page, taps play; returns the mission. */
    public SceneMission play(int n) {
        gl(() -> Renderer.getRenderer().setScene(new MissionFactory().getScene(n)));
        SceneBriefings b = await(SceneBriefings.class);
        while ((Integer) get(b, "current_sequence_id") < (Integer) get(b, "sequence_nb") - 1) {
            tap("skip");
        }
        tap("play");
        return mission = await(SceneMission.class);
    }

    /** Runs r on the GL thread between two frames and waits for it. */
    public void gl(Runnable r) {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        ((android.opengl.GLSurfaceView) get(Renderer.getRenderer(), "GLView")).queueEvent(() -> {
            r.run();
            done.countDown();
        });
        until(() -> done.getCount() == 0);
    }

    /**
     * For a player who has won mission 0, the full game or the demo: plays mission n from its
     * briefing and checks that it runs with the player alive.
     */
    public static Game playing(int n, boolean demo) {
        Game game = new Game(demo, false);
        try {
            game.await(SceneMenus.class);
            game.play(n);
            game.idle(500);
            assertFalse(ObjectDatabase.getDB().getPlayer().isDestroyed());
        } catch (Throwable e) {
            game.close();
            throw e;
        }
        return game;
    }

    /** Until the mission's flag is set: hits the point and every live unit of the kinds with weapon w. */
    public void strike(String flag, WeaponType w, Point at, Class<?>... kinds) {
        ObjectDatabase db = ObjectDatabase.getDB();
        long end = System.currentTimeMillis() + 90_000;
        while (!(Boolean) get(mission, "scene." + flag)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            gl(() -> {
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
            idle(20);
        }
        assertFalse(db.getPlayer().isDestroyed());
    }

    /** Waits for the mission's menu and checks the progress recorded (and saved) for it. */
    public void menu(String name, int lastWon) {
        until(() -> (Boolean) get(mission, name + ".showing"));
        idle(50);
        assertEquals(lastWon, Config.last_won_mission);
        assertEquals(lastWon, RuntimeEnvironment.getApplication().getSharedPreferences("options", 0).getInt("last_won_mission", -1));
    }

    /**
     * Until the mission's menu (menu_win or menu_lose) shows, within limit ms: every 100 ms, on the
     * GL thread, the database's range damage of each weapon type around the named point (or the
     * origin), with the player's unit as source (so it is spared).
     */
    public void blastUntil(SceneMission m, String menu, String at, float radius, long limit, WeaponType... types) {
        long end = System.currentTimeMillis() + limit;
        while (!((Boolean) call(get(m, menu), "isShowing"))) {
            assertTrue(menu + " not shown in " + limit + " ms", System.currentTimeMillis() < end);
            gl(() -> {
                ObjectDatabase db = ObjectDatabase.getDB();
                Point c = at == null ? new Point(0, 0, 0) : ((Ref) db.getNamed(at)).getPosition();
                for (WeaponType t : types)
                    db.rangeDamage(db.getPlayer().getUnit().getDestructible(), t, c, radius);
            });
            idle(100);
        }
    }

    /** Calls a public method without arguments by name. */
    public static Object call(Object o, String method) {
        try {
            java.lang.reflect.Method f = o.getClass().getMethod(method);
            return f.invoke(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Plays mission n, blasts until the victory menu shows, checks progress was recorded. */
    public void win(int n, String at, float radius, long limit, WeaponType... types) {
        SceneMission m = play(n);
        idle(300);
        assertFalse(ObjectDatabase.getDB().getPlayer().isDestroyed());
        blastUntil(m, "menu_win", at, radius, limit, types);
        assertEquals(n, Config.last_won_mission);
    }

    public void close() {
        controller.pause().stop().destroy();
    }
}
