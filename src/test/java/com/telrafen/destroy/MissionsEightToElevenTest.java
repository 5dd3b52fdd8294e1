/*
 * Plays missions 8 to 11 with a Game opened straight into the mission by Game.playing. It reaches
 * a win or a loss by calling strike with the scene flag to reach (is_won or is_lost), a weapon and
 * the unit classes to target. menu then checks the win or lose menu with the number each test
 * passes, which is 0 for every loss.
 */
package com.telrafen.destroy;

import static org.junit.Assert.assertTrue;

import gameengine.DamageSolver.WeaponType;
import gameengine.ObjectDatabase;
import mermaid.types.Point;
import mermaid.types.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import units.MapUnit;
import units.Unit;
import units.UnitInterdictor;
import units.UnitMothership;
import units.UnitNeuron;
import units.UnitRafale;
import units.UnitTank;
import units.UnitTiger;

/** Missions 8-11 won and lost through the Activity, outcomes through the game's own damage code. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w800dp-h480dp-land")
public class MissionsEightToElevenTest {
    /**
     * Stays null if Game.playing throws, which is why close checks it first.
     */
    private Game game;

    @After
    public void close() {
        if (game != null) game.close();
    }

    @Test
    public void m8_defense_sixMothershipsDestroyedWins() {
        game = Game.playing(8, false);
        game.strike("is_won", WeaponType.BUBBLE, null, UnitMothership.class);
        game.menu("menu_win", 8);
    }

    /** hw8 and hw9 fall to direct cannon hits from the player's side; then all the other aliens. */
    @Test
    public void m9_tuileries_allAliensDownWins() {
        game = Game.playing(9, false);
        for (String hw : new String[] { "hw8", "hw9" }) {
            Unit u = ((MapUnit) ObjectDatabase.getDB().getNamed(hw)).getUnit();
            // Allows at most 10 direct hits per unit, then asserts the unit is down.
            for (int i = 0; i < 10 && !u.isDestroyed(); i++)
                game.gl(() -> {
                    // as WeaponCannon fires (the database's ray damage, range 5), from 4 units off
                    ObjectDatabase db = ObjectDatabase.getDB();
                    Unit me = db.getPlayer().getUnit();
                    Point to = new Point(u.getPosition()), from = new Point(me.getPosition());
                    // Both points are raised to height 1 so the ray runs level.
                    to.y(1);
                    from.y(1);
                    // The offset between the two points is normalized and scaled to 4, and from
                    // becomes the target plus that offset, 4 units off. Scaling by -0.25 turns it
                    // into a length-1 direction from from to the target, so the ray of range 5
                    // reaches 1 unit past the target.
                    Vector dir = new Vector();
                    dir.set(to, from);
                    dir.normalize();
                    dir.multiply(4);
                    from.set(to);
                    from.add(dir);
                    dir.multiply(-0.25f);
                    db.rayDamage(me.getDestructible(), WeaponType.CANNON, from, dir, 5);
                });
            assertTrue(hw + " stands after direct hits", u.isDestroyed());
        }
        // With hw8 and hw9 down, the remaining aliens are struck with missiles until is_won is
        // set.
        game.strike("is_won", WeaponType.MISSILE, null, Game.ALIENS);
        game.menu("menu_win", 9);
    }

    @Test
    public void m9_tuileries_threeTanksDestroyedLoses() {
        game = Game.playing(9, false);
        // The loss comes from cannon strikes on tanks only, until the scene sets is_lost.
        game.strike("is_lost", WeaponType.CANNON, null, UnitTank.class);
        game.menu("menu_lose", 0);
    }

    @Test
    public void m10_chapelle_all46AliensDownWins() {
        game = Game.playing(10, false);
        game.strike("is_won", WeaponType.MISSILE, null, Game.ALIENS);
        game.menu("menu_win", 10);
    }

    @Test
    public void m10_chapelle_escortedTankAndInterdictorsDestroyedLoses() {
        game = Game.playing(10, false);
        // Both tanks and interdictors are targeted here; the loss is reached when is_lost is set.
        game.strike("is_lost", WeaponType.CANNON, null, UnitTank.class, UnitInterdictor.class);
        game.menu("menu_lose", 0);
    }

    @Test
    public void m11_montparnasse_fiveWavesDownWins() {
        game = Game.playing(11, false);
        // Three unit classes are targeted with the laser gun until is_won is set.
        game.strike("is_won", WeaponType.LASERGUN, null, UnitTiger.class, UnitRafale.class, UnitNeuron.class);
        game.menu("menu_win", 11);
    }
}
