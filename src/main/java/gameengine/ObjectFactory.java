/*
 * Builds the game object named by a type string and has it load itself. load walks a chain of
 * prefix tests on type, with exact tests for "up", "un" and "tr", and constructs the class of the
 * first test that matches. It then calls that object's load with the same stream, GL context,
 * object name and type. The order of tests matters because several prefixes contain shorter ones
 * further down: a longer prefix must be tested before its shorter form, or it can never match.
 */
package gameengine;

import javax.microedition.khronos.opengles.GL11;

import mermaid.filesystem.MermaidStream;

import objects.Block;
import objects.BlockEiffel;
import objects.BlockProp;
import objects.Bridge;
import objects.Building;
import objects.BuildingUndestructible;
import objects.Chunk;
import objects.Curve;
import objects.Ground;
import objects.GroundShared;
import objects.LandmarkArc;
import objects.LandmarkCollapse;
import objects.LandmarkDecouverteColumn;
import objects.LandmarkDefense;
import objects.LandmarkElyseeGate;
import objects.LandmarkMontparnasse;
import objects.LandmarkMoulin;
import objects.LandmarkNoLightmap;
import objects.LandmarkNotreDameSmall;
import objects.LandmarkObelisque;
import objects.LandmarkPyramide;
import objects.LandmarkRoue;
import objects.LandmarkSacreCoeur;
import objects.LandmarkUndestructible;
import objects.Light;
import objects.Marking;
import objects.MarkingShared;
import objects.PropAds;
import objects.PropBarricade;
import objects.PropCollapse;
import objects.PropCollapseTransparent;
import objects.PropFence;
import objects.PropFountain;
import objects.PropLamp;
import objects.PropMetro;
import objects.PropPond;
import objects.PropShieldWall;
import objects.PropStatue;
import objects.Ref;
import objects.Tree;
import objects.Trigger;
import objects.Water;
import objects.WaterStill;

import units.MapTrigger;
import units.MapUnit;
import units.MapUnitCurve;
import units.Pedestrians;

public class ObjectFactory {
	/**
	 * Only the first match wins: "ground_01" gives GroundShared, while "ground01" fails the
	 * "ground_" test and gives Ground. Some classes serve several prefixes; prop_morris and
	 * prop_billboard both yield PropAds.
	 */
	public ObjectLoadable load(ObjectDatabase database, MermaidStream stream, GL11 gl, String object, String type) {
		ObjectLoadable result = null;
		
		// ground_ has to precede ground, since every "ground_" type also starts with "ground".
		if (type.startsWith("ground_")) {
			result = new GroundShared();
		} else if (type.startsWith("ground")) {
			result = new Ground();
		} else if (type.startsWith("chunk")) {
			result = new Chunk();
		} else if (type.startsWith("mark_")) {
			result = new MarkingShared();
		} else if (type.startsWith("marking")) {
			result = new Marking();
		} else if (type.startsWith("building_undes")) {
			result = new BuildingUndestructible();
		} else if (type.startsWith("building_bridge")) {
			result = new Bridge();
		} else if (type.startsWith("building")) {
			result = new Building();
		} else if (type.startsWith("prop_lamp")) {
			result = new PropLamp();
		} else if (type.startsWith("tree")) {
			result = new Tree();
		} else if (type.startsWith("waterstill")) {
			result = new WaterStill();
		} else if (type.startsWith("water")) {
			result = new Water();
		} else if (type.startsWith("light")) {
			result = new Light();
		} else if (type.startsWith("pedestrians")) {
			result = new Pedestrians();
		} else if (type.equals("up")) {
			result = new MapUnitCurve();
		} else if (type.equals("un")) {
			result = new MapUnit();
		} else if (type.equals("tr")) {
			result = new MapTrigger();
		} else if (type.startsWith("prop_metro")) {
			result = new PropMetro();
		} else if (type.startsWith("prop_fence")) {
			result = new PropFence();
		} else if (type.startsWith("prop_morris")) {
			result = new PropAds();
		} else if (type.startsWith("prop_billboard")) {
			result = new PropAds();
		} else if (type.startsWith("prop_wall3")) {
			result = new PropCollapse();
		} else if (type.startsWith("prop_wall")) {
			result = new PropCollapseTransparent();
		} else if (type.startsWith("prop_fountain")) {
			result = new PropFountain();
		} else if (type.startsWith("prop_pond")) {
			result = new PropPond();
		} else if (type.startsWith("prop_shieldwall")) {
			result = new PropShieldWall();
		} else if (type.startsWith("prop_barricade2")) {
			result = new PropBarricade(true);
		} else if (type.startsWith("prop_barricade")) {
			result = new PropBarricade(false);
		} else if (type.startsWith("prop")) {
			result = new PropCollapse();
		} else if (type.startsWith("statue")) {
			result = new PropStatue();
		} else if (type.startsWith("curve")) {
			result = new Curve();
		} else if (type.startsWith("ref")) {
			result = new Ref();
		} else if (type.startsWith("zone")) {
			result = new Trigger();
		} else if (type.startsWith("block_eiffel")) {
			result = new BlockEiffel();
		} else if (type.startsWith("block_bridge")) {
			result = new BlockProp();
		} else if (type.startsWith("block_quay")) {
			result = new BlockProp();
		} else if (type.startsWith("block")) {
			result = new Block();
		} else if (type.startsWith("lm_arc")) {
			result = new LandmarkArc(true);
		} else if (type.startsWith("lm_louvre1")) {
			result = new LandmarkUndestructible();
		} else if (type.startsWith("lm_louvre2")) {
			result = new LandmarkUndestructible();
		} else if (type.startsWith("lm_louvre3")) {
			result = new LandmarkPyramide();
		} else if (type.startsWith("lm_louvre4")) {
			result = new LandmarkNoLightmap();
		} else if (type.startsWith("lm_louvre5")) {
			result = new LandmarkUndestructible();
		} else if (type.startsWith("lm_decouverte3")) {
			result = new LandmarkDecouverteColumn();
		} else if (type.startsWith("lm_decouverte")) {
			result = new LandmarkUndestructible();
		} else if (type.startsWith("lm_carrousel")) {
			result = new LandmarkCollapse(false);
		} else if (type.startsWith("lm_moulin")) {
			result = new LandmarkMoulin();
		} else if (type.startsWith("lm_roue")) {
			result = new LandmarkRoue();
		} else if (type.startsWith("lm_elysee_gate")) {
			result = new LandmarkElyseeGate(false);
		} else if (type.startsWith("lm_elysee_wall")) {
			result = new LandmarkUndestructible();
		} else if (type.startsWith("lm_elysee")) {
			result = new LandmarkUndestructible();
		} else if (type.startsWith("lm_notredameb")) {
			result = new LandmarkUndestructible();
		} else if (type.startsWith("lm_notredameg")) {
			result = new LandmarkUndestructible();
		} else if (type.startsWith("lm_obelisque")) {
			result = new LandmarkObelisque();
		} else if (type.startsWith("lm_sacrecoeur")) {
			result = new LandmarkSacreCoeur();
		} else if (type.startsWith("lm_defense")) {
			result = new LandmarkDefense();
		} else if (type.startsWith("lm_montparnasse")) {
			result = new LandmarkMontparnasse();
		} else if (type.startsWith("lm_notredame")) {
			result = new LandmarkNotreDameSmall();
		}
		
		// When no test matches, result is still null and this call throws NullPointerException, so
		// type must carry one of the prefixes above.
		result.load(stream, gl, object, type);
		
		return result;	
	}
}
