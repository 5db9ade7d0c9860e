/*
 * Runs in the background and owns both decks' audio data and players, a queue of tracks, the
 * sample pads and a WAV recorder. onCreate restores the queue and the samples from
 * SharedPreferences, copying the bundled sample assets on a first run, and onDestroy writes both
 * back before dropping them. When a deck's AudioData is set, updateWaveform turns its frame gains
 * into waveform heights and beat flags, estimating the BPM when the player supplies none.
 * Crossfader moves arrive through onVolumeChanged, which can start the next track on the deck that
 * is not being heard. The bound screen is told about events through its Messenger: what 0
 * refreshes a deck, 1 means a track ended, 6 carries fade progress and 7 a crossfader move.
 */
package com.dorbeza.djstudio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dorbeza.djstudio.model.AudioData;
import com.dorbeza.djstudio.model.Sample;
import com.dorbeza.djstudio.model.Track;
import com.dorbeza.djstudio.player.TrackListener;
import com.dorbeza.djstudio.sampler.SampleService;
import com.dorbeza.djstudio.utils.BpmStore;
import com.dorbeza.djstudio.utils.HeadsetBroadcastReceiver;
import com.dorbeza.djstudio.utils.PrefConstants;
import com.dorbeza.djstudio.utils.TimeFormatter;
import com.dorbeza.djstudio.utils.WavRecorder;
import com.dorbeza.djstudiodemo.R;
import com.dorbeza.djstudiodemo.TwinTurnTableActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Background service holding the two decks, the playlist and the samples of djstudio.
 */
public class TurnTableService extends Service implements SampleService, TrackListener
{
	/**
	 * Set true once playSample starts any sample and reset when playSample is called with a null
	 * group; static, so it is shared by every instance.
	 */
	public static boolean sampleLoaded = false;
	/**
	 * True from startFade until onFadeFinished runs.
	 */
	public static boolean isFading = false;
	/**
	 * The same id is used for notify in onCreate and cancel in onDestroy, so the running
	 * notification is the one removed.
	 */
	private int notificationId = 12345;
	private NotificationManager notificationManager;
	private SharedPreferences prefs;
	public Messenger messenger;
	boolean keepLoading;
    /**
     * Handed to every client by onBind.
     */
    private final IBinder binder = new TurnTableBinder(this);
    
	/** Length of an automix crossfade in ms */
	int fadeDuration = PrefConstants.TIMEOUT_MS;
	/**
	 * Cleared by startFade and set by onFadeFinished.
	 */
	boolean fadeFinished = false;
	/**
	 * Armed by prepareAutomix or by the first crossing of 25 or 75 in onVolumeChanged; once it is
	 * armed, a crossing calls startAutomix instead.
	 */
	public boolean crossfadeReady = false;
	/**
	 * The 25/75 automix logic in onVolumeChanged runs only while this is true.
	 */
	public boolean crossfadeEnabled = false;
	
	/**
	 * Queue of upcoming tracks: automix takes index 0, playQueuedAt takes any index. It is set to
	 * null in onDestroy.
	 */
	public ArrayList<Track> playlist = new ArrayList<Track>();
	/** Samples data structure */
	public ArrayList<Sample> samples = new ArrayList<Sample>();
	
    /** The audio data */
	public AudioData trackData1;
	public AudioData trackData2;
	/**
	 * Copied from the AudioData in setTrackData1/2. These fields turn frame counts into seconds
	 * and milliseconds into frame indices.
	 */
	private int sampleRate1;
	private int samplesPerFrame1;
	private int sampleRate2;
	private int samplesPerFrame2;
	
	/**
	 * Per-frame waveform heights in pixels, from 0 up to the waveform_height dimension minus 2.
	 */
	public int[] levels1;
	public int[] levels2;
	/**
	 * 1 on frames marked as a beat, 0 elsewhere; updateBeats rewrites them as evenly spaced marks.
	 */
	public int[] beatFlags1;
	public int[] beatFlags2;
	/**
	 * Moving average of the levels, used only to estimate the BPM.
	 */
	private int[] smoothedLevels1;
	private int[] smoothedLevels2;
	
	/** Background tasks of deck 1, deck 2 and the fade. */
	AsyncTask<Void, Integer, Long> loaderTask1;
	AsyncTask<Void, Integer, Long> loaderTask2;
	public AsyncTask<Integer, Integer, String> fadeTask;
	
	/**
	 * Number of frames on each side of the average window is windowSize/2; gain scales the average
	 * up, so only frames clearly above their surroundings count as beats.
	 */
	private int windowSize = 20;
	private float gain = 1.55f;
	/**
	 * Taken from the player when positive, otherwise estimated in updateWaveform.
	 */
	private float bpm1 = 0;
	private float bpm2 = 0;
	
	/** The track players used for audio playback */
	public com.dorbeza.djstudio.player.Track player1;
	public	com.dorbeza.djstudio.player.Track player2;
	
	/**
	 * Runs a CrossfadeTimerTask once a second, starting one second after onCreate.
	 */
	Timer timer;
	TimerTask timerTask;
	
