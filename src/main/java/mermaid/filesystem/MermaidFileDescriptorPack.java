/*
 * Adapts a pack Chunk to the descriptor interface; chunk is null when the filename was not loaded
 * from any pack, and isValid reports that case.
 */
package mermaid.filesystem;

import java.io.FileDescriptor;

public class MermaidFileDescriptorPack implements MermaidFileDescriptor{
	private Chunk chunk;

	public MermaidFileDescriptorPack(String filename,Chunk chunk) {
		this.chunk=chunk;
	}
	
	public boolean isValid(){
		return chunk!=null;
	}
	
	public FileDescriptor getFD(){
		return chunk.getFD();
	}

	public long getLength(){
		return chunk.getLength();
	}

	public long getOffset(){
		return chunk.getIndex();
	}

}
