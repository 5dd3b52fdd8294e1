/*
 * Runs every pooled visual effect in the game: load builds fixed-size pools of effect objects for
 * each effect kind and allocates the shared particle texture and sounds. The start methods take a
 * free instance, place it by a copied or tracked matrix and start it, and compute and draw walk
 * fx_list each frame. Finished effects take themselves off fx_list and go back to their pool, so
 * each pool size caps how many of that kind can play at once. load must run before compute, draw
 * or any start method, since those use the texture, sound manager and database it sets.
 */
package lorvimex;

import gameengine.DamageSolver;
import gameengine.ObjectDatabase;

import javax.microedition.khronos.opengles.GL11;

import mermaid.AnimationParticle;
import mermaid.Camera;
import mermaid.PseudoRandom;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.types.Matrix;
import mermaid.types.MermaidList;
import mermaid.types.MermaidPool;
import mermaid.types.Point;

/**
 * Singleton reached through getFXManager; the one instance owns fx_list and all pools, and every
 * effect built in load holds references back to both.
 */
public class FXManager {
	/**
	 * Effects now playing; each adds itself in start and removes itself in its own compute once
	 * its animation stops.
	 */
	private MermaidList<FX> fx_list;

	// singleton
	private static FXManager fx_manager;

	/**
	 * One pool per effect kind, filled in load with the matching count constant of instances that
	 * share one loaded animation; when a pool hands back null, the matching start call does
	 * nothing.
	 */
	private MermaidPool<FXMatrix> building_impact_pool;
	private MermaidPool<FXMatrixColor> waterspring_pool;
	private MermaidPool<FXMatrixColor> smallfire_pool;
	private MermaidPool<FXMatrixColor> mediumfire_pool;
	private MermaidPool<FXMatrixColor> airfire_pool;
	private MermaidPool<FXMatrixColor> largefire_pool;
	private MermaidPool<FXMatrixColor> smallsmoke_pool;
	private MermaidPool<FXMatrixColor> purplesmoke_pool;
	private MermaidPool<FXMatrix> tankfiring_pool;
	private MermaidPool<FXMatrix2> unit_impact_pool;
	private MermaidPool<FXMatrix> building_collapse_pool;
	private MermaidPool<FXMatrix> tree_collapse_pool;
	private MermaidPool<FXMatrix> short_smoke_pool;
	private MermaidPool<FXMatrix2Color> explosion1_pool;
	private MermaidPool<FXMatrix2Color> explosion2_pool;
	private MermaidPool<FXMatrix2Color> explosiona_pool;
	private MermaidPool<FXMatrix> shopexplode_pool;
	private MermaidPool<FXMatrix> collapse_small_pool;

	private Texture part1;

	private SoundManager sound_manager;
	private SoundSimple sound_explosion1, sound_explosion2, sound_building_collapse, sound_small_collapse, sound_explosion3, sound_impact;
	private ObjectDatabase db;
	/**
	 * Scratch matrix for callers that pass a Point; setMatrix writes its values into the
	 * particle's own Matrix through set, so the same scratch is rebuilt on the next call.
	 */
	private Matrix temp_matrix;

	// total number for each fx
	private static final int building_impact_nb = 4;
	private static final int waterspring_nb = 4;
	private static final int largefire_nb = 10;
	private static final int smallfire_nb = 15;
	private static final int mediumfire_nb = 15;
	private static final int airfire_nb = 15;
	private static final int smallsmoke_nb = 15;
	private static final int purplesmoke_nb = 15;
	private static final int tankfiring_nb = 4;
	private static final int unit_impact_nb = 8;
	private static final int building_collapse_nb = 2;
	private static final int tree_collapse_nb = 2;
	/**
	 * Largest pool: up to 80 short smoke effects can play at the same time.
	 */
	private static final int short_smoke_nb = 80;
	private static final int explosion1_nb = 16;
	private static final int explosion2_nb = 4;
	private static final int explosiona_nb = 8;
	private static final int shopexplode_nb = 8;
	private static final int collapse_small_nb = 8;

