/*
 * Shows the sample list in a grid and lets a chosen media file replace one entry. Once the base
 * class's service connection provides turnTableService, its samples list becomes this activity's
 * list and is shown through a SampleListAdapter. onActivityResult treats the request code as the
 * index to replace, rebuilds the adapter and hands the list back to the service.
 */
package com.dorbeza.djstudiodemo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import com.dorbeza.djstudio.sampler.SampleService;
import com.dorbeza.djstudio.model.Sample;
import com.dorbeza.djstudio.utils.AnalyticsTracker;

import java.io.File;
import java.util.ArrayList;

public class SamplesActivity
	extends BaseActivity {
	
	GridView samplesGrid;
	
	private SampleService sampleService;
	private ArrayList<Sample> samples = new ArrayList<Sample>();
	private SampleListAdapter samplesAdapter;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is the index of the sample to replace
		
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				File sampleFile = null;
				
				Uri uri = data.getData();
				// Asks the content resolver for the DATA column, which holds a filesystem path
				// that is then wrapped in a File.
				String[] projection = { MediaStore.Images.Media.DATA };
				Cursor cursor = this.getApplicationContext().getContentResolver().query(uri, projection, null, null, null);
				// A null or empty cursor leaves sampleFile null, so no entry is replaced, yet the
				// grid is still rebuilt below.
				if (cursor != null && cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					String filePath = cursor.getString(columnIndex);
					sampleFile = new File(filePath);			    	
				}
				if (cursor != null) {
		    		cursor.close();
		    	}
		    	
				if (sampleFile != null && sampleFile.exists()) {
					Sample newSample = new Sample(sampleFile);
					try {
						// Replacement is a remove followed by an insert at the same index. An
						// out-of-range request code, such as 5 with three samples, makes remove
						// throw; the exception is printed and the list stays unchanged.
						samples.remove(requestCode);
						samples.add(requestCode, newSample);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				this.samplesAdapter = new SampleListAdapter(this,
						getApplicationContext(), R.layout.cell_sample,
						R.id.adapter_title, samples);
				samplesGrid.setAdapter(samplesAdapter);
					
				// Pass samples list to TurnTableService
				if (sampleService != null) {
					sampleService.setSamples(samples);
				}
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fullscreen without title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
		setContentView(R.layout.activity_samples);
		
        samplesGrid = (GridView) findViewById(R.id.gv_samples);
	}

	@Override
	protected void onDestroy() {
		// Drops the service reference so a late onActivityResult skips the setSamples call.
		sampleService = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		AnalyticsTracker analytics = AnalyticsTracker.getInstance(getApplicationContext());
		analytics.sendScreenView("Samples");	    
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		super.onServiceConnected(className, service);

		// Sets samples grid only if TurnTableService is OK
		if (turnTableService != null) {
			// Retrieve samples from TurnTableService
			sampleService = turnTableService;
			// This shares the service's own list object rather than copying it, so replacements in
			// onActivityResult change the service's list directly.
			this.samples = turnTableService.samples;
			this.samplesAdapter = new SampleListAdapter(this, this.getApplicationContext(), R.layout.cell_sample, R.id.adapter_title, this.samples);
			this.samplesGrid.setAdapter(samplesAdapter);    			
		}
	}

}
