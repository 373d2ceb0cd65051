// Stand-in for JMAC (davaguine.jmac, Java port of Monkey's Audio, not served): a small APE header reader with only the members this app calls.
package davaguine.jmac.info;

import davaguine.jmac.tools.File;

import java.io.IOException;

/**
 * Reads the header of a Monkey's Audio (.ape) file: an optional ID3v2 tag in front is skipped, then the
 * "MAC " descriptor and header (the layout from version 3.98 on, or the older single header) give the
 * stream parameters, from which the totals are derived.
 */
public class APEHeader {
    private static final int FLAG_8_BIT = 1;
    private static final int FLAG_24_BIT = 8;
    private static final int COMPRESSION_EXTRA_HIGH = 4000;
    private static final int SEARCH_LIMIT = 1024 * 1024;

    private final File io;

    public APEHeader(File io) {
        this.io = io;
    }

    /** Fills info from the file; returns 0, or throws when the file is not a Monkey's Audio file. */
    public int Analyze(APEFileInfo info) throws IOException {
        long start = findDescriptor();
        info.nJunkHeaderBytes = (int) start;
        io.seek(start + 4);
        byte[] v = new byte[2];
        io.readFully(v);
        int version = u16(v, 0);
        info.nVersion = version;
        if (version >= 3980) {
            byte[] d = new byte[52];
            io.seek(start);
            io.readFully(d);
            long descriptorBytes = u32(d, 8);
            info.nWAVHeaderBytes = (int) u32(d, 20);
            info.nWAVTerminatingBytes = (int) u32(d, 32);
            byte[] h = new byte[24];
            io.seek(start + descriptorBytes);
            io.readFully(h);
            info.nCompressionLevel = u16(h, 0);
            info.nFormatFlags = u16(h, 2);
            info.nBlocksPerFrame = (int) u32(h, 4);
            info.nFinalFrameBlocks = (int) u32(h, 8);
            info.nTotalFrames = (int) u32(h, 12);
            info.nBitsPerSample = u16(h, 16);
            info.nChannels = u16(h, 18);
            info.nSampleRate = (int) u32(h, 20);
        } else {
            byte[] h = new byte[32];
            io.seek(start);
            io.readFully(h);
            info.nCompressionLevel = u16(h, 6);
            info.nFormatFlags = u16(h, 8);
            info.nChannels = u16(h, 10);
            info.nSampleRate = (int) u32(h, 12);
            info.nWAVHeaderBytes = (int) u32(h, 16);
            info.nWAVTerminatingBytes = (int) u32(h, 20);
            info.nTotalFrames = (int) u32(h, 24);
            info.nFinalFrameBlocks = (int) u32(h, 28);
            if (version >= 3950) {
                info.nBlocksPerFrame = 73728 * 4;
            } else if (version >= 3900 || (version >= 3800 && info.nCompressionLevel == COMPRESSION_EXTRA_HIGH)) {
                info.nBlocksPerFrame = 73728;
            } else {
                info.nBlocksPerFrame = 9216;
            }
            if ((info.nFormatFlags & FLAG_8_BIT) != 0) info.nBitsPerSample = 8;
            else if ((info.nFormatFlags & FLAG_24_BIT) != 0) info.nBitsPerSample = 24;
            else info.nBitsPerSample = 16;
        }
        if (info.nChannels < 1 || info.nSampleRate < 1 || info.nBitsPerSample < 1) {
            throw new IOException("Unsupported format: invalid APE header");
        }
        info.nBytesPerSample = info.nBitsPerSample / 8;
        info.nBlockAlign = info.nBytesPerSample * info.nChannels;
        info.nTotalBlocks = info.nTotalFrames == 0 ? 0
                : (info.nTotalFrames - 1) * info.nBlocksPerFrame + info.nFinalFrameBlocks;
        info.nWAVDataBytes = info.nTotalBlocks * info.nBlockAlign;
        info.nWAVTotalBytes = info.nWAVDataBytes + info.nWAVHeaderBytes + info.nWAVTerminatingBytes;
        info.nAPETotalBytes = (int) io.length();
        info.nLengthMS = (int) ((long) info.nTotalBlocks * 1000L / info.nSampleRate);
        info.nAverageBitrate = info.nLengthMS <= 0 ? 0 : (int) ((double) info.nAPETotalBytes * 8 / info.nLengthMS);
        info.nDecompressedBitrate = info.nBlockAlign * info.nSampleRate / 125;
        return 0;
    }

    /** Offset of "MAC ": after an ID3v2 tag, if any, within the first megabyte. */
    private long findDescriptor() throws IOException {
        long offset = 0;
        byte[] id3 = new byte[10];
        io.seek(0);
        if (io.length() >= 10) {
            io.readFully(id3);
            if (id3[0] == 'I' && id3[1] == 'D' && id3[2] == '3') {
                long size = ((id3[6] & 0x7f) << 21) | ((id3[7] & 0x7f) << 14) | ((id3[8] & 0x7f) << 7) | (id3[9] & 0x7f);
                offset = 10 + size + ((id3[5] & 0x10) != 0 ? 10 : 0);
            }
        }
        long end = Math.min(io.length(), offset + SEARCH_LIMIT);
        byte[] buf = new byte[(int) Math.max(0, end - offset)];
        io.seek(offset);
        io.readFully(buf);
        for (int i = 0; i + 6 <= buf.length; i++) {
            if (buf[i] == 'M' && buf[i + 1] == 'A' && buf[i + 2] == 'C' && buf[i + 3] == ' ') return offset + i;
        }
        throw new IOException("Unsupported format: no APE descriptor");
    }

    private static int u16(byte[] b, int i) {
        return (b[i] & 0xff) | ((b[i + 1] & 0xff) << 8);
    }

    private static long u32(byte[] b, int i) {
        return (b[i] & 0xffL) | ((b[i + 1] & 0xffL) << 8) | ((b[i + 2] & 0xffL) << 16) | ((b[i + 3] & 0xffL) << 24);
    }
}
