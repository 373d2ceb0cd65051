package com.media.audio.info.reader.mp3;

import b.a.c.m;

import com.media.audio.info.AudioFileInfo;
import com.media.audio.info.AudioFileReader;

import h.e.d.i.b_2;
import h.e.d.i.c_2;
import h.e.d.i.d_2;
import h.e.f.s.l0.i;

import java.nio.charset.Charset;

public class Mp3FileReader extends AudioFileReader  {

    protected static Charset charset = Charset.forName("iso8859-1");

    @Override
    public AudioFileInfo readInfo(AudioFileInfo info) {
        // Both charset names are set on every read, before the file is opened.
        i.f().b(charset.name());
        m.a(charset.name());
        d_2 mp3File = null;
        try {
            mp3File = new d_2(info.getFile(), 14, true);
        } catch (Exception e) {
            System.out.println("Couldn't read file: " + info.getFile());
        }
        if (mp3File != null) {
            c_2 mp3 = mp3File.m();
            copyStreamInfo(mp3, info);
            long sampleCount = info.getSampleCount();
            // Default delay of 529 samples, extended by the header's own value when present
            int delay = 529;
            h.e.d.i.i tag = mp3.z();
            if (tag != null) {
                b_2 variableInfo = tag.c();
                if (variableInfo != null) {
                    delay = variableInfo.b() + 529;
                    // A negative padding leaves sampleCount unchanged because of the check below.
                    // For example, 10000 samples with padding 1000 keep 9000.
                    long padding = variableInfo.d() - 529;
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

    @Override
    public String getFormat() {
        return "mp3";
    }

    @Override
    public boolean supportsExtension(String ext) {
        return ext.equalsIgnoreCase("mp3");
    }
}
