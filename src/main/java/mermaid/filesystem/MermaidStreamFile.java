/*
 * Loads a loose file from the configured path on external storage fully into memory and reads its
 * fields from that buffer with DataInputStream, so every value is big-endian. Any failure goes to
 * MermaidFilesystem.error, which ends the process.
 */
package mermaid.filesystem;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import mermaid.types.Matrix;

public class MermaidStreamFile implements MermaidStream{
	
	private InputStream is;
	private DataInputStream datais;
	private DataInputStream data;
	private byte[] raw;
	private String filename;

	/**
	 * The ram flag is not used here; the file is always buffered whole, with its length cast to
	 * int.
	 */
	protected MermaidStreamFile(String filename,boolean ram){
		this.filename=filename;
		try{
			File sd_dir=Environment.getExternalStorageDirectory();
			File sd_file=new File(sd_dir,MermaidFilesystem.getPath()+"/"+filename);
			is=new FileInputStream(sd_file);
			datais=new DataInputStream(is);
			raw=new byte[(int)sd_file.length()];
			datais.read(raw);
			ByteArrayInputStream bais=new ByteArrayInputStream(raw);
			data=new DataInputStream(bais);
		}catch(Throwable e){
			MermaidFilesystem.error(filename, "open");
		}
	}

	public InputStream getInputStream(){
		return data;
	}

	public char readUniCode() {
		try{
			// Each character takes four bytes, and the int is narrowed to its low 16 bits, so
			// 0x00010041 reads as 'A'.
			return (char)data.readInt();
		}catch(Throwable e){
			MermaidFilesystem.error(filename, "readchar");
			return 0;
		}
	}

	public short readShort() {
		try{
			return data.readShort();
		}catch(Throwable e){
			MermaidFilesystem.error(filename, "readshort");
			return 0;
		}
	}

	public byte readByte() {
		try{
			return data.readByte();
		}catch(Throwable e){
			MermaidFilesystem.error(filename, "readbyte");
			return 0;
		}
	}


	public float readFloat(){
		try{
			return data.readFloat();
		}catch(Throwable e){
			MermaidFilesystem.error(filename, "readfloat");
			return 0;
		}
	}

	public void read(byte[] bytes,int offset,int len){
		try{
			data.read(bytes,offset,len);
		}catch(Throwable e){
			MermaidFilesystem.error(filename, "readbuffer");
		}
	}

	/**
	 * The short prefix counts bytes, which are decoded with the platform default charset.
	 */
	public String readString() {
		short len=readShort();
		byte[] tmp=new byte[len];
		read(tmp,0,len);
		return new String(tmp);
	}

	/**
	 * The prefix counts characters, so a length of 3 consumes 2 + 3*4 = 14 bytes.
	 */
	public String readUnicodeString(){
		short len=readShort();
		String buffer="";
		for(int i=0;i<len;i++){
			buffer+=readUniCode();
		}
		return buffer;
	}

	/**
	 * Java evaluates arguments left to right, so the sixteen stored floats reach set in file
	 * order.
	 */
	public void readMatrix(Matrix m){
		m.set(readFloat(),readFloat(),readFloat(),readFloat(),
				readFloat(),readFloat(),readFloat(),readFloat(),
				readFloat(),readFloat(),readFloat(),readFloat(),
				readFloat(),readFloat(),readFloat(),readFloat());
	}
	
	public void close() {
		try{
			raw=null;
			data.close();
			is.close();
			datais.close();
		}catch(Throwable e){
			MermaidFilesystem.error(filename, "Error close");
		}
	}
}
