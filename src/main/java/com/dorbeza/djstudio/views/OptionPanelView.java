/*
 * Holds one deck's option controls and moves values between them and a Track taken from the
 * TurnTableService. The constructor looks up every child view and attaches listener objects that
 * are each given this panel. bind then picks the deck, rebuilds the playlist adapter and pushes
 * the deck's stored settings onto the sliders, knobs and labels. The loop-length buttons are
 * handled here by onTouch, which writes cue bounds onto the shared Track and keeps its loop on
 * only while a finger is down. Playlist rows call back into showFileActions, and the panel
 * refreshes its playlist and tempo label each time it becomes visible.
 */
package com.dorbeza.djstudio.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorbeza.djstudio.adapter.PlaylistAdapter;
import com.dorbeza.djstudio.listeners.ControlChangeListener;
import com.dorbeza.djstudio.listener.FileActionListener;
import com.dorbeza.djstudio.player.Track;
import com.dorbeza.djstudio.service.TurnTableService;
import com.dorbeza.djstudio.utils.TimeFormatter;
import com.dorbeza.djstudiodemo.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Options panel for one deck. It inflates its controls into itself and wires the EQ, BPM, loop, FX
 * and playlist controls. Deck values are copied onto the controls only in bind.
 */
public class OptionPanelView extends RelativeLayout implements View.OnTouchListener, FileActionListener {

	private LayoutInflater inflater;
	/**
	 * Prints at most one decimal digit and no trailing zero, so 1.0 prints as "1" and 1.5 as
	 * "1.5".
	 */
	static DecimalFormat valueFormat = new DecimalFormat("0.#");

	Context context;

	EqualizerSlider eqSlider1;
	EqualizerSlider eqSlider2;
	EqualizerSlider eqSlider3;
	ImageButton eqResetButton;

	ImageView bpmLed;
	PitchView bpmPitchView;
	TextView bpmText;

	Button bpmPlusButton;
	Button bpmMinusButton;
	Button bpmAdjustButton;
	Button bpmSaveButton;
	Button bpmSyncButton;
	TextView adjustedBpmText;

	Button loop8Button;
	Button loop4Button;
	Button loop2Button;
	Button loop1Button;
	Button loop12Button;
	Button loop14Button;
	Button loop18Button;
	Button loop116Button;
	Button loopInButton;
	Button loopOutButton;
	ToggleButton loopToggle;
	TextView loopInText;
	TextView loopOutText;

	ImageButton fxPrevButton;
	ImageButton fxNextButton;
	EffectsView effectsView;
	PotentioView brakePotentio;
	PotentioView gainPotentio;
	TextView fxNameText;
	ToggleButton lockToggle;

	ListView playlistView;
	Button playlistAddButton;
	Button playlistClearButton;
	PlaylistAdapter playlistAdapter;

	/**
	 * In bind, 1 selects player1 and any other value selects player2.
	 */
	int deckIndex = 0;
	int detectedBpm = 0;
	boolean tapping = false;

	ControlChangeListener listener;

	TurnTableService turnTableService;
	/**
	 * The Track every handler here reads and writes; it stays null until bind is called with a
	 * non-null service, and may still be null if that player is null.
	 */
	Track deck;

	int[] equalizerValues = new int[10];
	ArrayList<Long> tapTimes = new ArrayList<Long>();
	ArrayList<Integer> bpmEstimates = new ArrayList<Integer>();

	public OptionPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		// Inflating with attachToRoot true makes the layout's views children of this panel, so
		// every findViewById below must run after this call.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_options_panels, this, true);

		eqSlider1 = (EqualizerSlider) this.findViewById(R.id.eq_1);
		eqSlider2 = (EqualizerSlider) this.findViewById(R.id.eq_2);
		eqSlider3 = (EqualizerSlider) this.findViewById(R.id.eq_3);
		eqResetButton = (ImageButton) this.findViewById(R.id.eq_reset);

		bpmLed = (ImageView) this.findViewById(R.id.bpm_led);
		bpmPitchView = (PitchView) this.findViewById(R.id.bpm_pitchview);
		bpmText = (TextView) this.findViewById(R.id.bpm_tv);
		bpmSyncButton = (Button) this.findViewById(R.id.btn_bpm_sync);
		bpmPlusButton = (Button) this.findViewById(R.id.btn_bpm_plus);
		bpmMinusButton = (Button) this.findViewById(R.id.btn_bpm_minus);
		bpmAdjustButton = (Button) this.findViewById(R.id.btn_bpm_adjust);
		bpmSaveButton = (Button) this.findViewById(R.id.btn_bpm_save);
		adjustedBpmText = (TextView) this.findViewById(R.id.tv_adjusted_bpm);

