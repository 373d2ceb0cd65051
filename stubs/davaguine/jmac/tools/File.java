// Stand-in for JMAC (davaguine.jmac, Java port of Monkey's Audio, not served): a small APE header reader with only the members this app calls.
package davaguine.jmac.tools;

import java.io.IOException;

/**
 * A readable file for the APE reader.
 */
public abstract class File {
    public abstract int read(byte[] buffer, int offset, int count) throws IOException;

    public abstract void seek(long position) throws IOException;

    public abstract long getFilePointer() throws IOException;

    public abstract long length() throws IOException;

    public abstract void close() throws IOException;

    /** Reads exactly buffer.length bytes. */
    public void readFully(byte[] buffer) throws IOException {
        int done = 0;
        while (done < buffer.length) {
            int n = read(buffer, done, buffer.length - done);
            if (n < 0) throw new java.io.EOFException();
            done += n;
        }
    }
}