	/**
	 * Index 0 to 2 of the next explosion sound, shared by all three explosion starters so
	 * consecutive explosions of any kind rotate through the three sounds.
	 */
	private int sound_explosion_id;

	/**
	 * Scratch point that receives a tracked matrix's translation so collapse sounds can be placed
	 * without a new allocation.
	 */
	private Point pos;

	/**
	 * Private so only getFXManager creates the instance; builds empty pools only, nothing is
	 * filled until load.
	 */
	private FXManager() {
		sound_explosion_id = 0;
		temp_matrix = new Matrix();

		pos = new Point();

		fx_list = new MermaidList<FX>();

		building_impact_pool = new MermaidPool<FXMatrix>();
		waterspring_pool = new MermaidPool<FXMatrixColor>();
		largefire_pool = new MermaidPool<FXMatrixColor>();
		smallfire_pool = new MermaidPool<FXMatrixColor>();
		mediumfire_pool = new MermaidPool<FXMatrixColor>();
		airfire_pool = new MermaidPool<FXMatrixColor>();
		smallsmoke_pool = new MermaidPool<FXMatrixColor>();
		purplesmoke_pool = new MermaidPool<FXMatrixColor>();
		tankfiring_pool = new MermaidPool<FXMatrix>();
		unit_impact_pool = new MermaidPool<FXMatrix2>();
		building_collapse_pool = new MermaidPool<FXMatrix>();
		tree_collapse_pool = new MermaidPool<FXMatrix>();
		short_smoke_pool = new MermaidPool<FXMatrix>();
		explosion1_pool = new MermaidPool<FXMatrix2Color>();
		explosion2_pool = new MermaidPool<FXMatrix2Color>();
		explosiona_pool = new MermaidPool<FXMatrix2Color>();
		shopexplode_pool = new MermaidPool<FXMatrix>();
		collapse_small_pool = new MermaidPool<FXMatrix>();
	}

	public static FXManager getFXManager() {
		if (fx_manager == null)
			fx_manager = new FXManager();

		return fx_manager;
	}

	/**
	 * Drops the singleton; the next getFXManager builds a new manager with empty pools and no
	 * playing effects, so load must be called again before use.
	 */
	public static void reset() {
		fx_manager = null;
	}

