/*
 * Runs the two-deck turntable screen. It inflates the decks, option panels and crossfader, wires
 * their touches to the players held by turnTableService, and keeps the views in step with that
 * service. Control goes from the views into the service through the listener callbacks
 * onValueChanged and onSelect. It comes back from the service through handleEvent, which mirrors
 * deck state onto toggles, platters, spinners and waveforms. While the activity is in the
 * foreground, a Timer started in onResume posts refreshDisplay to the UI thread every 16 ms, and
 * that loop also applies looping, auto-cue and crossfader balance to both players. Files chosen
 * before the service is set wait in pendingFiles until onServiceConnected loads them.
 */
package com.dorbeza.djstudiodemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewAnimator;

import com.dorbeza.djstudio.listeners.ControlChangeListener;
import com.dorbeza.djstudio.model.Track;
import com.dorbeza.djstudio.player.Mpg123Track;
import com.dorbeza.djstudio.service.TurnTableService;
import com.dorbeza.djstudio.utils.PrefConstants;
import com.dorbeza.djstudio.utils.TimeFormatter;
import com.dorbeza.djstudio.utils.AnalyticsTracker;
import com.dorbeza.djstudio.views.FaderView;
import com.dorbeza.djstudio.views.OptionPanelView;
import com.dorbeza.djstudio.views.SimpleSoundLevelView;
import com.dorbeza.djstudio.views.TurntableView;
import com.dorbeza.djstudio.views.WaveformView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered in initViews as the listener of both option panels, both platters and the crossfader.
 * Value changes from them arrive in onValueChanged, and their requests to pick a file arrive in
 * onSelect.
 */