	long loadStart1, loadStart2, lastProgressTime;

	/**
	 * Title and artist start as the default resource strings set in onCreate.
	 */
	public Track track1 = new Track();
	public Track track2 = new Track();
	
	public boolean loaded1 = false;
	public boolean loaded2 = false;
	public boolean deck1Playing, deck2Playing;
	
	/**
	 * Raised by playTrack before the load of that deck is posted.
	 */
	public boolean switching1 = false;
	public boolean switching2 = false;
	
	int defaultVolume = 50;
    /** The crossfader, 0 (deck 1) to 100 (deck 2). */
    int volume = 50;
    /** The system music volume in percent, kept by the screen. */
    public int musicVolume = 100;
    public int maxVolume = 100;
    /**
     * Set in onStart, when some installed service answers the START_LED action; startLed and
     * stopLed do nothing while it is false.
     */
    private boolean ledSupported = false;

	private HeadsetBroadcastReceiver headsetReceiver;
	private TelephonyManager telephonyManager;
	private CallStateListener phoneStateListener;
	/**
	 * Deck loads are posted here, so they run on the main thread after playTrack has returned.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	
	
    /**
     * Deserializes a String of ';'-separated entries formatted as "key1:value1:key2:value2" and returns the Track list.
     * @param serializedData Serialized playlist
     * @return the Track objects filled with deserialized data
     * @throws Exception when an entry has an odd number of fields
     */
	private ArrayList<Track> parsePlaylist(String serializedData) throws Exception {
		ArrayList<Track> result = new ArrayList<Track>();
		
		// Paths must contain neither ':' nor ';'. String.split drops the trailing empty piece, so
		// "DATA:/a.mp3:SIDE:1;" yields one entry and the map {DATA=/a.mp3, SIDE=1}. An empty
		// string yields one empty entry with one field, which throws.
		String[] elements = serializedData.split(";");
        
        for (int j=0; j<elements.length; j++) {
        	HashMap<String, String> map = new HashMap<String, String>();
        	String[] data = elements[j].split(":");
        	int len = data.length;
        	// One malformed entry aborts the whole parse, so no entry is returned.
        	if (len % 2 != 0) throw new Exception("Erreur de format lors de la deserialisation de " + serializedData);
        	
        	for (int i=0; i<len; i+=2) {
        		// A repeated key keeps its last value.
        		map.put(data[i], data[i+1]);
        	}
        	
        	// A missing DATA or SIDE key throws, from new File(null) or Integer.parseInt(null)
        	// respectively. A file that can no longer be read is left out.
        	Track t = TimeFormatter.readTrack(getApplicationContext(), new File(map.get("DATA")));
        	if (t == null) continue;
    		t.deck = Integer.parseInt(map.get("SIDE"));
        	result.add(t);
        }
		return result;
	}

	/**
	 * Centered moving average: frame j sums frames j-10 to j+10 (clipped at the ends), divides by
	 * end-start, which is one less than the number of frames summed, then multiplies by gain.
	 * Example: all levels 10, j=50, gives 210/20 = 10.5, times 1.55 = 16.275, stored as 16.
	 */
	private void computeSmoothedLevels(int deck, int[] levels) {
		if (deck == 1) smoothedLevels1 = new int[levels.length];
		if (deck == 2) smoothedLevels2 = new int[levels.length];
		
		for (int j=0; j<levels.length; j++)
		{
			int start = Math.max(0, j - windowSize/2);
			int end = Math.min(levels.length-1, j + windowSize/2);
			float tmp = 0;
			for (int i=start; i<=end; i++) tmp += levels[i];
	
			tmp /= (end-start);
			tmp *= gain;
			if (deck == 1) smoothedLevels1[j] = (int) tmp;
			if (deck == 2) smoothedLevels2[j] = (int) tmp;
			
		}
	}

	/**
	 * Serializes the tracks as ';'-terminated entries of "DATA:path:SIDE:side" pairs.
	 */
	private static String serializePlaylist(ArrayList<Track> tracks) {
		// HashMap iteration order is not fixed, so SIDE may come before DATA. The parser reads
		// through a map, so the order does not matter there.
		String result = "";
        for (int k=0; k<tracks.size(); k++) {
        	HashMap<String, String> tmp = new HashMap<String, String>();
	        tmp.put("DATA", tracks.get(k).path);
	        tmp.put("SIDE", tracks.get(k).deck+"");
			Set<String> keys = tmp.keySet();
	        Iterator<String> it = keys.iterator();
	        while (it.hasNext()) {
	            String key = it.next();
	            result += key + ":" + tmp.get(key);
	            if (it.hasNext()) {
	                result += ":";
	            }
	        }
	        // k is always below size inside the loop, so every entry ends with ';'. Two tracks
	        // give "DATA:/a:SIDE:1;DATA:/b:SIDE:2;", and an empty list gives "".
	        if (k<tracks.size()) result += ";";
        }

        return result;
	}


