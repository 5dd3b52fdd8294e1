/*
 * Runs missions 12 and 13 each to a win and to a loss. Every test starts the mission with
 * Game.playing and calls strike with the flag to reach, a weapon, no position and the unit classes
 * to hit. It then checks the menu that shows with menu.
 */
package com.telrafen.destroy;

import gameengine.DamageSolver.WeaponType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import units.UnitDropship;
import units.UnitHeavyWalker;
import units.UnitInterdictor;
import units.UnitMothership;
import units.UnitRafale;
import units.UnitTiger;
import units.UnitWalker;

/** Missions 12 and 13 won and lost through the Activity, outcomes through the game's own damage code. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w800dp-h480dp-land")
public class MissionsTwelveAndThirteenTest {
    /**
     * Set by each test; it stays null only if Game.playing throws, which close checks before
     * closing it.
     */
    private Game game;

    @After
    public void close() {
        if (game != null) game.close();
    }

    @Test
    public void m12_montsouris_sevenGroupsDownWins() {
        game = Game.playing(12, false);
        game.strike("is_won", WeaponType.GATLING, null, UnitWalker.class, UnitHeavyWalker.class, UnitDropship.class);
        game.menu("menu_win", 12);
    }

    @Test
    public void m12_montsouris_interdictorsDestroyedLoses() {
        game = Game.playing(12, false);
        // Striking the interdictors instead of the attackers is what turns this run into a loss.
        game.strike("is_lost", WeaponType.BUBBLE, null, UnitInterdictor.class);
        // Lost menus are checked with 0, where won menus pass the mission's own number.
        game.menu("menu_lose", 0);
    }

    @Test
    public void m13_sacreCoeur_fiveWavesDownWins() {
        game = Game.playing(13, false);
        game.strike("is_won", WeaponType.LASERGUN, null, UnitRafale.class, UnitTiger.class);
        game.menu("menu_win", 13);
    }

    @Test
    public void m13_sacreCoeur_mothershipDestroyedLoses() {
        game = Game.playing(13, false);
        game.strike("is_lost", WeaponType.MISSILE, null, UnitMothership.class);
        game.menu("menu_lose", 0);
    }
}
