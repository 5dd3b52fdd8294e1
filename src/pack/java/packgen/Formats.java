package packgen;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Binary writers for every file kind the engine reads from the pack, big-endian as
 * DataInputStream reads them. Each static method returns the bytes of one whole file, except
 * the Buf methods, which append fields (str, ustr, mat, ...) for records built by hand.
 */
public final class Formats {
	private Formats() {
	}

	/** Growable big-endian buffer; every method returns this so fields chain. */
	public static final class Buf {
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		private final DataOutputStream out = new DataOutputStream(bytes);

		public Buf i16(int v) {
			try { out.writeShort(v); } catch (IOException e) { throw new UncheckedIOException(e); }
			return this;
		}

		public Buf i32(int v) {
			try { out.writeInt(v); } catch (IOException e) { throw new UncheckedIOException(e); }
			return this;
		}

		public Buf u8(int v) {
			try { out.writeByte(v); } catch (IOException e) { throw new UncheckedIOException(e); }
			return this;
		}

		public Buf f32(float... v) {
			try {
				for (float f : v) out.writeFloat(f);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return this;
		}

		public Buf raw(byte[] b) {
			try { out.write(b); } catch (IOException e) { throw new UncheckedIOException(e); }
			return this;
		}

		/** str: i16 length, then the ASCII bytes. */
		public Buf str(String s) {
			byte[] b = s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
			return i16(b.length).raw(b);
		}

		/** ustr: i16 count, then one i32 per UTF-16 code unit. */
		public Buf ustr(String s) {
			i16(s.length());
			for (int i = 0; i < s.length(); i++) i32(s.charAt(i));
			return this;
		}

		/** mat: 16 f32, column-major; 16 values given, or an identity translated by (x, y, z). */
		public Buf mat(float... m) {
			if (m.length == 16) return f32(m);
			return f32(translation(m[0], m[1], m[2]));
		}

		public byte[] bytes() {
			return bytes.toByteArray();
		}
	}

	public static Buf buf() {
		return new Buf();
	}

	/** Column-major identity translated to (x, y, z): translation at elements 12..14. */
	public static float[] translation(float x, float y, float z) {
		return new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, x, y, z, 1 };
	}

	/** .obj: i16 index count, i16 vertex count, indices, then x,y,z,u,v per vertex. */
	public static byte[] mesh(short[] indices, float[] vertices) {
		Buf b = buf().i16(indices.length).i16(vertices.length / 5);
		for (short i : indices) b.i16(i);
		return b.f32(vertices).bytes();
	}

	/** .obj: axis-aligned box, 4 vertices per face, counter-clockwise seen from outside. */
	public static byte[] box(float x0, float x1, float y0, float y1, float z0, float z1) {
		float[][] faces = {
				{ x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1 }, // +z
				{ x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0 }, // -z
				{ x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1 }, // +x
				{ x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0 }, // -x
				{ x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0 }, // +y
				{ x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1 }, // -y
		};
		float[] uv = { 0, 1, 1, 1, 1, 0, 0, 0 };
		float[] v = new float[6 * 4 * 5];
		short[] idx = new short[36];
		for (int f = 0; f < 6; f++) {
			for (int k = 0; k < 4; k++) {
				int o = (f * 4 + k) * 5;
				v[o] = faces[f][k * 3];
				v[o + 1] = faces[f][k * 3 + 1];
				v[o + 2] = faces[f][k * 3 + 2];
				v[o + 3] = uv[k * 2];
				v[o + 4] = uv[k * 2 + 1];
			}
			short[] q = { 0, 1, 2, 0, 2, 3 };
			for (int k = 0; k < 6; k++) idx[f * 6 + k] = (short) (f * 4 + q[k]);
		}
		return mesh(idx, v);
	}

	/** .obj: cube of half size h around the origin, faces turned inwards (a sky seen from inside). */
	public static byte[] boxInside(float h) {
		byte[] out = box(-h, h, -h, h, -h, h);
		// swap the 2nd and 3rd index of every triangle: indices start at byte 4
		for (int t = 0; t < 12; t++) {
			int a = 4 + t * 6 + 2;
			byte b0 = out[a], b1 = out[a + 1];
			out[a] = out[a + 2];
			out[a + 1] = out[a + 3];
			out[a + 2] = b0;
			out[a + 3] = b1;
		}
		return out;
	}

