/*
 * Static store for the shared pedestrian texture atlas, the blood textures, the blood mesh and the
 * animation sets, plus builders that give each unit type an atlas offset, animations and sounds.
 * init must run first, because every other method reads fields that it fills. makePedestrian walks
 * a counter pair through the atlas tiles and picks the male or female set from the column. Cop,
 * swat, military and trooper each use a fixed tile in the 0.75 row.
 */
package units;

import lorvimex.SoundManager;
import lorvimex.SoundSimple;

import javax.microedition.khronos.opengles.GL11;

import mermaid.AnimationFrames;
import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.types.Matrix;

public class HumanFactory {
	private static Texture texture;
	private static Texture blood;
	private static Texture blooda;
	private static Mesh blood_bath;
	/**
	 * Atlas tile counters: x cycles 0 to 3 and y cycles 0 to 2, stepped by makePedestrian.
	 */
	private static int random_pedestrian_x;
	private static int random_pedestrian_y;
	
	private static AnimationFrames anim_walk;
	private static AnimationFrames anim_run;
	private static AnimationFrames anim_panic;
	private static AnimationFrames anim_dead;
	private static AnimationFrames anim_cop_shoot;
	private static AnimationFrames anim_rocket_shoot;

	private static AnimationFrames animw_walk;
	private static AnimationFrames animw_run;
	private static AnimationFrames animw_panic;
	private static AnimationFrames animw_dead;




	
	/**
	 * The class is used only through its static members.
	 */
	private HumanFactory()
	{
		
	}
	
	public static void init(GL11 ogl)
	{
		random_pedestrian_x = 0;
		random_pedestrian_y = 0;
		
		anim_walk = new AnimationFrames();
		anim_walk.load("objects/units/pedestrians/pedestrian1_walk");
		anim_run = new AnimationFrames();
		anim_run.load("objects/units/pedestrians/pedestrian1_run");
		anim_panic = new AnimationFrames();
		anim_panic.load("objects/units/pedestrians/pedestrian1_panic");
		anim_dead = new AnimationFrames();
		anim_dead.load("objects/units/pedestrians/pedestrian1_dead");
		
		animw_walk = new AnimationFrames();
		animw_walk.load("objects/units/pedestrians/pedestrian1w_walk");
		animw_run = new AnimationFrames();
		animw_run.load("objects/units/pedestrians/pedestrian1w_run");
		animw_panic = new AnimationFrames();
		animw_panic.load("objects/units/pedestrians/pedestrian1w_panic");
		animw_dead = new AnimationFrames();
		animw_dead.load("objects/units/pedestrians/pedestrian1w_dead");
		
		anim_cop_shoot = new AnimationFrames();
		anim_cop_shoot.load("objects/units/pedestrians/cop_shoot");
		anim_rocket_shoot = new AnimationFrames();
		anim_rocket_shoot.load("objects/units/pedestrians/rocket_shoot");
		
		texture = TextureManager.getTextureManager().allocateTexture("objects/units/pedestrians/pedestrian1", ogl);
		
		blood = TextureManager.getTextureManager().allocateTexture("objects/units/pedestrians/blood1", ogl);
		blooda = TextureManager.getTextureManager().allocateTexture("objects/units/pedestrians/blooda", ogl);
		// The blood mesh is loaded from the same path as the male dead animation.
		blood_bath = MeshManager.getMeshManager().allocateMesh("objects/units/pedestrians/pedestrian1_dead");
	}
	
	public static void bindTexture(GL11 ogl)
	{
		// Binds the pedestrian atlas shared by every human helper; texture is null until init
		// runs.
		texture.bind(ogl);
	}
	
	/**
	 * Binds the alien or human blood texture, then draws the mesh with whatever matrix state the
	 * caller has set up.
	 */
	public static void drawBloodBath(GL11 ogl, boolean is_alien)
	{
		if (is_alien)
			blooda.bind(ogl);
		else
			blood.bind(ogl);
		blood_bath.draw(ogl);
	}
	
