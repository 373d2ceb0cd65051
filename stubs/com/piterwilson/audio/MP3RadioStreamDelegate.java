// Stand-in for MP3RadioStreamPlayer (com.piterwilson.audio, a modified source drop, not served): a plain audio-player device stand-in with only the members this app calls; it keeps the player state and plays no sound.
package com.piterwilson.audio;

/**
 * Player events, on the main thread.
 */
public interface MP3RadioStreamDelegate {
    void onRadioPlayerPlaybackStarted(MP3RadioStreamPlayer player);

    void onRadioPlayerStopped(MP3RadioStreamPlayer player);

    void onRadioPlayerError(MP3RadioStreamPlayer player);

    void onRadioPlayerBuffering(MP3RadioStreamPlayer player);
}
