/*
 * Draws a continuous beam along the local z axis of a shared matrix while fire(true) is set.
 * compute advances a texture scroll clock. At most once per 150 elapsed units it casts a damage
 * ray from the matrix origin and takes the visible length from the hit distance or max_length,
 * clipped at the ground plane y = 0. drawNoShadow2 stretches the beam mesh to that length and
 * draws it in two additive passes with scrolling texture. Clearing fire resets length, clock and
 * sound.
 */
package weapons;

import com.telrafen.destroy.Radarable;

import gameengine.Capturable;
import gameengine.Computable;
import gameengine.Crushable;
import gameengine.DamageSolver;
import gameengine.DefaultObject;
import gameengine.Destructible;
import gameengine.Drawable;
import gameengine.ObjectDatabase;
import gameengine.Transferable;

import lorvimex.SoundManager;
import lorvimex.SoundRepeat;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Screen;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.types.BV;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

public class WeaponAirBeam extends DefaultObject implements Weapon, Drawable {

    private boolean firing = false;
    /**
     * Scroll clock for the texture; compute zeroes it on every frame without fire.
     */
    private float time = 10000;
    private Point pos = new Point();
    private Vector dir = new Vector();
    private float length = 0;
    /**
     * Elapsed since the last ray cast; set to 1000 while idle so the first firing frame casts at
     * once.
     */
    private float hit_t = 0;
    private Point target = new Point();
    private Destructible source;
    /**
     * Kept by reference, so later changes the caller makes to this matrix move and aim the beam.
     */
    private Matrix matrix;
    private float wsize;
    private Texture part_texture;
    private Mesh beam;
    private ObjectDatabase db;
    private BVSphere bv_visibility;
    private SoundRepeat sound_beam;
    private float max_length;

    public WeaponAirBeam(GL11 gl, Destructible source, Matrix matrix,
            float wsize, float max_length) {
        this.source = source;
        this.matrix = matrix;
        this.wsize = wsize;
        this.part_texture = TextureManager.getTextureManager().allocateTexture(
                "particles/part2", gl);
        this.beam = MeshManager.getMeshManager().allocateMesh(
                "particles/transfer");
        this.db = ObjectDatabase.getDB();
        // Visibility sphere of radius max_length, recentred on the muzzle at each ray cast.
        this.bv_visibility = new BVSphere(0, 0, 0, max_length);
        this.sound_beam = SoundManager.getSoundManager().allocateSoundRepeat(
                "audio/beam", 4967);
        this.max_length = max_length;
    }

    public BV getVisibilityBV() {
        return bv_visibility;
    }

    public void fire(boolean fire) {
        this.firing = fire;
    }

    public void compute(float elapsed, Point camera) {
        if (!firing) {
            length = 0;
            time = 0;
            hit_t = 1000;
            sound_beam.stop();
            return;
        }

        // time grows at a thousandth of the rate of hit_t, which gives the slow texture scroll
        // used in drawNoShadow2.
        time += elapsed / 1000;
        hit_t += elapsed;

        // Throttles the ray cast: with frames of 16 elapsed units it runs about every tenth frame
        // (160 > 150), and length is reused in between.
        if (hit_t > 150) {
            hit_t = 0;
            matrix.multiply(pos, Point.o);
            matrix.multiply(dir, Vector.k);
            bv_visibility.move(pos);
            int hit = db.rayDamage(source, DamageSolver.WeaponType.BEAM, pos,
                    dir, max_length);
            // A successful hit ends the beam at the ray distance the database reports; otherwise
            // it runs the full max_length.
            if (hit == DamageSolver.DamageResult_SUCCESS)
                length = db.getLastRay();
            else
                length = max_length;
            target.set(dir);
            target.multiply(length);
            target.add(pos);
            // Ground clip by similar triangles: with pos.y = 2, target.y = -2 and length 10 the
            // factor is 2 / 4, giving 5, where the beam crosses y = 0; 0.2 is then trimmed off the
            // end.
            if (target.y() < 0)
                length = length * pos.y() / (pos.y() - target.y());
            length -= 0.2f;
        }

        // Played on every firing frame at the position of the last ray cast.
        sound_beam.play(pos, 1, 1);
    }

    /**
     * Draws nothing unless firing, and uses the length and time left by the last compute.
     */
    public void drawNoShadow2(GL11 gl) {
        if (!firing)
            return;

        gl.glPushMatrix();
        gl.glEnable(GL11.GL_BLEND);
        gl.glDepthMask(false);
        part_texture.bind(gl);
        // Applies the beam matrix so the mesh's z axis follows the ray direction Vector.k used in
        // compute.
        matrix.multiply(gl);

        gl.glColor4f(1, 1, 1, 1);
        gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);

        // On the texture matrix, translating by time scrolls the texture, and scaling by length
        // repeats it in proportion to beam length.
        gl.glMatrixMode(GL11.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glTranslatef(time, 0, 0);
        gl.glScalef(length, 1, 1);
        gl.glMatrixMode(GL11.GL_MODELVIEW);
        // Stretches the mesh to width wsize and to length along z.
        gl.glScalef(wsize, wsize, length);

        gl.glColor4f(1, 1, 1, 1);
        beam.draw(gl);

        // Second pass at half alpha with the texture scrolling twice as fast, layered additively
        // over the first.
        gl.glMatrixMode(GL11.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glTranslatef(time * 2, 0, 0);
        gl.glScalef(length, 1, 1);
        gl.glMatrixMode(GL11.GL_MODELVIEW);

        gl.glColor4f(1, 1, 1, 0.5f);
        beam.draw(gl);

        Screen.resetColors(gl);
        gl.glPopMatrix();
        // The depth mask is restored separately because it is not part of the matrix stack that
        // glPopMatrix restores.
        gl.glDepthMask(true);
        gl.glDisable(GL11.GL_BLEND);

        // Resets the texture matrix so later draws are not scrolled or scaled by this beam.
        gl.glMatrixMode(GL11.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glMatrixMode(GL11.GL_MODELVIEW);
        Screen.resetColors(gl);
    }

    /* Default implementation for DefaultObject */

    @Override
    public boolean isStatic() {
        return false;
    }

    @Override
    public Capturable getCapturable() {
        // Roles the beam does not fill return null; only the computable and drawable roles return
        // this object.
        return null;
    }

    @Override
    public Computable getComputable() {
        return this;
    }

    @Override
    public Crushable getCrushable() {
        return null;
    }

    @Override
    public Destructible getDestructible() {
        return null;
    }

    @Override
    public Drawable getDrawable() {
        return this;
    }

    @Override
    public Radarable getRadarable() {
        return null;
    }

    public Transferable getTransferable() {
        return null;
    }

}