	/**
	 * Pools are only appended to, so calling this twice on one manager adds a second full set of
	 * instances to every pool.
	 */
	public void load(GL11 gl) {
		db = ObjectDatabase.getDB();

		// the all-purpose texture
		part1 = TextureManager.getTextureManager().allocateTexture("particles/part1", gl);

		int i;
		AnimationParticle anim;

		// impact on buildings
		anim = new AnimationParticle();
		anim.load("particles/impact");
		// Each instance builds its own player, but all instances of one pool share this single
		// AnimationParticle.
		for (i = 0; i < building_impact_nb; i++)
			building_impact_pool.add(new FXMatrix(anim, building_impact_pool, fx_list));

		// large fire
		anim = new AnimationParticle();
		anim.load("particles/largefire");
		anim.setBlend(true);
		for (i = 0; i < largefire_nb; i++)
			largefire_pool.add(new FXMatrixColor(anim, largefire_pool, fx_list, 1, 1, 1));

		// impact where a unit has been hit
		AnimationParticle anim2, anim3;
		// A unit hit plays two animations together on one matrix; only the second one is set to
		// blend.
		anim2 = new AnimationParticle();
		anim2.load("particles/impact2");
		anim3 = new AnimationParticle();
		anim3.load("particles/impact3");
		anim3.setBlend(true);
		for (i = 0; i < unit_impact_nb; i++)
			unit_impact_pool.add(new FXMatrix2(anim2, anim3, unit_impact_pool, fx_list));

		// collapsing building
		anim = new AnimationParticle();
		anim.load("particles/collapse");
		for (i = 0; i < building_collapse_nb; i++)
			building_collapse_pool.add(new FXMatrix(anim, building_collapse_pool, fx_list));

		// collapsing tree
		anim = new AnimationParticle();
		anim.load("particles/tree");
		for (i = 0; i < tree_collapse_nb; i++){
			tree_collapse_pool.add(new FXMatrix(anim, tree_collapse_pool, fx_list));
		}
		
		// waterspring
		anim = new AnimationParticle();
		anim.load("particles/waterspring");
		for (i = 0; i < waterspring_nb; i++)
			waterspring_pool.add(new FXMatrixColor(anim, waterspring_pool, fx_list, 1, 1, 1));

		// small fire
		anim = new AnimationParticle();
		anim.load("particles/smallfire");
		anim.setBlend(true);
		for (i = 0; i < smallfire_nb; i++)
			smallfire_pool.add(new FXMatrixColor(anim, smallfire_pool, fx_list, 1, 1, 1));

		// medium fire
		anim = new AnimationParticle();
		anim.load("particles/mediumfire");
		anim.setBlend(true);
		for (i = 0; i < mediumfire_nb; i++)
			mediumfire_pool.add(new FXMatrixColor(anim, mediumfire_pool, fx_list, 1, 1, 1));

		// air fire
		anim = new AnimationParticle();
		anim.load("particles/airfire");
		anim.setBlend(true);
		for (i = 0; i < airfire_nb; i++)
			airfire_pool.add(new FXMatrixColor(anim, airfire_pool, fx_list, 1, 1, 1));

		// small smoke
		anim = new AnimationParticle();
		// This same small smoke animation also backs the purple pool just below, whose instances
		// differ only in the tint 0.6, 0, 1 applied when drawing.
		anim.load("particles/smallsmoke");
		for (i = 0; i < smallsmoke_nb; i++)
			smallsmoke_pool.add(new FXMatrixColor(anim, smallsmoke_pool, fx_list, 1, 1, 1));

		// small smoke [purple color]
		for (i = 0; i < purplesmoke_nb; i++)
			purplesmoke_pool.add(new FXMatrixColor(anim, purplesmoke_pool, fx_list, 0.6f, 0, 1));

		// tank firing
		anim = new AnimationParticle();
		anim.load("particles/tankfiring");
		anim.setBlend(true);
		for (i = 0; i < tankfiring_nb; i++)
			tankfiring_pool.add(new FXMatrix(anim, tankfiring_pool, fx_list));

		// explosion 1
		AnimationParticle anim_explosion, anim_explosiona, anim_explosionf;
		anim_explosion = new AnimationParticle();
		anim_explosion.load("particles/explosion");
		anim_explosiona = new AnimationParticle();
		anim_explosiona.load("particles/explosiona");
		anim_explosionf = new AnimationParticle();
		anim_explosionf.load("particles/explosionf");
		anim_explosionf.setBlend(true);
		// explosion1 and the air explosion share anim_explosionf as their second layer; explosion1
		// pairs it with the ground explosion animation.
		for (i = 0; i < explosion1_nb; i++)
			explosion1_pool.add(new FXMatrix2Color(anim_explosion, anim_explosionf, explosion1_pool, fx_list, 1, 1, 1));

		// explosion in the air
		for (i = 0; i < explosiona_nb; i++)
			explosiona_pool.add(new FXMatrix2Color(anim_explosiona, anim_explosionf, explosiona_pool, fx_list, 1, 1, 1));

		// explosion 2
		anim_explosion = new AnimationParticle();
		// Reassigning the locals leaves the instances built above bound to the first animations;
		// explosion2 gets its own pair.
		anim_explosion.load("particles/explosion2");
		anim_explosionf = new AnimationParticle();
		anim_explosionf.load("particles/explosionf2");
		anim_explosionf.setBlend(true);
		for (i = 0; i < explosion2_nb; i++)
			explosion2_pool.add(new FXMatrix2Color(anim_explosion, anim_explosionf, explosion2_pool, fx_list, 1, 1, 1));

		// short smoke
		anim = new AnimationParticle();
		anim.load("particles/short_smoke");
		for (i = 0; i < short_smoke_nb; i++)
			short_smoke_pool.add(new FXMatrix(anim, short_smoke_pool, fx_list));

		// shop explode
		AnimationParticle anim_shopexplode1, anim_shopexplode2;
		anim_shopexplode1 = new AnimationParticle();
		anim_shopexplode1.load("particles/shopexplode");
		anim_shopexplode2 = new AnimationParticle();
		anim_shopexplode2.load("particles/shopexplode2");
		for (i = 0; i < shopexplode_nb; i++){
			// Alternates the two shop explosion animations by index, so the 8 instances split 4
			// and 4 and which one a start gets depends on the instance the pool returns.
			if (i % 2 == 0)
				shopexplode_pool.add(new FXMatrix(anim_shopexplode1, shopexplode_pool, fx_list));
			else
				shopexplode_pool.add(new FXMatrix(anim_shopexplode2, shopexplode_pool, fx_list));
		}

		// small collapse
		anim = new AnimationParticle();
		anim.load("particles/collapse_small");
		for (i = 0; i < collapse_small_nb; i++)
			collapse_small_pool.add(new FXMatrix(anim, collapse_small_pool, fx_list));

		// simple sound effects
		sound_manager = SoundManager.getSoundManager();
		// Sounds are set up last; compute calls sound_manager, so compute before load would hit a
		// null reference.
		sound_explosion1 = sound_manager.allocateSoundSimple("audio/explosion1");
		sound_explosion2 = sound_manager.allocateSoundSimple("audio/explosion2");
		sound_explosion3 = sound_manager.allocateSoundSimple("audio/explosion3");
		sound_building_collapse = sound_manager.allocateSoundSimple("audio/building_collapse");
		sound_small_collapse = sound_manager.allocateSoundSimple("audio/small_collapse");
		sound_impact = sound_manager.allocateSoundSimple("audio/impact");
	}