	/**
	 * Converts the given String to Sample objects. Each ';'-separated entry is formatted as
	 * "DATA:path", where "empty" stands for a sample without file.
	 * @throws Exception when an entry has an odd number of fields
	 */
	private ArrayList<Sample> parseSamples(String string) throws Exception {
		ArrayList<Sample> result = new ArrayList<Sample>();
		
		String[] elements = string.split(";");
        
        for (int j=0; j<elements.length; j++) {
        	HashMap<String, String> map = new HashMap<String, String>();
        	String[] data = elements[j].split(":");
        	int len = data.length;
        	if (len % 2 != 0) throw new Exception("Erreur de format lors de la deserialisation de " + string);
        	
        	for (int i=0; i<len; i+=2) {
        		map.put(data[i], data[i+1]);
        	}
        	
        	String filename = map.get("DATA");
        	File sample;

        	// "empty" is the marker serializeSamples writes for a sample without a file.
        	if ("empty".equals(filename)) sample = null;
        	else sample = new File(filename);

			result.add(new Sample(sample));
        }
		return result;
	}

	/**
	 * Serializes the samples as ';'-terminated "DATA:path" entries, "empty" standing for a sample without file.
	 */
	private static String serializeSamples(ArrayList<Sample> samples) {
		// Each entry holds one pair, so the output is "DATA:/x.wav;DATA:empty;", with a ';' after
		// every entry.
		String result = "";
        for (int k=0; k<samples.size(); k++) {
        	HashMap<String, String> tmp = new HashMap<String, String>();
        	Sample sample = samples.get(k);
	        
	        if (sample.file == null)
	        	tmp.put("DATA", "empty");
	        else
	        	tmp.put("DATA", sample.file.getAbsolutePath());
			Set<String> keys = tmp.keySet();
	        Iterator<String> it = keys.iterator();
	        while (it.hasNext()) {
	            String key = it.next();
	            result += key + ":" + tmp.get(key);
	            if (it.hasNext()) {
	                result += ":";
	            }
	        }
	        if (k<samples.size()) result += ";";
        }

        return result;
	}
	
	/**
	 * Copies an asset stream to djstudio/samples/filename on external storage, creating each
	 * directory level in turn. It returns the file, or null when a directory cannot be made or the
	 * copy fails. A file that already exists is returned without being rewritten.
	 */
	private static File cacheSample(InputStream in, String filename) {
		File result = null;
    	File samplesDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "djstudio");
    	if ( ! samplesDir.exists() && ! samplesDir.mkdir()) return result;
    	samplesDir = new File(new File(samplesDir.getAbsolutePath(), "samples").getAbsolutePath());
    	if ( ! samplesDir.exists() && ! samplesDir.mkdir()) return result;
    	File sample = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/djstudio/samples/"+filename);
    	if ( ! sample.exists())
    	{
    		try 
    		{
    			File outputFile = sample.getAbsoluteFile();
    			// append=false truncates any content of the target before writing.
    			FileOutputStream fileStream = new FileOutputStream(outputFile, false);
        		OutputStream os = new BufferedOutputStream(fileStream);
        		int read=0;
        		byte[] bytes = new byte[1024];

        		while ((read = in.read(bytes)) != -1) {
        		       os.write(bytes, 0, read);
        		}

        		// Closing flushes the buffer; the file is returned only after that succeeds, and
        		// the catch below deletes a partial copy.
        		os.close();
        		result = sample;
    		}
			catch (Exception e) { e.printStackTrace(); sample.delete(); }
    	}
    	else result = sample;
    	
    	return result;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	/**
	 * Order: default titles, call listener, notification, queue and samples restore, headset
	 * receiver, recorder and finally the timer.
	 */
	@Override
	public void onCreate() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		track1.title = getText(R.string.default_title).toString();
		track2.title = getText(R.string.default_title).toString();
		track1.artist = getText(R.string.default_artiste).toString();
		track2.artist = getText(R.string.default_artiste).toString();
		
		// On devices with this feature telephonyManager stays null, which onDestroy checks before
		// unregistering.
		if ( ! getPackageManager().hasSystemFeature("com.google.android.tv")) {
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            phoneStateListener = new CallStateListener(this);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

		Notification notification = new Notification(R.drawable.icon, "", System.currentTimeMillis());
		Intent notificationIntent = new Intent(getApplicationContext(), TwinTurnTableActivity.class);
		// Together with FLAG_CANCEL_CURRENT below, tapping reopens TwinTurnTableActivity, and a
		// new PendingIntent replaces any earlier one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(getApplicationContext(), "djstudio running", "Press to come back", pendingIntent);
		notificationManager.notify(notificationId, notification);
		
		prefs = getSharedPreferences("playlist", MODE_PRIVATE);
		if (prefs != null)
		{
			try {
				playlist.clear();
				// If parsing throws, the assignment never happens and the queue stays the empty
				// list cleared just above.
				playlist = parsePlaylist(prefs.getString("pref_playlist", ""));
			} catch (Exception e) { }
		}
		
		prefs = getSharedPreferences("samples", MODE_PRIVATE);
		
		samples.clear();
		// A missing or empty value means no samples were saved yet, so the bundled ones are copied
		// and used.
		if (prefs == null || "".equals(prefs.getString("pref_samples", "")))
		{
			// Recupere tous les samples de la demo
			loadBundledSamples();
		}
		else
		{
			try {
				// A failed parse leaves samples as the cleared list, which loadBundledSamples then
				// fills.
				samples = parseSamples(prefs.getString("pref_samples", ""));
			} catch (Exception e) {
				loadBundledSamples();
			}
		}

		headsetReceiver = new HeadsetBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.HEADSET_PLUG");
		registerReceiver(headsetReceiver, filter);
		
		recorder = new WavRecorder();
		
		// Any earlier timer is cancelled so that only one CrossfadeTimerTask is running.
		if (timer != null)
		{
			timer.cancel();
			timer.purge();
		}
		timer = new Timer();
		timerTask = new CrossfadeTimerTask(this);
		timer.scheduleAtFixedRate(timerTask, 1000, 1000);
	}

