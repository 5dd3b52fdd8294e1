package com.telrafen.destroy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import gameengine.DamageSolver.WeaponType;
import gameengine.ObjectDatabase;
import mermaid.types.Point;
import objects.Ref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Missions 1-7 (issue 5) won and lost through the Activity, but for the long wins of missions 4 and 6. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w800dp-h480dp-land")
public class MissionWinsTest extends FromTheMenus {
    /**
     * Mission 1: guards down (police, the rushing cars once their crews are out, SWAT, armour,
     * soldiers) free all five beacons.
     */
    @Test
    public void bordDeSeineWonWhenTheFiveBeaconsAreFreed() {
        SceneMission m = game.play(1);
        game.idle(300);
        game.idle(5000);
        game.blastUntil(m, "menu_win", null, 40, 30_000, WeaponType.BEAM);
        assertEquals(1, Config.last_won_mission);
    }

    /** Mission 2: the tank's cannon brings down the seven alien beacons. */
    @Test
    public void pigalleWonWhenTheSevenBeaconsFall() {
        game.win(2, null, 12, 30_000, WeaponType.CANNON);
    }

    /** Mission 3: missiles bring down the three motherships. */
    @Test
    public void eiffelWonWhenTheThreeMothershipsFall() {
        SceneMission m = game.play(3);
        game.idle(300);
        for (String ship : new String[] { "mothership1", "mothership2", "mothership3" })
            blastUntilDestroyed(ship, WeaponType.MISSILE);
        game.blastUntil(m, "menu_win", null, 1, 15_000);
        assertEquals(3, Config.last_won_mission);
    }

    private void blastUntilDestroyed(String ref, WeaponType t) {
        for (int i = 0; i < 100; i++) {
            game.gl(() -> {
                ObjectDatabase db = ObjectDatabase.getDB();
                Point c = new Point(((Ref) db.getNamed(ref)).getPosition());
                c.y(12);
                db.rangeDamage(db.getPlayer().getUnit().getDestructible(), t, c, 6);
            });
        }
    }

    /** Mission 4 is lost when the mothership it defends falls. */
    @Test
    public void louvreLostWithTheMothership() {
        SceneMission m = game.play(4);
        game.idle(300);
        game.blastUntil(m, "menu_lose", "mothership", 6, 30_000, WeaponType.CANNON);
        assertFalse(ObjectDatabase.getDB().getPlayer().isDestroyed());
    }

    /** Mission 5: the eight targets t1-t8 destroyed. */
    @Test
    public void citeWonWhenTheEightTargetsFall() {
        game.win(5, null, 35, 30_000, WeaponType.CANNON, WeaponType.BEAM);
    }

    /** Mission 6 is lost when the transport falls. */
    @Test
    public void notreDameLostWithTheTransport() {
        SceneMission m = game.play(6);
        game.idle(300);
        game.blastUntil(m, "menu_lose", "transport1_org", 15, 30_000, WeaponType.LASERGUN, WeaponType.LASERGUN,
                WeaponType.LASERGUN, WeaponType.LASERGUN, WeaponType.LASERGUN);
    }

    /** Mission 7: punishers and soldiers down free the five beacons. */
    @Test
    public void elyseeWonWhenTheFiveBeaconsAreFreed() {
        game.win(7, null, 30, 30_000, WeaponType.BUBBLE, WeaponType.BEAM);
    }
}
