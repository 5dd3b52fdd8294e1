/*
 * Describes a readable byte range as a descriptor, an offset and a length.
 */
package mermaid.filesystem;

import java.io.FileDescriptor;

public interface MermaidFileDescriptor {
	FileDescriptor getFD();
	long getLength();
	long getOffset();
}