	/**
	 * Steps every playing effect by dt, then the sound manager. An effect that finishes during
	 * this pass removes itself from fx_list and returns to its pool inside its own compute.
	 */
	public void compute(float dt) {
		fx_list.init();
		while (fx_list.hasNext()) {
			fx_list.next().compute(dt);
		}
		sound_manager.compute(dt);
	}

	/**
	 * Binds the shared particle texture once for all effects, and brackets the pass with push and
	 * pop so matrix changes made while drawing effects stay out of later drawing.
	 */
	public void draw(GL11 gl, Camera camera) {
		part1.bind(gl);
		gl.glPushMatrix();
		fx_list.init();
		while (fx_list.hasNext()) {
			fx_list.next().draw(gl, camera);
		}
		gl.glPopMatrix();
	}

	/**
	 * Places a building hit at posway, turned by dir about the Y axis; when the pool returns null
	 * the hit is skipped.
	 */
	public void startBuildingImpact(Point posway, float dir) {
		FXMatrix particle = building_impact_pool.get();
		if (particle != null) {
			temp_matrix.identity();
			temp_matrix.translate(posway);
			temp_matrix.rotate(dir, 0, 1, 0);
			particle.setMatrix(temp_matrix);
			particle.start();
		}
	}

	/**
	 * Reuses the building impact pool and animation; the extra 90 turn about negative X, applied
	 * after the translation and before the yaw, tilts that animation onto another plane. Building
	 * and ground hits compete for the same 4 instances.
	 */
	public void startGroundImpact(Point posway, float dir) {
		FXMatrix particle = building_impact_pool.get();
		if (particle != null) {
			temp_matrix.identity();
			temp_matrix.translate(posway);
			temp_matrix.rotate(90, -1, 0, 0);
			temp_matrix.rotate(dir, 0, 1, 0);
			particle.setMatrix(temp_matrix);
			particle.start();
		}
	}

