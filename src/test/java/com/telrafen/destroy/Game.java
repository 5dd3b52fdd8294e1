package com.telrafen.destroy;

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

import mermaid.Renderer;
import mermaid.Scene;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * Test helper: runs the game through its Activity with the host's part done (window focus, media
 * for MediaPlayer, an accelerometer), reads the renderer's scene and taps widgets by reflection.
 * Game time is real time, so waits are real waits.
 */
public class Game {
    public final ActivityController<? extends MainActivity> controller;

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

    private void touch(int action, float x, float y) {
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
        return await(SceneMission.class);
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

    public void close() {
        controller.pause().stop().destroy();
    }
}
