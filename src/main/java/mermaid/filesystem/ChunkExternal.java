/*
 * Reads a pack chunk from a pack file on external storage. It opens the pack and skips to the
 * chunk's offset plus three static values from DestroyActivity, and getIndex reports that same
 * offset for descriptor use.
 */
package mermaid.filesystem;

import android.os.Environment;

import com.telrafen.destroy.DestroyActivity;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ChunkExternal extends Chunk{
	private static File sd_dir;

	public ChunkExternal(String packname,int index,int compressed_size,int size){
		super(packname,index,compressed_size,size);
	}

	/**
	 * Must run before open or getFD so that packname resolves under the external storage
	 * directory.
	 */
	public static void init(){
		sd_dir=Environment.getExternalStorageDirectory();
	}

	public InputStream open(){
		try{
			File sd_file=new File(sd_dir,packname);
			InputStream is=new DataInputStream(new BufferedInputStream(new FileInputStream(sd_file)));
			// The skip amount matches getIndex, so streamed and descriptor access start at the
			// same byte.
			is.skip(index+DestroyActivity.key+DestroyActivity.user+DestroyActivity.sum);
			return is;
		}catch(IOException e){
			MermaidFilesystem.error(packname, "open");
			return null;
		}
	}

	public FileDescriptor getFD(){
		File sd_file=new File(sd_dir,packname);
		try{
			return (new FileInputStream(sd_file)).getFD();
		}catch (FileNotFoundException e) {
			MermaidFilesystem.error(packname, "getfd fnf");
			return null;
		}catch (IOException e) {
			MermaidFilesystem.error(packname, "getfd ioe");
			return null;
		}
    }

	public long getIndex(){
		return index+DestroyActivity.key+DestroyActivity.user+DestroyActivity.sum;
	}

	public long getLength(){
		return size;
	}
}
