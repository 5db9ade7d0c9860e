/*
 * Plays a file through Android's MediaPlayer and keeps its own state field in step with the
 * player's lifecycle. The constructor prepares the player synchronously and then reads a stored
 * BPM for the file. If prepare fails, the player is left null and the state is set to error.
 * startPlayback calls prepare again whenever the player is null, and stopPlayback releases the
 * player, so starting after a stop builds a new one. onPlaybackUpdate turns a platter level into a
 * pause, a start or a seek.
 */
package com.dorbeza.djstudio.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.dorbeza.djstudio.utils.BpmStore;

import java.io.File;

public final class MediaPlayerTrack extends Track implements MediaPlayer.OnPreparedListener, Runnable
{
    private MediaPlayer mediaPlayer;
    /**
     * Holds Track.STATE_* codes. It is package-visible so MediaCompletionListener can set it to
     * stopped.
     */
    int state = Track.STATE_IDLE;
    private String path;
    
    TrackListener trackListener;
    
	public MediaPlayerTrack(final Context context, final String path, final int deckId)
    {
        this.deckId = deckId;

        this.context = context;
        this.path = path;
        // prepare runs before file is assigned, so it may use only context and path, which are set
        // just above.
        prepare();
        this.file = new File(path);
        this.bpm = BpmStore.readBpm(file);
    }

	@Override
	protected final void prepare()
    {
        // Loads the cue sounds and clears key states before the player is built.
        super.prepare();
        try
        {

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(context, Uri.parse(path));
            mediaPlayer.setOnPreparedListener(this);
            // Because prepare() blocks until the player is ready, onPrepared has nothing to do and
            // the state can become ready right after it.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaCompletionListener(this));
            state = Track.STATE_READY;
        } catch (Exception e)
        {
            Log.e("Track", "init:" + e.getMessage());
            e.printStackTrace();
            state = Track.STATE_ERROR;
            // Releases a half-built player so a failed prepare holds no native resources. The null
            // then marks the error through the check below.
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mediaPlayer == null)
            state = Track.STATE_ERROR;
    }

    @Override
    public final void onPrepared(MediaPlayer mp)
    {

    }
    
	@Override
	public final void setPitch(float pitch)
    {
    }

	@Override
	public final void setVolume(float left, float right)
    {
        try
        {
            if (mediaPlayer != null)
                mediaPlayer.setVolume(left, right);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
	@Override
	public final void seekTo(int position)
    {
        // Positions are clamped to [0, duration]. For example, with a duration of 180000 ms, a
        // request of 200000 becomes 180000 and -5 becomes 0.
        if (mediaPlayer == null || state == Track.STATE_IDLE)
            return;
        if (position <= 0)
            position = 0;
        if (position >= this.getDuration())
            position = this.getDuration();
        try
        {
            mediaPlayer.seekTo(position);
            // The position is recorded only after the player accepts the seek. An
            // IllegalStateException leaves both unchanged.
            super.seekTo(position);
        } catch (IllegalStateException e)
        {
            
        }
    }
    
	@Override
	public final void onPlaybackUpdate(int position, float level, float faderLevel)
    {
        super.onPlaybackUpdate(position, level, faderLevel);
        // A zero level pauses playback. Any other level starts it, and if |level| differs from
        // faderLevel it re-seeks to the position last recorded by seekTo. For example, level -0.5
        // with fader 1.0 gives 0.5 ≠ 1.0, so it seeks.
        if (level == 0)
        {
            this.pause();
        } else {
            startPlayback();
            if (Math.abs(level) != faderLevel)
            {
                this.seekTo(this.position);
            }
        }
    }
    
	@Override
	public final void setCompletionListener(TrackListener listener)
    {
        this.trackListener = listener;
    }
    
	@Override
	public final void startPlayback()
    {
        // Idle blocks starting entirely. Ready, paused, stopped and error states fall through.
        if (state == Track.STATE_IDLE || state == Track.STATE_PLAYING)
        {
            return;
        }
        try
        {
            if (mediaPlayer != null)
            {
                mediaPlayer.start();
                state = Track.STATE_PLAYING;
            } else
            {
                // This path runs after stopPlayback or a failed prepare has nulled the player.
                prepare();

                if (mediaPlayer != null)
                {
                    mediaPlayer.start();
                    state = Track.STATE_PLAYING;
                }
            }
        } catch (Exception e) {
            // Falling back to idle makes later startPlayback calls return at once.
            state = Track.STATE_IDLE;
        }
    }

    @Override
	public final void pause()
    {
        // Only a playing track can pause, so repeated calls do nothing.
        if (mediaPlayer == null || state != Track.STATE_PLAYING)
            return;
        try
        {
            mediaPlayer.pause();
            state = Track.STATE_PAUSED;
        } catch (IllegalStateException e)
        {
            state = Track.STATE_IDLE;
        }
    }
    
	@Override
	public final void stopPlayback()
    {
        if (mediaPlayer == null || (state != Track.STATE_PLAYING && state != Track.STATE_PAUSED))
            return;
        try
        {
            // The player is stopped and then released, and nulling it makes the next startPlayback
            // rebuild it through prepare.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            state = Track.STATE_STOPPED;
        } catch (IllegalStateException ex)
        {
            state = Track.STATE_IDLE;
        }
    }

	@Override
	public final int getPosition()
    {
        int pos = 0;
        // Returns 0 with no player, while idle, or when the player throws.
        if (mediaPlayer == null || state == Track.STATE_IDLE)
            return pos;
        try
        {
            pos = mediaPlayer.getCurrentPosition();
        } catch (Exception e)
        {
        }
        return pos;
    }
    
	@Override
	public final int getDuration()
    {
        // With no player the duration is 0, so seekTo clamps every position to 0.
        int dur = 0;
        if (mediaPlayer != null)
        {
            try {
                dur = mediaPlayer.getDuration();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dur;
    }
    
	@Override
	public final int getPlayerState()
    {
        return state;
    }

	@Override
    public final void release() {
        // Frees only the MediaPlayer. The state field keeps its last value.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
