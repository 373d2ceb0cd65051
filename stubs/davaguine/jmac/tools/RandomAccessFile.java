// Stand-in for JMAC (davaguine.jmac, Java port of Monkey's Audio, not served): a small APE header reader with only the members this app calls.
package davaguine.jmac.tools;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A File over java.io.RandomAccessFile.
 */
public class RandomAccessFile extends File {
    private final java.io.RandomAccessFile file;

    public RandomAccessFile(java.io.File file, String mode) throws FileNotFoundException {
        this.file = new java.io.RandomAccessFile(file, mode);
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        return file.read(buffer, offset, count);
    }

    @Override
    public void seek(long position) throws IOException {
        file.seek(position);
    }

    @Override
    public long getFilePointer() throws IOException {
        return file.getFilePointer();
    }

    @Override
    public long length() throws IOException {
        return file.length();
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
