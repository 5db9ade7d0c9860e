/*
 * Base deck type that holds the state a deck shares across players: mixer levels, cue and loop
 * points, hot cues, key states and effect settings. Subclasses override the playback methods,
 * which do nothing here, and may use the inherited thread for decoding. prepare loads two cue
 * sounds into a SoundPool and clears the eight key states. updateVolumes reads the cueing
 * preference and turns master volume, fader, balance and the active effect into a left/right
 * volume passed to setVolume.
 */
package com.dorbeza.djstudio.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;

import com.dorbeza.djstudio.listeners.CheckChangeListener;
import com.dorbeza.djstudio.waveform.WaveformListener;
import com.dorbeza.djstudio.service.TurnTableService;
import com.dorbeza.djstudiodemo.R;

import java.io.File;
import java.util.HashMap;

public class Track extends Thread implements CheckChangeListener {
    public static int UP_SOUND_INDEX = 0;
    public static int DOWN_SOUND_INDEX = 1;
    /**
     * State codes stored by subclasses and returned from getPlayerState.
     */
    public static int STATE_IDLE = 0;
    public static int STATE_READY = 1;  // prepare() is done.
    public static int STATE_PLAYING = 2;
    public static int STATE_PAUSED = 3;
    public static int STATE_STOPPED = 4;
    public static int STATE_ERROR = 5;
    protected SoundPool soundPool;
    protected HashMap<Integer, Integer> soundIds;
    protected float peakVolume;
    WaveformListener waveformListener;
    protected Context context;
    private float pitchOffset;
    private int prevPosition;
    /**
     * Refreshed from preferences on every updateVolumes call.
     */
    boolean cueingEnabled;
    public int levelLeft;
    public int levelCenter;
    public int levelRight;
    public float playbackRate;
    public int masterVolume;
    public int holdStart;
    public int holdEnd;
    public int seekTarget;
    public int seekThreshold;
    public int cuePosition;
    public int cueLimit;
    public float scratchGain;
    public int bpm;
    public int beatCount;
    public int faderLevel;
    public boolean playing;
    public int balance;
    public int deckId;
    public File file;
    public boolean ready;
    /**
     * Advances in steps of 0.5 through the beat-loop effect in updateVolumes.
     */
    private double cueStage;
    public boolean autoCue;
    public boolean loopEnabled;
    public float gain;
    public int position;
    public boolean scratchEnabled;
    public SparseBooleanArray keyStates;
    /**
     * Ten hot-cue slots, where -1 marks an empty slot.
     */
    public float[] hotCueStarts;
    public float[] hotCueEnds;
    /** The screen shows the remaining time instead of the elapsed time. */
    public boolean showRemaining;

    // Effect
    public boolean effectEnabled;
    public boolean prevEffectEnabled;
    public int effectType;
    public float effectDepth;
    public float effectAmount;
    
