/*
 * Builds a packed file of placeholder game assets from a folder of plain-text tables and writes it
 * to the output path. main first loads style, skeleton, particle and cutscene rows into the static
 * maps, and every later step reads those maps, so readData must run before rule, need or
 * addLangAndFont. It then adds language tables and a font atlas, lets MapCompiler add the maps,
 * and calls need for each listed name. need picks a builder by extension and recursively needs
 * every texture or mesh the built file names; an entry already present is never rebuilt. The
 * sorted entries are handed to Formats.pack.
 */
package packgen;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Builds pack.big.png from the plain-text data folder (args: data folder, output file). Every
 * name of names.txt is made by its extension, and every file a made file names in turn is made
 * the same way (need), with the look of style.txt. Fails when a listed name is still missing.
 */
public final class PackGenerator {
	/**
	 * Each code needs a <code>.txt in the lang folder and yields lang/<code>.lang.
	 */
	private static final String[] LANGS = { "EN", "FR", "SP", "GE", "IT", "PO", "JP", "KR" };
	/**
	 * Cutscene frame rate: a 2.4 s cutscene gets round(2.4 * 25) = 60 frames.
	 */
	private static final int CUT_FPS = 25;

	/** style.txt rules: kind -> prefix -> arguments. */
	private static final Map<String, Map<String, String[]>> style = new HashMap<>();
	/**
	 * Keyed by second token, a dot, then first token, holding the whole row: "arm units/w/body a
	 * b" is stored under "units/w/body.arm".
	 */
	private static final Map<String, String[]> skeletons = new HashMap<>();
	private static final Map<String, String[]> particles = new HashMap<>();
	/**
	 * Each list starts with a one-element array holding the duration in seconds; the following
	 * arrays are the indented element rows without their "+".
	 */
	private static final Map<String, List<String[]>> cutscenes = new HashMap<>();

	private PackGenerator() {
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		File data = new File(args[0]);
		// Must come first: addLangAndFont reads the font rule and need reads every table.
		readData(data);
		// A TreeMap keeps the entries ordered by name whatever order they were added in.
		Map<String, byte[]> entries = new TreeMap<>();
		List<String> required = names(new File(data, "names.txt"));
		addLangAndFont(new File(data, "lang"), entries);
		MapCompiler.addMaps(new File(data, "maps"), entries);
		// Entries already added by addLangAndFont or addMaps are kept as they are, because need
		// returns early for them.
		for (String name : required) need(name, entries);
		for (String name : required)
			if (!entries.containsKey(name)) throw new IllegalStateException("pack lacks " + name);
		File out = new File(args[1]);
		out.getParentFile().mkdirs();
		Files.write(out.toPath(), Formats.pack(entries));
		System.out.println("pack: " + entries.size() + " files, " + out.length() + " bytes -> " + out);
	}

	/**
	 * Skips blank and # lines and splits the rest on whitespace; an indented line gets a leading
	 * "+" token, so "  cam 0 1" becomes ["+", "cam", "0", "1"].
	 */
	private static List<String[]> lines(File f) throws IOException {
		List<String[]> l = new ArrayList<>();
		for (String s : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (s.isBlank() || s.startsWith("#")) continue;
			String[] t = s.trim().split("\\s+");
			// charAt(0) exists here because blank lines were skipped above.
			if (Character.isWhitespace(s.charAt(0))) t = prepend("+", t);
			l.add(t);
		}
		return l;
	}

	private static String[] prepend(String a, String[] t) {
		String[] r = new String[t.length + 1];
		r[0] = a;
		System.arraycopy(t, 0, r, 1, t.length);
		return r;
	}

	private static void readData(File data) throws IOException {
		for (String[] t : lines(new File(data, "style.txt"))) {
			// A "*" prefix is stored as "", which every name starts with, so it acts as the
			// fallback rule; a repeated kind and prefix replaces the earlier row.
			style.computeIfAbsent(t[0], k -> new HashMap<>()).put(t[1].equals("*") ? "" : t[1],
					java.util.Arrays.copyOfRange(t, 2, t.length));
		}
		for (String[] t : lines(new File(data, "skeletons.txt"))) skeletons.put(t[1] + "." + t[0], t);
		for (String[] t : lines(new File(data, "particles.txt"))) particles.put(t[0], t);
		// cutscenes.txt must open with a header row, since an indented row adds to current.
		List<String[]> current = null;
		for (String[] t : lines(new File(data, "cutscenes.txt"))) {
			if (t[0].equals("+")) current.add(java.util.Arrays.copyOfRange(t, 1, t.length));
			else {
				// Header row "name seconds": the seconds go in as the list's first element.
				cutscenes.put(t[0], current = new ArrayList<>());
				current.add(new String[] { t[1] });
			}
		}
	}

