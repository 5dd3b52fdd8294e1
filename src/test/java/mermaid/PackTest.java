package mermaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;

import javax.microedition.khronos.opengles.GL11;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorvimex.SoundManager;
import mermaid.cutscene.Cutscene;
import mermaid.filesystem.MermaidFileDescriptor;
import mermaid.filesystem.MermaidFilesystem;
import mermaid.filesystem.MermaidFilesystem.PackType;
import mermaid.ui.Font;
import mermaid.ui.Lang;
import stubs.StubGL11;

/**
 * The data pack built by the Maven build, opened from the app's assets as DestroyActivity.start
 * opens it, and one file of each kind read through the engine's own loader. A missing file would
 * end the process (MermaidFilesystem.error), so each name is checked with exists() first.
 */
@RunWith(RobolectricTestRunner.class)
public class PackTest {

	private static void need(String file) {
		assertTrue("pack lacks " + file, MermaidFilesystem.exists(file));
	}

	@Test
	public void loadersReadTheBuiltPack() throws Exception {
		GL11 gl = StubGL11.create();
		MermaidFilesystem.init(true, "telrafen/destroy/assets", RuntimeEnvironment.getApplication().getAssets());
		MermaidFilesystem.loadPack(PackType.INTERNAL, "pack.big.png");
		MeshManager.reset();
		TextureManager.reset();

		// language table and the font it names: every key, the code's own name, every glyph
		need("lang/EN.lang");
		Lang.init();
		Lang.load(gl, "EN", false);
		assertEquals("English", Lang.getString("CURRENT_LANGUAGE"));
		assertEquals("Play", Lang.getString("play"));
		need("ui/font.id");
		Font font = new Font("ui/font", gl, false);
		for (char c : ("Français Español Português Deutsch" + Lang.getString("briefing_0_6")).toCharArray())
			if (c < 0xff00 && c != ' ') assertNotSame("glyph " + c, font.getSymbol(' '), font.getSymbol(c));

		// cutscene with its camera and list; it must end by itself within 3 s
		need("cutscenes/intro1.cut");
		Cutscene cut = new Cutscene();
		cut.load(gl, "cutscenes/intro1");
		assertNotNull(cut.getCamera());
		assertTrue(cut.isPlaying());
		cut.compute(3000);
		assertFalse(cut.isPlaying());

		// armature with the bones the punisher looks up, its .par, an animation, a particle effect
		need("objects/units/punisher/punisher.arm");
		Armature arm = new Armature();
		arm.load("objects/units/punisher/punisher");
		assertNotNull(arm.getBone("torso"));
		assertNotNull(arm.getBone("gatling"));
		new PrimitiveArmature(arm, true).load("objects/units/punisher/punisher", gl);
		AnimationArmaturePlayer walk = new AnimationArmaturePlayer();
		walk.load("objects/units/punisher/punisher_walk");
		walk.setCyclic(true);
		arm.initAnimation(walk);
		arm.compute(40);
		need("particles/explosion.pan");
		new AnimationParticle().load("particles/explosion");

		// every mesh the above registered (font quad, cutscene list, particles, punisher parts)
		MeshManager meshes = MeshManager.getMeshManager();
		need("ui/ui.obj");
		while (!meshes.isReady()) meshes.loadBuffer(gl);
		Mesh ui = meshes.getMesh("ui/ui");
		assertEquals(6, ui.indices_nb);
		assertEquals(4, ui.vertices_nb);

		// every texture registered (font atlas, list and particle textures) decodes
		TextureManager textures = TextureManager.getTextureManager();
		while (!textures.isReady()) textures.initTextures(gl);

		// a sound: stored uncompressed, so its descriptor points at an MP3 frame
		need("audio/explosion1.mp3");
		SoundManager.getSoundManager().allocateSoundSimple("audio/explosion1").play();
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
