/*
 * Draws a continuous beam along the local z axis of a shared matrix while fire(true) is set. At
 * most once per 150 elapsed units, compute casts a damage ray from the matrix origin. It sets the
 * visible length from the hit distance or max_length, clipped at the ground plane y = 0. When a
 * missed ray reaches an accessible spot on the ground, it also starts a ground impact effect
 * there. drawNoShadow2 stretches two meshes to that length under a scrolling texture, one
 * alpha-blended and one additive. Clearing fire resets length, clock and sound.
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

import lorvimex.FXManager;
import lorvimex.SoundManager;
import lorvimex.SoundRepeat;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.PseudoRandom;
import mermaid.Screen;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.types.BV;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

public class WeaponBeam extends DefaultObject implements Weapon, Drawable {

    private boolean firing = false;
    /**
     * Scroll clock for the beam texture; it grows by a thousandth of elapsed and restarts from
     * zero once fire stops.
     */
    private float time = 10000;
    private Point pos = new Point();
    private Vector dir = new Vector();
    private float length = 0;
    /**
     * Elapsed since the last ray; it is parked at 1000 while idle so the first firing frame casts
     * at once.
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
    private Mesh beam2;
    private ObjectDatabase db;
    private BVSphere bv_visibility;
    private SoundRepeat sound_beam;
    private float max_length;

    public WeaponBeam(GL11 gl, Destructible source, Matrix matrix, float wsize,
            float max_length) {
        this.source = source;
        this.matrix = matrix;
        this.wsize = wsize;
        this.part_texture = TextureManager.getTextureManager().allocateTexture(
                "particles/part2", gl);
        this.beam = MeshManager.getMeshManager().allocateMesh(
                "particles/beam");
        this.beam2 = MeshManager.getMeshManager().allocateMesh(
        "particles/beam2");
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

        time += elapsed / 1000;
        hit_t += elapsed;

        // Throttles the ray cast: with frames of 16 elapsed units it runs about every tenth frame,
        // and the previous length is drawn in between.
        if (hit_t > 150) {
            hit_t = 0;
            matrix.multiply(pos, Point.o);
            matrix.multiply(dir, Vector.k);
            bv_visibility.move(pos);
            int hit = db.rayDamage(source, DamageSolver.WeaponType.BEAM, pos,
                    dir, max_length);

            // A hit ends the beam at the distance the database reports for the last ray; a miss
            // runs the full max_length.
            if (hit == DamageSolver.DamageResult_SUCCESS)
                length = db.getLastRay();
            else
                length = max_length;

            target.set(dir);
            target.multiply(length);
            target.add(pos);
            // Clips at y = 0 by similar triangles: pos.y = 3, target.y = -1 and length 8 give 8 *
            // 3 / 4 = 6; 0.2 is then trimmed off the end.
            if (target.y() < 0)
                length = length * pos.y() / (pos.y() - target.y());
            length -= 0.2f;
            // Only a ray that missed and reached below ground spawns an impact. target is rebuilt
            // from the clipped, trimmed length so the effect sits at the ground crossing.
            if (target.y() < 0 && hit == DamageSolver.DamageResult_FAILED) {
                target.set(dir);
                target.multiply(length);
                target.add(pos);
                // The effect is skipped where the database reports the area as not accessible; its
                // rotation is random() * 360.
                if (db.isAreaAccessible(target))
                    FXManager.getFXManager().startGroundImpact(target,
                            PseudoRandom.random() * 360);
            }
        }

        // Played on each firing frame at the last cast position, with the third argument scaled by
        // wsize.
        sound_beam.play(pos, 1, wsize * 1.0f);
    }

    /**
     * Draws nothing unless firing, and uses the length and time left by the last compute.
     */
    public void drawNoShadow2(GL11 gl) {
        if (!firing)
            return;

        gl.glColor4f(1, 1, 1, 1);
        gl.glPushMatrix();
        gl.glEnable(GL11.GL_BLEND);
        gl.glDepthMask(false);
        part_texture.bind(gl);
        matrix.multiply(gl);

        // On the texture matrix, translating by time scrolls the texture and scaling by length
        // repeats it in proportion to beam length.
        gl.glMatrixMode(GL11.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glTranslatef(time, 0, 0);
        gl.glScalef(length, 1, 1);
        gl.glMatrixMode(GL11.GL_MODELVIEW);
        // Stretches the meshes to width wsize and to length along z, the axis the ray follows.
        gl.glScalef(wsize, wsize, length);

        // The first mesh is alpha blended at full alpha and the second is added at half alpha,
        // both under the same texture scroll.
        gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(1, 1, 1,1);
        beam.draw(gl);
        
        gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
        gl.glColor4f(1, 1, 1, 0.5f);
        beam2.draw(gl);
        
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
