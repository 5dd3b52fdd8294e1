/*
 * Single-method interface for objects that report a name string.
 */
package gameengine;

public interface Named {
	public String getName();
}
