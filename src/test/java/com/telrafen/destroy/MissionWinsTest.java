package com.telrafen.destroy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import gameengine.DamageSolver.WeaponType;
import gameengine.ObjectDatabase;
import mermaid.types.Point;
import objects.PropShieldWall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import units.MapUnit;
import units.Unit;
import units.UnitBeacon;

/** Missions 1-7 won and lost through the Activity, but for the long wins of missions 4 and 6. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w800dp-h480dp-land")
public class MissionWinsTest extends FromTheMenus {
    /**
     * Mission 1: no police car rushes in at the start; the walker run into beacon3 with W backs
     * off with S; strafing toward beacon2 brings its SWAT car alone; each beacon activates when
     * its own guards are down, and the five freed win.
     */
    @Test
    public void bordDeSeineWonWhenTheFiveBeaconsAreFreed() {
        SceneMission m = game.play(1);
        game.idle(500);
        Object s = Game.get(m, "scene");
        for (int i = 1; i <= 6; i++)
            assertFalse("trigger" + i + " at the start", rushing(s, i));
        Point p = new Point(Game.unit().getPosition());
        game.hold(KeyEvent.KEYCODE_W, true);
        game.idle(2500);
        game.hold(KeyEvent.KEYCODE_W, false);
        assertTrue("ran into beacon3 " + Game.unit().getPosition(), Game.unit().getPosition().z() > -3 && Game.unit().getPosition().z() < p.z() - 1);
        p.set(Game.unit().getPosition());
        game.hold(KeyEvent.KEYCODE_S, true);
        game.idle(1000);
        game.hold(KeyEvent.KEYCODE_S, false);
        assertTrue("backed off " + p + " -> " + Game.unit().getPosition(), Game.unit().getPosition().z() > p.z() + 0.5f);
        game.hold(KeyEvent.KEYCODE_A, true);
        game.until(() -> rushing(s, 5));
        game.hold(KeyEvent.KEYCODE_A, false);
        for (int i = 1; i <= 6; i++)
            assertEquals("trigger" + i, i == 5, rushing(s, i));
        game.until(() -> !(Boolean) Game.get(s, "carcop5.copcar_behavior.enable"));
        free(s, 2, "carcop5.copcar", "carcop5.cop1", "carcop5.cop2", "carcop5.cop3", "carcop5.cop4");
        free(s, 1, "copcar1", "cop1", "cop1b");
        free(s, 4, "carcop1.copcar", "carcop2.copcar");
        free(s, 5, "carcop3.copcar", "carcop4.copcar");
        free(s, 3, "armor1", "military1", "military2", "military3", "military4", "military5", "military6");
        game.menu("menu_win", 1);
    }

    private static boolean rushing(Object scene, int car) {
        return !(Boolean) Game.get(scene, "carcop" + car + ".trigger.enable");
    }

    private static boolean freed(Object scene, int beacon) {
        UnitBeacon b = (UnitBeacon) Game.get(scene, "beacon" + beacon);
        return b.isCompleted() || (Boolean) Game.get(b, "capturable_helper.activated");
    }

    /** Brings beacon n's guards down, each by the beam where it stands; then beacon n alone of those left is freed. */
    private void free(Object scene, int n, String... guards) {
        boolean[] before = new boolean[6];
        for (int i = 1; i <= 5; i++) before[i] = freed(scene, i);
        ObjectDatabase db = ObjectDatabase.getDB();
        game.until(() -> {
            boolean down = true;
            for (String g : guards) {
                Unit u = (Unit) Game.get(scene, g);
                if (u.isDestroyed()) continue;
                down = false;
                game.gl(() -> db.rangeDamage(Game.unit().getDestructible(), WeaponType.BEAM, u.getPosition(), 0.5f));
            }
            return down;
        });
        game.until(() -> freed(scene, n));
        for (int i = 1; i <= 5; i++)
            if (i != n) assertEquals("beacon" + i + " after beacon" + n + "'s guards", before[i], freed(scene, i));
    }

    /** Mission 2: the tank's cannon brings the alien beacons down one at a time; the last one wins. */
    @Test
    public void pigalleWonWhenTheSevenBeaconsFall() {
        SceneMission m = game.play(2);
        game.idle(300);
        Object s = Game.get(m, "scene");
        ObjectDatabase db = ObjectDatabase.getDB();
        for (int n = 1; n <= 7; n++) {
            UnitBeacon b = (UnitBeacon) Game.get(s, "beacon" + n);
            game.until(() -> {
                game.gl(() -> db.rangeDamage(Game.unit().getDestructible(), WeaponType.CANNON, b.getPosition(), 0.5f));
                return b.isDestroyed();
            });
            for (int i = n + 1; i <= 7; i++)
                assertFalse("beacon" + i + " after beacon" + n, ((UnitBeacon) Game.get(s, "beacon" + i)).isDestroyed());
            if (n < 7) assertFalse((Boolean) Game.get(s, "is_won"));
        }
        game.menu("menu_win", 2);
    }

    /**
     * Mission 3: the Rafale, flying slow (S held) and turned by tilting toward each mothership in
     * turn, brings them down with the missiles of fire button 1 (J held).
     */
    @Test
    public void eiffelWonWithTheRafalesMissiles() {
        SceneMission m = game.play(3);
        Unit me = ObjectDatabase.getDB().getPlayer().getUnit();
        game.hold(KeyEvent.KEYCODE_S, true);
        game.hold(KeyEvent.KEYCODE_J, true);
        for (int i = 1; i <= 3; i++) {
            Unit ship = (Unit) Game.get(m, "scene.mothership" + i);
            game.until(() -> {
                Point p = me.getPosition(), s = ship.getPosition();
                float bearing = -90 - (float) Math.toDegrees(Math.atan2(s.z() - p.z(), s.x() - p.x()));
                float err = ((bearing - me.getLook()) % 360 + 540) % 360 - 180;
                Game.tilt(Math.max(-0.4f, Math.min(0.4f, err / 90)));
                return ship.isDestroyed();
            });
        }
        float[] forward = new float[1];
        game.gl(() -> forward[0] = me.getForwardVector().length());
        assertEquals("the Rafale's forward direction", 1, forward[0], 1e-3);
        game.hold(KeyEvent.KEYCODE_S, false);
        game.hold(KeyEvent.KEYCODE_J, false);
        Game.tilt(0);
        game.menu("menu_win", 3);
    }

    /** Mission 4 is lost when the mothership it defends falls. */
    @Test
    public void louvreLostWithTheMothership() {
        SceneMission m = game.play(4);
        game.idle(300);
        game.blastUntil(m, "menu_lose", "mothership", 6, 30_000, WeaponType.CANNON);
        assertFalse(ObjectDatabase.getDB().getPlayer().isDestroyed());
    }

    /**
     * Mission 5: beacons 1-3 down drop sh1 while sh2 stays; the other beacons, then the eight
     * targets t1-t8, one at a time, win.
     */
    @Test
    public void citeWonWhenTheEightTargetsFall() {
        SceneMission m = game.play(5);
        game.idle(300);
        ObjectDatabase db = ObjectDatabase.getDB();
        PropShieldWall sh1 = (PropShieldWall) db.getNamed("sh1"), sh2 = (PropShieldWall) db.getNamed("sh2");
        for (String name : new String[] { "beacon1", "beacon2", "beacon3" })
            rocketsDown(name);
        game.until(() -> !sh1.isCollidable());
        assertTrue("sh2 dropped with beacons 1-3", sh2.isCollidable());
        for (String name : new String[] { "beacon4", "beacon5", "beacon6", "beacon7", "beacon8", "beacon9",
                "t1", "t2", "t3", "t4", "t5", "t6", "t7", "t8" })
            rocketsDown(name);
        game.blastUntil(m, "menu_win", null, 1, 10_000);
        assertEquals(5, Config.last_won_mission);
    }

    /** The player's rocket damage around the named unit only (radius 0.5) until it is down. */
    private void rocketsDown(String name) {
        ObjectDatabase db = ObjectDatabase.getDB();
        MapUnit u = (MapUnit) db.getNamed(name);
        Radarable r = u.getUnit() != null ? u.getUnit().getRadarable() : u.getUnitBeacon();
        game.gl(() -> {
            for (int i = 0; i < 100 && r.isActivable(); i++)
                db.rangeDamage(db.getPlayer().getUnit().getDestructible(), WeaponType.ROCKET, r.getPosition(), 0.5f);
        });
        assertFalse(name + " stands", r.isActivable());
    }

    /** Mission 6 is lost when the transport falls. */
    @Test
    public void notreDameLostWithTheTransport() {
        SceneMission m = game.play(6);
        game.idle(300);
        game.blastUntil(m, "menu_lose", "transport1_org", 15, 30_000, WeaponType.LASERGUN, WeaponType.LASERGUN,
                WeaponType.LASERGUN, WeaponType.LASERGUN, WeaponType.LASERGUN);
    }

    /**
     * Mission 7: the heavy walker's beam, aimed with the keys, leaves punisher1 untouched from the
     * start and destroys it where it stands; only beacon1 becomes active. The other guards down
     * free the other four beacons, which complete near the unit, and win.
     */
    @Test
    public void elyseePunisher1DownByTheBeamFreesBeacon1Alone() {
        game.play(7);
        game.idle(300);
        Config.use_gsensor = false;
        ObjectDatabase db = ObjectDatabase.getDB();
        Unit p1 = ((MapUnit) db.getNamed("punisher1")).getUnit();
        game.steer(p1.getPosition(), false, 0);
        game.hold(KeyEvent.KEYCODE_J, true);
        game.idle(1000);
        game.hold(KeyEvent.KEYCODE_J, false);
        assertEquals(200, p1.getLife() + p1.getShield(), 0);
        game.steer(new Point(2.5f, 0, 2.5f), true, 0.5f);
        game.steer(p1.getPosition(), true, 5);
        game.hold(KeyEvent.KEYCODE_J, true);
        game.until(p1::isDestroyed);
        game.hold(KeyEvent.KEYCODE_J, false);
        game.idle(300);
        for (int i = 1; i <= 5; i++) {
            units.UnitBeacon b = ((MapUnit) db.getNamed("beacon" + i)).getUnitBeacon();
            gameengine.ProgressHelper h = (gameengine.ProgressHelper) Game.get(b, "capturable_helper");
            assertEquals("beacon" + i, i == 1, h.isActive() || h.isCompleted());
        }
        for (String name : new String[] { "punisher2", "punisher3", "punisher4", "punisher5", "m1", "m2", "m3", "m4" })
            rocketsDown(name);
        game.steer(new Point(2.5f, 0, 2.5f), true, 1); // back among the beacons, which freeze 14 units off
        game.menu("menu_win", 7);
        assertFalse(db.getPlayer().isDestroyed());
    }
}
