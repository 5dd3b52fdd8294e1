/*
 * Launches one slow, self-steering bubble at a time from an aim matrix. While fire is held,
 * compute waits past wait. Once the cooldown is over, it takes the matrix origin and forward axis
 * and picks a target 15 units ahead at height 12, offset a little at random. Each later frame
 * bends the heading toward the target, advances the bubble, checks contact damage and rebuilds the
 * draw matrix. explode ends the flight with an explosion effect and area damage, and drawNoShadow2
 * renders the bubble only while it flies.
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
import lorvimex.SmokeTrailHelper;
import lorvimex.SoundManager;
import lorvimex.SoundSimple;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.PseudoRandom;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.types.BV;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

public class WeaponAirBubble extends DefaultObject implements Weapon, Drawable {

    private Matrix matrix = new Matrix();
    /**
     * Scratch matrices combined each frame into matrix, which drawNoShadow2 applies.
     */
    private Matrix rotate = new Matrix();
    private Matrix translate = new Matrix();
    private boolean firing = false;
    private Point pos = new Point();
    private Vector forward = new Vector();
    private Vector side = new Vector();
    private Vector up = new Vector();
    private Point target = new Point();
    private Vector target_forward = new Vector();
    /**
     * True while a bubble is in flight; it blocks a new launch until explode clears it.
     */
    private boolean launched = false;
    /**
     * Distance flown in the current flight; the flight ends past 15 and explode resets it.
     */
    private float distance = 0;
    /**
     * Cooldown left after a launch; it counts down on every compute, firing or not.
     */
    private float cool_t = 0;
    /**
     * Time fire has been held since the last launch; it must exceed wait before a launch.
     */
    private float wait_t = 0;
    private SmokeTrailHelper smoke_helper = new SmokeTrailHelper();
    private Destructible source;
    private Matrix aim_matrix;
    private Texture part_texture;
    private Mesh missile;
    private ObjectDatabase db;
    private FXManager fx_manager;
    private float wait;
    private BVSphere bv_visibility;
    private float cooling;
    private SoundSimple sound;

    public WeaponAirBubble(GL11 gl, Destructible source, Matrix aim_matrix,
            float wait, float cooling) {
        this.source = source;
        this.aim_matrix = aim_matrix;
        this.part_texture = TextureManager.getTextureManager().allocateTexture(
                "particles/part1", gl);
        this.missile = MeshManager.getMeshManager().allocateMesh(
                "particles/bubble3");
        this.db = ObjectDatabase.getDB();
        this.fx_manager = FXManager.getFXManager();
        this.wait = wait;
        // Visibility sphere of fixed radius 7, moved with the bubble each frame.
        this.bv_visibility = new BVSphere(0, 0, 0, 7);
        this.cooling = cooling;
        this.sound = SoundManager.getSoundManager().allocateSoundSimple(
                "audio/bubble");
    }

    public BV getVisibilityBV() {
        return bv_visibility;
    }

    public void fire(boolean fire) {
        this.firing = fire;
    }

    public void compute(float elapsed, Point camera) {
        if (cool_t > 0)
            cool_t -= elapsed;

        if (firing && !launched) {
            // Stops accumulating once past wait, so holding fire does not grow wait_t without
            // bound.
            if (wait_t <= wait)
                wait_t += elapsed;

            if (cool_t <= 0 && wait_t > wait) {
                aim_matrix.multiply(pos, Point.o);
                aim_matrix.multiply(forward, Vector.k);
                // target starts as the forward axis scaled to 15 and offset by pos. Its height is
                // then forced to 12, and x and z get (1 - 2r) * 0.5 of spread, within ±0.5 for r
                // from 0 to 1.
                aim_matrix.multiply(target, Vector.k);
                target.multiply(15);
                target.add(pos);
                target.set(target.x() + (1.0f - 2 * PseudoRandom.random())
                        * 0.5f, 12, target.z() + (1.0f - 2
                        * PseudoRandom.random())
                        * 0.5f);
                launched = true;
                sound.play(pos);
                // Both timers restart, so the next bubble needs fire held past wait again and the
                // cooling time elapsed.
                cool_t = cooling;
                wait_t = 0;
                smoke_helper.start(0);
            }
        }

        if (launched) {
            target_forward.set(target);
            target_forward.substract(pos);
            target_forward.normalize();
            // Blends forward toward the target direction by a weight proportional to elapsed: at
            // elapsed 16 the weight is 0.048, so about 5 percent of the new heading is mixed in
            // per frame.
            float control = 0.003f * elapsed;
            forward.set(forward.x() * (1 - control) + target_forward.x()
                    * control, forward.y() * (1 - control) + target_forward.y()
                    * control, forward.z() * (1 - control) + target_forward.z()
                    * control);

            // At 0.02 per elapsed unit, the 15-unit range is used up after 750 elapsed units.
            float step = elapsed * 0.02f;
            // distance is advanced before the move, so a step that would pass 15 explodes at the
            // current position without moving.
            if ((distance += step) > 15) {
                explode();
                return;
            }

            pos.add(forward.x() * step, forward.y() * step, forward.z() * step);
            smoke_helper.update(pos, distance);
            // Ends the flight when the bubble drops below the ground plane y = 0.
            if (pos.y() < 0) {
                explode();
                return;
            }

            // Reaching within 0.5 of the target (squared distance under 0.25) also detonates.
            if (target.distance2(pos) < 0.25f) {
                explode();
                return;
            }

            bv_visibility.move(pos);
            // Contact check with radius 1 around the bubble; a true result detonates it.
            if (db.sphereDamage(source, DamageSolver.WeaponType.BUBBLE, pos,
                    1)) {
                explode();
                return;
            }

            // Picks i or j as a helper axis, whichever is less aligned with forward, so the cross
            // products below do not collapse when forward lies along one of them.
            float dot1 = Math.abs(forward.dotProduct(Vector.i));
            if (Math.abs(forward.dotProduct(Vector.j)) > dot1)
                side.set(Vector.i);
            else
                side.set(Vector.j);

            // The cross products turn forward and side into the frame handed to lookAt, and
            // translate and rotate are then combined into matrix for drawing.
            forward.cross(up, side);
            forward.normalize();
            up.cross(side, forward);
            rotate.lookAt(forward, side, up);
            translate.identity();
            translate.translate(pos);
            translate.multiply(matrix, rotate);
        }
    }

    /**
     * Does nothing unless a bubble is in flight, so repeated calls trigger only one explosion per
     * flight.
     */
    public void explode() {
        if (!launched)
            return;

        launched = false;
        distance = 0;
        fx_manager.startExplosion2(pos, true);
        // Area damage of radius 1.5 at the burst point, wider than the radius 1 contact check.
        db.rangeDamage(source, DamageSolver.WeaponType.BUBBLE, pos, 1.5f);
    }

    /**
     * Two passes of the same mesh, first alpha blended and then additive; the blend function is
     * set back to plain alpha afterwards.
     */
    public void drawNoShadow2(GL11 gl) {
        if (!launched)
            return;

        gl.glPushMatrix();

        part_texture.bind(gl);
        matrix.multiply(gl);
        gl.glDepthMask(false);
        gl.glEnable(GL11.GL_BLEND);

        gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        missile.draw(gl);

        gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
        missile.draw(gl);
        gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        gl.glDisable(GL11.GL_BLEND);
        gl.glDepthMask(true);
        gl.glPopMatrix();
    }

    /* Default implementation for DefaultObject */

    @Override
    public boolean isStatic() {
        return false;
    }

    @Override
    public Capturable getCapturable() {
        // Roles the bubble weapon does not fill return null; only the computable and drawable
        // roles return this object.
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
