package com.dorbeza.djstudiodemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorbeza.djstudio.adapter.SkinListAdapter;
import com.dorbeza.djstudio.listener.SkinListener;
import com.dorbeza.djstudio.model.SkinItem;
import com.dorbeza.djstudio.utils.AssetReader;
import com.dorbeza.djstudio.utils.AnalyticsTracker;
import com.dorbeza.djstudio.utils.PrefConstants;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkinActivity extends Activity implements SkinListener {
		
	/** Display options for skin previews */
	DisplayImageOptions displayOptions;

	/** Billing management */
	com.android.vending.billing.a.d billingHelper;
	
	/** Handler for main thread */
	Handler handler = new Handler();

	/** List of skins **/
	ListView skinList;
	ArrayList<SkinItem> skins = new ArrayList<SkinItem>();
	SkinListAdapter skinAdapter;
	
	/** UI components */
	int selectedSkin = 0;
	private ImageView previewImage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Fullscreen without title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
		setContentView(R.layout.activity_skins);
		
		SharedPreferences skinPreferences =
				getSharedPreferences(PrefConstants.PREF_NAME, Context.MODE_PRIVATE);
		selectedSkin = skinPreferences.getInt(PrefConstants.PREF_KEY_SKIN_INDEX, 0);
		
		// Look up the ImageView to hold the preview
		previewImage = (ImageView) findViewById(R.id.screen_preview);
		previewImage.setOnClickListener(new SkinReloadClickListener(this));
		
		// Retrieve item list into listview
		skinList = (ListView) findViewById(R.id.listview);
		
		// Add header to allow all skins purchase
		View bundleHeader = View.inflate(getApplicationContext(), R.layout.skin_row, null);
		
		ImageView skinIcon = (ImageView) bundleHeader.findViewById(R.id.adapterIcon);
		skinIcon.setImageResource(R.drawable.icon_bundle);
		
		TextView skinTitle = (TextView) bundleHeader.findViewById(R.id.adapterTitle);
		skinTitle.setText(this.getString(R.string.bundle_title));
		
		TextView skinDesc = (TextView) bundleHeader.findViewById(R.id.adapterDesc);
		skinDesc.setText(this.getString(R.string.bundle_msg));
		
		Button skinPrice = (Button) bundleHeader.findViewById(R.id.adapterPrice);
		skinPrice.setVisibility(View.GONE);
		
		RadioButton skinRB = (RadioButton) bundleHeader.findViewById(R.id.adapterRB);
		skinRB.setVisibility(View.GONE);
		
		skinList.addHeaderView(bundleHeader);
		
		// Attach a listener to each Item in ListView
		skinList.setOnItemClickListener(new SkinItemClickListener(this));
		
		// Displays waiting until skins are loaded
		setWaitVisible(true);
		
		// Loads skins configuration
		this.skins = loadSkins();
		
		// IAB-related initialization
		if ( PrefConstants.STORE_TYPE == 0 ) {
			
			// Public key used to verify purchase signatures
			String encodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
			// Create the helper, passing it our context and the public key to verify signatures with
			billingHelper = new com.android.vending.billing.a.d(this, encodedPublicKey);

			billingHelper.a = false;
			
			// Start setup. This is asynchronous and the specified listener
	        // will be called once setup completes.
	        com.android.vending.billing.a.i setupFinished = new SetupFinishedListener(this);
	        if (billingHelper.c) {
	        	throw new IllegalStateException("IAB helper is already set up.");
	        }
	        billingHelper.c("Starting in-app billing setup.");
	        billingHelper.i = new com.android.vending.billing.a.e(billingHelper, setupFinished);
	        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
	        if (!billingHelper.g.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
	        	billingHelper.g.bindService(serviceIntent, billingHelper.i, Context.BIND_AUTO_CREATE);
	        } else if (setupFinished != null) {
	        	setupFinished.a(new com.android.vending.billing.a.k(3, "Billing service unavailable on device."));
	        }
		}

		DisplayImageOptions.Builder skinDisplayOptionsBuilder = new DisplayImageOptions.Builder();
		skinDisplayOptionsBuilder.showImageOnLoading(android.R.color.transparent);
		skinDisplayOptionsBuilder.showImageForEmptyUri(R.drawable.stripes);
		skinDisplayOptionsBuilder.showImageOnFail(R.drawable.stripes);
		skinDisplayOptionsBuilder.cacheInMemory(true);
		skinDisplayOptionsBuilder.cacheOnDisk(true);
		this.displayOptions = skinDisplayOptionsBuilder.build();		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (billingHelper != null && !billingHelper.a(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		AnalyticsTracker analytics = AnalyticsTracker.getInstance(getApplicationContext());
		analytics.sendScreenView("Skins");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Amazon in-app purchasing is only used for that store type
		if (PrefConstants.STORE_TYPE == 1) {
			// Register Amazon purchasing observer
			SkinPurchaseObserver purchaseObserver = new SkinPurchaseObserver(this);
			PurchasingManager.registerObserver(purchaseObserver);
			Log.d("INAPP", "registerObserver");
		}
	}

	/**
	 * Loads purchasable skins file from assets/skins directory
	 * @return loaded skins, may be empty
	 */
	private ArrayList<SkinItem> loadSkins() {
		ArrayList<SkinItem> skinItems = new ArrayList<SkinItem>();
		String skinsFile = "";
		
			// Reads skins configuration file
			try {
				AssetReader.getInstance(getApplicationContext());
				byte[] decoded = Base64.decode(AssetReader.readAsset("skins/skins.json"), 0);

				// Decodes UTF-8 content
				skinsFile = new String(decoded, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Decodes result from JSON into skin item
			try {
				JSONObject result = new JSONObject(skinsFile);
				
				if (result.has("skins")) {
					// Parse result into SkinItem
					JSONArray jsonArray = result.getJSONArray("skins");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						SkinItem skin = new SkinItem();
						skin.sku = jsonObj.getString("id");
						skin.title = jsonObj.getString("title");
						skin.description = jsonObj.getString("desc");
						skin.price = jsonObj.getString("price");
						skin.icon = jsonObj.getString("icon");
						skin.image = jsonObj.getString("image");
						if ( ("").equals(skin.sku) ) {
							skin.free = true;
						}
						skinItems.add(skin);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		return skinItems;
	}
	
	/**
	 * Checks that the given Base64 string encodes this device's ANDROID_ID
	 */
	final boolean isDeviceAuthorized(String encodedId) {
		
		boolean result = false;
		if (encodedId != null) {
			try {
				String thisId =
						Settings.Secure.
						getString(this.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
				if (thisId != null) {
					byte[] buf = Base64.decode(encodedId, 0);
					try {
						String decodedId = new String(buf, "UTF-8");
						if (thisId.equals(decodedId)) {
							result = true;
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

    /**
     * Creates the skin adapter and selects the current skin.
     */	
	public final void setupSkinAdapter() {
		
		this.skinAdapter =
				new SkinListAdapter(getApplicationContext(), R.layout.skin_row, this.skins, this);
		
		skinList.setAdapter(this.skinAdapter);
	
		this.skinAdapter.setSelectedPosition(this.selectedSkin);
	}
    
	/**
	 * Shows the given skin after a short delay
	 * @param file: skin file
	 */
	@Override
	public final void showSkin(String file) {
		
		if (handler != null) {
			handler.postDelayed(new ShowSkinRunnable(this, file), 200);
		}
	}
	
	/**
	 * Buys a skin through the store in use; the answer comes back to purchaseListener (Google
	 * Play) or to the purchase observer (Amazon).
	 */
	@Override
	public final void buySkin(String sku) {
		if (PrefConstants.STORE_TYPE == 1) {
			PurchasingManager.initiatePurchaseRequest(sku);
		} else if (billingHelper != null) {
			billingHelper.a(this, sku, 10001, purchaseListener, "");
		}
	}

	/**
	 * Displays skin waiting layer
	 * @param isVisible : visible state 
	 */
	final void setWaitVisible(boolean isVisible) {
		
		findViewById(R.id.screen_wait).setVisibility(
				(isVisible ? View.VISIBLE: View.GONE));
	}
	
	/**
	 * Displays skin preview from assets directory file
	 * @param isVisible : visible state 
	 * @param file: image file to display
	 */
	final void showPreview(boolean isVisible, String file) {

		String skin = "assets://" + file;
		if (this.previewImage != null) {
			this.previewImage.setVisibility(
				(isVisible ? View.VISIBLE: View.GONE));

			if (isVisible) {
				ImageLoader.getInstance().displayImage(skin, this.previewImage, this.displayOptions);
			}
		}
	}

	/**
	 * Displays message to user
	 * @param message to display to user
	 */
	final void showMessage(String message) {
		AlertDialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(message);
        builder.setNeutralButton("OK", null);
        
        dialog = builder.create();
        dialog.show();
	}

	@Override
	public void onBackPressed() {
		if ( this.previewImage.getVisibility() == View.VISIBLE ) {
			showPreview(false, null);
		} else {
			super.onBackPressed();
		}
	}
	
    com.android.vending.billing.a.j inventoryListener = new SkinInventoryListener(this);
    com.android.vending.billing.a.h purchaseListener = new SkinPurchaseListener(this);
	
	/**
     * Verifies the developer payload of a purchase.
     * @param a_purchase
     * @return True if the payload has been verified to have been created by this application
     */
    static boolean isValidPurchase(com.android.vending.billing.a.m a_purchase) {

        final String _payload = a_purchase.g;
        /*
         * TODO: verify that the developer payload of the purchase is correct.
         */
        return true;
    }
		
}
