// Stand-in for the Java WavPack decoder (WavPackUtils/WavpackContext; a source drop without a package, not served, so it is placed in com.wavpack.decoder here): a small WavPack header reader with only the members this app calls.
package com.wavpack.decoder;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Opens a WavPack 4 file and reads its first block header ("wvpk", total samples, flags with the
 * bytes-stored, mono, shift and sample-rate fields) and the channel-count and sample-rate metadata
 * of that block.
 */
public class WavPackUtils {
    private static final int BYTES_STORED = 3;
    private static final int MONO_FLAG = 4;
    private static final int SHIFT_LSB = 13;
    private static final int SHIFT_MASK = 0x1f << SHIFT_LSB;
    private static final int SRATE_LSB = 23;
    private static final int SRATE_MASK = 0xf << SRATE_LSB;
    private static final int ID_UNIQUE = 0x3f;
    private static final int ID_ODD_SIZE = 0x40;
    private static final int ID_LARGE = 0x80;
    private static final int ID_CHANNEL_INFO = 0xd;
    private static final int ID_SAMPLE_RATE = 0x27;
    private static final int SEARCH_LIMIT = 1024 * 1024;
    private static final int[] SAMPLE_RATES = {6000, 8000, 9600, 11025, 12000, 16000, 22050, 24000, 32000,
            44100, 48000, 64000, 88200, 96000, 192000};

    /** Reads the header; on failure the context has error set and error_message. */
    public static WavpackContext WavpackOpenFileInput(RandomAccessFile infile) {
        // Only the first block header and its metadata are read here, so the returned context
        // holds no decoder state, unlike the Java WavPack decoder, whose context is then used to
        // unpack the samples.
        WavpackContext wpc = new WavpackContext();
        wpc.infile = infile;
        try {
            long length = infile.length();
            byte[] head = new byte[32];
            byte[] window = new byte[(int) Math.min(length, SEARCH_LIMIT)];
            infile.seek(0);
            infile.readFully(window);
            long pos = -1;
            for (int i = 0; i + 32 <= window.length; i++) {
                if (window[i] == 'w' && window[i + 1] == 'v' && window[i + 2] == 'p' && window[i + 3] == 'k') {
                    pos = i;
                    break;
                }
            }
            if (pos < 0) throw new IOException("not compatible with this version of WavPack file!");
            infile.seek(pos);
            infile.readFully(head);
            long ckSize = u32(head, 4);
            int version = u16(head, 8);
            if (version < 0x402 || version > 0x410) throw new IOException("not compatible with this version of WavPack file!");
            long totalSamples = u32(head, 12);
            int flags = (int) u32(head, 24);
            wpc.total_samples = totalSamples == 0xffffffffL ? -1 : totalSamples;
            wpc.num_channels = (flags & MONO_FLAG) != 0 ? 1 : 2;
            wpc.bits_per_sample = ((flags & BYTES_STORED) + 1) * 8 - ((flags & SHIFT_MASK) >>> SHIFT_LSB);
            int rateIndex = (flags & SRATE_MASK) >>> SRATE_LSB;
            wpc.sample_rate = rateIndex < SAMPLE_RATES.length ? SAMPLE_RATES[rateIndex] : 44100;
            // metadata sub-blocks of the first block
            long end = Math.min(length, pos + 8 + ckSize);
            long p = pos + 32;
            while (p + 2 <= end) {
                infile.seek(p);
                int id = infile.read();
                int size = infile.read();
                int headerSize = 2;
                if ((id & ID_LARGE) != 0) {
                    size |= (infile.read() << 8) | (infile.read() << 16);
                    headerSize = 4;
                }
                int bytes = size * 2;
                int dataBytes = (id & ID_ODD_SIZE) != 0 ? bytes - 1 : bytes;
                int function = id & ID_UNIQUE;
                if (function == ID_CHANNEL_INFO && dataBytes >= 1) {
                    wpc.num_channels = infile.read();
                } else if (function == ID_SAMPLE_RATE && dataBytes >= 3) {
                    wpc.sample_rate = infile.read() | (infile.read() << 8) | (infile.read() << 16);
                }
                p += headerSize + bytes;
            }
        } catch (IOException e) {
            wpc.error = true;
            wpc.error_message = e.getMessage();
        }
        return wpc;
    }

    /** Samples per channel, -1 when unknown. */
    public static long WavpackGetNumSamples(WavpackContext wpc) {
        return wpc == null ? -1 : wpc.total_samples;
    }

    public static long WavpackGetSampleRate(WavpackContext wpc) {
        return wpc == null ? 44100 : wpc.sample_rate;
    }

    public static int WavpackGetNumChannels(WavpackContext wpc) {
        return wpc == null ? 2 : wpc.num_channels;
    }

    public static int WavpackGetBitsPerSample(WavpackContext wpc) {
        return wpc == null ? 16 : wpc.bits_per_sample;
    }

    private static int u16(byte[] b, int i) {
        return (b[i] & 0xff) | ((b[i + 1] & 0xff) << 8);
    }

    private static long u32(byte[] b, int i) {
        return (b[i] & 0xffL) | ((b[i + 1] & 0xffL) << 8) | ((b[i + 2] & 0xffL) << 16) | ((b[i + 3] & 0xffL) << 24);
    }
}
