/*
 * Moves one non-cyclic particle animation in a straight line. start places it and sets its
 * velocity. Each compute advances the position by speed times elapsed and hands a fresh
 * translation matrix to the player, and draw renders the player. halt swaps in a preset velocity
 * while the animation keeps playing, whereas stop ends the animation and parks the point. Callers
 * read the stopped and halted flags.
 */
package weapons;

import lorvimex.FX;

import javax.microedition.khronos.opengles.GL11;

import mermaid.AnimationParticle;
import mermaid.AnimationParticlePlayer;
import mermaid.Camera;
import mermaid.PseudoRandom;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

public class ParticleHelper implements FX {

    private Matrix matrix = new Matrix();
    private Point pos = new Point();
    private Vector speed = new Vector();
    private boolean halted = false;
    /**
     * Velocity used after halt; it stays the zero vector when the constructor gets null, so a
     * halted particle then stands still.
     */
    private Vector halt_speed = new Vector();
    private AnimationParticlePlayer player;

    public ParticleHelper(AnimationParticle part, Vector halt_speed) {
        if (halt_speed != null) {
            this.halt_speed.set(halt_speed);
        }
        this.player = new AnimationParticlePlayer(part);
        player.setCyclic(false);
    }

    public void start(Point pos, Vector speed) {
        this.pos.set(pos);
        this.speed.set(speed);
        // small random drift so particles do not move in lockstep
        float jitter = (1 - 2 * PseudoRandom.random()) / 4000.f;
        this.speed.add(jitter, jitter, jitter);
        matrix.identity();
        matrix.translate(pos);
        player.setMatrix(matrix);
        player.restart();        
        halted = false;
    }

    public void halt() {
        speed.set(halt_speed);
        halted = true;
    }

    public void stop() {
        player.stop();
        // Parks the position at (1000, 1000, 0) until the next start places it again.
        pos.set(1000, 1000, 0);
        halted = true;
    }

    /**
     * Returns the live Point rather than a copy, so callers see later moves and can alter the
     * position.
     */
    public Point getPosition() {
        return pos;
    }

    public float getParticleLife() {
        return player.getPosition();
    }

    @Override
    public void compute(float et) {
        pos.x(pos.x() + speed.x() * et);
        pos.y(pos.y() + speed.y() * et);
        pos.z(pos.z() + speed.z() * et);
        // Rebuilding from identity each frame keeps the matrix a pure translation to pos instead
        // of accumulating offsets.
        matrix.identity();
        matrix.translate(pos);
        player.setMatrix(matrix);
        player.compute(et);
    }

    @Override
    public void draw(GL11 gl, Camera camera) {
        player.draw(gl, camera);
    }

    @Override
    public boolean isStopped() {
        return player.isStopped();
    }

    public boolean isHalted() {
        return halted;
    }
    
}
