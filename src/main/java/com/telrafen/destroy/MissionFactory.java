/*
 * Maps mission numbers 0 to 15 to a thumbnail image, a name key and a scene, with -1 treated as 0.
 * Demo builds open missions up to 3 and offer a purchase scene beyond that. Full builds lock any
 * mission more than one past the last one won.
 */
package com.telrafen.destroy;

import mermaid.Scene;

/**
 * This class returns the image and the scenes according to the misson number.
 */

public class MissionFactory implements SceneFactory{
	
	@Override
	public String		getImage(int num) {
		// In demo mode, mission 4 shows a demo image and anything higher is locked, without
		// consulting saved progress.
		if(DestroyActivity.is_demo) {
			if(num == 4) return "ui/mission_demo";
			if(num > 3) return "ui/mission_locked";
		}
		else {
			// With last_won_mission at 2, missions up to 3 keep their image and 4 and above are
			// locked.
			if(num > (Config.last_won_mission + 1)) return "ui/mission_locked";
		}

		switch(num) {
			case -1:
			case  0:	return "ui/mission0";
			case  1:	return "ui/mission1";
			case  2:	return "ui/mission2";
			case  3:	return "ui/mission3";
			case  4:	return "ui/mission4";
			case  5:	return "ui/mission5";
			case  6:	return "ui/mission6";
			case  7:	return "ui/mission7";
			case  8:	return "ui/mission8";
			case  9:	return "ui/mission9";
			case 10:	return "ui/mission10";
			case 11:	return "ui/mission11";
			case 12:	return "ui/mission12";
			case 13:	return "ui/mission13";
			case 14:	return "ui/mission14";
			case 15:	return "ui/mission15";
		}

		// Numbers outside -1 to 15 fall through to the locked image.
		return "ui/mission_locked";
	}

	@Override
	public Scene		getScene(int num) {
		// The demo check comes before the switch, so missions above 3 never build a briefing in
		// demo mode.
		if(DestroyActivity.is_demo && num > 3) {
			return new SceneBuyNow();
		}

		switch(num) {
			case -1:
			// Both -1 and 0 start the intro cutscene as mission 0; only missions 0, 1 and 15 pass
			// true as the last argument.
			case 0:  	return new SceneMission(new SceneCutsceneIntro(), new MissionFactory(), 0, true);	
			case 1:		return new SceneBriefings(new SceneBordDeSeine(), new MissionFactory(), num, true);	
			case 2:  	return new SceneBriefings(new ScenePigalle(), new MissionFactory(), num, false);	
			case 3:  	return new SceneBriefings(new SceneEiffel(), new MissionFactory(), num, false);
			case 4:		return new SceneBriefings(new SceneLouvre(), new MissionFactory(), num, false);
			case 5:		return new SceneBriefings(new SceneCite(), new MissionFactory(), num, false);
			case 6:		return new SceneBriefings(new SceneNotreDame(), new MissionFactory(), num, false);
			case 7:		return new SceneBriefings(new SceneElysee(), new MissionFactory(), num, false);
			case 8:		return new SceneBriefings(new SceneDefense(), new MissionFactory(), num, false);
			case 9:		return new SceneBriefings(new SceneTuileries(), new MissionFactory(), num, false);
			case 10:	return new SceneBriefings(new SceneChapelle(), new MissionFactory(), num, false);
			case 11:	return new SceneBriefings(new SceneMontparnasse(), new MissionFactory(),  num, false);
			case 12:	return new SceneBriefings(new SceneMontsouris(), new MissionFactory(),  num, false);
			case 13:	return new SceneBriefings(new SceneSacreCoeur(), new MissionFactory(),  num, false);
			case 14:	return new SceneBriefings(new SceneTriomphe(), new MissionFactory(), num, false);
			case 15:	return new SceneMission(new SceneCutsceneEnding(), new MissionFactory(), 15, true);
		}

		// Unknown numbers, including 16 reached by continuing after 15, fall back to SceneMenus.
		return (new SceneMenus());
	}

	@Override
	public Scene		getSelectScene() {
		// Hands this factory to the selection screen, whereas getScene builds a new MissionFactory
		// for each scene.
		return new SceneSelectMission(this);
	}

	@Override
	public String		getName(int num) {
		switch(num) {
			case  1:	return "mission_1";
			case  2:	return "mission_2";
			case  3:  	return "mission_3";
			case  4:	return "mission_4";
			case  5:	return "mission_5";
			case  6:	return "mission_6";
			case  7:	return "mission_7";
			case  8:	return "mission_8";
			case  9:	return "mission_9";
			case 10:	return "mission_10";
			case 11:	return "mission_11";
			case 12:	return "mission_12";
			case 13:	return "mission_13";
			case 14:	return "mission_14";
			case 15:	return "mission_15";
		}
		// Every number outside 1 to 15, including -1 and 16, shares the mission_0 key.
		return "mission_0";
	}

	@Override
	public int		getNumber() {
		// Count of missions 0 through 15.
		return 16;
	}
}