	/** names.txt: "<folder>/ <file>..." with {a,b} alternatives in the folder. */
	private static List<String> names(File f) throws IOException {
		// "units/{a,b}/ x.obj y.png" gives units/a/x.obj, units/a/y.png, units/b/x.obj,
		// units/b/y.png.
		List<String> r = new ArrayList<>();
		for (String[] t : lines(f)) {
			for (String dir : expand(t[0]))
				for (int i = 1; i < t.length; i++) r.add(dir + t[i]);
		}
		return r;
	}

	private static List<String> expand(String s) {
		// Replaces only the first brace pair and recurses, so "{a,b}{c,d}" yields ac, ad, bc, bd;
		// braces do not nest.
		int a = s.indexOf('{'), b = s.indexOf('}');
		if (a < 0) return List.of(s);
		List<String> r = new ArrayList<>();
		for (String alt : s.substring(a + 1, b).split(","))
			r.addAll(expand(s.substring(0, a) + alt + s.substring(b + 1)));
		return r;
	}

	/** The arguments of the longest prefix rule of this kind matching name. */
	public static String[] rule(String kind, String name) {
		// Longest matching prefix wins, so "units/walker" beats "units/" and "" beats nothing;
		// returns null when no prefix matches or the kind has no rows.
		String best = null;
		for (String p : style.getOrDefault(kind, Map.of()).keySet())
			if (name.startsWith(p) && (best == null || p.length() > best.length())) best = p;
		return best == null ? null : style.get(kind).get(best);
	}

	private static float[] floats(String[] s) {
		float[] f = new float[s.length];
		for (int i = 0; i < s.length; i++) f[i] = Float.parseFloat(s[i]);
		return f;
	}

	/** Longest matching rule among several kinds (the mesh shape rules). */
	private static String shape(String name) {
		// Only a strictly longer prefix replaces the choice, so on a tie the earlier kind in box,
		// quad, inside wins.
		String kind = null;
		int len = -1;
		for (String k : new String[] { "box", "quad", "inside" })
			for (String p : style.getOrDefault(k, Map.of()).keySet())
				if (name.startsWith(p) && p.length() > len) {
					len = p.length();
					kind = k;
				}
		return kind;
	}