	@Override
	public void onDestroy() 
	{
		// Players are stopped first; the queue and samples are saved before being set to null at
		// the end, since serializing a null list would throw.
		notificationManager.cancel(notificationId);
		if (player1 != null)
		{
			player1.stopPlayback();
			player1 = null;
		}
		if (player2 != null)
		{
			player2.stopPlayback();
			player2 = null;
		}
		
		prefs = getSharedPreferences("playlist", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
	        editor.putString("pref_playlist", serializePlaylist(playlist));
            editor.commit();
		}
		
		prefs = getSharedPreferences("samples", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
	        editor.putString("pref_samples", serializeSamples(samples));
            editor.commit();
		}

		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(headsetReceiver);
		if (telephonyManager != null) telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		
		if (recorder != null)
		{
			recorder.destroy();
			recorder = null;
		}
		
		messenger = null;
		playlist = null;
		samples = null;
		
		if (timer != null)
		{
			timer.cancel();
			timer.purge();
		}
	}

	 /**
     * Sends a message to the main activity whenever a track playback is ended. 
     */
	@Override
	public final void onTrackEnded(com.dorbeza.djstudio.player.Track track) {
		if (messenger != null) 
		{
			try {
				// what 1, arg1 = the deck id of the player that finished.
				messenger.send(Message.obtain(null, 1, track.deckId, 0));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	@Override
	public void onStart(Intent intent, int startId) 
	{	
		// Sends message 0 to the client for deck 1 and deck 2
		if (messenger != null)
		{
			try {
				// what 0 with arg1 1 and then 2, so the screen refreshes both decks.
				messenger.send(Message.obtain(null, 0, 1, 0));
				messenger.send(Message.obtain(null, 0, 2, 0));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}	
		
		File inputDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "djstudio");
		if ( ! inputDir.exists()) inputDir.mkdir();
				
        Intent ledIntent = new Intent("com.sonyericsson.illumination.intent.action.START_LED");
        // LED support is detected only here, so it is unknown before the first start command.
        List<ResolveInfo> info = getPackageManager().queryIntentServices(ledIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info.size() > 0) ledSupported = true;
        else ledSupported = false;
		
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

    /**
     * Turns frame gains into waveform heights: a 3-frame average, scaling down to 0..255 when the
     * peak exceeds 255, and a 256-bucket histogram that sets a floor (the quietest 5% of frames)
     * and a ceiling (the loudest 1%). Values are then mapped linearly between floor and ceiling,
     * clamped to 0..1, squared and multiplied by the view height. The matching trackData field
     * must be non-null, which setTrackData1/2 ensure.
     */
    private void updateWaveform(int deckId) {
		int[] levels; 
		double[] mSoundLevel;
		int size = 0;
		
		if (deckId == 1)
		{
			size  = trackData1.getNumFrames();
			levels = trackData1.getFrameGains();
		}
		else if (deckId == 2)
		{
			size  = trackData2.getNumFrames();
			levels = trackData2.getFrameGains();
		}
		else return;
		
		mSoundLevel = new double[size];
		double signalMax = 1;
		
		if (size == 1)
		{
			mSoundLevel[0] = levels[0];
		}
		else if (size == 2)
		{
			mSoundLevel[0] = levels[0];
			mSoundLevel[1] = levels[1];
		}
		else if (size > 2)
		{
			// Example: levels 3, 6, 9 give 4.5, 6 and 7.5.
			mSoundLevel[0] = levels[0] / 2.0 + levels[1] / 2.0;
			for (int i = 1; i < size - 1; i++) {
				mSoundLevel[i] = levels[i-1] / 3.0 + levels[i] / 3.0 + levels[i+1] / 3.0;
			}
			mSoundLevel[size - 1] = levels[size - 2] / 2.0 + levels[size - 1] / 2.0;
		}
		
		// Normalize
		for (int i = 0; i < size; i++) {
			if (mSoundLevel[i] > signalMax) {
				signalMax = mSoundLevel[i];
			}
		}
		double dbRange = 255;
		double scaleFactor = 1;
		// signalMax starts at 1, so the factor can only shrink values: a peak of 510 gives 0.5.
		if (signalMax > dbRange) {
			
			scaleFactor = dbRange / (signalMax);
		}
	
		// Calculate the histogram
		int histogram[] = new int[256];
		signalMax = 0;
		double unit=1;
	
		for (int i = 0; i < size; i++) 
		{
			int smp = (int) (mSoundLevel[i] * scaleFactor);
			if (smp < 0) smp = 0;
			if (smp > 255) smp = 255;
			if (smp > signalMax) signalMax = smp;
			histogram[smp]++;
		}
	
		// Parameters that control the lower and upper bounds
		double minGray = 0;
		int minBucket = 20;
		int maxBucket = 100;
	
		int total = 0;
		// The floor rises until at least size/20 frames lie below it; with 1000 frames that is 50.
		// It ends one bucket past the last one counted.
		for (; minGray < 255 && total < size / minBucket; minGray += unit) {
			total += histogram[(int) minGray];
		}
		total = 0;
		// The ceiling falls until size/100 frames lie above it, but never below 2.
		for (; signalMax > 2 && total < size / maxBucket; signalMax -= unit) {
			total += histogram[(int) signalMax];
		}
	
		double[] mAmp = new double[size];
		double rangeGray = signalMax - minGray;
		for (int i = 0; i < size; i++) {
			double scaled = (mSoundLevel[i]*scaleFactor - minGray) / rangeGray;
			if (scaled < 0)
				scaled = 0;
			if (scaled > 1)
				scaled = 1;
			// Squaring stresses loud frames: 0.5 becomes 0.25.
			mAmp[i] = scaled * scaled;
		}
	
		int waveHeight = (int) (getResources().getDimension(R.dimen.waveform_height)-2);

		if (deckId == 1)
		{
			this.levels1 = new int[size];
			for (int i = 0; i < size; i++) {
				this.levels1[i] = (int) (mAmp[i] * waveHeight); 
			}
			// A positive BPM from the player wins; otherwise rising edges of "level at or above
			// its average" are counted. The count starts at i=2 because of the i-1 > 0 test.
			if (player1 != null) bpm1 = player1.bpm;
			if (bpm1 <= 0)
			{
				computeSmoothedLevels(1, this.levels1);
				beatFlags1 = new int[size];
				for (int i=0; i<size; i++)
				{
					if (this.levels1[i] >= smoothedLevels1[i])
						beatFlags1[i] = 1;
					else beatFlags1[i] = 0;
					if (i-1 > 0 && beatFlags1[i-1] < beatFlags1[i])
					{
						bpm1++;
					}
				}
				int nFrames = 0;
			    if (sampleRate1 > 0) 
				    nFrames = (int) (beatFlags1.length * (samplesPerFrame1+0.5) / sampleRate1);
			    
			    // Edges per minute: 500 edges over 261 + 1 seconds give about 114.5, stored as
			    // 114.
			    bpm1 = 1f * bpm1 / (nFrames+1) * 60f;
			    BpmStore.writeBpm(getApplicationContext(), new File(AudioData.getFilename()), (int)bpm1);
			}
			// Replaces the estimated flags with evenly spaced beats at the final BPM.
			updateBeats(1, (int)bpm1);
		}
		else if (deckId == 2)
		{
			this.levels2 = new int[size];
			for (int i = 0; i < size; i++) {
				this.levels2[i] = (int) (mAmp[i] * waveHeight); 
			}	
			if (player2 != null) bpm2 = player2.bpm;
			if (bpm2 <= 0)
			{
				computeSmoothedLevels(2, this.levels2);
				beatFlags2 = new int[size];
				for (int i=0; i<size; i++)
				{
					if (this.levels2[i] >= smoothedLevels2[i])
						beatFlags2[i] = 1;
					else beatFlags2[i] = 0;
					if (i-1 > 0 && beatFlags2[i-1] < beatFlags2[i])
					{
						bpm2++;
					}
				}
				int nFrames = 0;
			    if (sampleRate2 > 0) 
				    nFrames = (int) (beatFlags2.length * (samplesPerFrame2+0.5) / sampleRate2);
			    
			    bpm2 = 1f * bpm2 / (nFrames+1) * 60f;
			    BpmStore.writeBpm(getApplicationContext(), new File(AudioData.getFilename()), (int)bpm2);
			}
			updateBeats(2, (int)bpm2);
		}
	}

	public static int countCpuCores() {	    
        int cores;
        // Any exception, such as listFiles returning null, leaves a count of 1.
        try { cores = new File("/sys/devices/system/cpu/").listFiles(new CpuCoreFilter()).length; }
        catch (Exception e) { cores = 1; }
        
        return cores;
    }
    
    /**
     * Marks every divider-th frame as a beat, where divider is frames per beat. Example: 10000
     * frames lasting 261 s at 120 BPM give 522 beats and divider 10000/523 = 19, so frames 0, 19,
     * 38 and so on are flagged. A deck whose data is null is left unchanged.
     */
    public final void updateBeats(int deckId, int bpmValue)
	{
    	if (deckId == 1 && trackData1 != null)
    	{
			int size = trackData1.getNumFrames();
			beatFlags1 = new int[size];
			
			int nFrames2 = 0;
		    if (sampleRate1 > 0) 
			    nFrames2 = (int) (beatFlags1.length * (samplesPerFrame1+0.5) / sampleRate1);
		    nFrames2 = (int) (nFrames2* (1f * bpmValue / 60f));
		    
		    int divider = 1;
		    if (nFrames2 > 0 && size > 0) divider = (int) (size / (nFrames2+1)); 
		    // When size is smaller than the beat count, the division gives 0; the clamp keeps i %
		    // divider from dividing by zero, and every frame is flagged.
		    if (divider <= 0) divider = 1;

		    for (int i=0; i<size; i++)
		    {
		    	if (i%divider == 0) beatFlags1[i] = 1;
		    	else beatFlags1[i] = 0;
		    }
    	}
    	
    	if (deckId == 2 && trackData2 != null)
    	{
			int size = trackData2.getNumFrames();
			beatFlags2 = new int[size];
			
			int nFrames2 = 0;
		    if (sampleRate2 > 0) 
			    nFrames2 = (int) (beatFlags2.length * (samplesPerFrame2+0.5) / sampleRate2);
		    nFrames2 = (int) (nFrames2* (1f * bpmValue / 60f));
		    
		    int divider = 1;
		    if (nFrames2 > 0 && size > 0) divider = (int) (size / (nFrames2+1)); 
		    if (divider <= 0) divider = 1;

		    for (int i=0; i<size; i++)
		    {
		    	if (i%divider == 0) beatFlags2[i] = 1;
		    	else beatFlags2[i] = 0;
		    }
    	}
	}
    
    public final void startLed() {
    	Intent intent;
    	if ( ! ledSupported) return;
    	
	    intent = new Intent("com.sonyericsson.illumination.intent.action.START_LED");
	    intent.putExtra("com.sonyericsson.illumination.intent.extra.LED_ID", "com.sonyericsson.illumination.intent.extra.value.AUDIO");
	    intent.putExtra("com.sonyericsson.illumination.intent.extra.PACKAGE_NAME", "com.dorbeza.djstudiodemo");
	    // One LED color while the crossfader is at or below 50, the other above it.
	    switch (volume > 50 ? 2 : 1) {
	        case 1:
	            intent.putExtra("com.sonyericsson.illumination.intent.extra.LED_COLOR", 0xFF0000FF);
	        	break;
	        case 2:
	            intent.putExtra("com.sonyericsson.illumination.intent.extra.LED_COLOR", 0xFFFF0000);
	        	break;
        }
        startService(intent);
		
    }
    
    public final void stopLed() {
    	if ( ! ledSupported) return;
    	
    	Intent intent = new Intent("com.sonyericsson.illumination.intent.action.STOP_LED");
    	intent.putExtra("com.sonyericsson.illumination.intent.extra.LED_ID", "com.sonyericsson.illumination.intent.extra.value.AUDIO");
    	intent.putExtra("com.sonyericsson.illumination.intent.extra.PACKAGE_NAME", "com.dorbeza.djstudiodemo");
        startService(intent);		
		
		// After sending STOP_LED, both action intents are also passed to stopService.
		stopService(new Intent("com.sonyericsson.illumination.intent.action.START_LED"));
		stopService(new Intent("com.sonyericsson.illumination.intent.action.STOP_LED"));		
    }
    
    public final void onVolumeChanged(int volume) {
		// this.volume still holds the previous value, so each test fires only when the fader
		// crosses the mark. Going from 55 to 45 crosses 50; going from 45 to 40 does not.
		if (volume < 50 && this.volume >= 50 ||
			volume > 50 && this.volume <= 50) 
				startLed();
		
		if (crossfadeEnabled) {
			// Example: 30 to 20 crosses 25 toward deck 1, so deck 1 plays and the next track goes
			// to deck 2. The first crossing only arms crossfadeReady, and later crossings start
			// automix.
			if (volume < 25 && this.volume >= 25) {
				if (crossfadeReady) startAutomix(volume);
				else crossfadeReady = true;	
				if (player1 != null) {
					player1.startPlayback();
					deck1Playing = true;
				}
				if (player2 != null) {
					deck2Playing = false;
				}
			} else if (volume > 75 && this.volume <= 75) {
				if (crossfadeReady) startAutomix(volume);
				else crossfadeReady = true;	
				
				if (player2 != null) {
					player2.startPlayback();
					deck2Playing = true;
				}
				if (player1 != null) {
					deck1Playing = false;
				}
			}
		}

		// Stored last, because the crossing tests above need the old value.
		this.volume = volume;
    }
    
    public final void startAutomix(int volume)
    {
    	// Does nothing unless automix is enabled in the default preferences.
    	if ( ! PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("pref_enableAutomix", false)) return;
    	
    	if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("pref_enableRandomAutomix", false))
    	{
    		Track t = TimeFormatter.getRandomTrack(getApplicationContext());
    		if (t == null) return;
    		// The track goes to the deck the fader is away from: a volume of 20 loads deck 2.
    		if (volume < 50)
        		t.deck = 2;
        	else t.deck = 1;
        	playTrack(t);
    	}
    	else 
    	{
    		if (playlist != null && playlist.size() > 0)
        	{
        		Track t = playlist.get(0);
        		if (t == null) return;
        		if (volume < 50)
            		t.deck = 2;
            	else t.deck = 1;
        		playTrack(t);
        		// Removed after playTrack, which keeps its own reference to the track while the
        		// load is posted.
        		playlist.remove(0);
        	}
    	}

    }
	   
    public final void onFadeFinished() {
    	TurnTableService.isFading = false;
    	fadeFinished = true;
    }
    
    /**
     * Sends message 6 with the given value to the bound client.
     */
    public final void sendVolumeProgress(int progress) {
		if (messenger != null) 
		{
			try {
				messenger.send(Message.obtain(null, 6, progress, 0));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
    }
    
	public final void startFade(boolean toMax, int fromVolume)
	{
		// Only one fade runs at a time; a call during a running fade is ignored. The task receives
		// the start value and a target of 100 or 0.
		if (fadeTask == null || fadeTask.getStatus() != AsyncTask.Status.RUNNING)
    	{
			fadeFinished = false;
			
			int max = 100;
			int min = 0;
			if (toMax) 
				fadeTask = new SpeedRampTask(this).execute(new Integer(fromVolume), max);
			else fadeTask = new SpeedRampTask(this).execute(new Integer(fromVolume), min);
			TurnTableService.isFading = true;
    	}
	}
	   
		public final int getBpm1() {
			return (int)bpm1;
		}
		
		public final int getBpm2() {
			return (int)bpm2;
		}
		
		public final void setFadeDuration(int duration) {
			this.fadeDuration = duration;
		}
		
		public final int getFadeDuration() {
			return this.fadeDuration;
		}
		
		public final int getVolume() {
			return volume;
		}

		public final void savePlaylist() {
			// Same format as the save done in onDestroy.
			prefs = getSharedPreferences("playlist", MODE_PRIVATE);
			if (prefs == null) return;
			    
			SharedPreferences.Editor editor = prefs.edit();
	        editor.putString("pref_playlist", serializePlaylist(playlist));
            editor.commit();
		}
		
		public final int toSamples2(int positionMillis) {
			int result = 0;
			try {
				// Milliseconds to frame index, rounded: 1000 ms at 44100 Hz with 1152 samples per
				// frame gives 38.28 + 0.5, so 38. With no track data both fields are 0; float
				// division then gives infinity or NaN, which the cast turns into Integer.MAX_VALUE
				// or 0.
				result = (int)(positionMillis*1f*sampleRate2/(samplesPerFrame2*1f*1000)+0.5f); 
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		public final int toSamples1(int positionMilli) {
			int result = 0;
			try {
				result = (int)(positionMilli*1f*sampleRate1/(samplesPerFrame1*1f*1000)+0.5f);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		private void loadBundledSamples() {
	    	// Recupere tous les samples de la demo
	    	AssetManager assetManager = getAssets();
	         
			try {
				// A failure on one asset skips only that file; try-with-resources closes each
				// asset stream. When cacheSample returns null, a Sample without a file is still
				// added.
				String[] files = assetManager.list("samples");
	            
    			for (String filename : files) 
    			{
    				try (InputStream in = assetManager.open("samples/"+filename)) {
                    	File samplefile = cacheSample(in, filename);
						samples.add(new Sample(samplefile));
					} 
                    catch (Exception e) { e.printStackTrace(); }
    			}
			} catch (IOException e) {
	            e.printStackTrace();
			}
		}
		
		public final void playQueuedAt(int i, int side) {
			// side overrides the track's stored deck. An index past the end does nothing.
			if (playlist != null && playlist.size() > i)
			{
				Track t = playlist.get(i);
				t.deck = side;
				playTrack(t);
				playlist.remove(i);
			}
		}
		
		public final void addToPlaylist(Track track) {
    		playlist.add(track);
		}
		
		public final void setTrackData1(AudioData trackData) {
			if (trackData != null)
			{
				// sampleRate and samplesPerFrame must be set before updateWaveform, because it
				// uses them for the BPM estimate.
				this.trackData1 = trackData;
				this.sampleRate1 = trackData1.getSampleRate();
				this.samplesPerFrame1 = trackData1.getSamplesPerFrame();
				
				updateWaveform(1);
			}
		}
		
		public final void setTrackData2(AudioData trackData) {
			if (trackData != null)
			{
				this.trackData2 = trackData;
				this.sampleRate2 = trackData2.getSampleRate();
				this.samplesPerFrame2 = trackData2.getSamplesPerFrame();
				
				updateWaveform(2);
			}
		}
		
		@Override
		public final void setSamples(ArrayList<Sample> samples) {
			// The new list is saved right away, so it is kept even if onDestroy never runs.
			this.samples = samples;
			
			prefs = getSharedPreferences("samples", MODE_PRIVATE);
			
			if (prefs != null)
			{
				SharedPreferences.Editor editor = prefs.edit();
		        editor.putString("pref_samples", serializeSamples(this.samples));
	            editor.commit();
			}
		}
		
		/**
		 * Moves down the selected Queued track.
		 * @param selectedTrack
		 */
		 public final void moveDown(int selectedTrack) {
			// The last entry cannot move down. Example: in [a, b, c], moving index 1 gives [a, c,
			// b].
			if (selectedTrack < 0 || selectedTrack >= playlist.size() - 1) return;
			Track track = playlist.get(selectedTrack);
			playlist.remove(selectedTrack);
			playlist.add(selectedTrack+1, track);
		 }
		 
		 
		/**
		 * Moves up the selected Queued track.
		 * @param selectedTrack
		 */
		public final void moveUp(int selectedTrack) {
			// Index 0 cannot move up. Example: in [a, b, c], moving index 2 gives [a, c, b].
			if (selectedTrack <= 0 || playlist.size() <= 1) return;
			Track track = playlist.get(selectedTrack);
			playlist.remove(selectedTrack);
			playlist.add(selectedTrack-1, track);
		}
		
		public final void removeFromPlaylist(int selectedTrack) {
			// selectedTrack must be a valid index; ArrayList.remove throws otherwise.
			playlist.remove(selectedTrack);
		 }
		
		/**
		 * Stops the player of the track's side and posts the loading of the track on the main thread.
		 * @param track
		 */
		public final void playTrack(final Track track) {
			// Decks other than 1 and 2 are ignored. A running loader is cancelled, so an older
			// load does not overwrite the new one.
			if (track.deck == 1) 
			{
				switching1 = true;
				if (player1 != null)
				{
					player1.stopPlayback();
					player1 = null;
				}
				
				if (loaderTask1 != null && loaderTask1.getStatus() == AsyncTask.Status.RUNNING)
					loaderTask1.cancel(true);
				
				mainHandler.post(new Deck1LoadRunnable(this, track));
			}
			else if (track.deck == 2)
			{
				switching2 = true;
				if (player2 != null)
				{
					player2.stopPlayback();
					player2 = null;
				}
				
				if (loaderTask2 != null && loaderTask2.getStatus() == AsyncTask.Status.RUNNING)
					loaderTask2.cancel(true);
				
				mainHandler.post(new Deck2LoadRunnable(this, track));
			}
		}
		
		/**
		 * Moves the crossfader from the service's side and tells the screen, whose fader follows.
		 */
		public final void moveCrossfader(int value) {
			// The service's own state is updated first. Then what 7 carries -1 in arg1 and the
			// fader value in arg2.
			onVolumeChanged(value);
			if (messenger != null) {
				try {
					messenger.send(Message.obtain(null, 7, -1, value));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Before a track loads on deck 2 (toDeck2) or deck 1 while automix is on: the fade to the
		 * other deck is ready when the crossfader already stands on the other deck's side.
		 */
		public final void prepareAutomix(boolean toDeck2, int faderValue) {
			// Example: toDeck2 with the fader at 10 arms it; with the fader at 40 it does not.
			crossfadeReady = toDeck2 ? faderValue < 25 : faderValue > 75;
		}

		/**
		 * Returns whether the recorder has started.
		 */
		public final boolean startRecording() {
			if (recorder == null) return false;
			recorder.startRecording();
			// The recorder's own state is returned, so a failed start reports false.
			return recorder.isRecording();
		}

		public final void stopRecording() {
			if (recorder != null) recorder.stopRecording();
		}

		/**
		 * Press of a deck's call button: plays the group's samples, named group_anything;
		 * a null group (release) stops them. While they play, the deck splits to one side when
		 * cueing is on (Track.updateVolumes).
		 */
		public final void playSample(String group, int deck) {
			for (Sample sample : samples) {
				// Matches by file name prefix "group_". A player is created once and reused, its
				// 0..100 volume is scaled to 0..1, and seekTo(0) restarts it on every press.
				// Samples outside the group are left as they are.
				if (group != null && sample.file != null && sample.file.getName().startsWith(group + "_")) {
					try {
						if (sample.player == null) {
							sample.player = new MediaPlayer();
							sample.player.setDataSource(sample.file.getAbsolutePath());
							sample.player.prepare();
						}
						sample.player.setVolume(sample.volume * 0.01f, sample.volume * 0.01f);
						sample.player.seekTo(0);
						sample.player.start();
						sampleLoaded = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (group == null && sample.player != null) {
					sample.player.stop();
					sample.player.release();
					sample.player = null;
				}
			}
			if (group == null) sampleLoaded = false;
		}

		/**
		 * The screen is going away: nothing more is posted to it until it binds again. A newer
		 * screen that already set its own messenger keeps it.
		 */
		public final void release(Messenger screen) {
			// Compared by reference, so only the messenger that was passed in is cleared.
			if (messenger == screen) messenger = null;
		}

		/**
		 * The screen is back: it is told to refresh both decks.
		 */
		public final void resume() {
			if (messenger != null) {
				try {
					messenger.send(Message.obtain(null, 0, 1, 0));
					messenger.send(Message.obtain(null, 0, 2, 0));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Created in onCreate, destroyed and set to null in onDestroy; startRecording returns
		 * false once it is null.
		 */
		public WavRecorder recorder;

	
}
