/*
 * Runs an air strike. The constructor creates three jets, each driven by its own bomb behavior,
 * and registers them in the object database. bomb records a target and starts a smoke marker
 * there. compute draws the marker and launches the jets when the first behavior is ready. When
 * that behavior reports a finished bombing, a new target is accepted. Only getComputable returns a
 * part, so the object takes part in updates only.
 */
package units;

import behaviors.BehaviorBomb;

import com.telrafen.destroy.Radarable;

import gameengine.Capturable;
import gameengine.Computable;
import gameengine.Crushable;
import gameengine.DefaultObject;
import gameengine.Destructible;
import gameengine.Drawable;
import gameengine.GameObject;
import gameengine.ObjectDatabase;
import gameengine.Transferable;

import lorvimex.SmokeHelper;
import lorvimex.SoundManager;
import lorvimex.SoundSimple;

import javax.microedition.khronos.opengles.GL11;

import mermaid.types.Matrix;
import mermaid.types.Point;

public class UnitAirbomb extends DefaultObject implements GameObject, Computable {
	private Matrix smoke_matrix = new Matrix();
	private boolean can_target = true;
	private boolean targeted = false;
	//temporaire
	private Point point = new Point();
	private Point target = new Point();
	private Unit jet1,jet2,jet3;
	private BehaviorBomb bomb1,bomb2,bomb3;
	private SmokeHelper smoke_helper;
	private SoundSimple sound;

	/**
	 * All three jets are parked at the same point, 2000 units along x, until a strike places them.
	 */
	public UnitAirbomb(GL11 gl) {
		ObjectDatabase db = ObjectDatabase.getDB();
		
		jet1 = new UnitRafale(gl,true,false,false);
		jet2 = new UnitRafale(gl,true,false,false);
		jet3 = new UnitRafale(gl,true,false,false);
		bomb1 = new BehaviorBomb();
		bomb2 = new BehaviorBomb();
		bomb3 = new BehaviorBomb();
	
		//instance + position
		db.addObject(jet1,false);
		bomb1.attachUnit(jet1);
        db.addBehavior(bomb1);
		bomb1.setTarget(target);
		jet1.setState(false,false,false,false,false);

		db.addObject(jet2,false);
		bomb2.attachUnit(jet2);
        db.addBehavior(bomb2);
		bomb2.setTarget(target);
		jet2.setState(false,false,false,false,false);

		db.addObject(jet3,false);
		bomb3.attachUnit(jet3);
        db.addBehavior(bomb3);
		bomb3.setTarget(target);
		jet3.setState(false,false,false,false,false);

		smoke_helper = new SmokeHelper(true);
		point.set(2000,0,0);
		jet1.setPosition(point);
		jet2.setPosition(point);
		jet3.setPosition(point);

		sound = SoundManager.getSoundManager().allocateSoundSimple("audio/bombing");
	}

	/**
	 * Ignored while a target is set or while a strike is under way. Otherwise it stores a copy of
	 * the point and moves the smoke marker there.
	 */
	public void bomb(Point point) {
		if (targeted)
			return;

		if (can_target) {
			target.set(point);
			smoke_matrix.identity();
			smoke_matrix.translate(target);
			targeted = true;
		}
	}

	/**
	 * Places the jets in a small formation 30 units along z from the target. The lead is at z+30,
	 * and the wingmen are at x±1.5 and z+31.5. Each gets heading 0 and is respawned before its
	 * behavior is initialized. It then plays the bombing sound and blocks new targets.
	 */
	public void assign_target() {
		point.set(target);
		point.z(point.z() + 30);
		jet1.setPosition(point);
		jet1.setHead(0);
		jet1.respawn();
		point.set(target);
		point.x(point.x() + 1.5f);
		point.z(point.z() + 31.5f);
		jet2.setPosition(point);
		jet2.setHead(0);
		jet2.respawn();
		point.set(target);
		point.x(point.x() - 1.5f);
		point.z(point.z() + 31.5f);
		jet3.setPosition(point);
		jet3.setHead(0);
		jet3.respawn();

		bomb1.setTarget(target);
		bomb2.setTarget(target);
		bomb3.setTarget(target);
		
		bomb1.init();
		bomb2.init();
		bomb3.init();
		sound.play();
		can_target = false;
	}
	
	public Point getPosition() {
		return target;
	}
	
	public float getLook() {
		return 0;
	}

	public float getHead() {
		return 0;
	}

	public void lookAt(float up_down, float left_right) {
	}

	public void move(float front_back, float left_right) {
	}

	public void setPosition(Point position) {
	}
	
	public boolean isStatic() {
		return false;
	}

    public float getAim() {
    	return 0;
    }

    /**
     * These accessors return null except getComputable, so the strike has no drawing, radar or
     * damage part of its own.
     */
    public Capturable getCapturable() {
    	return null;
    }

    public Computable getComputable() {
    	return this;
    }

    public Crushable getCrushable() {
    	return null;
    }
    
    public Destructible getDestructible() {
    	return null;
    }

    public Drawable getDrawable() {
    	return null;
    }

    public Radarable getRadarable() {
    	return null;
    }
    
    public Transferable getTransferable() {
        return null;
    }

    public boolean hasSecondaryFire() {
    	return false;
    }

    public void fire1(boolean pressed) {
    }

    public void fire2(boolean pressed) {
    }

    /**
     * Only the first jet's behavior decides both the launch and the end of the strike. After it
     * reports a finished bombing, targeted and can_target are reset so bomb takes a new point.
     */
    public void compute(float delta_t, Point player_point) {
		if (bomb1.isBombed() && can_target == false) {
			targeted = false;
			can_target = true;
		}
		
		if (targeted) {
			// The smoke marker is drawn from compute, and only while a target is set.
			smoke_helper.render(smoke_matrix);
			smoke_helper.compute(delta_t);
			
			if (bomb1.isReady())
				assign_target();
		}
    }
}