	/**
	 * Makes file (a pack name with extension) if it is not there yet, as the placeholder of its
	 * kind, and everything it names. The map compiler may call it for any file a map names.
	 */
	public static void need(String file, Map<String, byte[]> entries) {
		// Makes need idempotent: each file is built at most once however many files name it.
		if (entries.containsKey(file)) return;
		int dot = file.lastIndexOf('.');
		// base drops the extension; dir keeps the folder with its trailing slash, or "" for a
		// top-level name.
		String base = file.substring(0, dot), ext = file.substring(dot + 1);
		String dir = base.substring(0, base.lastIndexOf('/') + 1);
		byte[] b;
		switch (ext) {
		case "obj": {
			String kind = shape(base);
			float[] f = floats(rule(kind, base));
			if (kind.equals("quad")) b = Formats.quad(f[0], f[1], f[2], f[3]);
			else if (kind.equals("inside")) b = Formats.boxInside(f[0]);
			else b = Formats.box(-f[0] / 2, f[0] / 2, f.length > 3 ? f[3] : 0, (f.length > 3 ? f[3] : 0) + f[1], -f[2] / 2, f[2] / 2);
			break;
		}
		case "png": {
			// A six-digit colour gets an opaque "ff" alpha; parsing as long lets eight hex digits
			// above 7fffffff through, and the cast keeps their bits.
			int argb = (int) Long.parseLong(argb(rule("colour", base)[0]), 16);
			String[] w = rule("word", base);
			// With a word rule the texture is drawn by word using ink w[0] and text w[1].
			b = w == null ? Formats.png(16, argb) : word(argb, (int) Long.parseLong(argb(w[0]), 16), w[1]);
			break;
		}
		case "res":
			b = Formats.res(base);
			// The texture (and, for lst, the mesh) is built by recursion, so it ends up in the
			// pack too.
			need(base + ".png", entries);
			break;
		case "lst":
			b = Formats.lst(base, base);
			need(base + ".png", entries);
			need(base + ".obj", entries);
			break;
		case "sph": {
			float[] f = floats(rule("sph", base));
			b = Formats.sphere(f[0], f[1], f[2], f[3]);
			break;
		}
		case "box": {
			float[] f = floats(rule("aabb", base));
			b = Formats.aabb(f[0], f[1], f[2], f[3], f[4], f[5]);
			break;
		}
		case "ref": {
			// strobe points sN around the hull: 16 places on a ring of radius 5
			double a = Math.PI * 2 * Integer.parseInt(base.replaceAll(".*\\D", "0")) / 16;
			b = Formats.point((float) (5 * Math.cos(a)), 6.5f, (float) (5 * Math.sin(a)));
			break;
		}
		case "fan":
			b = Formats.frames(1, 25);
			need(base + "_1.obj", entries);
			break;
		case "arm":
			b = armature(skeletons.get(base + ".arm"));
			break;
		case "anm": {
			int bones = 0;
			for (String[] s : skeletons.values())
				if (s[0].equals("arm") && s[1].startsWith(dir)) bones = s.length - 2;
			String[] rise = skeletons.get(dir + ".rise");
			// The third token of the folder's rise row sets the y value of the first two records,
			// 0 without such a row.
			float y = rise == null ? 0 : Float.parseFloat(rise[2]);
			Formats.Buf buf = Formats.buf().i16(bones).i16(2).i16(25).i16(7);
			// Two seven-float records per bone.
			for (int i = 0; i < bones * 2; i++) buf.f32(1, 0, 0, 0, 0, i < 2 ? y : 0, 0);
			b = buf.bytes();
			break;
		}
		case "par": {
			String[] s = skeletons.get(base + ".par");
			// Row "par name texture mesh:count...": the texture is written first, then the number
			// of mesh:count pairs.
			Formats.Buf buf = Formats.buf().str(s[2]).i16(s.length - 3);
			need(s[2] + ".png", entries);
			for (int i = 3; i < s.length; i++) {
				String[] mb = s[i].split(":");
				// A mesh without a slash is relative to this file's folder: "leg:2" in units/w/
				// means units/w/leg with 2.
				String mesh = mb[0].contains("/") ? mb[0] : dir + mb[0];
				buf.str(mesh).i16(Integer.parseInt(mb[1]));
				need(mesh + ".obj", entries);
			}
			b = buf.bytes();
			break;
		}
		case "pan":
			b = particle(particles.get(base), entries);
			break;
		case "cut":
			b = cutscene(base, cutscenes.get(base), entries);
			break;
		case "mp3":
			b = Formats.silentMp3(8);
			break;
		default:
			// Any other extension has no builder, so names.txt and the maps may list only the
			// cases above.
			throw new IllegalStateException("no placeholder for " + file);
		}
		// Stored after the recursive calls, so each file's dependencies are entered before it.
		entries.put(file, b);
	}