    public Track() {
    	pitchOffset = 0.0f;
        prevPosition = -1;
        cueingEnabled = true;
        levelLeft = 100;
        levelCenter = 100;
        levelRight = 100;
        playbackRate = 1.0f;
        masterVolume = 100;
        holdStart = 0;
        holdEnd = 0;
        seekTarget = 0;
        seekThreshold = 0;
        cuePosition = 0;
        cueLimit = 0;
        scratchGain = 1.0f;
        bpm = 0;
        beatCount = 0;
        faderLevel = 50;
        playing = false;
        balance = 50;
        deckId = 0;
        file = null;
        ready = false;
        cueStage = 0;
        autoCue = false;
        loopEnabled = false;
        gain = 0.0f;
        position = 0;
        scratchEnabled = false;
        keyStates = new SparseBooleanArray();
        hotCueStarts = new float[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        hotCueEnds = new float[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        effectEnabled = false;
        prevEffectEnabled = false;
        effectType = 1;
        effectDepth = 0.0f;
        effectAmount = 0.0f;
    }

    /**
     * Returns 0 where a subclass has no equalizer.
     */
    public int setEqualizerGain(final int band, final double gain) {
    	return 0;
    }

    protected void prepare() {
        try {
            // Up to two streams play at once. A load failure is only printed, and the key states
            // are still reset.
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
            soundIds = new HashMap<Integer, Integer>();
            soundIds.put(UP_SOUND_INDEX, soundPool.load(context, R.raw.up, 1));
            soundIds.put(DOWN_SOUND_INDEX, soundPool.load(context, R.raw.down, 1));

        } catch (Exception e) {
            e.printStackTrace();
        }

        keyStates.put(1, false);
        keyStates.put(2, false);
        keyStates.put(3, false);
        keyStates.put(4, false);
        keyStates.put(5, false);
        keyStates.put(6, false);
        keyStates.put(7, false);
        keyStates.put(8, false);
    }

    public void setPitch(final float pitch) {

    }

    public void setVolume(final float left, final float right) {

    }

    /**
     * Records the position only. Subclasses call this after moving their player.
     */
    public void seekTo(final int position) {
        this.position = position;
    }

    public void onPlaybackUpdate(int position, float level, float faderLevel) {
    }

    public final void setWaveformListener(final WaveformListener listener) {
        waveformListener = listener;
    }

    public void setCompletionListener(TrackListener completionListener) {
    }

    public final void setAutoCue(boolean autoCue) {
        this.autoCue = autoCue;
    }

    public void markStopped() {
        this.playing = false;
    }

    public final void setLoopEnabled(boolean loopEnabled) {
        this.loopEnabled = loopEnabled;
    }

    public void markStarted() {
        this.playing = true;
    }

    public void setEffectEnabled(final boolean enabled) {
        this.effectEnabled = enabled;
    }

    public final void updateVolumes() {
        float effectGainLeft = 1.0f;
        float effectGainRight = 1.0f;

        cueingEnabled = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_enableCueing", false);

        // Toggling the effect resets scratchGain and the beat-loop stage so each use starts fresh.
        if (effectEnabled != prevEffectEnabled) {
            scratchGain = 1.0f;
            cueStage = 0;
            prevEffectEnabled = effectEnabled;
        }
        
        if (effectEnabled) {
            if (effectType == 6) {
                // split the volume between the channels by depth and amount
                effectGainLeft = (1.0f - effectDepth) / 2.0f * ((1.5f + effectAmount) / 2.0f);
                effectGainRight = (1.0f + effectDepth) / 2.0f * ((1.5f + effectAmount) / 2.0f);
            } else if (effectType == 7) {
                // Each call lowers scratchGain by 0.01 × (1 + depth), so with depth 1 it falls
                // from 1 to 0 in 50 calls.
                scratchGain -= 0.01f * (1.0f + effectDepth);
                if (scratchGain <= 0) {
                    scratchGain = 0;

                    effectGainLeft = 1.0f;
                    effectGainRight = 1.0f;
                }
            } else if (effectType == 8 && bpm > 0) {
                // Update Cue limit.
                if (cueStage == 0.0) {
                    cuePosition = position;
                    cueLimit = cuePosition + 60000 / bpm;
                    cueStage += 0.5;
                    // Backward Seeking
                } else if (cueStage == 1) {
                    seekTo(cuePosition);
                    cueStage += 0.5;
                    // Forward Seeking
                } else if (cueStage == 2) {
                    cuePosition = position;
                    cueLimit = cuePosition + 60000 / bpm;
                    cueStage = 0.5;
                }
                // Triggering Cue
                if (position >= cueLimit) {
                    cueStage += 0.5;
                }
            }
            prevEffectEnabled = effectEnabled;
        }

        // When cueing is on and a sample is loaded, the left side uses balance, the right uses 100
        // − balance, and effect gains are ignored. For example, 100 × 50 × 50 × 0.000001 gives
        // 0.25 per side.
        if (cueingEnabled && TurnTableService.sampleLoaded) {
            setVolume(masterVolume * faderLevel * balance * 0.000001f, masterVolume * faderLevel * (100 - balance) * 0.000001f);
        } else {
            // Both sides scale by balance, so only the effect gains make left and right differ.
            setVolume(effectGainLeft * (masterVolume * faderLevel * balance) * 0.000001f, effectGainRight * (masterVolume * faderLevel * balance) * 0.000001f);
        }
    }

    /**
     * Cue button: false (press) previews from the cue point, true (release) goes back to it and
     * stops there.
     */
    public void cue(boolean back) {
        // On release it pauses before seeking. On press it seeks before starting.
        if (back) pause();
        seekTo(cuePosition);
        if (!back) startPlayback();
    }

    @Override
    public void onCheckedChanged(boolean checked) {
        setEffectEnabled(checked);
    }

    public void startPlayback() {
    }

    public void pause() {
    }

    public void stopPlayback() {
    }

    public int getPosition() {
        return 0;
    }

    public int getDuration() {
        return 0;
    }

    public final int getBpm() {
        return bpm;
    }

    public int getPlayerState() {
        return 0;
    }

    /**
     * Frees the SoundPool, then interrupts the thread and blocks until its run() returns.
     */
    public void release() {
        soundPool.release();
        interrupt();
        try {
            join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
