/*
 * Finds audio files on the device and reports each one through a ScanListener. There are two
 * routes: scanStorages walks every storage root recursively and filters by file suffix, while
 * scanMediaStore reads the system audio index. Both hash each candidate with MD5 first and ask
 * isHashKnown, so already-known files cost only the hash. New files get an AudioInfo built from
 * name, artist, duration and size, which is passed to onAudioFound. Everything runs synchronously
 * on the calling thread, and the formatting helpers at the end are shared by both routes.
 */
package com.garrator.yoli.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Media;

import com.media.audio.info.AudioFileInfo;
import com.media.audio.info.AudioFileReader;
import com.media.audio.info.util.AudioReaders;
import com.garrator.yoli.bean.AudioInfo;
import com.garrator.yoli.bean.StorageInfo;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class AudioScanner {


    /**
     * A null projection returns every column, and a null selection returns every row of the
     * external audio table, sorted by the title_key column.
     */
    private static Cursor queryAudioCursor(Context context) {
        return context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, null, null, "title_key");
    }

    /**
     * Turns "m:ss" text into milliseconds, for example "3:25" gives (3*60+25)*1000 = 205000. Text
     * without exactly one colon gives 0, and non-numeric parts throw NumberFormatException.
     */
    private static long parseDuration(String duration) {
        if (duration.contains(":")) {
            String[] splitDuration = duration.split(":");
            if (splitDuration.length == 2) {
                int minutes = Integer.parseInt(splitDuration[0]);
                int seconds = Integer.parseInt(splitDuration[1]);
                return (minutes * 60 + seconds) * 1000;
            }
        }
        return 0;
    }

    /**
     * The callbacks run on the scanning thread. isHashKnown receives the lowercase MD5 hex of the
     * whole file, or an empty string when the file could not be read.
     */
    public interface ScanListener {

        /**
         * 判断当前扫描到的音频的hash值是否已经存在
         *
         * @param hash hash值
         * @return true 已存在该hash值；false 不存在该hash值
         */
        boolean isHashKnown(String hash);

        /**
         * 每扫描到一个文件时，回调其文件名
         *
         * @param fileName 文件名
         */
        void onProgress(String fileName);

        /**
         * 扫描到一个音频文件时，回调其音频文件信息
         *
         * @param audioInfo 音频文件
         */
        void onAudioFound(AudioInfo audioInfo);
    }

    /**
     * Does nothing when no storage is found. The supported suffix list is built once and reused
     * for every root. Suffix matching lowercases the file's suffix and compares exactly, so only
     * lowercase entries in the format list can ever match.
     */
    public static void scanStorages(Activity activity, ScanListener listener) {
        List<StorageInfo> storages = StorageScanner.getStorages(activity.getApplicationContext());
        if (null != storages && storages.size() != 0) {
            List<String> supportedFormats = AudioReaders.supportedFormats();
            String[] suffixes = new String[supportedFormats.size()];
            supportedFormats.toArray(suffixes);
            for (int i = 0; i < storages.size(); i++) {
                StorageInfo storageInfo = storages.get(i);
                scanDirectory(storageInfo.path, suffixes, listener);
            }
        }
    }

    /**
     * 扫描目录的音频文件
     *
     * @param directory    目录
     * @param suffixes     后缀名
     * @param scanListener 扫描监听器
     */
    private static void scanDirectory(String directory, String[] suffixes, ScanListener scanListener) {
        // listFiles returns null for unreadable paths or non-directories; those, like empty
        // directories, end the call.
        File[] files = new File(directory).listFiles();
        if (null == files || files.length <= 0) return;
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            // onProgress fires for every entry, directories included, before the type check.
            scanListener.onProgress(file.getName());
            // Entries that are neither files nor directories are ignored. A directory is not
            // entered when its path contains "/." anywhere, which also covers folders below a
            // dot-named ancestor.
            if (file.isFile()) {
                /* 根据文件后缀名，判断是否是要扫描的音频格式 */
                /* get file's suffix */
                String fileName = file.getName();
                // With no dot, lastIndexOf gives -1, so the whole name is used, for example
                // "README" becomes "readme".
                String fileSuffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
                for (int j = 0; j < suffixes.length; j++) {
                    if (fileSuffix.equals(suffixes[j])) {
                        collectAudio(file, scanListener);
                        break;
                    }
                }
            } else if (file.isDirectory()) {
                // skip hidden directories
                if (file.getPath().indexOf("/.") == -1)
                    scanDirectory(file.getPath(), suffixes, scanListener);
            }
        }
    }

    /**
     * 收集文件的音频信息并回调给监听器
     *
     * @param file     文件
     * @param listener 收集器监听
     */
    private static void collectAudio(File file, ScanListener listener) {
        // Hashing comes first so that a known file is rejected before its tags are read.
        String hash = Md5Utils.md5Of(file).toLowerCase();

        if (null != listener) {
            if (listener.isHashKnown(hash)) return;
        }

        String artistName;
        String songName = getBaseName(file);
        // The base name is split on hyphens with surrounding spaces. "Artist - Song" gives artist
        // "Artist" and song "Song". "A - B - C" keeps only A and B. "-Song" gives an empty artist.
        // "Song-" splits into one part, so the whole name stays the song and the artist becomes
        // "未知".
        if (songName.contains("-") && songName.split("\\s*-\\s*").length >= 2) {
            String[] names = songName.split("\\s*-\\s*");
            songName = names[1].trim();
            artistName = names[0].trim();
        } else {
            artistName = "未知";
        }

        String filePath = file.getPath();
        String fileExt = getExtension(filePath);
        // If no reader exists for the name, or the file cannot be parsed, the file is skipped
        // without any callback.
        AudioFileReader reader = AudioReaders.findByFileName(filePath);
        if (reader == null) return;


        AudioFileInfo audioFileInfo = reader.readFile(file);
        if (audioFileInfo == null) return;

        // The duration is taken as milliseconds by the 5000 threshold and by formatDuration.
        int duration = (int) audioFileInfo.getDuration();

        // Files under 1 MiB (1048576 bytes) or shorter than 5 seconds are dropped. Only this
        // directory-walk route applies that filter.
        if (file.length() < 1024 * 1024 || duration < 5000) {
            return;
        }
        String durationText = formatDuration(duration);
        long size = file.length();
        String sizeText = formatSize(size);

        if (null != listener) {
            AudioInfo audioInfo = new AudioInfo();
            // The creation time is the moment of the scan, not the file's own date.
            audioInfo.setCreateTime(DateFormatter.format(new Date()));
            audioInfo.setDuration(duration);
            audioInfo.setDurationText(durationText);
            audioInfo.setFileExt(fileExt);
            audioInfo.setFilePath(filePath);
            audioInfo.setFileSize(size);
            audioInfo.setFileSizeText(sizeText);
            audioInfo.setHash(hash);
            audioInfo.setSongName(songName);
            audioInfo.setSingerName(artistName);
            audioInfo.setType(0);
            audioInfo.setStatus(0);

            listener.onAudioFound(audioInfo);
        }


    }

    /**
     * 扫描MediaStore媒体库中的音频文件
     */
    public static void scanMediaStore(Context context, ScanListener listener) {
        Cursor c = queryAudioCursor(context);
        try {

        // The cursor starts before the first row, so the first moveToNext lands on row 0.
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToNext();

            String filePath = c.getString(c.getColumnIndexOrThrow(Media.DATA));
            File file = new File(filePath);
            String hash = Md5Utils.md5Of(file).toLowerCase();

            if (null != listener) {
                if (listener.isHashKnown(hash)) continue;
            }

            String artistName = c.getString(c.getColumnIndexOrThrow(Media.ARTIST));
            String songName = c.getString(c.getColumnIndexOrThrow(Media.TITLE));
            // MediaStore's title and artist are used unless the artist is the literal "<unknown>".
            // Then a hyphenated base name with two or more parts replaces both. A hyphenated name
            // with fewer parts, such as "Song-", leaves both unchanged. A name with no hyphen sets
            // the artist to "未知" but keeps MediaStore's title.
            if (artistName.equals("<unknown>")) {
                String baseName = getBaseName(file);
                if (baseName.contains("-")) {
                    String[] names = baseName.split("\\s*-\\s*");
                    if (names.length >= 2) {
                        songName = names[1].trim();
                        artistName = names[0].trim();
                    }
                } else {
                    artistName = "未知";
                }
            }

            String fileExt = getExtension(filePath);
            int duration = c.getInt(c.getColumnIndexOrThrow(Media.DURATION));

            // Only a zero duration from the index triggers reading the file itself. If that read
            // fails, the row is skipped entirely.
            if (duration == 0) {
                AudioFileReader reader = AudioReaders.findByFileName(filePath);
                if (reader == null) continue;
                AudioFileInfo audioFileInfo = reader.readFile(file);
                if (audioFileInfo == null) continue;
                duration = (int) audioFileInfo.getDuration();
            }

            String durationText = formatDuration(duration);
            // The size comes from the index column, not from file.length().
            long size = c.getLong(c.getColumnIndexOrThrow(Media.SIZE));
            String sizeText = formatSize(size);


            if (null != listener) {
                AudioInfo audioInfo = new AudioInfo();
                audioInfo.setCreateTime(DateFormatter.format(new Date()));
                audioInfo.setDuration(duration);
                audioInfo.setDurationText(durationText);
                audioInfo.setFileExt(fileExt);
                audioInfo.setFilePath(filePath);
                audioInfo.setFileSize(size);
                audioInfo.setFileSizeText(sizeText);
                audioInfo.setHash(hash);
                audioInfo.setSongName(songName);
                audioInfo.setSingerName(artistName);
                audioInfo.setType(0);
                audioInfo.setStatus(0);

                listener.onAudioFound(audioInfo);
            }
        }
        } finally {
            // The cursor is closed even when a listener callback throws.
            c.close();
        }
    }

    /**
     * Uses binary units with two decimals, for example 1536 gives "1.50K" and 512 gives "512.00B".
     * The "#" pattern prints no leading zero, so 0 gives ".00B". The decimal separator follows the
     * default locale.
     */
    public static String formatSize(long size) {
        String strSize;
        DecimalFormat dcmFormat = new DecimalFormat("#.00");
        if (size < 1024) {
            strSize = dcmFormat.format((double) size) + "B";
        } else if (size >= 1024 && size < 1024 * 1024) {
            strSize = dcmFormat.format((double) size / 1024) + "K";
        } else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
            strSize = dcmFormat.format((double) size / (1024 * 1024)) + "M";
        } else {
            strSize = dcmFormat.format((double) size / (1024 * 1024 * 1024)) + "G";
        }
        return strSize;
    }

    public static String formatDuration(int duration) {
        int seconds = duration / 1000;
        // Hours are dropped by the mod 60, for example 3725000 ms is 3725 s, which gives "02:05".
        return String.format("%02d:%02d", seconds / 60 % 60, seconds % 60);
    }

    /**
     * 获取某个文件的后缀名
     *
     * @param filePath 文件路径
     */
    public static String getExtension(String filePath) {
        // Returns the lowercased text after the last dot, for example "song.MP3" gives "mp3", and
        // an empty string when there is no dot.
        int dot = filePath.lastIndexOf(".");
        if (dot == -1) return "";
        return filePath.substring(dot + 1).toLowerCase();
    }

    /**
     * Returns the file name without its extension.
     *
     * @param file The file.
     * @return The basename.
     */

    public static String getBaseName(File file) {
        String filename = file.getName();

        if (filename != null && filename.length() > 0) {
            // Cuts at the last dot, so "a.b.mp3" gives "a.b", ".nomedia" gives "", and a name
            // without a dot is returned unchanged.
            int dotindex = filename.lastIndexOf('.');
            if (dotindex > -1 && dotindex < filename.length()) {
                filename = filename.substring(0, dotindex);
            }
        }
        return filename;
    }
}
