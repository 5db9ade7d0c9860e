/*
 * Draws one deck's level waveform scrolling past a centre marker, with beat ticks and a progress
 * bar, and seeks the track when a touch ends. bind attaches a channel's arrays and player from the
 * service, setPosition moves the frame under the marker, and each onDraw reads the player position
 * and eases the zoom in while playing and out while paused. A touch freezes that update until
 * release.
 */
package com.dorbeza.djstudio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorbeza.djstudio.model.AudioData;
import com.dorbeza.djstudio.player.Track;
import com.dorbeza.djstudio.service.TurnTableService;
import com.dorbeza.djstudiodemo.StyleableAttributes;

public class WaveformView extends View {
	private int barWidth = 2;
	public int[] levels;
	public int[] peaks;
    public AudioData trackData;
	private int offset;
	float progress = 0f;
	float touchX = 0f;
	float touchProgress = 0f;
	boolean touching = false;
	/**
	 * zoomMode is 1 while zoom is under 0.5, 2 up to just below 1 and 3 at 1; only mode 1 draws
	 * the progress bar.
	 */
	private int zoomMode = 1;
	private float zoom = 0f;	// 0-1
	private Paint peakPaint;
	private Paint basePaint = new Paint();
	private Paint levelPaint;
	private Paint centerPaint;
	private Track track;
	private int channel;
	private int lastLevel;
	
	/**
	 * Derives bar width from zoom: 0 gives 2 px, 0.5 gives 4 px and 1 gives 7 px.
	 */
	private void updateScale() {
		zoomMode = (int) (zoom * 2f) + 1;
		barWidth = (int) (2f + 5f * zoom);
	}
	
	/**
	 * Scales the level last read under the centre marker to a percentage of the inner height; for
	 * example, 49 at a measured height of 100 gives 50.
	 */
	public final int getLevel() {
		return lastLevel * 100 / (this.getMeasuredHeight() - 2);
	}
	
    public final void setPosition(int offset) {
    	this.offset = offset;
    }
    
    /**
     * A null service leaves everything unchanged; channel 1 takes the first arrays and player, any
     * other channel the second, each with its own bar colour.
     */
    public final void bind(TurnTableService ttService, int channel) {
    	if(ttService != null) {
    		this.channel = channel;
    		if(channel == 1) {		
    			trackData = ttService.trackData1;
    			levels = ttService.levels1;
    			peaks = ttService.beatFlags1;
    			levelPaint.setColor(0x9028acff);	// blue
    			track = ttService.player1;
    		} else { 
    			trackData = ttService.trackData2;
    			levels = ttService.levels2;
    			peaks = ttService.beatFlags2;
    			levelPaint.setColor(0x90cc0000);	// red
    			track = ttService.player2;
    		}
    	}
    }

    /**
     * Re-reads only the beat-flag array, leaving the rest as bound; any channel other than 1 takes
     * the second array.
     */
    public final void reset(TurnTableService ttService, int channel) {
    	if(channel == 1)
    		peaks = ttService.beatFlags1;
    	else
    		peaks = ttService.beatFlags2;
    }
    