	public static void makePedestrian(UnitPedestrian up)
	{
		// Each counter picks a quarter-size tile; for example, x = 2 and y = 1 give offset (0.5,
		// 0.25).
		float x = 0.25f * (float)(random_pedestrian_x % 4);
		float y = 0.25f * (float)(random_pedestrian_y % 4);
		
		Matrix matrix = new Matrix();
		matrix.identity();
		matrix.translate(x,y,0);
		
		SoundManager sm = SoundManager.getSoundManager();
		// Sounds are requested from SoundManager for every unit built, and crush uses the same
		// path for both sexes.
		SoundSimple crush = sm.allocateSoundSimple("audio/human_crush");
		SoundSimple burn;
		SoundSimple scream;
		// Columns 0 and 1 get the male animations and sounds; columns 2 and 3 get the female ones.
		if(random_pedestrian_x <= 1)
		{
			burn = sm.allocateSoundSimple("audio/male_burn");
			scream = sm.allocateSoundSimple("audio/male_scream");
			up.set(matrix, anim_walk, anim_run, anim_panic, anim_dead, burn, crush, scream);
		}
		else
		{
			burn = sm.allocateSoundSimple("audio/female_burn");
			scream = sm.allocateSoundSimple("audio/female_scream");
			up.set(matrix, animw_walk, animw_run, animw_panic, animw_dead, burn, crush, scream);
		}
		
		// Advances x and carries into y when x passes 3. y wraps after 2, so the tiles repeat
		// every 12 pedestrians and row 0.75 is left to the armed units.
		if(++random_pedestrian_x > 3)
		{
			random_pedestrian_x = 0;
			if(++random_pedestrian_y > 2)
				random_pedestrian_y = 0;
		}
	}
	
	public static void makeCop(UnitCop uc)
	{
		Matrix matrix = new Matrix();
		matrix.identity();
		// Fixed atlas tile for cops; they share the male walk, run, panic and dead animations.
		matrix.translate(0.75f,0.75f,0);
		
		SoundManager sm = SoundManager.getSoundManager();
		SoundSimple burn = sm.allocateSoundSimple("audio/male_burn");
		SoundSimple crush = sm.allocateSoundSimple("audio/human_crush");
		SoundSimple scream = sm.allocateSoundSimple("audio/male_scream");
		uc.set(matrix, anim_walk, anim_run, anim_panic, anim_dead, anim_cop_shoot, burn, crush, scream);
	}
	
	public static void makeSwat(UnitSwat us)
	{
		Matrix matrix = new Matrix();
		matrix.identity();
		// Swat differs from the cop only by its tile.
		matrix.translate(0.5f,0.75f,0);
		
		SoundManager sm = SoundManager.getSoundManager();
		SoundSimple burn = sm.allocateSoundSimple("audio/male_burn");
		SoundSimple crush = sm.allocateSoundSimple("audio/human_crush");
		SoundSimple scream = sm.allocateSoundSimple("audio/male_scream");
		us.set(matrix, anim_walk, anim_run, anim_panic, anim_dead, anim_cop_shoot, burn, crush, scream);
	}
	
	public static void makeMilitary(UnitMilitary um, boolean rocket)
	{
		Matrix matrix = new Matrix();
		matrix.identity();
		matrix.translate(0.25f,0.75f,0);
		
		SoundManager sm = SoundManager.getSoundManager();
		SoundSimple burn = sm.allocateSoundSimple("audio/male_burn");
		SoundSimple crush = sm.allocateSoundSimple("audio/human_crush");
		SoundSimple scream = sm.allocateSoundSimple("audio/male_scream");
		// The rocket flag picks the rocket firing animation; otherwise the cop's shooting
		// animation is used.
		if(rocket)
			um.set(matrix, anim_walk, anim_run, anim_panic, anim_dead, anim_rocket_shoot, burn, crush, scream);
		else
			um.set(matrix, anim_walk, anim_run, anim_panic, anim_dead, anim_cop_shoot, burn, crush, scream);
	}
	
	public static void makeTrooper(UnitTrooper ut)
	{
		Matrix matrix = new Matrix();
		matrix.identity();
		// The trooper's tile sits at the start of the armed row.
		matrix.translate(0.0f,0.75f,0);
		
		SoundManager sm = SoundManager.getSoundManager();
		SoundSimple burn = sm.allocateSoundSimple("audio/male_burn");
		SoundSimple crush = sm.allocateSoundSimple("audio/human_crush");
		SoundSimple scream = sm.allocateSoundSimple("audio/male_scream");
		ut.set(matrix, anim_walk, anim_run, anim_panic, anim_dead, anim_cop_shoot, burn, crush, scream);
	}

}
