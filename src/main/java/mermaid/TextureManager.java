/*
 * Keeps a lazily created singleton registry of textures keyed by name and loads them one per call,
 * so the renderer can spread uploads over frames and show progress. allocateTexture only registers
 * a texture for initTextures to load later, while forceAllocateTexture loads at once. free deletes
 * every GL texture and drops the singleton, so the next getTextureManager returns an empty
 * manager.
 */
package mermaid;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL11;

public class TextureManager {
  private static TextureManager texture_manager = null;
  private HashMap<String, Texture> textures = new HashMap<String, Texture>();

  private boolean is_ready = false;
  private int progress = 0;
  
  /**
   * Static, so values set by config apply to every instance and survive reset.
   */
  protected static int scale = 2;
  protected static boolean use_mipmap = true;
  
  private float len = 0.f;
  
  private TextureManager() {
    is_ready = false;
    progress = 0;
  }

  public static void reset() {
    texture_manager = null;
  }
  
  public void free(GL11 gl) {
    for (Texture texture : textures.values()) {
      texture.unload(gl);
    }
    reset();
  }

  static public TextureManager getTextureManager() {
    if (texture_manager == null)
      texture_manager = new TextureManager();
    return texture_manager;
  }
  
  public void config(int scale, boolean use_mipmap) {
    TextureManager.scale = scale;
    TextureManager.use_mipmap = use_mipmap;
  }

  public Texture allocateTexture(String name, GL11 gl) {
    Texture texture = getTexture(name);
    if (texture != null)
      return texture;
    else {
      texture = new Texture(name);
      textures.put(name, texture);
      return texture;
    }
  }

  /*
   * ne passe pas par le TextureManager
   */
  public Texture forceAllocateTexture(String name, GL11 gl) {
    Texture texture = getTexture(name);
    if (texture != null) {
      texture.load(gl);
      return texture;
    }
    else {
      texture = new Texture(name);
      textures.put(name, texture);
      texture.load(gl);
      return texture;
    }
  }

  public Texture getTexture(String name) {
    return textures.get(name);
  }

  private Iterator<Texture> it = null;
  
  protected void initTextures(GL11 gl) {
    // The first call only snapshots the textures and their count without loading; each later call
    // loads one, and the call after the last sets ready, e.g. 3 textures become ready on the fifth
    // call.
    if (it == null) {
      Collection<Texture> tmp = textures.values();
      it = tmp.iterator();
      is_ready = false;
      progress = 0;
      len = tmp.size();
    }
    else if (it.hasNext()) {
      it.next().load(gl);
      progress++;
      is_ready = false;
      }
    else {
      is_ready = true;
    }
  }
    
  protected boolean isReady() {
    return is_ready;
  }
  
  protected float getProgress() {
    // Fraction of textures loaded, e.g. 2 of 4 gives 0.5.
    return progress / len;
  }
}