public class TwinTurnTableActivity extends BaseActivity implements
        ControlChangeListener 
{
    TextView timeText1;
    TextView timeText2;
    Button callButton1;
    Button callButton2;
    ProgressBar progressBar1;
    ProgressBar progressBar2;
    ToggleButton automixToggle;
    ImageButton samplesButton;

    ViewAnimator discSwitcher;

    ImageButton sideLeftButton;
    ImageButton sideRightButton;
    // Turntable panel

    TurntableView jogView1;
    TurntableView jogView2;

    // Option Panels
    RelativeLayout optionLayout1;
    RelativeLayout optionLayout2;

    OptionPanelView optionPanel1;
    OptionPanelView optionPanel2;
    // settings
    Button settingsButton;
    ToggleButton recordToggle;

    // WaveForm
    WaveformView waveformView1;
    WaveformView waveformView2;
    // Volume indicators
    SimpleSoundLevelView soundLevel1;
    SimpleSoundLevelView soundLevel2;
    // Track title
    TextView titleText1;
    TextView titleText2;
    // Play
    ToggleButton playToggle1;
    ToggleButton playToggle2;
    // Cue
    Button cueButton1;
    Button cueButton2;

    // Crossfader
    FaderView fader;

    /**
     * Request code of the pending browse, saved by onSelect. openBrowser may only run later, from
     * the ad's close callback, and still needs to load the file into the deck that asked.
     */
    private int browseRequestCode;

    /**
     * Paths waiting for the service, indexed by deck minus one: slot 0 is deck 1 and slot 1 is
     * deck 2. onCreate and onActivityResult fill them, and onServiceConnected loads and empties
     * them.
     */
    private String[] pendingFiles = new String[2];

    // UI Handler
    Handler handler = new Handler();

    int shownPanelId1 = -1;
    int shownPanelId2 = -1;
    int checkedOptionId1 = -1;
    int checkedOptionId2 = -1;

   
    /**
     * Reloaded from the pref_enableAutomix preference on every onResume; applyAutomix copies it to
     * the service and to the automix toggle.
     */
    boolean automixEnabled = false;

    /**
     * Host of the URI that launched the activity when it was not an MP3. onServiceConnected opens
     * the matching screen once and then clears it.
     */
    private String launchTarget;

    /**
     * Reloaded from pref_enableWF on every onResume. While it is false, refreshDisplay neither
     * positions nor redraws the waveforms, and updateLayoutVisibility leaves their visibility
     * alone.
     */
    private boolean waveformEnabled = false;

	PowerManager.WakeLock wakeLock;
	
    
    /**
     * Given to the service as its messenger in onServiceConnected, and passed to release in
     * onDestroy.
     */
    final Messenger serviceMessenger = new Messenger(new TurnTableHandler(this));
    Handler uiHandler = new Handler();
    // Main display update runnable
    Runnable uiUpdater = new Runnable() {

        @Override
        public void run() {
            // Deck 0 matches neither deck, so the ticking refresh never rewrites titles or signals
            // a track change to the platters.
            refreshDisplay(0);
        }
    };
   
	/**
	 * Default shared preferences, read in onResume for the pref_enableJNI switch.
	 */
	SharedPreferences prefs;

	/**
	 * Skin index that was applied in onCreate. onResume compares the stored preference against it
	 * and restarts the activity when they differ, because a theme only takes effect before the
	 * views are inflated.
	 */
	private int initialSkin;

	/**
	 * Replaced on every onResume and cancelled in onPause and onDestroy. onResume cancels any old
	 * timer before making a new one, so only the newest timer keeps posting refreshes.
	 */
	TimerTask timerTask;
	
	 // runnable loop scheduler object
    Timer timer;
    
    /**
     * Copies automixEnabled to the service. With automix on, an empty deck 1 sends the crossfader
     * to 100 and an empty deck 2 sends it to 0, unless that deck is mid-switch. With both decks
     * empty the second move wins, and the crossfader ends at 0. crossfadeReady is then false while
     * the crossfader is between 25 and 75 inclusive and true outside that range: 40 gives false,
     * while 10 or 90 gives true. The service part is skipped while the service is null, but the
     * toggle is still synced.
     */
    public final void applyAutomix() {

        if (turnTableService != null) {
            turnTableService.crossfadeEnabled = automixEnabled;

            if (automixEnabled) {
                if (turnTableService.player1 == null
                        && !turnTableService.switching1) {
                    turnTableService.moveCrossfader(100);
                }

                if (turnTableService.player2 == null
                		&& !turnTableService.switching2) {
                    turnTableService.moveCrossfader(0);
                }

                if (turnTableService.getVolume() >= 25
                        && turnTableService.getVolume() <= 75) {
                    turnTableService.crossfadeReady = false;
                } else {
                    turnTableService.crossfadeReady = true;
                }

            }
        }

        if (automixToggle != null) {
            automixToggle.setChecked(automixEnabled);
        }

        if (fader != null && turnTableService != null) {

        	
            // The fade length is stored as a string, with "5000" as the default. A value that does
            // not parse as an int is printed and leaves the service's fade duration as it was. It
            // is only read when both the fader view and the service exist.
            String automixPrefValue = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext())
                    .getString("pref_automix_length", "5000");

            try {
                int automixDuration = Integer.parseInt(automixPrefValue);
                turnTableService.setFadeDuration(automixDuration);
            } catch (NumberFormatException e) {

                e.printStackTrace();
            }
        }

    }

    // Shows an interstitial ad if one is due, otherwise opens the browser directly
    @Override
    public final void onSelect(int requestCode) {

        // Saved before anything else. When an ad is shown, openBrowser runs later from onAdClosed
        // and reads this value there.
        browseRequestCode = requestCode;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        
        long lastAdShown = preferences.getLong("pref_last_admob_shown_ts", 0L);
        
        // An ad is due only when ads are enabled, more than 2 * 60 * 1000 = 120000 ms have passed
        // since the last one, and one has finished loading. The time is written with commit()
        // before the ad is shown, so a second pick within two minutes goes straight to the
        // browser.
        if (preferences.getBoolean("pref_enableAds", true) 
        		&&
        	(lastAdShown + (2 * 60 * 1000)) < System.currentTimeMillis() 
        		&&
        	interstitialAd != null && interstitialAd.isLoaded()) {
        	// save last shown time
        	preferences.edit().putLong("pref_last_admob_shown_ts", System.currentTimeMillis()).commit();
            interstitialAd.show();
        } else {
            openBrowser();
        }

    }

    @Override
    public final void onValueChanged(int id, int progress) {
        // Without the fader view neither direction can be synced, so the whole event is dropped,
        // even the service's half.
        if (fader == null) {
            return;
        }

        // Here "id" is a view id, not a deck number. R.id.service means the service moved the
        // crossfader and the fader view must follow it. R.id.fader means the user dragged the
        // fader and the service must follow it.
        if (id == R.id.service || id == R.id.fader) {
            // With no service the disc and toggles are left alone, but a move reported as the
            // service still reaches the fader view below.
            if (turnTableService != null) {
                // A drag is tested against the service's crossfader, which the fader branch below
                // only sets afterwards; a move by the service, which has already set its own, is
                // tested against the value the fader still shows. The disc only switches when the
                // value crosses 50; a value of exactly 50 never triggers it.
                int previous = id == R.id.service ? fader.getValue() : turnTableService.getVolume();
                // For example, if the fader shows 60 and the service moves to 40, disc 1 slides in
                // and deck 1's portrait controls show. A later move from 40 to 45 changes neither.
                if ((progress < 50 && previous >= 50)
                        || (progress > 50 && previous <= 50)) {
                    switchDisc(progress);
                    updateLayoutVisibility(progress);
                }

                // Whatever the source, each loaded deck's play toggle and platter are realigned
                // with deck1Playing or deck2Playing. A deck without a player keeps its controls as
                // they are.
                if (turnTableService.player1 != null) {
                    if (turnTableService.deck1Playing == true) {
                        if (playToggle1 != null)
                            playToggle1.setChecked(true);
                        if (jogView1 != null)
                            jogView1.startScratch();
                    } else{
                        if (playToggle1 != null)
                            playToggle1.setChecked(false);
                        if (jogView1 != null)
                            jogView1.stopScratch();
                    }
                }

                if (turnTableService.player2 != null) {
                    if (turnTableService.deck2Playing == true) {
                        if (playToggle2 != null)
                            playToggle2.setChecked(true);
                        if (jogView2 != null)
                            jogView2.startScratch();
                    } else {
                        if (playToggle2 != null)
                            playToggle2.setChecked(false);
                        if (jogView2 != null)
                            jogView2.stopScratch();

                    }
                }
            }

            // The service value is copied into the view. On a drag, the service receives the
            // view's own value from getValue, not the progress argument.
            if (id == R.id.service) {
                fader.setValue(progress);
            } else if (id == R.id.fader) {
				if (turnTableService != null) {
					turnTableService.onVolumeChanged(fader.getValue());
				}
			}
        }

    }
    
    
    /**
     * In landscape both decks' controls and times stay visible. In portrait only one deck shows:
     * deck 1 up to and including 50, and deck 2 above 50. Waveforms swap the same way, but only
     * when waveformEnabled is set. Other orientations change nothing. Any exception, such as a
     * view missing from the current layout, is printed and stops the remaining changes.
     */
    private void updateLayoutVisibility(int progress) {
        try {
            Configuration config = this.getResources().getConfiguration();

            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                findViewById(R.id.layout_controls_1).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_time_1).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_controls_2).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_time_2).setVisibility(View.VISIBLE);

            } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (progress <= 50) {
                    findViewById(R.id.layout_controls_2).setVisibility(View.GONE);
                    findViewById(R.id.tv_time_2).setVisibility(View.GONE);
                    findViewById(R.id.layout_controls_1).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_time_1).setVisibility(View.VISIBLE);

                    if (waveformEnabled) {
                        findViewById(R.id.waveform1).setVisibility(View.VISIBLE);
                        findViewById(R.id.waveform2).setVisibility(View.GONE);
                    }

                } else {
                    findViewById(R.id.layout_controls_1).setVisibility(View.GONE);
                    findViewById(R.id.tv_time_1).setVisibility(View.GONE);
                    findViewById(R.id.layout_controls_2).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_time_2).setVisibility(View.VISIBLE);

                    if (waveformEnabled) {
                        findViewById(R.id.waveform1).setVisibility(View.GONE);
                        findViewById(R.id.waveform2).setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (NullPointerException e) {
            System.out.println("NPE encountered in body");
        } catch (Throwable t){
            System.out.println("Regular Throwable: " + t.getMessage());
        }
    }

    /**
     * Below 50, disc 1 is brought in with the right-hand animations through showPrevious; at 50
     * and above, disc 2 comes in with the left-hand ones through showNext. Each move only happens
     * when the other disc is current, so repeated calls for the same side do not cycle the
     * animator. Before the service is set nothing moves, including for the side buttons.
     */
    private void switchDisc(int progress) {
        if (discSwitcher == null || turnTableService == null) {
            return;
        }

        if (progress < 50) {
            if (discSwitcher.getCurrentView().getId() == R.id.layout_disc_2) {

                discSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.anim_hide_right));
                discSwitcher.setInAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.anim_show_right));

                discSwitcher.showPrevious();
            }
        } else {
            if (discSwitcher.getCurrentView().getId() == R.id.layout_disc_1) {

                discSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.anim_hide_left));
                discSwitcher.setInAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.anim_show_left));

                discSwitcher.showNext();
            }
        }

    }

    // Handles player events coming from the service
    public final void handleEvent(int action, final int deck, int progress) {
        // Every branch reads deck state from the service, so an event that arrives while it is
        // null is dropped entirely, including the refresh at the end.
        if (turnTableService == null) {
            return;
        }

        // loading failed
        if (action == 4) {

            // The failed deck's spinner is hidden so the deck no longer looks busy. Deck 1 is
            // matched exactly, and every other deck number hides spinner 2.
            Toast.makeText(
                            getApplicationContext(),
                            getResources()
                                    .getText(R.string.load_file_error), Toast.LENGTH_LONG)
                    .show();

            if (progressBar1 != null) {

                if (deck == 1) {

                    progressBar1.setVisibility(View.GONE);

                } else {

                    progressBar2.setVisibility(View.GONE);

                }
            }
        }

        // playback finished
        if (action == 1) {

            if (deck == 1) {

                if (turnTableService.player1 != null
                        && jogView1 != null && playToggle1 != null) {

                    // With autoCue on, a finished track jumps back to seekTarget and plays again
                    // instead of stopping. Otherwise the platter stops and the service marks the
                    // deck as not playing, and the toggle takes that value. Nothing changes unless
                    // the player, platter and toggle all exist.
                    if (turnTableService.player1.autoCue) {
                        turnTableService.player1.seekTo(turnTableService.player1.seekTarget);
                        turnTableService.player1.startPlayback();
                    } else {

                        jogView1.stopScratch();

                        if (turnTableService != null) {
                            turnTableService.deck1Playing = false;
                            playToggle1.setChecked(turnTableService.deck1Playing);
                        }
                    }
                }

            } else if (deck == 2) {

                if (turnTableService.player2 != null
                        && jogView2 != null && playToggle2 != null) {

                    if (turnTableService.player2.autoCue) {
                        turnTableService.player2.seekTo(turnTableService.player2.seekTarget);
                        turnTableService.player2.startPlayback();
                    } else {

                        jogView2.stopScratch();

                        if (turnTableService != null) {
                            turnTableService.deck2Playing = false;
                            playToggle2.setChecked(turnTableService.deck2Playing);
                        }
                    }
                }

            }

        }

        // track ready
        if (action == 2) {

            if (deck == 1) {

                if (turnTableService != null
                        && turnTableService.player1 != null
                        && progressBar1 != null && optionPanel1 != null
                        && jogView1 != null) {

                    // Once the track is ready, the spinner is hidden and the option panel and
                    // platter are bound again so they act on the new player; the platter's reset
                    // then runs. Nothing happens unless the service, player, spinner, panel and
                    // platter all exist.
                    progressBar1.setVisibility(View.GONE);
                    optionPanel1.bind(turnTableService, 1);
                    jogView1.bind(turnTableService, 1);
                    jogView1.reset();
                }

            } else if (deck == 2) {

                if (turnTableService != null
                        && turnTableService.player2 != null
                        && progressBar2 != null && optionPanel2 != null
                        && jogView2 != null) {

                    progressBar2.setVisibility(View.GONE);
                    optionPanel2.bind(turnTableService, 2);
                    jogView2.bind(turnTableService, 2);
                    jogView2.reset();
                }

            }
        }

        // track loading
        if (action == 3) {

            if (deck == 1) {

                // While a track loads, the option panel is hidden, the spinner is shown and the
                // title shows the progress message. The deck is marked stopped both on the service
                // and on its toggle, so refreshDisplay and later events see it as not playing.
                if (optionLayout1 != null) {
                    optionLayout1.setVisibility(View.GONE);
                }
                if (progressBar1 != null) {
                    progressBar1.setVisibility(View.VISIBLE);
                }
                if (jogView1 != null) {
                    jogView1.stopScratch();
                }
                if (titleText1 != null) {
                    titleText1.setText(getText(
                            R.string.progress_dialog_msg).toString());
                }

                if (turnTableService != null && playToggle1 != null) {
                    turnTableService.deck1Playing = false;
                    playToggle1.setChecked(false);
                }

            } else if (deck == 2) {

                if (optionLayout2 != null) {
                    optionLayout2.setVisibility(View.GONE);
                }
                if (progressBar2 != null) {
                    progressBar2.setVisibility(View.VISIBLE);
                }
                if (jogView2 != null) {
                    jogView2.stopScratch();
                }
                if (titleText2 != null) {
                    titleText2.setText(getText(
                            R.string.progress_dialog_msg).toString());
                }

                if (turnTableService != null && playToggle2 != null) {
                    turnTableService.deck2Playing = false;
                    playToggle2.setChecked(false);
                }
            }
        }

        // waveform rebind
        if (action == 5) {
            // Only the view of the named deck is touched; any other deck number is ignored. Action
            // 6 below follows the same rule but calls reset instead of bind.
            if (deck == 1 && waveformView1 != null) {
                waveformView1.bind(turnTableService, 1);
            } else if (deck == 2 && waveformView2 != null) {
                waveformView2.bind(turnTableService, 2);
            }
        }

        // waveform reset
        if (action == 6) {
            if (deck == 1 && waveformView1 != null) {
                waveformView1.reset(turnTableService, 1);
            } else if (deck == 2 && waveformView2 != null) {
                waveformView2.reset(turnTableService, 2);
            }
        }

        // refresh: the play toggles and platters follow the decks' state (e.g. paused by a call)
        if (action == 0) {
            // The service's own crossfader value goes in with the service id. The fader view snaps
            // to it, and the disc switches if the view was showing the other side of 50.
            onValueChanged(R.id.service, turnTableService.getVolume());
        }

        // crossfader moved by the service
        if (action == 7) {
            onValueChanged(R.id.service, progress);
        }

        // The refresh is posted rather than called, so it runs as a separate message on uiHandler.
        // It runs for every action code, known or not, and passes this event's deck, which lets
        // refreshDisplay update that deck's title.
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshDisplay(deck);
                }
            });
        }
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Once the base class has handled the connection, the service receives this activity's
        // messenger and a music volume percentage. Queued files are loaded, any launch target is
        // opened, and the views are bound.
        super.onServiceConnected(className, service);

        if (turnTableService != null) {
            turnTableService.messenger = serviceMessenger;

            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            int max = audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int current = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);

            // An integer percentage of the stream maximum, truncated: 9 of 15 gives 900 / 15 = 60,
            // and 7 of 15 gives 700 / 15 = 46.
            turnTableService.musicVolume = 100 * current / max;

            // The record toggle is set to match whatever recording state the service's recorder
            // reports.
            if (recordToggle != null && turnTableService.recorder != null) {
                recordToggle.setChecked(turnTableService.recorder.isRecording());
            }

            // Each queued path is read and loaded into deck i + 1. With automix on, prepareAutomix
            // first gets true for deck 2 and false for deck 1, along with the fader's current
            // value. The slot is cleared whether or not the file could be read, so a bad file is
            // reported once and not tried again.
            if (pendingFiles != null) {
                for (int i = 0; i < pendingFiles.length; i++) {
                    if (pendingFiles[i] != null) {
                        Track track = TimeFormatter.readTrack(getApplicationContext(),
                                new File(pendingFiles[i]));

                        if (track != null) {
                            track.deck = i + 1;

                            if (turnTableService != null) {
                                if (automixEnabled && turnTableService != null) {
                                    turnTableService
                                            .prepareAutomix(track.deck != 1,
                                                    fader.getValue());

                                }
                                turnTableService.playTrack(track);
                            } else {
                                Toast
                                        .makeText(
                                                getApplicationContext(),
                                                getResources()
                                                        .getString(
                                                                R.string.unable_to_create_player),
                                                Toast.LENGTH_LONG).show();
                            }
                        } else {

                            Toast.makeText(
                                            getApplicationContext(),
                                            "Unable to open the file, please contact support.",
                                            Toast.LENGTH_SHORT).show();

                        }

                        pendingFiles[i] = null;
                    }
                }
            }

            // Handle different launch point
            if ("turntable".equals(launchTarget)) {
                // Each launch target is acted on once and then cleared, so a later reconnection
                // does not reopen the same screen. The "turntable" target needs no screen beyond
                // this one.
                launchTarget = null;
            } else if ("browser".equals(launchTarget)) {
                // Opened with DECK_ONE, so the file it returns is loaded into deck 1 by
                // onActivityResult.
                Intent launchIntent = new Intent(this, BrowserActivity.class);
                startActivityForResult(launchIntent, PrefConstants.DECK_ONE);
                launchTarget = null;
            } else if ("params".equals(launchTarget)) {
                Intent launchIntent = new Intent(this,
                        ParametersActivity.class);
                startActivityForResult(launchIntent, 12344);
                launchTarget = null;
            } else if ("sampler".equals(launchTarget)) {
                Intent launchIntent = new Intent(this, SamplesActivity.class);
                startActivity(launchIntent);
                launchTarget = null;
            }
        }

        // These binds run whether or not the service is set. They repeat the binds initViews made
        // with whatever service existed then, so views built before the connection get the service
        // as it is now.
        if (optionPanel1 != null) {
            optionPanel1.bind(turnTableService, 1);
        }
        if (optionPanel2 != null) {
            optionPanel2.bind(turnTableService, 2);
        }
        if (jogView1 != null) {
            jogView1.bind(turnTableService, 1);
        }
        if (jogView2 != null) {
            jogView2.bind(turnTableService, 2);
        }
        if (waveformView1 != null) {
            waveformView1.bind(turnTableService, 1);
        }
        if (waveformView2 != null) {
            waveformView2.bind(turnTableService, 2);
        }
        if (fader != null) {
            fader.bind(turnTableService);
        }
        // On a first start onResume ran before the service connected, so automix is applied here.
        applyAutomix();
    }

    private void initViews() {

        // Inflating replaces the whole view tree, so every view field below is fetched again and
        // every listener is attached again. This is what lets onConfigurationChanged call this
        // method to rebuild the screen.
        setContentView(R.layout.activity_twinturntable);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Any exception here, such as a view missing from the layout, skips all remaining setup,
        // shows a toast and logs the message. Fields not reached yet keep their earlier values.
        try {
            waveformView1 = (WaveformView) findViewById(R.id.waveform1);
            waveformView2 = (WaveformView) findViewById(R.id.waveform2);

            // Get reference to text under wave form
            timeText1 = (TextView) findViewById(R.id.tv_time_1);
            timeText2 = (TextView) findViewById(R.id.tv_time_2);

            // Get reference to settings
            settingsButton = (Button) findViewById(R.id.btn_settings);

            sideLeftButton = (ImageButton) findViewById(R.id.side_left_btn);
            sideRightButton = (ImageButton) findViewById(R.id.side_right_btn);
            // Load option layout
            // and link to onOptionSelectedListener

            optionLayout1 = (RelativeLayout) findViewById(R.id.stub_option_1);

            // Each option panel is looked up inside its own layout because both panels share the
            // view_optionpanelview id.
            optionPanel1 = (OptionPanelView) optionLayout1.findViewById(R.id.view_optionpanelview);
            optionPanel1.setListener(this);

            optionLayout2 = (RelativeLayout) findViewById(R.id.stub_option_2);

            optionPanel2 = (OptionPanelView) optionLayout2.findViewById(R.id.view_optionpanelview);
            optionPanel2.setListener(this);

            // Get reference to turntables
            jogView1 = (TurntableView) findViewById(R.id.view_jog_1);
            jogView2 = (TurntableView) findViewById(R.id.view_jog_2);

            // Get reference to average volume indicator
            soundLevel1 = (SimpleSoundLevelView) findViewById(R.id.soundlevel_1);
            soundLevel2 = (SimpleSoundLevelView) findViewById(R.id.soundlevel_2);

            // Get reference to track title
            titleText1 = (TextView) findViewById(R.id.tv_title_1);
            titleText2 = (TextView) findViewById(R.id.tv_title_2);

            // Get reference to play button
            playToggle1 = (ToggleButton) findViewById(R.id.btn_play_1);
            playToggle2 = (ToggleButton) findViewById(R.id.btn_play_2);

            // Get reference to cue button
            cueButton1 = (Button) findViewById(R.id.btn_cue_1);
            cueButton2 = (Button) findViewById(R.id.btn_cue_2);

            // Get reference to sample call button
            callButton1 = (Button) findViewById(R.id.btn_call_1);
            callButton2 = (Button) findViewById(R.id.btn_call_2);

            // Get reference to crossfader
            View faderLayout = findViewById(R.id.layout_fader);
            // Only the container is disabled. View.setEnabled does not pass down to child views,
            // so this call does not change the fader view's own enabled state.
            faderLayout.setEnabled(false);

            fader = (FaderView) findViewById(R.id.fader);

            progressBar1 = (ProgressBar) findViewById(R.id.progress_1);
            progressBar2 = (ProgressBar) findViewById(R.id.progress_2);

            recordToggle = (ToggleButton) findViewById(R.id.btn_record);
            automixToggle = (ToggleButton) findViewById(R.id.btn_automix);

            samplesButton = (ImageButton) findViewById(R.id.btn_samples);

            discSwitcher = (ViewAnimator) findViewById(R.id.layout_discs);

            // Toggle between elapsed and remaining time
            timeText1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the player's showRemaining flag changes, and the next refresh tick
                    // picks it up. Without a loaded deck the tap does nothing.
                    if (turnTableService != null && turnTableService.player1 != null) {
                        turnTableService.player1.showRemaining = !turnTableService.player1.showRemaining;
                    }
                }
            });

            timeText2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (turnTableService != null && turnTableService.player2 != null) {
                        turnTableService.player2.showRemaining = !turnTableService.player2.showRemaining;
                    }
                }
            });

            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent launchIntent = new Intent(TwinTurnTableActivity.this,
                            ParametersActivity.class);
                    startActivityForResult(launchIntent, 12344);
                }
            });

            jogView1.setListener(this);
            jogView2.setListener(this);

            // Side buttons show the matching disc
            sideLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These side buttons change only what is shown: 0 picks disc 1 and deck 1's
                    // controls, and 100 picks disc 2 and deck 2's. Neither moves the crossfader or
                    // tells the service anything.
                    switchDisc(0);
                    updateLayoutVisibility(0);
                }
            });

            sideRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchDisc(100);
                    updateLayoutVisibility(100);
                }
            });

            cueButton1.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    if (turnTableService == null) {
                        return false;
                    }

                    // ACTION_DOWN is consumed with true even when nothing else happens, because a
                    // view that declines ACTION_DOWN receives no later ACTION_UP. A press calls
                    // cue(false) and spins the platter only when a track is loaded and its
                    // position is not 0. A release calls cue(true), stops the platter, and leaves
                    // the deck paused with its toggle unchecked. Other actions return false.
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:

                            if (turnTableService.player1 != null&& turnTableService.player1.position != 0) {
                                turnTableService.player1.cue(false);
                                jogView1.startScratch();
                            }
                            return true;
                        case MotionEvent.ACTION_UP:
                            
                            if (turnTableService.player1 != null) {
                                turnTableService.player1.cue(true);
                                jogView1.stopScratch();
                            }
                            if (turnTableService != null) {
                                turnTableService.deck1Playing = false;
                            }

                            if (playToggle1 != null) {
                                playToggle1.setChecked(false);
                                playToggle1.invalidate();
                            }

                            return true;
                    }

                    return false;
                }
            });

            cueButton2.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    if (turnTableService == null) {
                        return false;
                    }

                    // Same press-and-release handling as deck 1's cue button, applied to player2,
                    // jogView2 and playToggle2.
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            if (turnTableService.player2 != null
                                    && turnTableService.player2.position != 0) {
                                turnTableService.player2.cue(false);
                                jogView2.startScratch();
                            }
                            return true;
                        case MotionEvent.ACTION_UP:
                            
                            if (turnTableService.player2 != null) {
                                turnTableService.player2.cue(true);
                                jogView2.stopScratch();
                            }

                            if (turnTableService != null) {
                                turnTableService.deck2Playing = false;
                            }

                            if (playToggle2 != null) {
                                playToggle2.setChecked(false);
                                playToggle2.invalidate();
                            }

                            return true;
                    }

                    return false;
                }
            });

            callButton1.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    if (turnTableService == null) {
                        return false;
                    }

                    // Holding plays the sample group of deck 1's track, if it has one. Releasing
                    // always sends playSample a null group for deck 1, even when nothing started.
                    // ACTION_DOWN returns true so that the release arrives.
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            if (turnTableService.player1 != null) {
                                String sampleGroup1 = turnTableService.track1.sampleGroup;
                                if (sampleGroup1 != null) {
                                    turnTableService.playSample(sampleGroup1, 1);
                                }
                            }
                            return true;
                        case MotionEvent.ACTION_UP:

                            if (turnTableService != null) {
                                turnTableService
                                        .playSample(null, 1);
                            }

                            return true;
                    }

                    return false;
                }

            });

            callButton2.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    if (turnTableService == null) {
                        return false;
                    }

                    // Mirrors the deck 1 call button, using track2's sample group and deck 2.
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            if (turnTableService.player2 != null) {
                                String sampleGroup2 = turnTableService.track2.sampleGroup;
                                if (sampleGroup2 != null) {
                                    turnTableService.playSample(sampleGroup2, 2);
                                }
                            }
                            return true;
                        case MotionEvent.ACTION_UP:

                            if (turnTableService != null) {
                                turnTableService
                                        .playSample(null, 2);
                            }

                            return true;
                    }

                    return false;
                }
            });

            playToggle1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle has already flipped when onClick runs, so isChecked is the state
                    // being asked for. Checked starts playback, marks the deck as playing, spins
                    // the platter and applies volumes again. Unchecked pauses and stops the
                    // platter. With no service or no player, the flipped toggle is left as it is.
                    switch (v.getId()) {
                        case R.id.btn_play_1:

                            if (turnTableService == null) {
                                break;
                            }

                            if (turnTableService.player1 != null) {
                                if (((ToggleButton) v).isChecked()) {
                                    turnTableService.player1.startPlayback();
                                    turnTableService.deck1Playing = true;
                                    jogView1.startScratch();
                                    turnTableService.player1.updateVolumes();
                                } else {
                                    turnTableService.player1.pause();
                                    turnTableService.deck1Playing = false;
                                    jogView1.stopScratch();
                                }
                            }
                            break;
                    }
                }
            });

            playToggle2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {

                        case R.id.btn_play_2:

                            if (turnTableService == null) {
                                break;
                            }

                            if (turnTableService.player2 != null) {
                                if (((ToggleButton) v).isChecked()) {
                                    turnTableService.player2.startPlayback();
                                    turnTableService.deck2Playing = true;
                                    jogView2.startScratch();
                                    turnTableService.player2.updateVolumes();
                                } else {

                                    turnTableService.player2.pause();
                                    turnTableService.deck2Playing = false;
                                    jogView2.stopScratch();
                                }
                            }

                            break;
                    }
                }
            });

            recordToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.btn_record:
                            if (turnTableService == null) {
                                break;
                            }

                            // If startRecording fails, the toggle is unchecked again, so it only
                            // stays on while the service reports success. Unchecking always asks
                            // the service to stop.
                            if (((ToggleButton) v).isChecked()) {
                                boolean status = turnTableService.startRecording();
                                if (status) {
                                    recordToggle.setChecked(true);
                                } else {
                                    recordToggle.setChecked(false);
                                }
                            } else {
                                turnTableService.stopRecording();
                            }
                            break;
                    }
                }
            });

            automixToggle.setOnClickListener(new AutomixToggleListener(this));

            samplesButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent launchIntent = new Intent(TwinTurnTableActivity.this,
                            SamplesActivity.class);
                    startActivity(launchIntent);
                }
            });

            // Each deck's options button opens that deck's option panel.
            findViewById(R.id.btn_options_1).setOnClickListener(new OptionPanelOpenListener(this));
            findViewById(R.id.btn_options_2).setOnClickListener(new OptionsPanelOpenListener(this));

            fader.setListener(this);

            // These binds use the service as it is at this moment; onServiceConnected binds
            // everything again once the service is set.
            if (optionPanel1 != null) {
                optionPanel1.bind(turnTableService, 1);
            }
            if (optionPanel2 != null) {
                optionPanel2.bind(turnTableService, 2);
            }
            if (jogView1 != null) {
                jogView1.bind(turnTableService, 1);
            }
            if (jogView2 != null) {
                jogView2.bind(turnTableService, 2);
            }
            if (waveformView1 != null) {
                waveformView1.bind(turnTableService, 1);
            }
            if (waveformView2 != null) {
                waveformView2.bind(turnTableService, 2);
            }
            if (fader != null) {
                fader.bind(turnTableService);
            }

            // After a configuration change the views are new, so the record, automix, play and
            // title states are copied back from the service.
            if (turnTableService != null) {
                if (turnTableService.recorder != null && recordToggle != null) {
                    recordToggle.setChecked(turnTableService.recorder.isRecording());
                }
            }

            if (turnTableService != null) {
                if (automixToggle != null) {
                    automixToggle.setChecked(automixEnabled);
                }
            }

            if (turnTableService != null) {
                playToggle1.setChecked(turnTableService.deck1Playing);
                playToggle2.setChecked(turnTableService.deck2Playing);

                if (turnTableService.player1 != null) {
                    // Titles are only restored for decks that have a player.
                    titleText1.setText(turnTableService.track1.title);
                }

                if (turnTableService.player2 != null) {
                    titleText2.setText(turnTableService.track2.title);
                }
            }
        } catch (Throwable e) {
            Toast.makeText(getApplicationContext(),
                    "Error occured during initialization, please contact support.", Toast.LENGTH_LONG)
                    .show();
            Log.e("DEBUG", "initialization failed :" + e.getLocalizedMessage());
        }
    }

    /**
     * Uses the code saved by onSelect; the chosen file arrives in onActivityResult.
     */
    public final void openBrowser() {

        // Call activity
        Intent launchIntent = new Intent(this, BrowserActivity.class);
        startActivityForResult(launchIntent, browseRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only an OK result is handled. An OK with a data extra is loaded, an OK without one gives
        // a toast, and any other result is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null && intent.getStringExtra("data") !=null) {

                String filePath = intent.getStringExtra("data");

                // A null track means the file could not be read, and only a toast is shown.
                Track track = TimeFormatter.readTrack(
                		getApplicationContext(),
                        new File(filePath));

                if (track != null) {
                    // DECK_ONE loads into deck 1 and DECK_TWO into deck 2, connected service or
                    // not. Any other request code keeps the deck already on the track.
                    if (requestCode == PrefConstants.DECK_ONE) {
                        track.deck = 1;
                    } else if (requestCode == PrefConstants.DECK_TWO) {
                        track.deck = 2;
                    }

                    if (turnTableService != null) {

                        // The automix flag passed along is true only for deck 2, matching
                        // onServiceConnected.
                        if (requestCode == PrefConstants.DECK_ONE) {

                            if (automixEnabled
                                    && turnTableService != null) {
                                turnTableService
                                        .prepareAutomix(false,
                                                fader.getValue());
                            }

                        } else if (requestCode == PrefConstants.DECK_TWO) {

                            if (automixEnabled  && turnTableService != null) {
                                turnTableService.prepareAutomix(true,
                                        fader.getValue());
                            }

                        }

                        turnTableService.playTrack(track);

                    } else {
                        // With no service yet, the path is queued by deck: a deck 2 file goes into
                        // slot 1 and replaces any file already queued there. A deck of 0 is not
                        // queued.
                        if (track.deck - 1 >= 0) {
                            pendingFiles[track.deck - 1] = track.path;
                        }
                    }

                } else {

                    Toast
                            .makeText(
                                    getApplicationContext(),
                                    "Unable to open the file, please contact support.",
                                    Toast.LENGTH_SHORT).show();

                }
            } else {

                Toast.makeText(getApplicationContext(),
                                "Unable to load song, please contact support.",
                                Toast.LENGTH_SHORT).show();

            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

        // Every launch this activity makes for a result, including the browser, settings and
        // launch-target screens, carries its request code as the "requestCode" extra so the
        // started screen can read it.
        intent.putExtra("requestCode", requestCode);

        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the views, then works out the disc and visible controls again from the
        // service's crossfader value, because the new views hold none of that state.
        super.onConfigurationChanged(newConfig);

        initViews();

        if (turnTableService != null) {
            switchDisc(turnTableService.getVolume());
            updateLayoutVisibility(turnTableService.getVolume());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {

        super.onCreate(savedInstanceState);

        // The window features and theme are set here, before initViews inflates any view further
        // down; Android requires both to be set before the content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        SharedPreferences preferences = getSharedPreferences(
                PrefConstants.PREF_NAME, MODE_PRIVATE);
        int skinIndex = preferences.getInt(PrefConstants.PREF_KEY_SKIN_INDEX,
                0);
        // Indexes 1 to 6 pick the matching skin; 0 or any other value falls back to the default
        // skin.
        switch (skinIndex) {
            case 1:
                setTheme(R.style.skin1);
                break;
            case 2:
                setTheme(R.style.skin2);
                break;
            case 3:
                setTheme(R.style.skin3);
                break;
            case 4:
                setTheme(R.style.skin4);
                break;
            case 5:
                setTheme(R.style.skin5);
                break;
            case 6:
                setTheme(R.style.skin6);
                break;
            default:
                setTheme(R.style.skin_default);
        }

        initialSkin = skinIndex;

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Start the service
        Intent serviceIntent = new Intent(getBaseContext(),
                TurnTableService.class);

        // Once started this way, the service keeps running after the activity is gone until it is
        // stopped, and stopTurnTableService stops it.
        startService(serviceIntent);

        // Init view
        initViews();

        // Shows disc 1 to begin with; switchDisc returns early if the service is not set yet.
        switchDisc(0);

		// Without ads enabled, interstitialAd stays null, and onSelect then opens the browser
		// straight away.
		if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("pref_enableAds", true)) {
	        // check to see if we should start the admob code
	        interstitialAd = new InterstitialAd(this);
	        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	        
	        loadAd();
	
	        /* Setup the simple callback listener for ad displaying logic */
	        interstitialAd.setAdListener(new AdListener() {
	            @Override
	            public void onAdClosed() {
	                // The browser only opens once the ad is dismissed, using the code onSelect
	                // saved, and the next ad starts loading at once.
	                openBrowser();
	                loadAd(); // load another ad
	            }
	        });
		}

        Intent data = getIntent();

        if (data != null) {
            Uri pathUri = data.getData();

            if (pathUri != null) {

                String type = data.getType();

                // An MP3 opened from outside is queued for deck 1 and loaded once the service
                // connects. Any other URI names a screen by its host; a host of browser, for
                // example, opens the file browser.
                if (type != null && type.equals("audio/mpeg")) {

                    pendingFiles[0] = pathUri.getPath();
                } else {
                    launchTarget = pathUri.getHost();
                }
            }
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:

                // Dialog 1 confirms leaving while a deck is loaded; Ok pauses both decks, stops the
                // service and finishes the activity, and Cancel does nothing.
                return new AlertDialog.Builder(TwinTurnTableActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(R.string.dialog_leave_title)
                        .setMessage(R.string.dialog_leave_msg)
                        .setPositiveButton("Ok", new ExitConfirmListener(this))

                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        /* User clicked Cancel */
                                    }
                                }).create();
        }

        // Any id other than 1 gets no dialog.
        return null;
    }

    @Override
    protected void onDestroy() {

        if (turnTableService != null) {
            turnTableService.release(serviceMessenger);
        }

        // The refresh loop is shut down on both ends: updates already queued on uiHandler are
        // dropped, and the timer is cancelled and purged, so no later tick touches destroyed
        // views.
        uiHandler.removeCallbacks(uiUpdater);

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        if (wakeLock != null) {
            this.wakeLock.release();
        }

        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys return true, so the music stream is changed here with no sound or vibration
        // from the system. musicVolume is worked out again the same way as in onServiceConnected.
        boolean ret = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:

                if (audioManager != null) {
                    audioManager.adjustStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

                    if (turnTableService != null) {
                        int max = audioManager
                                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        int current = audioManager
                                .getStreamVolume(AudioManager.STREAM_MUSIC);
                        turnTableService.musicVolume = 100 * current / max;
                    }
                }

                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:

                if (audioManager != null) {
                    audioManager.adjustStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

                    if (turnTableService != null) {
                        int max = audioManager
                                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        int current = audioManager
                                .getStreamVolume(AudioManager.STREAM_MUSIC);
                        turnTableService.musicVolume = 100 * current / max;
                    }
                }

                break;

            case KeyEvent.KEYCODE_BACK:

                // With a service and either deck loaded, leaving goes through confirm dialog 1.
                // Otherwise the service is stopped and the activity finishes at once.
                if (turnTableService != null
                        && (turnTableService.player1 != null || turnTableService.player2 != null)) {
                    showDialog(1);

                } else {

                    if (turnTableService != null) {
                        if (turnTableService.player1 != null) {
                            turnTableService.player1.stopPlayback();
                        }

                        if (turnTableService.player2 != null) {
                            turnTableService.player2.stopPlayback();
                        }
                    }

                    stopTurnTableService();
                    finish();
                }

                ret = false;
                break;

            default:
                ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    protected void onPause() {
        // Stops the refresh loop while the activity is not in the foreground; onResume starts a
        // new one.
        uiHandler.removeCallbacks(uiUpdater);
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        SharedPreferences preferences = getSharedPreferences(
                PrefConstants.PREF_NAME, MODE_PRIVATE);
        int skinIndex = preferences.getInt(PrefConstants.PREF_KEY_SKIN_INDEX,
                0);
        // A skin chosen elsewhere only applies in a fresh onCreate, so the activity finishes and
        // starts again with the same intent, launch data included.
        if (skinIndex != initialSkin) {
            finish();
            startActivity(getIntent());
        }

        if (turnTableService != null) {
            turnTableService.resume();
        }

        if (timer != null) {
	         timer.cancel();
	         timer.purge();
        }
        
        // A TimerTask runs on the timer's own thread, so each tick only posts uiUpdater to
        // uiHandler, and the views are touched on the UI thread.
        timer = new Timer();
        
        // Hand each tick to the UI thread
        timerTask = new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(uiUpdater);
            }
        };
        
        // A fixed rate of 16 ms gives about 1000 / 16 = 62.5 refreshes a second, with the first
        // one at once.
        timer.scheduleAtFixedRate(timerTask, 0L, 16L);

        waveformEnabled = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext())
                .getBoolean("pref_enableWF", true);

        automixEnabled = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext())
                .getBoolean("pref_enableAutomix", false);

        applyAutomix();

        // Needs optionLayout1 and optionLayout2 as fetched by initViews.
        RadioGroup groupDeck1 = (RadioGroup) optionLayout1.findViewById(R.id.layout_rg_1);
        RadioGroup groupDeck2 = (RadioGroup) optionLayout2.findViewById(R.id.layout_rg_2);

        // With pref_enableJNI off, options 1, 2 and 4 are disabled on both decks and option 3 is
        // checked. Turning the preference back on enables them again but leaves whichever option
        // is checked.
        if (prefs != null && !prefs.getBoolean("pref_enableJNI", true)) {

            ((RadioButton) groupDeck1.findViewById(R.id.rb_option_1)).setEnabled(false);
            ((RadioButton) groupDeck1.findViewById(R.id.rb_option_2)).setEnabled(false);
            ((RadioButton) groupDeck1.findViewById(R.id.rb_option_4)).setEnabled(false);
            ((RadioButton) groupDeck1.findViewById(R.id.rb_option_3)).setChecked(true);

            ((RadioButton) groupDeck2.findViewById(R.id.rb_option_1)).setEnabled(false);
            ((RadioButton) groupDeck2.findViewById(R.id.rb_option_2)).setEnabled(false);
            ((RadioButton) groupDeck2.findViewById(R.id.rb_option_4)).setEnabled(false);
            ((RadioButton) groupDeck2.findViewById(R.id.rb_option_3)).setChecked(true);

        } else {

            ((RadioButton) groupDeck1.findViewById(R.id.rb_option_1)).setEnabled(true);
            ((RadioButton) groupDeck1.findViewById(R.id.rb_option_2)).setEnabled(true);
            ((RadioButton) groupDeck1.findViewById(R.id.rb_option_4)).setEnabled(true);

            ((RadioButton) groupDeck2.findViewById(R.id.rb_option_1)).setEnabled(true);
            ((RadioButton) groupDeck2.findViewById(R.id.rb_option_2)).setEnabled(true);
            ((RadioButton) groupDeck2.findViewById(R.id.rb_option_4)).setEnabled(true);

        }

        if (turnTableService != null) {
            if (playToggle1 != null) {
                playToggle1.setChecked(turnTableService.deck1Playing);
            }
            if (playToggle2 != null) {
                playToggle2.setChecked(turnTableService.deck2Playing);
            }
        }

        // In portrait, the controls shown follow the side the fader view is on.
        if (fader != null) {
            updateLayoutVisibility(fader.getValue());
        }

        AnalyticsTracker.getInstance(this.getApplicationContext()).sendScreenView("TurnTable");
        
        super.onResume();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    private InterstitialAd interstitialAd;

    /**
     * Load an ad
     */
    final void loadAd() {
        // Builds a default request. onSelect only shows the ad once isLoaded reports it ready.
        final AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
	
	public final void stopTurnTableService() {
		// Stops the started service; the back key calls this when no deck is loaded.
		stopService(new Intent(getBaseContext(), TurnTableService.class));
	}

    // Updates times, loops, waveforms and levels; a deck number also refreshes that deck's title
    public final void refreshDisplay(int deck) {
        // Runs on every timer tick with deck 0 and after each service event with that event's
        // deck. It both draws the screen and drives the players, so the loop and auto-cue checks
        // below only happen as often as this method runs.
        if (turnTableService != null) {

            if (turnTableService.player1 != null) {

                // A negative position is set to 0 before it is checked or shown.
                if (turnTableService.player1.position <= 0) {
                    turnTableService.player1.position = 0;
                }

                // For players other than Mpg123Track, an active loop jumps back to cuePosition
                // once position reaches cueLimit. Otherwise, autoCue jumps to seekTarget once
                // position reaches seekThreshold. The loop is checked first, so autoCue is ignored
                // while a loop is on.
                if (!(turnTableService.player1 instanceof Mpg123Track)) {
                	
                    if (turnTableService.player1.loopEnabled) {
                        if (turnTableService.player1.position >= turnTableService.player1.cueLimit) {
                            turnTableService.player1
                                    .seekTo(turnTableService.player1.cuePosition);
                        }
                    } else if (turnTableService.player1.autoCue) {
                        if (turnTableService.player1.position >= turnTableService.player1.seekThreshold) {
                            turnTableService.player1
                                    .seekTo(turnTableService.player1.seekTarget);
                        }
                    }
                }

                // Remaining time is the duration minus the position, shown with a leading minus
                // sign.
                if (timeText1 != null && turnTableService.player1.showRemaining == true) {
                    timeText1.setText("-"
                            + TimeFormatter.format(turnTableService.player1.getDuration()
                                    - turnTableService.player1.position));
                } else {

                    timeText1.setText(TimeFormatter
                            .format(turnTableService.player1.position));
                }

                // Deck 1 gets the complement of the crossfader value and deck 2 gets the value
                // itself. At 30, deck 1's balance is 70 and deck 2's is 30, and updateVolumes
                // applies this on every tick.
                turnTableService.player1.balance = 100 - turnTableService.getVolume();
                turnTableService.player1.updateVolumes();
            }

            if (turnTableService.player2 != null) {

                if (turnTableService.player2.position <= 0) {
                    turnTableService.player2.position = 0;
                }

                if (!(turnTableService.player2 instanceof Mpg123Track)) {
                    if (turnTableService.player2.loopEnabled) {
                        if (turnTableService.player2.position >= turnTableService.player2.cueLimit) {
                            turnTableService.player2
                                    .seekTo(turnTableService.player2.cuePosition);
                        }
                    } else if (turnTableService.player2.autoCue) {
                        if (turnTableService.player2.position >= turnTableService.player2.seekThreshold) {
                            turnTableService.player2
                                    .seekTo(turnTableService.player2.seekTarget);
                        }
                    }
                }

                if (timeText2 != null && turnTableService.player2.showRemaining == true) {
                    timeText2.setText("-"
                            + TimeFormatter.format(turnTableService.player2.getDuration()
                                    - turnTableService.player2.position));
                } else {

                    timeText2.setText(TimeFormatter
                            .format(turnTableService.player2.position));
                }

                turnTableService.player2.balance = turnTableService.getVolume();
                turnTableService.player2.updateVolumes();

            }

            if (turnTableService.player1 != null && waveformView1 != null
                    && waveformEnabled) {
                // The service converts each deck's position into samples before it goes to that
                // deck's waveform.
                waveformView1.setPosition(turnTableService.toSamples1(turnTableService.player1.position));
            }

            if (turnTableService.player2 != null && waveformView2 != null
                    && waveformEnabled) {
                waveformView2.setPosition(turnTableService.toSamples2(turnTableService.player2.position));
            }

            if (turnTableService.player1 != null && waveformView1 != null && waveformEnabled) {
                // The level meter shows the waveform's level scaled by the deck's faderLevel
                // percentage: a level of 80 at faderLevel 50 gives 80 * 50 / 100 = 40. Meters only
                // update while waveforms are enabled.
                soundLevel1.setLevel(waveformView1.getLevel() * turnTableService.player1.faderLevel / 100);
            }

            if (turnTableService.player2 != null && waveformView2 != null && waveformEnabled) {
                soundLevel2.setLevel(waveformView2.getLevel() * turnTableService.player2.faderLevel / 100);
            }

            // Titles and platter track changes only refresh when the deck number matches, so the
            // per-tick call with 0 leaves them alone.
            if (turnTableService.player1 != null
                    && (deck == 1)) {
                titleText1.setText(turnTableService.track1.title);

                if (jogView1 != null) {
                    jogView1.onTrackChanged();
                }
            }

            if (turnTableService.player2 != null
                    && (deck == 2)) {
                titleText2.setText(turnTableService.track2.title);

                if (jogView2 != null) {
                    jogView2.onTrackChanged();
                }
            }

        }

        // The platters and fader are redrawn on every call, even without a service, and the
        // waveforms too when they are enabled.
        if (jogView1 != null) {
            jogView1.invalidate();
        }

        if (jogView2 != null) {
            jogView2.invalidate();
        }

        if (waveformView1 != null && waveformEnabled) {
            waveformView1.invalidate();
        }

        if (waveformView2 != null && waveformEnabled) {
            waveformView2.invalidate();
        }

        // Update crossfader offset
        if (fader != null) {

            fader.invalidate();
        }
    }

}
