// Stand-in for the Java WavPack decoder (WavPackUtils/WavpackContext; a source drop without a package, not served, so it is placed in com.wavpack.decoder here): a small WavPack header reader with only the members this app calls.
package com.wavpack.decoder;

import java.io.RandomAccessFile;

/**
 * An opened WavPack file: the stream parameters of its first block, or the error.
 */
public class WavpackContext {
    public boolean error;
    public String error_message = "";
    public RandomAccessFile infile;
    long total_samples = -1;
    long sample_rate;
    int num_channels;
    int bits_per_sample;
}
