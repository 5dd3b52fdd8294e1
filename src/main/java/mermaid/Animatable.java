package mermaid;

/**
 * Implementers keep their own orientation, position and scale. initFrame must run before relative
 * animations, so that the current values become their starting point.
 */
public interface Animatable {
	/**
	 * Define the initial values of all animatables properties for future relative animations.
	 * @param  fps	define the desired resolution of this animation
	 */
	public void initFrame(float fps);
	
	/**
	 * Modify the internal orientation of this object.
	 * @param pitch 
	 * @param yaw
	 * @param roll
	 */
	public void setOrientation(float pitch, float yaw, float roll);
	
	/**
	 * Modify the internal location offset of this object.
	 * @param 	dx		offset x
	 * @param 	dy		offset y
	 * @param 	dz		offset z
	 */
	public void setPosition(float dx, float dy, float dz);
	
	/** 
	 * This method is useful to create a stretch animation only when skinning is not possible.
	 * @param sx
	 * @param sy
	 * @param sz
	 */
	public void setScale(float sx, float sy, float sz);
}
