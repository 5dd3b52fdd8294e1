package com.telrafen.destroy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gameengine.DamageSolver.WeaponType;
import gameengine.ObjectDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Mission 6 won through the Activity: the transport's three trips take long in real time. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w800dp-h480dp-land")
public class NotreDameTripsTest extends FromTheMenus {
    /** Mission 6: the transport's three trips done, its attackers shot down as they come. */
    @Test
    public void notreDameWonAfterTheThreeTrips() {
        SceneMission m = game.play(6);
        game.idle(300);
        long end = System.currentTimeMillis() + 150_000;
        String[] enemies = { "dropship1", "dropship2", "dropship3", "dropship4", "raider1", "raider2" };
        float[] forward = new float[2];
        while (!((Boolean) Game.call(Game.get(m, "menu_win"), "isShowing"))) {
            assertTrue(System.currentTimeMillis() < end);
            assertFalse(((SceneMissionnable) Game.get(m, "scene")).isLost());
            game.gl(() -> {
                ObjectDatabase db = ObjectDatabase.getDB();
                for (String e : enemies)
                    db.rangeDamage(null, WeaponType.GATLING, ((units.Unit) Game.get(m, "scene." + e)).getPosition(), 1.5f);
                forward[0] = Math.max(forward[0], ((units.Unit) Game.get(m, "scene.transport1")).getForwardVector().length());
                forward[1] = Math.max(forward[1], Game.unit().getForwardVector().length());
            });
            game.idle(100);
        }
        assertEquals(6, Config.last_won_mission);
        // the flying transport and the player's helicopter give their forward direction
        assertEquals(1, forward[0], 1e-3);
        assertEquals(1, forward[1], 1e-3);
    }
}
