/*
 * Static helpers for converting among sample counts, byte counts and milliseconds, plus unpacking
 * raw PCM bytes. Divisions go through float and then Math.round.
 */
package com.media.audio.info.util;

public class AudioMath {

    /**
     * Unpacks little-endian PCM bytes into signed samples; length is the number of bytes to read.
     */
    public static int unpackSamples(byte samples[], int buffer[], int length, int bitsPerSample) {
        int bytesPerSample = bitsPerSample / 8;
        int position = 0;
        int index = 0;
        while (position < length) {
            switch (bytesPerSample) {
                case 3:
                    // Low and middle bytes are masked, while the top byte keeps its sign, so bytes
                    // 0x00, 0x00, 0x80 give -8388608.
                    buffer[index++] = ((0xff & samples[position++]) | (0xff00 & samples[position++] << 8) | samples[position++] << 16);
                    break;

                case 2:
                    // The short cast sign-extends, so 0xff, 0xff gives -1.
                    buffer[index++] = (short) (0xff & samples[position++] | samples[position++] << 8);
                    break;

                case 1:
                    buffer[index++] = samples[position++];
                    break;
            }
        }
        return index;
    }

    public static double durationMillis(long fileSize, int sampleSize, int sampleRate) {
        return AudioMath.toMillis(AudioMath.divideRounded(fileSize, sampleSize), sampleRate);
    }

    public static double toMillis(long amount, int perSecond) {
        // 110250 samples at 44100 per second give 2.5 s, returned as 2500.
        return Math.round(((float) amount / perSecond) * 1000);
    }

    public static long millisToBytes(long millis, int bytesPerSecond) {
        return Math.round((float) millis / 1000 * bytesPerSecond);
    }

    public static long scale(long v, int factor) {
        return v * factor;
    }

    public static long divideRounded(long value, int divisor) {
        return Math.round((float) value / divisor);
    }
}