		loop8Button = (Button) this.findViewById(R.id.btn_loop_8);
		loop4Button = (Button) this.findViewById(R.id.btn_loop_4);
		loop2Button = (Button) this.findViewById(R.id.btn_loop_2);
		loop1Button = (Button) this.findViewById(R.id.btn_loop_1);
		loop12Button = (Button) this.findViewById(R.id.btn_loop_1_2);
		loop14Button = (Button) this.findViewById(R.id.btn_loop_1_4);
		loop18Button = (Button) this.findViewById(R.id.btn_loop_1_8);
		loop116Button = (Button) this.findViewById(R.id.btn_loop_1_16);
		loopInButton = (Button) this.findViewById(R.id.btn_loop_in);
		loopOutButton = (Button) this.findViewById(R.id.btn_loop_out);
		loopToggle = (ToggleButton) this.findViewById(R.id.btn_loop);
		loopInText = (TextView) this.findViewById(R.id.tv_loop_in);
		loopOutText = (TextView) this.findViewById(R.id.tv_loop_out);

		fxPrevButton = (ImageButton) this.findViewById(R.id.btn_fx_prev);
		fxNextButton = (ImageButton) this.findViewById(R.id.btn_fx_next);
		effectsView = (EffectsView) this.findViewById(R.id.view_fx);
		brakePotentio = (PotentioView) this.findViewById(R.id.brake);
		gainPotentio = (PotentioView) this.findViewById(R.id.gain);
		fxNameText = (TextView) this.findViewById(R.id.tv_fx_name);
		lockToggle = (FontToggleButton) this.findViewById(R.id.toggle_lock);

		playlistView = (ListView) this.findViewById(R.id.list_playlist);
		playlistAddButton = (Button) this.findViewById(R.id.btn_pl_add);
		playlistClearButton = (Button) this.findViewById(R.id.btn_pl_clear);

		eqSlider1.setListener(new EffectZeroListener(this));
		eqSlider2.setListener(new EffectTwoListener(this));
		eqSlider3.setListener(new EffectThreeListener(this));

		eqResetButton.setOnClickListener(new ResetAllListener(this));

		// The eight loop-length buttons share this panel's onTouch, which tells them apart by view
		// id.
		loop8Button.setOnTouchListener(this);
		loop4Button.setOnTouchListener(this);
		loop2Button.setOnTouchListener(this);
		loop1Button.setOnTouchListener(this);
		loop12Button.setOnTouchListener(this);
		loop14Button.setOnTouchListener(this);
		loop18Button.setOnTouchListener(this);
		loop116Button.setOnTouchListener(this);

		bpmPitchView.setListener(new LedSliderListener(this));

		bpmSyncButton.setOnClickListener(new SyncListener(this));
		bpmPlusButton.setOnClickListener(new IncreaseRateListener(this));
		bpmMinusButton.setOnClickListener(new DecreaseRateListener(this));
		bpmAdjustButton.setOnClickListener(new TapTempoListener(this));
		bpmSaveButton.setOnClickListener(new BpmSetListener(this));
		loopInButton.setOnClickListener(new CueSetListener(this));
		loopOutButton.setOnClickListener(new CueResetListener(this));

		loopToggle.setOnClickListener(new LoopButtonListener(this));
		brakePotentio.setListener(new SpeedListener(this));
		gainPotentio.setListener(new OffsetListener(this));

		// bind replaces this listener with the deck itself once it finds a deck.
		effectsView.setListener(new PlayToggleListener(this));
		fxPrevButton.setOnClickListener(new PrevPresetListener(this));
		fxNextButton.setOnClickListener(new NextPresetListener(this));
		// Before bind, the FX label and lock toggle reflect whatever effect the EffectsView starts
		// with; bind sets both again from the deck.
		fxNameText.setText(effectsView.getEffectName());

		lockToggle.setOnCheckedChangeListener(new PresetCheckListener(this));
		lockToggle.setChecked(effectsView.isEffectEnabled(effectsView.getEffect()));

