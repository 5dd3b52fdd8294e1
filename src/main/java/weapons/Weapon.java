/*
 * A game object that is computed, drawn, and toggled by fire.
 */
package weapons;

import gameengine.Computable;
import gameengine.Drawable;
import gameengine.GameObject;

public interface Weapon extends GameObject, Drawable, Computable {
    public void fire(boolean on);
}
