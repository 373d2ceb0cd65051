/*
 * Keeps a fixed registry with one reader per format and returns the first reader whose
 * supportsExtension accepts an extension, or null. The static initializer fills the list once, in
 * the order mp3, ape, flac, wav, ogg, wv, and supportedFormats reports the same order.
 */
package com.media.audio.info.util;

import com.media.audio.info.AudioFileReader;
import com.media.audio.info.reader.ape.ApeFileReader;
import com.media.audio.info.reader.flac.FlacFileReader;
import com.media.audio.info.reader.mp3.Mp3FileReader;
import com.media.audio.info.reader.ogg.OggFileReader;
import com.media.audio.info.reader.wav.WavFileReader;
import com.media.audio.info.reader.wavpack.WavPackFileReader;

import java.util.ArrayList;
import java.util.List;

public class AudioReaders {

    private static ArrayList<AudioFileReader> readers = new ArrayList<AudioFileReader>();

    static {
        readers.add(new Mp3FileReader());
        readers.add(new ApeFileReader());
        readers.add(new FlacFileReader());
        readers.add(new WavFileReader());
        readers.add(new OggFileReader());
        readers.add(new WavPackFileReader());
    }

    private static String extensionOf(String path) {
        int position = path.lastIndexOf(".");
        if (position == -1)
            return "";
        else
            return path.substring(position + 1).toLowerCase();
    }

    public static List<String> supportedFormats() {
        List<String> result = new ArrayList<>();
        for (AudioFileReader reader : readers) {
            result.add(reader.getFormat());
        }
        return result;
    }

    public static AudioFileReader findByFormat(String fileName) {
        // The whole argument, lowercased, is taken as the extension: "MP3" finds the MP3 reader,
        // while "song.mp3" finds none.
        String format = fileName.toLowerCase();
        for (AudioFileReader reader : readers) {
            if (reader.supportsExtension(format)) {
                return reader;
            }
        }
        return null;
    }

    public static AudioFileReader findByFileName(String fileName) {
        // "Track.FLAC" yields "flac"; a name without a dot yields "", which no registered reader
        // accepts.
        String format = extensionOf(fileName);
        for (AudioFileReader reader : readers) {
            if (reader.supportsExtension(format)) {
                return reader;
            }
        }
        return null;
    }

}
