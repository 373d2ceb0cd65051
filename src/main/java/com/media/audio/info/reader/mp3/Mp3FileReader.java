package com.media.audio.info.reader.mp3;

import davaguine.jmac.info.ID3Tag;

import com.media.audio.info.AudioFileInfo;
import com.media.audio.info.AudioFileReader;

import org.jaudiotagger.audio.mp3.LameFrame;
import org.jaudiotagger.audio.mp3.MP3AudioHeader;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.audio.mp3.MPEGFrameHeader;
import org.jaudiotagger.audio.mp3.XingFrame;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class Mp3FileReader extends AudioFileReader  {

    protected static Charset charset = Charset.forName("iso8859-1");

    @Override
    public AudioFileInfo readInfo(AudioFileInfo info) {
        // The charset is set on every read, before the file is opened. (jaudiotagger always reads
        // non-Unicode ID3 text as ISO-8859-1, this same charset.)
        ID3Tag.setDefaultEncoding(charset.name());
        MP3File mp3File = null;
        try {
            mp3File = new MP3File(info.getFile(), 14, true);
        } catch (Exception e) {
            System.out.println("Couldn't read file: " + info.getFile());
        }
        if (mp3File != null) {
            MP3AudioHeader mp3 = mp3File.getMP3AudioHeader();
            copyStreamInfo(mp3, info);
            long sampleCount = info.getSampleCount();
            // Default delay of 529 samples, extended by the header's own value when present
            int delay = 529;
            // jaudiotagger keeps the header's Xing frame to itself, so it is read again from the
            // first frame.
            ByteBuffer xing = xingHeaderOf(info.getFile(), mp3.getMp3StartByte());
            XingFrame tag = xingFrameOf(xing);
            if (tag != null) {
                LameFrame variableInfo = tag.getLameFrame();
                if (variableInfo != null) {
                    delay = lameDelay(xing) + 529;
                    // A negative padding leaves sampleCount unchanged because of the check below.
                    // For example, 10000 samples with padding 1000 keep 9000.
                    long padding = lamePadding(xing) - 529;
                    long trimmed;
                    if (padding < sampleCount) {
                        trimmed = sampleCount - padding;
                    } else {
                        trimmed = sampleCount;
                    }
                    if (sampleCount > trimmed) {
                        sampleCount = trimmed;
                    }
                } else {
                    // This cancels the default delay below, so the count is unchanged when there
                    // is no variable-info header.
                    sampleCount += 529L;
                }
            }
            // With no tag at all, 10000 samples become 9471.
            info.setSampleCount(sampleCount - delay);
        }
        return info;
    }

    /**
     * The Xing/Info header in the first audio frame (starting at "Xing" or "Info"), or null when there is
     * none.
     */
    private static ByteBuffer xingHeaderOf(File file, long frameStart) {
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            try {
                byte[] frame = new byte[XingFrame.MAX_BUFFER_SIZE_NEEDED_TO_READ_XING];
                raf.seek(frameStart);
                raf.readFully(frame);
                ByteBuffer bb = ByteBuffer.wrap(frame);
                return XingFrame.isXingFrame(bb, MPEGFrameHeader.parseMPEGHeader(bb));
            } finally {
                raf.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static XingFrame xingFrameOf(ByteBuffer xing) {
        try {
            return xing == null ? null : XingFrame.parseXingFrame(xing.duplicate());
        } catch (Exception e) {
            return null;
        }
    }

    /** Encoder delay (samples) of the LAME tag that follows the Xing header: 12 bits at byte 141. */
    private static int lameDelay(ByteBuffer xing) {
        return ((xing.get(141) & 0xff) << 4) | ((xing.get(142) & 0xff) >> 4);
    }

    /** Encoder padding (samples) of the LAME tag: the 12 bits after the delay. */
    private static int lamePadding(ByteBuffer xing) {
        return ((xing.get(142) & 0x0f) << 8) | (xing.get(143) & 0xff);
    }

    @Override
    public String getFormat() {
        return "mp3";
    }

    @Override
    public boolean supportsExtension(String ext) {
        return ext.equalsIgnoreCase("mp3");
    }
}
