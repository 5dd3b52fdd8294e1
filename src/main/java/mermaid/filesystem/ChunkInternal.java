/*
 * Reads a pack chunk from an application asset. Streams skip to the chunk offset, while descriptor
 * access records the asset's start offset inside the package file so that getIndex can use it.
 */
package mermaid.filesystem;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import com.telrafen.destroy.DestroyActivity;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public class ChunkInternal extends Chunk{
	private static AssetManager manager;
	/**
	 * Stays zero until getFD runs, so getIndex only gives a true file position after getFD has
	 * been called.
	 */
	private long start_offset;

	public ChunkInternal(String packname,int index,int compressed_size,int size){
		super(packname,index,compressed_size,size);
		start_offset=0;
	}

	public static void init(AssetManager manager){
		ChunkInternal.manager=manager;
	}

	public InputStream open(){
		try{
			InputStream is=manager.open(packname);
			// Asset streams begin at the asset's own start, so start_offset is not added here.
			is.skip(index+DestroyActivity.key+DestroyActivity.user+DestroyActivity.sum);
			return is;
		}catch(IOException e){
			MermaidFilesystem.error(packname, "open fd");
			return null;
		}
	}

	public FileDescriptor getFD(){
		try {
			AssetFileDescriptor afd=manager.openFd(packname);
			start_offset=afd.getStartOffset();
			return afd.getFileDescriptor();
		}catch(IOException e){
			MermaidFilesystem.error(packname, "getfd ioe");
			return null;
		}
	}

	public long getIndex(){
		return start_offset+index+DestroyActivity.key+DestroyActivity.user+DestroyActivity.sum;
	}

	public long getLength(){
		return size;
	}
}
