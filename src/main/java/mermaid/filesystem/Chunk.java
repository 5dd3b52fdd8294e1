/*
 * Locates one file inside a pack by pack name, data offset, compressed size and plain size;
 * subclasses supply a stream, a descriptor, an absolute offset and a length.
 */
package mermaid.filesystem;

import java.io.FileDescriptor;
import java.io.InputStream;

public abstract class Chunk{
	protected String packname;
	protected int index;
	protected int compressed_size;
	protected int size;

	public Chunk(String packname,int index,int compressed_size,int size){
		this.packname=packname;
		this.index=index;
		this.compressed_size=compressed_size;
		this.size=size;
	}

	public abstract InputStream open();

	public abstract FileDescriptor getFD();

	public abstract long getIndex();
	public abstract long getLength();
}