	public WaveformView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);		
		basePaint.setAntiAlias(false);
		basePaint.setColor(0x90000000);
		basePaint.setTextSize(14f);
		basePaint.setFakeBoldText(true);
		
		peakPaint = new Paint();
		peakPaint.setAntiAlias(false);
		peakPaint.setColor(0x60ffffff);
		peakPaint.setTextSize(14f);
		peakPaint.setFakeBoldText(true);
		
		levelPaint = new Paint();
		
		centerPaint = new Paint();
		centerPaint.setAntiAlias(false);
		centerPaint.setColor(0x90ff0000);
		
		trackData = null;
		offset = 0;
		
		TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, StyleableAttributes.skinAttributes); 
		setBackgroundResource(typedArray.getResourceId(42, com.dorbeza.djstudiodemo.R.drawable.view_waveform_bg));
		typedArray.recycle();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		if(track != null && !touching) {
			// Progress is a fraction of duration; the +1 avoids dividing by zero when duration is
			// 0.
			float progress = track.position * 1f / ( track.getDuration() + 1 );
			if( progress < 0 )
				progress = 0f;
			if( progress > 100)
				progress = 100f;
			this.progress = progress;
			touchX = progress * this.getWidth() / 100f;
			if(track.playing)
			{
				zoom += 0.1f;	// zoom to 1f
				if(zoom > 1f)
					zoom = 1f;
				updateScale();
			}
			else {
				zoom -= 0.1f;	// zoom out to 0f
				if(zoom <= 0f)
					zoom = 0f;
				updateScale();
			}
		}
		
		switch(zoomMode) {
		case 1:
			if(progress > 0) {
				canvas.drawRect(0, this.getHeight() / 10, this.getWidth() * progress, this.getHeight() - this.getHeight() / 10, peakPaint);
			}
			break;
		}
		
		// draw levels
		try {
			int w = this.getMeasuredWidth();
			int h = this.getMeasuredHeight();
			
			if(trackData != null && levels != null) {
				int baseline = h - 6;
				// start is the first column with data, since the screen centre shows frame offset;
				// with width 400, bar 2 and offset 30, start is 70.
				int start = w / (barWidth * 2) - offset;
				
				if(start <= 0)
					start = 0;
				
				for(int i = start; i < w / barWidth; i++) {
					// Column i shows frame offset + i minus half the columns; frames past the end
					// repeat the last frame, and indexes beyond levels are skipped.
					int level = (offset + i - w / (barWidth *2));
					if(level >= trackData.getNumFrames() - 1)
						level = trackData.getNumFrames() - 1;
					
					if(level >= levels.length) continue;

					// Channel 1 bars rise from the bottom baseline; channel 2 bars hang from the
					// top.
					if(channel == 1) {
						 canvas.drawRect(i*barWidth, baseline - (levels[level] / 2), i*barWidth+barWidth, baseline, levelPaint);
						 if(peaks != null && level - 1 > 0 && ( peaks[level-1] < peaks[level])) // beats
							 canvas.drawRect(i*barWidth, h-5,  i*barWidth + 4, h-1, peakPaint);
					}
					else if(channel == 2) {
						canvas.drawRect(i*barWidth, 5, i*barWidth+barWidth, levels[level] / 2, levelPaint);
						 if(peaks != null && level - 1 > 0 && ( peaks[level-1] < peaks[level])) // beats
							 canvas.drawRect(i*barWidth, 1,  i*barWidth + 4, 5, peakPaint);
					}
				}
				
				// Keeps the level under the centre marker for getLevel.
				if(offset < trackData.getNumFrames())
					lastLevel = levels[offset];
			}
			
			// center marker
			canvas.drawRect(this.getWidth() / 2 - 2, 0, this.getWidth() / 2, this.getHeight(), centerPaint);
		} catch (Exception e) { }
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// On release the stored fraction becomes a seek target; for example, 0.25 of a duration of
		// 200000 seeks to 50000.
		if(ev.getAction() == MotionEvent.ACTION_UP) {
			touching = false;
			float pct = this.touchProgress;
			if(track != null) {
				int newtime = (int) (pct * track.getDuration());
				track.seekTo(newtime);
			}
		}
		else if(ev.getAction() == MotionEvent.ACTION_CANCEL)
			touching = false;
		else if(ev.getAction() == MotionEvent.ACTION_MOVE || ev.getAction() == MotionEvent.ACTION_DOWN){
			touching = true;
			this.touchX = ev.getX();
			if(this.touchX < 0)
				this.touchX = 0f;
			if(this.touchX > this.getWidth())
				this.touchX = (float) this.getWidth();
			this.progress = this.touchX * 1f / this.getWidth();
			this.touchProgress = this.progress;
		}
		return true;
	}
}
