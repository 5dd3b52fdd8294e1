/*
 * Maps scene numbers to scenes, images and names, and gives the selection scene.
 */
package com.telrafen.destroy;

import mermaid.Scene;

/**
 * Factory pour création des scenes.
 */
public interface SceneFactory {
	public int getNumber();
	public Scene getScene(int number);
	
	public String getImage(int number);
	public String getName(int number);

	public Scene getSelectScene();
}
