// Stand-in for MP3RadioStreamPlayer (com.piterwilson.audio, a modified source drop, not served): a plain audio-player device stand-in with only the members this app calls; it keeps the player state and plays no sound.
package com.piterwilson.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.jaudiotagger.audio.AudioFileIO;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Plays a stream URL or a local file, without an audio device: play() reports buffering and then playback
 * started (or an error for a local file that can't be read), the position runs with the clock
 * (SystemClock.uptimeMillis, so a test's looper clock drives it) while playing and not paused, and at the end
 * of the track the player stops and reports it. The duration of a local file is read from its header
 * (jaudiotagger); for a stream, or a file whose header can't be read, it is the default duration
 * (setDefaultDurationMillis, 180 s). Position and duration are given in microseconds, as the decoder gives
 * them. Events go to the delegate on the main thread.
 */
public class MP3RadioStreamPlayer {
    public enum State {
        Retrieving,
        Stopped,
        Playing
    }

    private static long defaultDurationMillis = 180000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private MP3RadioStreamDelegate delegate;
    private String urlString;
    private boolean isStream;
    private State state = State.Stopped;
    private boolean paused;
    private long duration;
    private long position;
    private long startedAt;
    private boolean released;

    private final Runnable endOfTrack = new Runnable() {
        @Override
        public void run() {
            synchronized (MP3RadioStreamPlayer.this) {
                if (state != State.Playing || paused) return;
                state = State.Stopped;
                position = 0;
            }
            report(Event.STOPPED);
        }
    };

    private enum Event { BUFFERING, STARTED, STOPPED, ERROR }

    public MP3RadioStreamPlayer() {
    }

    /** Stand-in hook: the duration used when the header gives none. */
    public static synchronized void setDefaultDurationMillis(long millis) {
        defaultDurationMillis = millis;
    }

    public synchronized void setDelegate(MP3RadioStreamDelegate delegate) {
        this.delegate = delegate;
    }

    /** A URL (scheme://...) is a network stream, anything else a local file path; the app's isStream flag is not relied on. */
    public synchronized void setUrlString(Context context, boolean isStream, String urlString) {
        this.isStream = urlString != null && urlString.contains("://");
        this.urlString = urlString;
    }

    public synchronized String getUrlString() {
        return urlString;
    }

    public synchronized State getState() {
        return state;
    }

    public void play() throws IOException {
        final long trackDuration;
        synchronized (this) {
            if (released) throw new IOException("player released");
            if (state != State.Stopped) return;
            state = State.Retrieving;
            paused = false;
            position = 0;
        }
        report(Event.BUFFERING);
        if (urlString == null || (!isStream && !new File(urlString).canRead())) {
            synchronized (this) {
                state = State.Stopped;
            }
            report(Event.ERROR);
            return;
        }
        trackDuration = isStream ? 0 : headerDuration(new File(urlString));
        synchronized (this) {
            duration = trackDuration > 0 ? trackDuration : defaultDuration();
            state = State.Playing;
            startedAt = SystemClock.uptimeMillis();
            main.postDelayed(endOfTrack, duration);
        }
        report(Event.STARTED);
    }

    private static synchronized long defaultDuration() {
        return defaultDurationMillis;
    }

    private static long headerDuration(File file) {
        try {
            Logger.getLogger("org.jaudiotagger").setLevel(Level.WARNING);
            return Math.round(AudioFileIO.read(file).getAudioHeader().getPreciseTrackLength() * 1000.0);
        } catch (Exception e) {
            return 0;
        }
    }

    public synchronized boolean isPause() {
        return paused;
    }

    /** Pauses or resumes a playing track. */
    public synchronized void setPause(boolean pause) {
        if (state != State.Playing || pause == paused) return;
        if (pause) {
            position = positionMillis();
            main.removeCallbacks(endOfTrack);
        } else {
            startedAt = SystemClock.uptimeMillis();
            main.postDelayed(endOfTrack, Math.max(0, duration - position));
        }
        paused = pause;
    }

    /** Microseconds played of the current track (0 when stopped), as the decoder's presentation time. */
    public synchronized long getCurPosition() {
        return positionMillis() * 1000;
    }

    private long positionMillis() {
        if (state != State.Playing) return 0;
        if (paused) return position;
        return Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
    }

    /** Microseconds of the current track (0 before it started), as the stream format's duration. */
    public synchronized long getDuration() {
        return duration * 1000;
    }

    /** Stops the track; the delegate gets onRadioPlayerStopped. */
    public void stop() {
        synchronized (this) {
            if (state == State.Stopped) return;
            state = State.Stopped;
            paused = false;
            position = 0;
            main.removeCallbacks(endOfTrack);
        }
        report(Event.STOPPED);
    }

    /** Frees the player; it can't play again. */
    public synchronized void release() {
        released = true;
        state = State.Stopped;
        main.removeCallbacks(endOfTrack);
    }

    private void report(final Event event) {
        final MP3RadioStreamDelegate d;
        synchronized (this) {
            d = delegate;
        }
        if (d == null) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case BUFFERING:
                        d.onRadioPlayerBuffering(MP3RadioStreamPlayer.this);
                        break;
                    case STARTED:
                        d.onRadioPlayerPlaybackStarted(MP3RadioStreamPlayer.this);
                        break;
                    case STOPPED:
                        d.onRadioPlayerStopped(MP3RadioStreamPlayer.this);
                        break;
                    default:
                        d.onRadioPlayerError(MP3RadioStreamPlayer.this);
                }
            }
        });
    }
}
