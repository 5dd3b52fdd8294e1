package mermaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;

import javax.microedition.khronos.opengles.GL11;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mermaid.filesystem.MermaidFileDescriptor;
import mermaid.filesystem.MermaidFilesystem;
import mermaid.filesystem.MermaidFilesystem.PackType;
import mermaid.ui.Font;
import mermaid.ui.Lang;
import stubs.StubGL11;

/**
 * The data pack built by the Maven build, opened from the app's assets as DestroyActivity.start
 * opens it: what the Activity tests don't look at, the font's glyphs for the languages' own
 * letters and a sound stored uncompressed. A missing file would end the process
 * (MermaidFilesystem.error), so each name is checked with exists() first.
 */
@RunWith(RobolectricTestRunner.class)
public class PackTest {

	private static void need(String file) {
		assertTrue("pack lacks " + file, MermaidFilesystem.exists(file));
	}

	@Test
	public void fontHasEveryLetterAndSoundsAreStored() throws Exception {
		GL11 gl = StubGL11.create();
		MermaidFilesystem.init(true, "telrafen/destroy/assets", RuntimeEnvironment.getApplication().getAssets());
		MermaidFilesystem.loadPack(PackType.INTERNAL, "pack.big.png");
		MeshManager.reset();
		TextureManager.reset();

		// the font the language table names: a glyph for every letter of the languages' names and a briefing
		need("lang/EN.lang");
		Lang.init();
		Lang.load(gl, "EN", false);
		need("ui/font.id");
		Font font = new Font("ui/font", gl, false);
		for (char c : ("Français Español Português Deutsch" + Lang.getString("briefing_0_6")).toCharArray())
			if (c < 0xff00 && c != ' ') assertNotSame("glyph " + c, font.getSymbol(' '), font.getSymbol(c));

		// a sound: stored uncompressed, so its descriptor points at an MP3 frame
		need("audio/explosion1.mp3");
		MermaidFileDescriptor fd = MermaidFilesystem.getFD("audio/explosion1.mp3");
		byte[] head = new byte[2];
		try (FileInputStream in = new FileInputStream(fd.getFD())) {
			in.getChannel().position(fd.getOffset());
			assertEquals(2, in.read(head));
		}
		assertEquals((byte) 0xff, head[0]);
		assertEquals((byte) 0xfb, head[1]);
	}
}