	/** A 128 x 128 texture of one colour with a word across its middle, in the font's DejaVu face. */
	private static byte[] word(int argb, int ink, String word) {
		BufferedImage img = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(argb, true));
		g.fillRect(0, 0, 128, 128);
		// The face file is the first argument of whichever font rule the map yields first.
		File ttf = new File("/usr/share/fonts/truetype/dejavu", style.get("font").values().iterator().next()[0]);
		try {
			g.setFont(Font.createFont(Font.TRUETYPE_FONT, ttf).deriveFont(40f));
		} catch (Exception e) {
			throw new IllegalStateException("font " + ttf, e);
		}
		// Shrinks the 40 px size so the word fits 112 px: a 224 px-wide word drops to 20 px, while
		// a narrow word stays at 40.
		g.setFont(g.getFont().deriveFont(Math.min(40f, 40f * 112 / g.getFontMetrics().stringWidth(word))));
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(new Color(ink, true));
		FontMetrics fm = g.getFontMetrics();
		// Centres the word: x is half the spare width; the baseline puts the line box in the
		// middle.
		g.drawString(word, (128 - fm.stringWidth(word)) / 2, (128 - fm.getHeight()) / 2 + fm.getAscent());
		g.dispose();
		return Formats.png(img);
	}

	private static String argb(String c) {
		return c.length() == 6 ? "ff" + c : c;
	}

	/** Bones in a chain: each bone's parent is the one before; identity matrices. */
	private static byte[] armature(String[] s) {
		// Row "arm name bone...": the bones follow the first two tokens, and the first bone's
		// parent is -1.
		int n = s.length - 2;
		Formats.Buf b = Formats.buf().i16(n);
		float[] id = Formats.translation(0, 0, 0);
		for (int i = 0; i < n; i++) b.str(s[i + 2]).i16(i - 1).mat(id).mat(id).i16(i < n - 1 ? 1 : 0);
		return b.bytes();
	}

	/** bb_* rise, grow from 0.5 to 2 and fade; obj_* fly outwards, turn and fade. */
	private static byte[] particle(String[] s, Map<String, byte[]> entries) {
		// s[1] is the frame count and s[2] a second header value; s[3..] are elements, written bb_
		// first and then obj_, while other prefixes are dropped.
		int frames = Integer.parseInt(s[1]);
		Formats.Buf b = Formats.buf().i16(frames).i16(Integer.parseInt(s[2]));
		for (String kind : new String[] { "bb_", "obj_" }) {
			List<String> el = new ArrayList<>();
			for (int i = 3; i < s.length; i++) if (s[i].startsWith(kind)) el.add(s[i]);
			b.i16(el.size());
			for (int e = 0; e < el.size(); e++) {
				b.str(el.get(e));
				// obj_ elements spread evenly round a circle: four of them start at 0, 90, 180 and
				// 270 degrees.
				double a = Math.PI * 2 * e / el.size();
				for (int f = 0; f < frames; f++) {
					// t runs from 0 to 1; with one frame it stays 0 rather than dividing by zero.
					float t = frames > 1 ? f / (float) (frames - 1) : 0;
					if (kind.equals("bb_")) b.f32(0, t, 0, 0.5f + 1.5f * t, 0.5f + 1.5f * t, 0.5f + 1.5f * t, 1 - t);
					else b.f32((float) Math.cos(a) * 2 * t, 1 + t, (float) Math.sin(a) * 2 * t, 90 * t, 180 * t, 0, 1 - t);
				}
			}
		}
		return b.bytes();
	}

	/** An Ipo: constant, or "a>b" for a line from a to b over the frames. */
	private static void ipo(Formats.Buf b, String v, int frames) {
		// "1>3" over 5 frames writes 1, 1.5, 2, 2.5, 3 after the flag byte 1; a plain number goes
		// to Formats.ipo as a constant.
		int arrow = v.indexOf('>');
		if (arrow < 0) {
			Formats.ipo(b, Float.parseFloat(v));
			return;
		}
		float a = Float.parseFloat(v.substring(0, arrow)), z = Float.parseFloat(v.substring(arrow + 1));
		b.u8(1);
		for (int f = 0; f < frames; f++) b.f32(a + (z - a) * f / (frames - 1));
	}

	private static byte[] cutscene(String name, List<String[]> c, Map<String, byte[]> entries) {
		// Duration from the header row times CUT_FPS; the element count leaves out that row.
		int frames = Math.round(Float.parseFloat(c.get(0)[0]) * CUT_FPS);
		Formats.Buf b = Formats.buf().i16(frames).f32(CUT_FPS).i16(c.size() - 1);
		for (String[] e : c.subList(1, c.size())) {
			b.i16(0).str(e[0]);
			String[] xyz = { "0", "0", "0" }, rot = { "0", "0", "0" };
			// Camera rows read "cam x y z rx ry rz lens"; other rows read "label texture mesh [x y
			// z]" and keep rotation at 0.
			if (e[0].equals("cam")) {
				xyz = new String[] { e[1], e[2], e[3] };
				rot = new String[] { e[4], e[5], e[6] };
			} else {
				b.str(e[1]);
				// For cutscene "cut/intro" and label "ship" the list is named
				// "cut/intro.cutship.lst".
				String list = name + ".cut" + e[1] + ".lst";
				// Stored with put rather than need, so it replaces any entry of that name.
				entries.put(list, Formats.lst(e[2], e[3]));
				need(e[2] + ".png", entries);
				need(e[3] + ".obj", entries);
				if (e.length > 4) xyz = new String[] { e[4], e[5], e[6] };
			}
			for (String v : xyz) ipo(b, v, frames);
			for (String v : rot) ipo(b, v, frames);
			for (int i = 0; i < 4; i++) Formats.ipo(b, 1); // scale x, y, z and alpha
			// Only camera elements carry the eighth token as an extra curve.
			if (e[0].equals("cam")) ipo(b, e[7], frames); // lens
		}
		return b.bytes();
	}

	/** lang/<code>.lang for every code (English under the code's own lines), then the font. */
	private static void addLangAndFont(File dir, Map<String, byte[]> entries) throws IOException {
		// The first font rule's prefix is the font's name, and its arguments are the face file and
		// pixel size.
		String[] font = style.get("font").entrySet().iterator().next().getValue();
		String fontName = style.get("font").keySet().iterator().next();
		Map<String, String> en = table(new File(dir, "EN.txt"), new LinkedHashMap<>());
		TreeSet<Character> chars = new TreeSet<>();
		for (char c = ' '; c <= '~'; c++) chars.add(c); // printable ASCII, digits for the values
		for (String code : LANGS) {
			// Each language starts from a copy of English, so missing keys fall back to it;
			// LinkedHashMap keeps English key order and appends new keys.
			Map<String, String> t = table(new File(dir, code + ".txt"), new LinkedHashMap<>(en));
			Formats.Buf b = Formats.buf().str(fontName).i16(t.size());
			for (Map.Entry<String, String> e : t.entrySet()) {
				b.str(e.getKey()).ustr(e.getValue());
				// Characters from 0xff00 up, where table puts the marks, stay out of the atlas.
				for (char c : e.getValue().toCharArray()) if (c < 0xff00) chars.add(c);
			}
			entries.put("lang/" + code + ".lang", b.bytes());
		}
		addFont(fontName, new File("/usr/share/fonts/truetype/dejavu", font[0]), Float.parseFloat(font[1]), chars, entries);
	}

	/**
	 * Each mark becomes 0xff01 plus its index: '|' is 0xff01 and '@' is 0xff02.
	 */
	private static final String MARKS = "|@^~}{#";

	/**
	 * A line reads "key value": the key runs up to the first space and the rest is the value with
	 * its marks mapped.
	 */
	private static Map<String, String> table(File f, Map<String, String> into) throws IOException {
		for (String s : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (s.isBlank() || s.startsWith("#")) continue;
			int sp = s.indexOf(' ');
			StringBuilder v = new StringBuilder();
			for (char c : s.substring(sp + 1).toCharArray()) {
				int m = MARKS.indexOf(c);
				v.append(m < 0 ? c : (char) (0xff01 + m));
			}
			into.put(s.substring(0, sp), v.toString());
		}
		return into;
	}

	/** White glyphs on a transparent 512 x 512 texture, 16 cells of 32 pixels a row. */
	private static void addFont(String name, File ttf, float px, TreeSet<Character> chars,
			Map<String, byte[]> entries) {
		// 16 columns by 16 rows of 32-pixel cells fill 512 x 512, so 256 glyphs fit.
		if (chars.size() > 256) throw new IllegalStateException("font holds 256 glyphs at most");
		BufferedImage img = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		try {
			g.setFont(Font.createFont(Font.TRUETYPE_FONT, ttf).deriveFont(px));
		} catch (Exception e) {
			throw new IllegalStateException("font " + ttf, e);
		}
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		FontMetrics fm = g.getFontMetrics();
		Formats.Buf id = Formats.buf().i16(chars.size());
		int k = 0;
		for (char c : chars) {
			if (!g.getFont().canDisplay(c)) throw new IllegalStateException("font lacks " + c);
			// Glyph k goes in column k % 16 and row k / 16: k = 17 sits at (32, 32).
			int x = (k % 16) * 32, y = (k / 16) * 32;
			int w = Math.max(1, Math.min(32, fm.charWidth(c)));
			g.drawString(String.valueOf(c), x, y + (32 - fm.getHeight()) / 2 + fm.getAscent());
			// Each record is the character code, then its cell as fractions of the texture, with
			// the width clamped to 1..32 pixels.
			id.i32(c).f32(x / 512f, y / 512f, w / 512f, 32 / 512f);
			k++;
		}
		g.dispose();
		entries.put(name + ".png", Formats.png(img));
		entries.put(name + ".id", id.bytes());
	}
}
