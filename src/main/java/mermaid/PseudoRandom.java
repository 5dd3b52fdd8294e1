/*
 * Hands out values from a fixed table of 43 floats in cycle order. One position is shared by every
 * caller, so the sequence repeats every 43 calls and is the same on every run.
 */
package mermaid;

public class PseudoRandom {
	private static float[] nb = { 0.105356894f, 0.30083400f, 0.40214974f,
			0.01625400f, 0.33510230f, 0.54237103f, 0.74899910f, 0.57157856f,
			0.58575255f, 0.50593174f, 0.36518607f, 0.52190760f, 0.65294340f,
			0.52302647f, 0.58365960f, 0.97993547f, 0.79213920f, 0.11264381f,
			0.24699318f, 0.72814053f, 0.91694590f, 0.18910982f, 0.71091130f,
			0.97989714f, 0.71751270f, 0.90156746f, 0.59327780f, 0.53523310f,
			0.08554905f, 0.78017860f, 0.59092134f, 0.91856910f, 0.42985540f,
			0.82144850f, 0.22563122f, 0.33791494f, 0.43263500f, 0.14012282f,
			0.92327696f, 0.87731606f, 0.07846108f, 0.20576338f, 0.08186032f };
	private static int pos = 0;

	public static float random() {
		// The position is incremented before reading, so the first call returns entry 1, and entry
		// 0 is reached only after wrapping.
		if (++pos >= nb.length) {
			pos = 0;
		}
		return nb[pos];
	}
}
