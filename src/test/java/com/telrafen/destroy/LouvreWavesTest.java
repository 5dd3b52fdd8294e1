package com.telrafen.destroy;

import gameengine.DamageSolver.WeaponType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Mission 4 won through the Activity: its eight waves take long in real time. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w800dp-h480dp-land")
public class LouvreWavesTest extends FromTheMenus {
    /** Mission 4: the eight waves cleared around the mothership (they come one after another). */
    @Test
    public void louvreWonAfterTheEighthWave() {
        game.win(4, "mothership", 45, 150_000, WeaponType.BUBBLE, WeaponType.BEAM);
    }
}
