/*
 * Common reading interface for loose files and pack chunks, covering primitives, length-prefixed
 * strings and 16-float matrices.
 */
package mermaid.filesystem;

import java.io.InputStream;

import mermaid.types.Matrix;

public interface MermaidStream {
	char readUniCode();
	short readShort();
	byte readByte();
	float readFloat();
	void read(byte[] buffer,int offset,int length);
	String readString();
	String readUnicodeString();
	void readMatrix(Matrix m);
	void close();
	InputStream getInputStream();
}
