package packgen;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns the map descriptions under data/maps into the pack's maps/<m>/... entries: for every
 * folder data/maps/<m>/, each <name>.txt becomes maps/<m>/<name>.map (the scenes load map.txt,
 * then mission.txt), plus maps/<m>/bv.box, maps/<m>/zone.fl, the curves' .path files and the
 * placeholder files (meshes, lists, boxes, textures) that the records' type strings name.
 *
 * <h2>Map description format</h2>
 * One record per line, in the order the map file holds them; '#' starts a comment; tokens are
 * separated by blanks. The first token is the record type, written exactly as the game's
 * ObjectFactory matches it (first matching prefix of the table below wins; "un", "up", "tr" must
 * be exact). Token kinds:
 * <ul>
 * <li>POS: "x,z" (y = 0) or "x,y,z". ROT: heading in degrees about the vertical axis.
 * POS ROT together make the record's matrix (rotation about y, then translation).</li>
 * <li>XZ: "x,z". PT: a curve point "x,z" or "x,y,z". RECT: "x0,z0,x1,z1" or "x0,z0,x1,z1,y",
 * a horizontal rectangle written as two triangles.</li>
 * <li>[S]: optional trailing string (shadow / lightmap suffix, trigger); absent or "-" means
 * the empty string.</li>
 * </ul>
 * Records (T = the type token):
 * <pre>
 * ground_*            POS ROT RADIUS          objects/grounds/T.lst (+ its .obj/.png)
 * ground*             MESH XZ RADIUS          F/MESH.lst (flat square centred on XZ, side RADIUS*1.41)
 * chunk*              MESH XZ RADIUS TEXTURE  F/MESH.obj, TEXTURE.png
 * mark_*              POS ROT RADIUS          objects/grounds/T.obj
 * marking*            MESH XZ RADIUS          F/MESH.lst
 * building_undes*     POS ROT                 objects/buildings/T.obj/.box
 * building_bridge*    POS ROT [SH] [S]        objects/buildings/T.lst, maps/diffuses|shadows/T+SH.obj
 * building*           POS ROT [SH] [LM]       objects/buildings/T.obj/.box, maps/diffuses/T+LM, maps/shadows/T+SH
 * prop_lamp*          POS ROT                 objects/props/T'.fan, T'_1, T'_light, T'_emit   (T' = T without "prop_")
 * tree*               POS ROT                 objects/trees/T.obj (+ T_trunk.obj if T contains "tree1")
 * waterstill*, water* FILE XZ RADIUS          F/FILE.obj
 * light*              NAME LX LZ              (the scenes look up "light")
 * pedestrians*        NAME|- RECT2 PRECT2 [vertical]   RECT2/PRECT2 = "x,z,sx,sz" (walk area / panic area);
 *                                             NAME "-" writes autopanic = 1 and no name
 * un                  NAME POS HEAD UNITTYPE BEHAVIOUR [TRIGGER]     (HEAD in degrees)
 * up                  NAME CURVE UNITTYPE BEHAVIOUR [TRIGGER] [PT PT ...]   (points give F/CURVE.path)
 * tr                  NAME RECT ...           unit trigger: units whose TRIGGER is NAME wait until the
 *                                             player comes near; must be in the same or an earlier file
 * prop_shieldwall*    NAME POS ROT            objects/props/T'.obj, T'_support.obj, T'.box
 * prop_* (others)     POS ROT                 objects/props/T'(.obj, _destroyed, _ads, _water, .lst ...)
 * statue*             POS ROT [LM]            objects/statues/T'.obj/_destroyed.obj/.box, maps/diffuses/T+LM
 * curve*              NAME PT PT ...          F/NAME.path (at least 2 points)
 * ref*                NAME POS [ROT]
 * zone*               NAME [RECT ...]         no RECT = a zone that never fires
 * block*              POS ROT                 objects/blocks/T.lst (+ Tg.lst for plain block*)
 * lm_louvre3*         NAME POS ROT [S]        objects/landmarks/louvre3.box
 * lm_defense*, lm_montparnasse*   POS ROT [SH]
 * lm_* (others)       POS ROT [SH] [LM]       objects/landmarks/T'(.lst, .box, _des.lst if its class loads it), maps/diffuses|shadows
 * </pre>
 * Directives (not records, anywhere in a file): "@bv x0 x1 y0 y1 z0 z1" sets bv.box (default
 * -64 64 -8 32 -64 64); "@area RECT ..." sets zone.fl, the accessible area (default: the bv
 * box's x/z extent at y = 0; it must cover the ground the player may reach, and the flying
 * area in air missions); "@path NAME PT PT ..." writes F/NAME.path by itself.
 * Example: "un military1 10,5 180 military guard", "curve traffic1 -40,0 40,0 40,20".
 * Placeholder files are added only when the pack has no entry of that name yet.
 */
public final class MapCompiler {
	private MapCompiler() {
	}

	/** Adds every map file to entries (pack name, with extension, to bytes). */
	public static void addMaps(File mapsDir, Map<String, byte[]> entries) throws Exception {
		File[] dirs = mapsDir.listFiles(File::isDirectory);
		Arrays.sort(dirs);
		for (File dir : dirs) new MapCompiler.Folder(dir, entries).compile();
	}

	private static final class Folder {
		private final File dir;
		private final String f;
		private final Map<String, byte[]> out;
		private float[] bv = { -64, 64, -8, 32, -64, 64 };
		private final List<float[]> area = new ArrayList<>();
		private final Set<String> paths = new HashSet<>(), pathsUsed = new HashSet<>(), trs = new HashSet<>(), trsUsed = new HashSet<>();
		private String where;

		Folder(File dir, Map<String, byte[]> out) {
			this.dir = dir;
			this.f = "maps/" + dir.getName();
			this.out = out;
		}

		void compile() throws Exception {
			File[] txts = dir.listFiles((d, n) -> n.endsWith(".txt"));
			Arrays.sort(txts);
			for (File t : txts) {
				List<String> lines = Files.readAllLines(t.toPath(), StandardCharsets.UTF_8);
				Formats.Buf b = Formats.buf();
				int n = 0;
				for (int i = 0; i < lines.size(); i++) {
					where = t + ":" + (i + 1);
					String line = lines.get(i).replaceAll("#.*", "").trim();
					if (line.isEmpty()) continue;
					String[] tok = line.split("\\s+");
					try {
						if (tok[0].startsWith("@")) directive(tok);
						else {
							record(b.str(tok[0]), tok[0], Arrays.copyOfRange(tok, 1, tok.length));
							n++;
						}
					} catch (RuntimeException e) {
						throw new IllegalArgumentException(where + ": " + e.getMessage(), e);
					}
				}
				for (String tr : trsUsed)
					if (!trs.contains(tr)) throw new IllegalArgumentException(t + ": no tr record " + tr + " in it or before");
				byte[] body = b.bytes();
				out.put(f + "/" + t.getName().replace(".txt", ".map"), Formats.buf().i16(n).raw(body).bytes());
			}
			for (String p : pathsUsed)
				if (!paths.contains(p)) throw new IllegalArgumentException(f + ": curve " + p + " has no points");
			out.put(f + "/bv.box", Formats.aabb(bv[0], bv[1], bv[2], bv[3], bv[4], bv[5]));
			if (area.isEmpty()) area.addAll(Arrays.asList(Formats.square(bv[0], bv[4], bv[1], bv[5], 0)));
			out.put(f + "/zone.fl", Formats.faceList(area.toArray(new float[0][])));
		}

		private void directive(String[] t) {
			switch (t[0]) {
			case "@bv":
				for (int i = 0; i < 6; i++) bv[i] = Float.parseFloat(t[i + 1]);
				break;
			case "@area":
				for (int i = 1; i < t.length; i++) area.addAll(Arrays.asList(rect(t[i])));
				break;
			case "@path":
				path(t[1], Arrays.copyOfRange(t, 2, t.length));
				break;
			default:
				throw new IllegalArgumentException("unknown directive " + t[0]);
			}
		}

		/** Writes the record fields of type T from its tokens a into b, and its placeholder files. */
		private void record(Formats.Buf b, String T, String[] a) {
			String P = "objects/props/" + T.replace("prop_", ""), L = "objects/landmarks/" + T.replace("lm_", "");
			if (T.startsWith("ground_")) {
				float h = halfSide(num(a[2]));
				mat(b, a, 0).f32(num(a[2]));
				list("objects/grounds/" + T, flat(-h, -h, h, h, 0), 0xff607060);
			} else if (T.startsWith("ground") || T.startsWith("marking") || T.startsWith("chunk")
					|| T.startsWith("water")) {
				float[] c = nums(a[1], 2);
				float r = num(a[2]), h = halfSide(r), y = T.startsWith("water") ? 0.05f : T.startsWith("marking") ? 0.02f : 0;
				b.str(a[0]).f32(c[0], c[1], r);
				byte[] m = flat(c[0] - h, c[1] - h, c[0] + h, c[1] + h, y);
				if (T.startsWith("chunk")) {
					b.str(a[3]);
					put(f + "/" + a[0] + ".obj", m);
					put(a[3] + ".png", Formats.png(16, 0xff6a7a5a));
				} else if (T.startsWith("water")) put(f + "/" + a[0] + ".obj", m);
				else list(f + "/" + a[0], m, T.startsWith("marking") ? 0xffe0e0e0 : 0xff707070);
			} else if (T.startsWith("mark_")) {
				mat(b, a, 0).f32(num(a[2]));
				put("objects/grounds/" + T + ".obj", flat(-1, -1, 1, 1, 0.02f));
			} else if (T.startsWith("building_undes")) {
				mat(b, a, 0);
				solid("objects/buildings/" + T, 4, 8, 4);
			} else if (T.startsWith("building_bridge")) {
				mat(b, a, 0).str(opt(a, 2)).str(opt(a, 3));
				list("objects/buildings/" + T, Formats.box(-6, 6, 0, 1, -2, 2), 0xff8a8070);
				lightmaps(T, opt(a, 2), opt(a, 2));
			} else if (T.startsWith("building")) {
				mat(b, a, 0).str(opt(a, 2)).str(opt(a, 3));
				solid("objects/buildings/" + T, 4, 8, 4);
				lightmaps(T, opt(a, 2), opt(a, 3));
			} else if (T.startsWith("prop_lamp")) {
				mat(b, a, 0);
				put(P + ".fan", Formats.frames(1, 25));
				put(P + "_1.obj", Formats.box(0.2f, 2.5f, 0.2f));
				put(P + "_light.obj", Formats.box(-0.3f, 0.3f, 2.4f, 2.6f, -0.3f, 0.3f));
				put(P + "_emit.obj", Formats.box(-0.2f, 0.2f, 2.5f, 2.7f, -0.2f, 0.2f));
			} else if (T.startsWith("tree")) {
				mat(b, a, 0);
				put("objects/trees/" + T + ".obj", Formats.box(-1, 1, 1.5f, 4, -1, 1));
				if (("objects/trees/" + T).contains("tree1"))
					put("objects/trees/" + T + "_trunk.obj", Formats.box(0.4f, 1.5f, 0.4f));
			} else if (T.startsWith("light")) {
				b.str(a[0]).f32(num(a[1]), num(a[2]));
			} else if (T.startsWith("pedestrians")) {
				boolean auto = a[0].equals("-");
				b.i16(a.length > 3 && a[3].equals("vertical") ? 1 : 0).i16(auto ? 1 : 0);
				if (!auto) b.str(a[0]);
				b.f32(nums(a[1], 4)).f32(nums(a[2], 4));
			} else if (T.equals("up")) {
				b.str(a[0]).str(a[1]).str(a[2]).str(a[3]);
				int i = 4;
				String trig = "";
				if (a.length > 4 && !a[4].contains(",")) trig = opt(a, i++);
				b.str(trig);
				if (!trig.isEmpty()) trsUsed.add(trig);
				if (i < a.length) path(a[1], Arrays.copyOfRange(a, i, a.length));
				pathsUsed.add(a[1]);
			} else if (T.equals("un")) {
				float[] p = pos(a[1]);
				b.str(a[0]).mat(p).f32(num(a[2])).str(a[3]).str(a[4]).str(opt(a, 5));
				if (!opt(a, 5).isEmpty()) trsUsed.add(opt(a, 5));
			} else if (T.equals("tr") || T.startsWith("zone")) {
				b.str(a[0]);
				if (T.equals("tr")) trs.add(a[0]);
				List<float[]> tris = new ArrayList<>();
				for (int i = 1; i < a.length; i++) tris.addAll(Arrays.asList(rect(a[i])));
				b.raw(Formats.faceList(tris.toArray(new float[0][])));
			} else if (T.startsWith("prop_shieldwall")) {
				b.str(a[0]);
				mat(b, a, 1);
				put(P + ".obj", Formats.box(4, 3, 0.3f));
				put(P + "_support.obj", Formats.box(-2.2f, -1.9f, 0, 3.2f, -0.3f, 0.3f));
				put(P + ".box", Formats.aabb(-2, 2, 0, 3, -0.15f, 0.15f));
			} else if (T.startsWith("prop_metro")) {
				mat(b, a, 0);
			} else if (T.startsWith("prop_barricade") || T.startsWith("prop_pond")) {
				mat(b, a, 0);
				list(P, Formats.box(2, 1, 0.6f), 0xff806040);
				if (T.startsWith("prop_pond")) put(P + "_water.obj", flat(-1, -0.3f, 1, 0.3f, 0.9f));
				else list(P + "_destroyed", Formats.box(2, 0.3f, 0.6f), 0xff403020);
				put(P + ".box", Formats.aabb(-1, 1, 0, 1, -0.3f, 0.3f));
			} else if (T.startsWith("prop")) {
				mat(b, a, 0);
				solid(P, 1, 1.5f, 1);
				put(P + "_destroyed.obj", Formats.box(1, 0.3f, 1));
				if (T.startsWith("prop_morris") || T.startsWith("prop_billboard"))
					put(P + "_ads.obj", Formats.box(1.1f, 1.2f, 1.1f));
				if (T.startsWith("prop_fountain")) put(P + "_water.obj", flat(-0.6f, -0.6f, 0.6f, 0.6f, 1.2f));
			} else if (T.startsWith("statue")) {
				mat(b, a, 0).str(opt(a, 2));
				String S = "objects/statues/" + T.replace("prop_", "");
				solid(S, 1, 2.5f, 1);
				put(S + "_destroyed.obj", Formats.box(1, 0.5f, 1));
				put("maps/diffuses/" + T + opt(a, 2) + ".obj", EMPTY);
			} else if (T.startsWith("curve")) {
				b.str(a[0]);
				path(a[0], Arrays.copyOfRange(a, 1, a.length));
				pathsUsed.add(a[0]);
			} else if (T.startsWith("ref")) {
				b.str(a[0]).mat(pos(a[1])).f32(a.length > 2 ? num(a[2]) : 0);
			} else if (T.startsWith("block")) {
				mat(b, a, 0);
				String B = "objects/blocks/" + T;
				boolean eiffel = T.startsWith("block_eiffel");
				list(B, eiffel ? Formats.box(-3, 3, 0, 24, -3, 3) : Formats.box(6, 3, 6), 0xff9a8a70);
				if (!T.startsWith("block_bridge") && !T.startsWith("block_quay") && !eiffel)
					list(B + "g", flat(-8, -8, 8, 8, 0.01f), 0xff505a50);
			} else if (T.startsWith("lm_louvre3")) {
				b.str(a[0]);
				mat(b, a, 1).str(opt(a, 3));
				put(L + ".box", Formats.aabb(-4, 4, 0, 6, -4, 4));
			} else if (T.startsWith("lm_defense") || T.startsWith("lm_montparnasse")) {
				mat(b, a, 0).str(opt(a, 2));
				list(L, Formats.box(8, 30, 8), 0xff8090a0);
				for (String s : new String[] { "_ground", "_trees" })
					list(L + s, s.equals("_ground") ? flat(-20, -20, 20, 20, 0.01f) : Formats.box(3, 3, 3), 0xff607050);
				if (T.startsWith("lm_montparnasse")) list(L + "_buildings", Formats.box(3, 3, 3), 0xff607050);
				put("maps/shadows/" + T + opt(a, 2) + ".obj", EMPTY);
			} else if (T.startsWith("lm_")) {
				mat(b, a, 0).str(opt(a, 2)).str(opt(a, 3));
				// what each class loads: roue its mesh alone and no shadow, louvre4 no lightmap
				if (T.startsWith("lm_roue")) put(L + ".obj", Formats.box(8, 10, 8));
				else list(L, Formats.box(8, 10, 8), 0xffb0a890);
				if (T.matches("lm_(arc|carrousel|elysee_gate|moulin|obelisque|roue).*"))
					list(L + "_des", Formats.box(8, 2, 8), 0xff504840);
				put(L + ".box", Formats.aabb(-4, 4, 0, 10, -4, 4));
				if (!T.startsWith("lm_louvre4")) put("maps/diffuses/" + T + opt(a, 3) + ".obj", EMPTY);
				if (!T.startsWith("lm_roue")) put("maps/shadows/" + T + opt(a, 2) + ".obj", EMPTY);
			} else {
				throw new IllegalArgumentException("no ObjectFactory type matches " + T);
			}
		}

		private static final byte[] EMPTY = Formats.mesh(new short[0], new float[0]);

		/** Matrix from POS at a[i] and ROT at a[i + 1]. */
		private Formats.Buf mat(Formats.Buf b, String[] a, int i) {
			float[] p = pos(a[i]);
			double r = Math.toRadians(num(a[i + 1]));
			float c = (float) Math.cos(r), s = (float) Math.sin(r);
			return b.mat(c, 0, -s, 0, 0, 1, 0, 0, s, 0, c, 0, p[0], p[1], p[2], 1);
		}

		private void lightmaps(String T, String sh, String lm) {
			put("maps/diffuses/" + T + lm + ".obj", EMPTY);
			put("maps/shadows/" + T + sh + ".obj", EMPTY);
		}

		/** Mesh name.obj of size w x h x d standing on y = 0, and its name.box. */
		private void solid(String name, float w, float h, float d) {
			put(name + ".obj", Formats.box(w, h, d));
			put(name + ".box", Formats.aabb(-w / 2, w / 2, 0, h, -d / 2, d / 2));
		}

		/** name.lst with one entry: texture name (solid colour) and mesh name. */
		private void list(String name, byte[] mesh, int argb) {
			put(name + ".lst", Formats.lst(name, name));
			put(name + ".obj", mesh);
			put(name + ".png", Formats.png(16, argb));
		}

		private void path(String name, String[] pts) {
			if (pts.length < 2) throw new IllegalArgumentException("curve " + name + " needs 2 points or more");
			float[][] p = new float[pts.length][];
			for (int i = 0; i < pts.length; i++) p[i] = pos(pts[i]);
			out.put(f + "/" + name + ".path", Formats.path(p));
			paths.add(name);
		}

		private void put(String name, byte[] data) {
			out.putIfAbsent(name, data);
		}

		private static String opt(String[] a, int i) {
			return i < a.length && !a[i].equals("-") ? a[i] : "";
		}

		private static float halfSide(float r) {
			return r / 1.41f;
		}

		private static float num(String s) {
			return Float.parseFloat(s);
		}

		private static float[] nums(String s, int n) {
			String[] p = s.split(",");
			if (p.length != n) throw new IllegalArgumentException("expected " + n + " numbers: " + s);
			float[] v = new float[n];
			for (int i = 0; i < n; i++) v[i] = num(p[i]);
			return v;
		}

		private static float[] pos(String s) {
			float[] v = nums(s, s.split(",").length == 2 ? 2 : 3);
			return v.length == 2 ? new float[] { v[0], 0, v[1] } : v;
		}

		private static float[][] rect(String s) {
			float[] v = nums(s, s.split(",").length == 4 ? 4 : 5);
			return Formats.square(v[0], v[1], v[2], v[3], v.length == 5 ? v[4] : 0);
		}

		/** Flat double-sided square at height y, uv one repeat per 8 units. */
		private static byte[] flat(float x0, float z0, float x1, float z1, float y) {
			float u = (x1 - x0) / 8, v = (z1 - z0) / 8;
			float[] vx = { x0, y, z0, 0, 0, x0, y, z1, 0, v, x1, y, z1, u, v, x1, y, z0, u, 0 };
			return Formats.mesh(new short[] { 0, 1, 2, 0, 2, 3, 0, 2, 1, 0, 3, 2 }, vx);
		}
	}
}
