package com.telrafen.destroy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mermaid.filesystem.MermaidFilesystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A pack entry the menus need is missing, so the game shows its toast and then ends its process
 * with System.exit(0). That process is a JVM of its own (Child, run by JUnitCore), so the exit ends
 * it and not the test's JVM.
 */
public class CorruptPackTest {

    @Test
    public void missingEntryShowsToastThenExits() throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java"));
        cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        cmd.addAll(List.of("-cp", System.getProperty("java.class.path"), "org.junit.runner.JUnitCore", Child.class.getName()));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        assertTrue(out, out.contains("toast: Package is corrupted. Please reinstall"));
    }

    @RunWith(RobolectricTestRunner.class)
    @org.robolectric.annotation.Config(qualifiers = "w800dp-h480dp-land")
    public static class Child {
        @Test
        public void run() throws Exception {
            Game game = new Game(false, false);
            Field chunks = MermaidFilesystem.class.getDeclaredField("chunks");
            chunks.setAccessible(true);
            ((Map<?, ?>) chunks.get(null)).remove("cutscenes/mainmenu.cut");
            game.await(SceneLogo.class);
            game.tap(1, 1);
            game.until(() -> ShadowToast.getTextOfLatestToast() != null);
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            game.idle(20_000);
            fail("still running");
        }
    }
}