	/**
	 * Keeps the caller's matrix by reference, so the effect follows that matrix if the caller
	 * changes it while the effect plays.
	 */
	public void startWaterSpring(Matrix matrix) {
		FXMatrixColor particle = waterspring_pool.get();
		if (particle != null) {
			particle.trackMatrix(matrix);
			particle.start();
		}
	}

	/**
	 * The fire and smoke starters below follow the same pattern and differ only in pool, and so in
	 * animation and tint.
	 */
	public void startSmallFire(Matrix matrix) {
		FXMatrixColor particle = smallfire_pool.get();
		if (particle != null) {
			particle.trackMatrix(matrix);
			particle.start();
		}
	}

	public void startMediumFire(Matrix matrix) {
		FXMatrixColor particle = mediumfire_pool.get();
		if (particle != null) {
			particle.trackMatrix(matrix);
			particle.start();
		}
	}

	public void startAirFire(Matrix matrix) {
		FXMatrixColor particle = airfire_pool.get();
		if (particle != null) {
			particle.trackMatrix(matrix);
			particle.start();
		}
	}

	public void startLargeFire(Matrix matrix) {
		FXMatrixColor particle = largefire_pool.get();
		if (particle != null) {
			particle.trackMatrix(matrix);
			particle.start();
		}
	}

	public void startSmallSmoke(Matrix matrix) {
		FXMatrixColor particle = smallsmoke_pool.get();
		if (particle != null) {
			particle.trackMatrix(matrix);
			particle.start();
		}
	}

	public void startPurpleSmoke(Matrix matrix) {
		FXMatrixColor particle = purplesmoke_pool.get();
		if (particle != null) {
			particle.trackMatrix(matrix);
			particle.start();
		}
	}

	/**
	 * FXMatrix2 has no setMatrix, so the transform is written straight into the particle's own
	 * matrix before start passes it to both players; the impact sound plays only when an instance
	 * was free.
	 */
	public void startUnitImpact(Point posway, float dir) {
		FXMatrix2 particle = unit_impact_pool.get();
		if (particle != null) {
			Matrix matrix = particle.getMatrix();
			matrix.identity();
			matrix.translate(posway);
			matrix.rotate(dir, 0, 1, 0);
			particle.start();
			sound_impact.play(posway);
		}
	}

	/**
	 * The effect follows the caller's matrix, and that matrix's current translation is copied into
	 * the pos scratch to place the collapse sound.
	 */
	public void startBuildingCollapse(Matrix matrix) {
		FXMatrix particle = building_collapse_pool.get();
		if (particle != null) {
			particle.trackMatrix(matrix);
			particle.start();
			matrix.extractTranslation(pos);
			sound_building_collapse.play(pos);
		}
	}

	/**
	 * Tree collapses share sound_small_collapse with startCollapse.
	 */
	public void startTreeCollapse(Matrix matrix) {
		FXMatrix particle = tree_collapse_pool.get();
		if (particle != null) {
			particle.trackMatrix(matrix);
			particle.start();
			matrix.extractTranslation(pos);
			sound_small_collapse.play(pos);
		}
	}
	
	/**
	 * Uses setMatrix rather than trackMatrix, so the caller's matrix object is not kept by the
	 * effect.
	 */
	public void startTankFiring(Matrix matrix) {
		FXMatrix particle = tankfiring_pool.get();
		if (particle != null) {
			particle.setMatrix(matrix);
			particle.start();
		}
	}

