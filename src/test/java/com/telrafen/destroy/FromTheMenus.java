package com.telrafen.destroy;

import org.junit.After;
import org.junit.Before;

/** Base of the mission test classes whose every test starts from the main menu of a first start. */
public abstract class FromTheMenus {
    protected Game game;

    @Before
    public void open() {
        game = new Game(false);
        game.await(SceneMenus.class);
    }

    @After
    public void close() {
        game.close();
    }
}
