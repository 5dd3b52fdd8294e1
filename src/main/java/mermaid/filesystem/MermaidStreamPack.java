/*
 * Reads one pack chunk either fully into memory, inflating it when compressed_size is nonzero, or
 * by streaming straight from the pack. It parses fields big-endian through DataInputStream, and
 * errors in the constructor or in reads go to MermaidFilesystem.error.
 */
package mermaid.filesystem;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.zip.Inflater;

import mermaid.types.Matrix;

public class MermaidStreamPack implements MermaidStream{
	
	private byte[] raw;
	private DataInputStream data;
	private boolean valid=false;

	/**
	 * A null chunk, which getStream passes for an unknown name, throws here and is reported
	 * through error.
	 */
	protected MermaidStreamPack(String packname,boolean ram,Chunk chunk){
		try{
			// Compressed chunks must be buffered before they can be inflated, so they take this
			// path even when ram is false.
			if(ram||chunk.compressed_size>0){
				DataInputStream is=new DataInputStream(chunk.open());
				try{
				if(chunk.compressed_size==0){
					raw=new byte[chunk.size];
					is.read(raw);
					ByteArrayInputStream bais=new ByteArrayInputStream(raw);
					data=new DataInputStream(bais);
				}else{
					int compressed_size=chunk.compressed_size;
					byte[] compressed=new byte[compressed_size];
					is.read(compressed);
					raw=new byte[chunk.size];
					int size=chunk.size;
					
					// Decompress the bytes
					Inflater decompressor = new Inflater();
					int result;
					try{
						decompressor.setInput(compressed, 0, compressed_size);
						// inflate fills at most raw.length bytes and returns how many it wrote.
						result = decompressor.inflate(raw);
					}finally{
						decompressor.end();
					}
					// A count other than chunk.size, say 900 for a 1000-byte entry, throws; the
					// Throwable catch below turns that into an error report.
					if (result != size){
						throw new AssertionError();
					}
					ByteArrayInputStream bais=new ByteArrayInputStream(raw);
					data=new DataInputStream(bais);
				}
				}finally{
					is.close();
				}
			}else{
				// Uncompressed reads without ram pull bytes lazily from the pack stream, which is
				// already positioned at the chunk start.
				data=new DataInputStream(new BufferedInputStream(chunk.open(),1024));
			}
			valid=true;
		}catch(Throwable e){
			MermaidFilesystem.error(packname, "open pack");
		}
	}
	
	public boolean isValid(){
		return valid;
	}

	public InputStream getInputStream(){
		return data;
	}

	public char readUniCode() {
		try{
			return (char)data.readInt();
		}catch(Throwable e){
			// Read errors name "pack" rather than the file, because this class keeps no filename.
			MermaidFilesystem.error("pack", "readchar");
			return 0;
		}
	}

	public short readShort() {
		try{
			return data.readShort();
		}catch(Throwable e){
			MermaidFilesystem.error("pack", "readshort");
			return 0;
		}
	}

	public byte readByte() {
		try{
			return data.readByte();
		}catch(Throwable e){
			MermaidFilesystem.error("pack", "readbyte");
			return 0;
		}
	}


	public float readFloat(){
		try{
			return data.readFloat();
		}catch(Throwable e){
			MermaidFilesystem.error("pack", "readfloat");
			return 0;
		}
	}

	public void read(byte[] bytes,int offset,int len){
		try{
			data.read(bytes,offset,len);
		}catch(Throwable e){
			MermaidFilesystem.error("pack", "readbuffer");
		}
	}

	public String readString() {
		short len=readShort();
		byte[] tmp=new byte[len];
		read(tmp,0,len);
		return new String(tmp);
	}

	public String readUnicodeString(){
		short len=readShort();
		String buffer="";
		for(int i=0;i<len;i++){
			buffer+=readUniCode();
		}
		return buffer;
	}

	public void readMatrix(Matrix m){
		m.set(readFloat(),readFloat(),readFloat(),readFloat(),
				readFloat(),readFloat(),readFloat(),readFloat(),
				readFloat(),readFloat(),readFloat(),readFloat(),
				readFloat(),readFloat(),readFloat(),readFloat());
	}
	
	public void close() {
		// Unlike the loose-file version, this close ignores failures.
		try{
			raw=null;
			data.close();
		}catch(Throwable e){

		}
	}

}
