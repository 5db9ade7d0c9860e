/*
 * Builds the settings screen entirely in code: a root PreferenceScreen holds categories for
 * display, automix, playback settings, the SoundCloud account, social links, instructions and
 * credits. Each category holds checkbox, list, text or plain clickable preferences tied to
 * shared-preference keys, and clicks on the plain entries go to listener objects built with this
 * activity. Between onStart and onStop the activity also listens to the default shared
 * preferences. Toggling the native-code option enables or disables the scratch option, and turning
 * scratch on shows a warning dialog.
 */
package com.dorbeza.djstudiodemo;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.method.PasswordTransformationMethod;
import android.view.Window;
import android.view.WindowManager;

import com.dorbeza.djstudio.service.TurnTableService;
import com.dorbeza.djstudio.utils.AnalyticsTracker;
import com.dorbeza.djstudio.utils.TimeFormatter;

public class ParametersActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Plain entry with no stored value; clicks go to OpenSkinPreferenceListener. Unlike the other
	 * fields it has package access.
	 */
	Preference skinPreference;
	/**
	 * The checkbox fields outlive onCreate so onSharedPreferenceChanged can reach them, though
	 * only scratchPreference is used there.
	 */
	private CheckBoxPreference fullArtworkPreference;
	private CheckBoxPreference wfPreference;
	private CheckBoxPreference jniPreference;
	private CheckBoxPreference scratchPreference;
	private CheckBoxPreference cueingPreference;
	private CheckBoxPreference automixPreference;
	private CheckBoxPreference randomAutomixPreference;
	private CheckBoxPreference stretchPreference;
	private CheckBoxPreference soundCloudSyncPreference;
	private EditTextPreference soundCloudLoginPreference;
	private EditTextPreference soundCloudPasswordPreference;
	private CheckBoxPreference adsPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is added, which is why this runs
		// ahead of super.onCreate and the later setPreferenceScreen call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		
			// root preference hierarchy
			PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
			
			PreferenceCategory displayCategory = new PreferenceCategory(this);
			displayCategory.setTitle(R.string.pref_display);
			root.addPreference(displayCategory);
			
				// Skin selection
				skinPreference = new Preference(this);
				skinPreference.setKey("skins");
				skinPreference.setTitle(R.string.pref_skins);
				skinPreference.setSummary(R.string.pref_skins_message);
				displayCategory.addPreference(skinPreference);
				skinPreference.setOnPreferenceClickListener(new OpenSkinPreferenceListener(this));
				
				// Full artwork
				fullArtworkPreference = new CheckBoxPreference(this);
				fullArtworkPreference.setEnabled(true );
				fullArtworkPreference.setKey("pref_enableFullArtwork");
				// This checked state is set before the checkbox joins the hierarchy. When it is
				// added, a value already stored under its key replaces it, so true only shows when
				// nothing is stored yet.
				fullArtworkPreference.setChecked(true);
				fullArtworkPreference.setTitle(R.string.pref_full_artwork_title);
				fullArtworkPreference.setSummary(R.string.pref_full_artwork_summary);
				displayCategory.addPreference(fullArtworkPreference);
				
				// Waveform
				wfPreference = new CheckBoxPreference(this);
				wfPreference.setEnabled(true );
				wfPreference.setKey("pref_enableWF");
				wfPreference.setChecked(true);
				wfPreference.setTitle(R.string.pref_wf_title);
				wfPreference.setSummary(R.string.pref_wf_summary);
				displayCategory.addPreference(wfPreference);
			
				// Stretch
				stretchPreference = new CheckBoxPreference(this);
				stretchPreference.setEnabled(true );
				stretchPreference.setKey("pref_enableStretch");
				stretchPreference.setChecked(false);
				stretchPreference.setTitle(R.string.pref_stretch_title);
				stretchPreference.setSummary(R.string.pref_stretch_summary);
				displayCategory.addPreference(stretchPreference);
			
				// Ads
				adsPreference = new CheckBoxPreference(this);
				// Whether the ads option can be toggled depends only on
				// TimeFormatter.isAdsOptionAvailable for the application context. The checkbox
				// still appears when it returns false, only greyed out.
				adsPreference.setEnabled(TimeFormatter.isAdsOptionAvailable(getApplicationContext()));
				adsPreference.setKey("pref_enableAds");
				adsPreference.setChecked(true);
				adsPreference.setTitle(R.string.pref_ads_title);
				adsPreference.setSummary(R.string.pref_ads_summary);
				displayCategory.addPreference(adsPreference);
			
			PreferenceCategory automixCategory = new PreferenceCategory(this);
			automixCategory.setTitle(R.string.pref_automix);
			root.addPreference(automixCategory);
			
				// Automix
				automixPreference = new CheckBoxPreference(this);
				automixPreference.setEnabled(true );
				automixPreference.setKey("pref_enableAutomix");
				automixPreference.setChecked(false);
				automixPreference.setTitle(R.string.pref_automix_title);
				automixPreference.setSummary(R.string.pref_automix_summary);
				automixCategory.addPreference(automixPreference);
				
				// Random Automix
				randomAutomixPreference = new CheckBoxPreference(this);
				randomAutomixPreference.setEnabled(true );
				randomAutomixPreference.setKey("pref_enableRandomAutomix");
				randomAutomixPreference.setChecked(false);
				randomAutomixPreference.setTitle(R.string.pref_random_automix_title);
				randomAutomixPreference.setSummary(R.string.pref_random_automix_summary);
				automixCategory.addPreference(randomAutomixPreference);
				
				// Automix length
				ListPreference automixLengthPreference = new ListPreference(this);
				automixLengthPreference.setTitle(R.string.pref_automix_length_title);
				automixLengthPreference.setSummary(R.string.pref_automix_length_summary);
				automixLengthPreference.setKey("pref_automix_length");
				automixLengthPreference.setEntries(R.array.automix_length_labels);
				automixLengthPreference.setEntryValues(R.array.automix_length_values);
				// ListPreference stores entry values as strings, so the default is the string
				// "5000". It is used only when no value is stored, and it shows as selected only
				// if it matches an entry of automix_length_values.
				automixLengthPreference.setDefaultValue("5000");
				automixCategory.addPreference(automixLengthPreference);
			
			PreferenceCategory settingsCategory = new PreferenceCategory(this);
			settingsCategory.setTitle(R.string.pref_settings);
			root.addPreference(settingsCategory);
			
				// Native code
				jniPreference = new CheckBoxPreference(this);
				jniPreference.setEnabled(true );
				jniPreference.setKey("pref_enableJNI");
				// Devices reporting the "com.google.android.tv" system feature get this option
				// greyed out, and all others get it enabled. The result replaces the setEnabled
				// call above.
				if (getPackageManager().hasSystemFeature("com.google.android.tv")) {
					jniPreference.setEnabled(false);
				} else {
					jniPreference.setEnabled(true);
				}
				jniPreference.setChecked(false);
				jniPreference.setTitle(R.string.pref_jni_title);
				jniPreference.setSummary(R.string.pref_jni_summary);
				settingsCategory.addPreference(jniPreference);
				
				// Scratch
				scratchPreference = new CheckBoxPreference(this);
				scratchPreference.setEnabled(true );
				scratchPreference.setKey("pref_enableScratch");
				// Scratch is greyed out on devices with the TV feature or with fewer than two
				// cores. For example, a single-core device where countCpuCores returns 1 sees it
				// disabled.
				if (getPackageManager().hasSystemFeature("com.google.android.tv") ||
					TurnTableService.countCpuCores() < 2) {
					scratchPreference.setEnabled(false);
				} else {
					scratchPreference.setEnabled(true);
				}
				scratchPreference.setChecked(false);
				scratchPreference.setTitle(R.string.pref_scratch_title);
				scratchPreference.setSummary(R.string.pref_scratch_summary);
				settingsCategory.addPreference(scratchPreference);
				
				// Cueing
				cueingPreference = new CheckBoxPreference(this);
				cueingPreference.setEnabled(true );
				cueingPreference.setKey("pref_enableCueing");
				cueingPreference.setChecked(false);
				cueingPreference.setTitle(R.string.pref_cueing_title);
				cueingPreference.setSummary(R.string.pref_cueing_summary);
				settingsCategory.addPreference(cueingPreference);
			
			PreferenceCategory soundCloudCategory = new PreferenceCategory(this);
			soundCloudCategory.setTitle(R.string.pref_soundcloud);
			root.addPreference(soundCloudCategory);
			
				// SoundCloud Sync
				soundCloudSyncPreference = new CheckBoxPreference(this);
				soundCloudSyncPreference.setEnabled(true );
				soundCloudSyncPreference.setKey("pref_enableSCSync");
				soundCloudSyncPreference.setChecked(false);
				soundCloudSyncPreference.setTitle(R.string.pref_SCSync_title);
				soundCloudSyncPreference.setSummary(R.string.pref_SCSync_summary);
				soundCloudCategory.addPreference(soundCloudSyncPreference);
			
				// SoundCloud Login
				soundCloudLoginPreference = new EditTextPreference(this);
				soundCloudLoginPreference.setKey("pref_SCLogin");
				soundCloudLoginPreference.setTitle(R.string.pref_SCLogin_title);
				soundCloudLoginPreference.setSummary(R.string.pref_SCLogin_summary);
				soundCloudCategory.addPreference(soundCloudLoginPreference);
				
				// SoundCloud Password
				soundCloudPasswordPreference = new EditTextPreference(this);
				soundCloudPasswordPreference.setKey("pref_SCPwd");
				// Only the text shown in the dialog's edit field is masked; the preference still
				// persists the typed string as its value.
				soundCloudPasswordPreference.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
				soundCloudPasswordPreference.setTitle(R.string.pref_SCPwd_title);
				soundCloudPasswordPreference.setSummary(R.string.pref_SCPwd_summary);
				soundCloudCategory.addPreference(soundCloudPasswordPreference);
			
			PreferenceCategory socialnetworkCategory = new PreferenceCategory(this);
			socialnetworkCategory.setTitle(R.string.pref_social_network);
			root.addPreference(socialnetworkCategory);

				// Google+
				Preference gPlusProf = new Preference(this);
				gPlusProf.setKey("googleplus");
				gPlusProf.setTitle(R.string.pref_googleplus_title);
				socialnetworkCategory.addPreference(gPlusProf);
				// The four social entries have a key and title but no summary, and each hands its
				// click to its own listener built with this activity.
				gPlusProf.setOnPreferenceClickListener(new GooglePlusListener(this));
				
				// Facebook
				Preference fbProf = new Preference(this);
				fbProf.setKey("facebook");
				fbProf.setTitle(R.string.pref_facebook_title);
				socialnetworkCategory.addPreference(fbProf);
				fbProf.setOnPreferenceClickListener(new FacebookListener(this));
				
				// Twitter
				Preference twitterProf = new Preference(this);
				twitterProf.setKey("twitter");
				twitterProf.setTitle(R.string.pref_twitter_title);
				socialnetworkCategory.addPreference(twitterProf);
				twitterProf.setOnPreferenceClickListener(new TwitterListener(this));
				
				// Networks
				Preference networksPreference = new Preference(this);
				networksPreference.setKey("networks");
				networksPreference.setTitle(R.string.pref_network_title);
				socialnetworkCategory.addPreference(networksPreference);
				networksPreference.setOnPreferenceClickListener(new NetworksListener(this));
			
			PreferenceCategory instructionCategory = new PreferenceCategory(this);
			instructionCategory.setTitle(R.string.pref_instructions);
			root.addPreference(instructionCategory);
			
				// Instructions
				Preference instructionsPreference = new Preference(this);
				instructionsPreference.setKey("instructions");
				instructionsPreference.setTitle(R.string.pref_instructions_title);
				instructionsPreference.setSummary(R.string.pref_instructions_summary);
				instructionCategory.addPreference(instructionsPreference);
				instructionsPreference.setOnPreferenceClickListener(new OpenInstructionsPreferenceListener(this));
			
			PreferenceCategory creditsCategory = new PreferenceCategory(this);
			creditsCategory.setTitle(R.string.pref_credits);
			root.addPreference(creditsCategory);
			
				// Credits
				Preference creditsPreference = new Preference(this);
				creditsPreference.setKey("credits");
				creditsPreference.setTitle(R.string.pref_credits_title);
				creditsPreference.setSummary(R.string.pref_credits_summary);
				creditsCategory.addPreference(creditsPreference);
				creditsPreference.setOnPreferenceClickListener(new OpenCreditsPreferenceListener(this));			
		
		// Installs the finished hierarchy as the screen content.
		setPreferenceScreen(root);
	}

	@Override
	protected void onPause() {
		// Adds nothing to the default pause behaviour; listener removal happens in onStop instead.
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Sends a "Parameters" screen view every time the activity resumes, not only on first
		// creation.
		AnalyticsTracker analytics = AnalyticsTracker.getInstance(getApplicationContext());
		analytics.sendScreenView("Parameters");
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Scratch becomes enabled exactly when native code is turned on, and it is unchecked in
		// both branches. Because scratchPreference is attached and keyed, unchecking a checked box
		// writes false under pref_enableScratch. That re-enters this method for that key, reads
		// false and shows no warning.
		if ("pref_enableJNI".equals(key)) {
			// A missing key reads as false, which takes the disabling branch.
			boolean jniActivated = sharedPreferences.getBoolean(key, false);
			if ( jniActivated ) {
				scratchPreference.setEnabled(true);
				scratchPreference.setChecked(false);
			} else {
				scratchPreference.setEnabled(false);
				scratchPreference.setChecked(false);
			}
		}

		if ("pref_enableScratch".equals(key)) {
			boolean scratchActivated = sharedPreferences.getBoolean(key, false);
			// The warning appears on every change to true, including re-checking after an uncheck.
			// The OK button has no listener and only dismisses the dialog.
			if ( scratchActivated ) {
				// Displays a warning when scratch is activated
				AlertDialog.Builder builder =
						new AlertDialog.Builder(this);
				builder.setTitle(android.R.string.dialog_alert_title)
						.setIcon(android.R.drawable.stat_sys_warning)
						.setMessage(R.string.pref_scratch_warning)
						.setCancelable(true)
						.setPositiveButton(android.R.string.ok, null);
				builder.show();
			}
		}
	}

	@Override
	protected void onStart() {
		// Registering here and removing in onStop confine the scratch enable and warning logic to
		// the started state. Changes made while stopped trigger none of it.
		PreferenceManager.getDefaultSharedPreferences(this).
			registerOnSharedPreferenceChangeListener(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		PreferenceManager.getDefaultSharedPreferences(this).
			unregisterOnSharedPreferenceChangeListener(this);
		super.onStop();
	}
}
