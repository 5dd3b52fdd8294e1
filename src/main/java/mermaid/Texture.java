/*
 * Wraps one OpenGL texture loaded lazily from a named image: the constructor records the base
 * name, load creates the GL texture, decodes the image and uploads it, and bind selects it for
 * drawing. Loading reads the sample size and mipmap choice from TextureManager, so those must be
 * configured before load runs.
 */
package mermaid;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import mermaid.filesystem.MermaidFilesystem;
import mermaid.filesystem.MermaidStream;

public class Texture {

  private int texture;
  private String name = null;
  private boolean loaded = false;
  private int[] texts = new int[1];

  public Texture(String filename) {
    this.name = filename;
  }

  protected void load(GL11 gl) { 
    if (loaded)
      return;
    // Set before any work, so later calls from initTextures or forceAllocateTexture do nothing,
    // even if this load failed partway.
    loaded = true;

    String name = getName();

    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inDither = true;
    // A sample size of 2 decodes at half width and height, e.g. 1024 becomes 512.
    options.inSampleSize = TextureManager.scale;
    options.inPurgeable = true;
    options.inInputShareable = true;

    boolean use_mipmap = TextureManager.use_mipmap;
    int t;

    gl.glGenTextures(1, texts, 0);
    t = texts[0];
    gl.glBindTexture(GL10.GL_TEXTURE_2D, t);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

    if (use_mipmap) {
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_NEAREST);
    }
    else {
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
    }
    
    MermaidStream stream;
    // A .jpg file is preferred when one exists; otherwise the .png name is opened.
    if (MermaidFilesystem.exists(name + ".jpg"))
      stream = MermaidFilesystem.getStream(name + ".jpg", false);
    else
      stream = MermaidFilesystem.getStream(name + ".png", false);
    InputStream is = stream.getInputStream();
    Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
    try{
      is.close();
    } catch(Throwable e){
    }
    if (use_mipmap) {
      // Automatic mipmap generation is switched on before the level 0 upload so that upload fills
      // the whole chain.
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP, GL10.GL_TRUE);
      GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0); 
    }
    else
      GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0); 

    bitmap.recycle();
    init(t);
    stream.close();
  }



  protected void unload(GL11 gl) {
    // Texts starts as 0, which glDeleteTextures ignores, so unloading a never-loaded texture is
    // harmless.
    gl.glDeleteTextures(1, texts, 0);
  }

  private String getName() {
    return name;
  }

  private void init(int texture) {
    this.texture = texture;
    // The name is dropped once uploaded; load will not need it again because of the loaded flag.
    name = null;
  }

  public void bind(GL11 gl) {
    gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
  }
}
