/*
 * Holds a single process-wide SoundPool and loads the quiz failure and success sounds from assets
 * into it once.
 */
package com.velbetec.speechtrainer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

public class QuizSoundPlayer {

    private final SoundPool soundPool;
    private int failureSoundId;
    private int successSoundId;
    private boolean loaded = false;

    //Singleton object
    private static final QuizSoundPlayer instance = new QuizSoundPlayer();

    //Singleton access
    public static QuizSoundPlayer getInstance() {
        return instance;
    }

    private QuizSoundPlayer() {
        // The pool plays at most one stream at a time on the music stream; the last argument is
        // the sample-rate conversion quality.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    }

    synchronized void loadSounds(final Context context) throws IOException {
        // Synchronized together with the loaded flag, so repeated or concurrent calls load the two
        // files only once; if openFd throws, loaded stays false and a later call tries again.
        if (!loaded) {
            final AssetManager assets = context.getAssets();
            final AssetFileDescriptor failureDescriptor = assets.openFd("quiz_failure_sound.wav");
            failureSoundId = soundPool.load(failureDescriptor, 1);
            final AssetFileDescriptor successDescriptor = assets.openFd("quiz_success_sound.wav");
            successSoundId = soundPool.load(successDescriptor, 1);
            loaded = true;
        }
    }
}