		playlistAddButton.setOnClickListener(new SelectButtonListener(this));
		playlistClearButton.setOnClickListener(new ClearPlaylistListener(this));
	}

	/**
	 * Builds a fresh adapter over the service's playlist instead of updating the old one, passing
	 * this panel as the FileActionListener for row actions; it does nothing until a service has
	 * been bound.
	 */
	public final void refreshPlaylist() {
		if (turnTableService != null) {
			playlistAdapter = new PlaylistAdapter(context, turnTableService.playlist, this);
			playlistView.setAdapter(playlistAdapter);

		}
	}

	@Override
	public final void showFileActions(View anchor, final int position, String list) {

		// Both branches hand the row position to their listener so the chosen action applies to
		// that entry; PopupMenu needs API 14, so older devices get a titled list dialog built from
		// the pl_action_list array.
		if (turnTableService != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				PopupMenu popup = new PopupMenu(this.context, anchor);
				popup.inflate(R.menu.pl_actions);
				popup.setOnMenuItemClickListener(new PlaylistMenuListener(this, position));
				popup.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
				builder.setTitle("Pick an action").setItems(this.context.getResources().getTextArray(R.array.pl_action_list), new PlaylistDialogListener(this, position));
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
	}

	public final void setListener(ControlChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * With a null service only the index and service fields change; the previous deck and the
	 * controls keep their current state.
	 */
	public final void bind(TurnTableService turnTableService, int deckIndex) {

		this.deckIndex = deckIndex;
		this.turnTableService = turnTableService;

		if (turnTableService != null) {

			// Any index other than 1, including the field's default 0, maps to player2.
			if (deckIndex == 1) {
				deck = turnTableService.player1;
			} else {
				deck = turnTableService.player2;
			}

			bpmLed.setBackgroundResource(R.drawable.led_on);
			playlistAdapter = new PlaylistAdapter(context, turnTableService.playlist, this);
			playlistView.setAdapter(playlistAdapter);

			if (deck != null) {

				effectsView.setSettings(deck);
				// From here the EffectsView reports to the deck instead of the PlayToggleListener
				// set in the constructor.
				effectsView.setListener(deck);
				loopToggle.setChecked(deck.autoCue);
				effectsView.setEffect(deck.effectType);
				fxNameText.setText(effectsView.getEffectName());
				lockToggle.setChecked(effectsView.isEffectEnabled(effectsView.getEffect()));
				loopInText.setText(TimeFormatter.format(deck.seekTarget));
				loopOutText.setText(TimeFormatter.format(deck.seekThreshold));
				eqSlider1.setValue(deck.levelLeft);
				eqSlider2.setValue(deck.levelCenter);
				eqSlider3.setValue(deck.levelRight);
				// scratchGain is a factor: 1.0 gives 100, the centre of the PitchView's 50 to 150
				// range, and PitchView.setValue clamps anything outside it.
				bpmPitchView.setValue((int) (deck.scratchGain * 100));
				// playbackRate 1.0 gives 50, the centre of the PotentioView's 0 to 100 range,
				// which draws the knob at zero rotation.
				brakePotentio.setValue((int) (50 * deck.playbackRate));
				gainPotentio.setValue(deck.faderLevel);
				// The effective tempo is truncated, e.g. bpm 128 with scratchGain 1.05 gives 134.4
				// and prints "134".
				bpmText.setText("" + (int) (deck.bpm * deck.scratchGain));
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (deck != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				// On press the loop starts one beat behind the playhead: with bpm 120 a beat is
				// 60000 / 120 = 500, so position 10000 gives cuePosition 9500.
				if (deck.bpm > 0) {
					deck.cuePosition = deck.position - (60000 / deck.bpm);
				} else {
					deck.cuePosition = deck.position;
				}

				// Loop length in beats; 750 ms per beat is used when no BPM is known
				float val = 1.0f;
				// Any id not listed keeps the default of one beat.
				switch (v.getId()) {
				case R.id.btn_loop_1_2:
					val = 0.5f;
					break;
				case R.id.btn_loop_1_4:
					val = 0.25f;
					break;
				case R.id.btn_loop_1_8:
					val = 0.125f;
					break;
				case R.id.btn_loop_1_16:
					val = 0.0625f;
					break;
				case R.id.btn_loop_8:
					val = 8.0f;
					break;
				case R.id.btn_loop_4:
					val = 4.0f;
					break;
				case R.id.btn_loop_2:
					val = 2.0f;
					break;
				case R.id.btn_loop_1:
					val = 1.0f;
					break;

				}

				// cueLimit is cuePosition plus the chosen beats: the 1/2 button at bpm 120 gives
				// 9500 + 0.5 * 500 = 9750; with no BPM the 1/4 button gives position + 187.5,
				// which the int cast truncates to position + 187.
				if (deck.bpm > 0) {
					deck.cueLimit = (int) (deck.cuePosition + (val * (60000 / deck.bpm)));
				} else {
					deck.cueLimit = (int) (deck.cuePosition + (val * 750));
				}

				deck.setLoopEnabled(true);

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Releasing the button ends the loop, so a loop lasts only while its button is
				// held.
				deck.setLoopEnabled(false);
			}
		}
		// Returning false lets each button still run its own touch handling, such as its pressed
		// state.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming every touch that reaches the panel itself keeps taps on its empty areas from
		// passing up to the parent.
		return true;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// Also runs when an ancestor's visibility changes; on becoming visible the playlist and
		// tempo label are rebuilt so changes made while hidden show up.
		if (visibility == View.VISIBLE) {
			refreshPlaylist();
			if (deck != null) {
				bpmText.setText("" + (int) (deck.bpm * deck.scratchGain));
			}
		}
		super.onVisibilityChanged(changedView, visibility);
	}
}