	/**
	 * .mp3: frames x silent MPEG-1 Layer III frames (32 kbit/s, 32 kHz, mono; 144 bytes and
	 * 36 ms each): header FF FB 18 C4, then zero side information and zero data.
	 */
	public static byte[] silentMp3(int frames) {
		byte[] out = new byte[144 * frames];
		for (int f = 0; f < frames; f++) {
			out[f * 144] = (byte) 0xff;
			out[f * 144 + 1] = (byte) 0xfb;
			out[f * 144 + 2] = (byte) 0x18;
			out[f * 144 + 3] = (byte) 0xc4;
		}
		return out;
	}

	/** .obj: box of size (w, h, d) standing on y = 0, centred on x and z. */
	public static byte[] box(float w, float h, float d) {
		return box(-w / 2, w / 2, 0, h, -d / 2, d / 2);
	}

	/**
	 * .obj: flat quad in the z = 0 plane over [x0,x1] x [y0,y1], uv (0,0) at (x0,y1) and (1,1) at
	 * (x1,y0); drawn front-facing under the y-down ortho with a (w, -h) scale, as the UI does.
	 */
	public static byte[] quad(float x0, float y0, float x1, float y1) {
		float[] v = { x0, y1, 0, 0, 0, x0, y0, 0, 0, 1, x1, y0, 0, 1, 1, x1, y1, 0, 1, 0 };
		return mesh(new short[] { 0, 1, 2, 0, 2, 3 }, v);
	}

	/** .png: size x size, one ARGB colour. */
	public static byte[] png(int size, int argb) {
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++) img.setRGB(x, y, argb);
		return png(img);
	}

	public static byte[] png(BufferedImage img) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", o);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return o.toByteArray();
	}

	/** .lst: pairs of texture name, mesh name (without extensions). */
	public static byte[] lst(String... texMesh) {
		Buf b = buf().i16(texMesh.length / 2);
		for (String s : texMesh) b.str(s);
		return b.bytes();
	}

	/** .res: texture name, size, full rectangle (0,0,1,1). */
	public static byte[] res(String texture) {
		return buf().str(texture).i16(1).f32(0, 0, 1, 1).bytes();
	}

	/** .sph: centre and radius. */
	public static byte[] sphere(float x, float y, float z, float r) {
		return buf().f32(x, y, z, r).bytes();
	}

	/** .box: xmin, xmax, ymin, ymax, zmin, zmax. */
	public static byte[] aabb(float x0, float x1, float y0, float y1, float z0, float z1) {
		return buf().f32(x0, x1, y0, y1, z0, z1).bytes();
	}

	/** .fl and inline face lists: i16 n, then 9 floats per triangle. */
	public static byte[] faceList(float[]... triangles) {
		Buf b = buf().i16(triangles.length);
		for (float[] t : triangles) b.f32(t);
		return b.bytes();
	}

	/** Two horizontal triangles at height y covering [x0,x1] x [z0,z1] (for .fl / zone records). */
	public static float[][] square(float x0, float z0, float x1, float z1, float y) {
		return new float[][] { { x0, y, z0, x1, y, z0, x1, y, z1 }, { x0, y, z0, x1, y, z1, x0, y, z1 } };
	}

	/** .ref: a point. */
	public static byte[] point(float x, float y, float z) {
		return buf().f32(x, y, z).bytes();
	}

	/** .path: i16 n (must be >= 2), then x,y,z per point. */
	public static byte[] path(float[]... points) {
		if (points.length < 2) throw new IllegalArgumentException("a path needs 2 points or more");
		Buf b = buf().i16(points.length);
		for (float[] p : points) b.f32(p);
		return b.bytes();
	}

	/** .fan: frame count, fps (needs meshes name_1..name_n). */
	public static byte[] frames(int frames, int fps) {
		return buf().i16(frames).i16(fps).bytes();
	}

	/** Cutscene Ipo with a constant value. */
	public static Buf ipo(Buf b, float v) {
		return b.u8(0).f32(v);
	}

	/** The whole container of assets.md 1.1: header, table, then every entry stored. */
	public static byte[] pack(Map<String, byte[]> entries) {
		int table = 0;
		for (String n : entries.keySet()) table += 14 + n.getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
		Buf b = buf().i32(entries.size()).i32(10 + table).i16(0);
		int off = 0;
		for (Map.Entry<String, byte[]> e : entries.entrySet()) {
			b.i32(off).str(e.getKey()).i32(0).i32(e.getValue().length);
			off += e.getValue().length;
		}
		for (byte[] d : entries.values()) b.raw(d);
		return b.bytes();
	}
}