	/**
	 * Gives each explosion a random yaw, PseudoRandom.random() scaled by 360, so repeated
	 * explosions at one spot do not look identical.
	 */
	public void startExplosion1(Point posway, boolean hurt) {
		FXMatrix2Color particle = explosion1_pool.get();
		if (particle != null) {
			float orientation = PseudoRandom.random() * 360;
			Matrix matrix = particle.getMatrix();
			matrix.identity();
			matrix.translate(posway);
			matrix.rotate(orientation, 0, 1, 0);
			particle.start();

			// Sound rotation: id 0 plays explosion1 and becomes 1, id 1 plays explosion2 and
			// becomes 2, id 2 plays explosion3 and goes to 3, which wraps back to 0.
			if (sound_explosion_id == 0)
				sound_explosion1.play(posway);
			else if (sound_explosion_id == 1)
				sound_explosion2.play(posway);
			else
				sound_explosion3.play(posway);
			sound_explosion_id++;
			if (sound_explosion_id > 2)
				sound_explosion_id = 0;

			// Damage is applied only when hurt is set and an instance was free: an exhausted pool
			// skips the range damage as well as the visuals.
			if (hurt)
				db.rangeDamage(null, DamageSolver.WeaponType.EXPLOSION, posway, 0.6f);
		}
	}

	/**
	 * Same flow as startExplosion1 with the air animation, but never deals damage; it still
	 * advances the shared sound rotation.
	 */
	public void startAirExplosion(Point posway) {
		FXMatrix2Color particle = explosiona_pool.get();
		if (particle != null) {
			float orientation = PseudoRandom.random() * 360;
			Matrix matrix = particle.getMatrix();
			matrix.identity();
			matrix.translate(posway);
			matrix.rotate(orientation, 0, 1, 0);
			particle.start();

			if (sound_explosion_id == 0)
				sound_explosion1.play(posway);
			else if (sound_explosion_id == 1)
				sound_explosion2.play(posway);
			else
				sound_explosion3.play(posway);
			sound_explosion_id++;
			if (sound_explosion_id > 2)
				sound_explosion_id = 0;
		}
	}

	/**
	 * Same flow as startExplosion1 on the explosion2 pool of 4, passing 1.0f instead of 0.6f as
	 * the last rangeDamage argument.
	 */
	public void startExplosion2(Point posway, boolean hurt) {
		FXMatrix2Color particle = explosion2_pool.get();
		if (particle != null) {
			float orientation = PseudoRandom.random() * 360;
			Matrix matrix = particle.getMatrix();
			matrix.identity();
			matrix.translate(posway);
			matrix.rotate(orientation, 0, 1, 0);
			particle.start();

			if (sound_explosion_id == 0)
				sound_explosion1.play(posway);
			else if (sound_explosion_id == 1)
				sound_explosion2.play(posway);
			else
				sound_explosion3.play(posway);
			sound_explosion_id++;
			if (sound_explosion_id > 2)
				sound_explosion_id = 0;

			if (hurt)
				db.rangeDamage(null, DamageSolver.WeaponType.EXPLOSION, posway, 1.0f);
		}
	}

	/**
	 * No rotation: the smoke is placed by translation alone, copied in from temp_matrix.
	 */
	public void startShortSmoke(Point posway) {
		FXMatrix particle = short_smoke_pool.get();
		if (particle != null) {
			temp_matrix.identity();
			temp_matrix.translate(posway);
			particle.setMatrix(temp_matrix);
			particle.start();
		}
	}

	/**
	 * Tracks the given matrix; either shop explosion animation may play, depending on which
	 * instance the pool returns.
	 */
	public void startShopExplode(Matrix position) {
		FXMatrix particle = shopexplode_pool.get();
		if (particle != null) {
			particle.trackMatrix(position);
			particle.start();
		}
	}

	/**
	 * Like startBuildingCollapse, but with the small collapse pool and sound.
	 */
	public void startCollapse(Matrix position) {
		FXMatrix particle = collapse_small_pool.get();
		if (particle != null) {
			particle.trackMatrix(position);
			particle.start();
			position.extractTranslation(pos);
			sound_small_collapse.play(pos);
		}
	}
}
