package com.telrafen.destroy;

import mermaid.Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): launches the full game, or the demo with -Ddemo, in Robolectric on
 * a landscape screen, as the host would, and prints each scene the renderer switches to until the
 * main menu is up. Not named like a test, so only -Dtest=Start runs it.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w800dp-h480dp-land")
public class Start {
    @Test
    public void start() {
        Game game = new Game(Boolean.getBoolean("demo"), true);
        System.out.println(DestroyActivity.is_demo ? "demo" : "full game");
        Scene[] shown = {null};
        game.until(() -> {
            Scene s = game.scene();
            if (s != shown[0]) {
                System.out.println("scene: " + s.getClass().getSimpleName());
                shown[0] = s;
            }
            return s instanceof SceneMenus && game.ready();
        });
        System.out.println("main menu is up");
        game.close();
    }
}
