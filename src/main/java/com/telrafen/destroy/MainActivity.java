package com.telrafen.destroy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The Android Activity that DestroyActivity wraps (full game; DemoActivity is the demo). The game
 * starts when the window first has focus, so its size is known, and starts again when focus comes
 * back after a pause, because pause() stops the view, sensor, music and sounds and resume() is empty.
 */
public class MainActivity extends Activity {

    private DestroyActivity game;
    private boolean running = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        game = new DestroyActivity(this, this instanceof DemoActivity);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !running) {
            running = true;
            game.start(getWindow());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        running = false;
        game.pause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        game.activityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return game.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return game.dispatchTouchEvent(event);
    }
}
