/*
 * Groups an entity's roles; each getter returns that role's interface, such as its Drawable or
 * Destructible.
 */
package gameengine;

import com.telrafen.destroy.Radarable;

public interface GameObject {
	public Computable getComputable();
	public Drawable getDrawable();
	public Destructible getDestructible();
	public Crushable getCrushable();
	public Radarable getRadarable();
	public Capturable getCapturable();
}
