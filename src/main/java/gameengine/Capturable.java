package gameengine;

import mermaid.types.BV;

/**
 * Something the capture ray can take. capture() is called on the closest one it hits.
 */
public interface Capturable {
	public BV getBV();
	public boolean isStatic();
	public boolean isActivable();
	public void capture();
}
