/*
 * Exposes a loose file under the configured path on external storage as a descriptor covering the
 * whole file from offset zero.
 */
package mermaid.filesystem;

import android.os.Environment;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

public class MermaidFileDescriptorFile implements MermaidFileDescriptor {
	private FileInputStream is;
	private long length;
	public MermaidFileDescriptorFile(String filename) {
		try{
			File sd_dir=Environment.getExternalStorageDirectory();
			File sd_file=new File(sd_dir,MermaidFilesystem.getPath()+"/"+filename);
			is=new FileInputStream(sd_file);
			length=sd_file.length();
		}catch(Throwable e){
			is = null;
			// error logs, starts the error activity and exits the process, so a failed open does
			// not go on to return a usable object.
			MermaidFilesystem.error(filename, "open");
		}
	}

	public FileDescriptor getFD(){
		try{
			return is.getFD();
		}catch(Throwable e){
			MermaidFilesystem.error("MFDF", "getfd");
			return null;
		}
	}

	public long getLength(){
		return length;
	}
	
	public long getOffset(){
		return 0;
	}
}
