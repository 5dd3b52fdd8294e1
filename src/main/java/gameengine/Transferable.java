/*
 * Object with a bounding volume and static and activable flags that accepts transfer calls.
 */
package gameengine;

import mermaid.types.BV;

public interface Transferable {
	public BV getBV();
	
	public boolean isActivable();
	public boolean isStatic();
	
	public void transfer();
}
