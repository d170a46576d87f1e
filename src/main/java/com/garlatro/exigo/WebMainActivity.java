/*
 * Hosts the app's web pages in a WebView and bridges them to native features: camera check images,
 * a magnetic card reader and GPS location. For check images, ProcessCheckImage launches the camera
 * into a new file. onActivityResult downsamples and JPEG-encodes the photo, then sends the bytes
 * through NFIBServiceProxy. onWebAPIProcessImageComplete and PopulateFields hand the parsed values
 * to the page's populateCheckFields script. Card reader callbacks are mostly forwarded to
 * creditCardMgr; swiped card data is hex-encoded, checked, and written into the page. The music
 * stream is raised to maximum while the activity is in front and set back to the volume captured
 * in onCreate when it pauses or stops. Static fields such as CurrentFile, CurrentUri and
 * originalDeviceVolume are shared by all instances.
 */
package com.garlatro.exigo;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.UniMagTools.uniMagReaderToolsMsg;
import IDTech.MSR.uniMag.uniMagReaderMsg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;
import com.garlatro.exigo.rest.INFIBServiceCheckProcessorListener;
import com.garlatro.exigo.rest.NFIBServiceProxy;
import com.garlatro.exigo.util.ExigoBuildEnvironment;
import com.garlatro.exigo.util.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One object receives reader SDK callbacks, check-processing results, dialog clicks and GPS fixes;
 * reader callbacks check creditCardMgr for null before forwarding, so they do nothing while no
 * manager exists.
 */
public class WebMainActivity extends SherlockFragmentActivity implements ActionBar.OnNavigationListener, INFIBServiceCheckProcessorListener, uniMagReaderMsg, uniMagReaderToolsMsg, DialogListener, LocationListener {
	private static final int LOAD_NO_CACHE = 2;
	private static final String TAG = "WebActivity";
	/**
	 * Passed to Utils.getCrashlyticsKeyValue in onCreate to tag crash reports with the build
	 * environment.
	 */
	private static ExigoBuildEnvironment buildEnvironment = ExigoBuildEnvironment.QA;

	/**
	 * The URL root string doubles as the Bundle key under which onSaveInstanceState stores the
	 * current page URL.
	 */
	static final String LAST_URL = NFIBServiceProxy.MobileAppUrlRoot();
	/**
	 * Bundle key for fileUri, written in onSaveInstanceState and read back in
	 * onRestoreInstanceState.
	 */
	static final String CAPTURE_URI = "CaptureUri";

	/**
	 * onActivityResult checks only the image request code; a result under any other code is
	 * ignored.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;

	/**
	 * Captured once in onCreate and written back by SetDeviceVolumeToOriginal; being static, it is
	 * shared by every instance of the activity.
	 */
	private static int originalDeviceVolume = 0;
	
	/**
	 * Last swipe as lowercase hex, two characters per byte, which is the layout IsCardReadValid's
	 * offsets expect.
	 */
	private String mHexCardData = null;

	protected LocationManager locationManager;
	protected Location currentLocation;
	protected FrameLayout webViewPlaceholder;

	/**
	 * Created in onCreate before InitializeCreditCardManager, which passes it to the manager.
	 */
	public Handler mainUIHandler = null;
	public WebView mWebview = null;
	public CreditCardManager creditCardMgr = null;
	/**
	 * Lets the inner client classes reach the activity.
	 */
	final SherlockFragmentActivity activity = this;

	WebMainActivity mMainUI = this;
	private JavaScriptInterface mJavascriptInterface = null;

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "NewApi" })
	private void initializeWebview() {
		String databasePath;
		mWebview = (WebView) findViewById(R.id.mainWebView);

		databasePath = "/data/data/Exigo";

		mWebview.getSettings().setDatabasePath(databasePath);
		mWebview.getSettings().setSaveFormData(true);

		mWebview.getSettings().setDatabaseEnabled(true);
		mWebview.getSettings().setDomStorageEnabled(true);

		mWebview.getSettings().setSupportZoom(true);
		mWebview.getSettings().setBuiltInZoomControls(true);

		mWebview.getSettings().setLoadsImagesAutomatically(true);
		mWebview.getSettings().setDomStorageEnabled(true);
		mWebview.getSettings().supportMultipleWindows();
		mWebview.getSettings().setAllowFileAccess(true);

		mWebview.getSettings().setGeolocationEnabled(true);
		mWebview.getSettings().setGeolocationDatabasePath(databasePath);

		mWebview.getSettings().setJavaScriptEnabled(true);

		mWebview.getSettings()
				.setJavaScriptCanOpenWindowsAutomatically(true);

		mWebview.getSettings()
				.setUserAgentString(
						mWebview.getSettings().getUserAgentString()
								+ " "
								+ this.getString(R.string.android_webview_user_agent_suffix));

		// Page scripts reach this object under the global name Android; its static spin dialog is
		// what the lifecycle methods dismiss.
		mJavascriptInterface = new JavaScriptInterface(this);
		mWebview.addJavascriptInterface(mJavascriptInterface, "Android");

		mWebview.setWebViewClient(new NFIBWebViewClient());
		mWebview.setWebChromeClient(new NFIBWebChromeClient());

		// Pre-grants geolocation to NFIBDomain; NFIBWebChromeClient also grants any other origin
		// that prompts.
		GeolocationPermissions.getInstance().allow(
				NFIBServiceProxy.NFIBDomain);
	}

	/**
	 * Returns false and shows NoConnectionDialog when Utils.isNetworkAvailable reports no network;
	 * commitAllowingStateLoss avoids the exception a plain commit throws after state has been
	 * saved, at the cost of the dialog not being restored.
	 */
	public boolean checkConnection() {
		boolean returnValue = true;
		if (!Utils.isNetworkAvailable(this)) {
			NoConnectionDialog newFragment = new NoConnectionDialog();
			FragmentTransaction ft = activity.getSupportFragmentManager()
					.beginTransaction();
			ft.add(newFragment, "NoConnectionDialog");
			ft.commitAllowingStateLoss();
			returnValue = false;
		}
		return returnValue;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			Crashlytics.setString("Environment",Utils.getCrashlyticsKeyValue(buildEnvironment));
			Crashlytics.start(this);
			
			// The theme is set before setContentView so the layout is inflated with it.
			setTheme(ExigoContext.THEME);

			getSupportActionBar().hide();
			setContentView(R.layout.activity_web_main);

			mainUIHandler = new Handler();

			initializeWebview();

			// A recreated activity reloads the saved page history rather than starting again at
			// the root URL.
			if (savedInstanceState != null) {
				mWebview.restoreState(savedInstanceState);
			} else {
				mWebview.loadUrl(NFIBServiceProxy.MobileAppUrlRoot());
			}
			
			// The volume is read before InitializeCreditCardManager raises it; in the reverse
			// order the "original" volume would already be the maximum.
			GetCurrentDeviceVolume();
			InitializeCreditCardManager();
		}
		catch(Exception ex){
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);
		}
	}

	@Override
	public void onRestart() {
		try{
			super.onRestart();
			SetDeviceVolumeToMax();
		}
		catch(Exception ex){
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);
		}
	}

	@Override
    protected void onStart() {
		try{
			super.onStart();
		}
		catch(Exception ex){
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);
		}
    }
	
	@Override
	protected void onPause(){
		try{
			super.onPause();

			if(JavaScriptInterface.spin != null){
				JavaScriptInterface.spin.dismiss();
			}
	
			if(creditCardMgr != null){
				creditCardMgr.onPause();
			}
			
			SetDeviceVolumeToOriginal();
		
			if(locationManager != null){
				locationManager.removeUpdates(this);
			}
		}
		catch(Exception ex){
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);
		}
	}
	
	@Override
	protected void onResume(){
		try{
			super.onResume();
			
			if(creditCardMgr != null){
				creditCardMgr.onResume();
			}
			
			SetDeviceVolumeToMax();

			// Fetched again on each resume; with a minimum time of 0 and a minimum distance of 0,
			// every GPS fix reaches onLocationChanged until onPause removes the listener.
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		}
		catch(Exception ex){
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);
		}
	}

	@Override
    protected void onStop(){
		try{
			if(JavaScriptInterface.spin != null){
				JavaScriptInterface.spin.dismiss();
			}
			SetDeviceVolumeToOriginal();
			
			super.onStop();
		}
		catch(Exception ex){
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);
		}
	}
	
	@Override
	protected void onDestroy(){
		try{
			if(JavaScriptInterface.spin != null){
				JavaScriptInterface.spin.dismiss();
			}
	
			if(creditCardMgr != null){
				creditCardMgr.onDestroy();
			}
			
			super.onDestroy();
		}
		catch(Exception ex){
			Log.d(TAG, "exception:  " + ex.getMessage());
		}
	}
	
	@Override
	public void onConfigurationChanged (Configuration newConfig){
		try{
			super.onConfigurationChanged(newConfig);
		}
		catch(Exception ex){
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try{
			outState.putString(LAST_URL, mWebview.getUrl());
			outState.putParcelable(CAPTURE_URI, fileUri);
			if (outState != null) {
				mWebview.saveState(outState);
			}
			super.onSaveInstanceState(outState);
		}
		catch(Exception ex){
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);
		}
	}

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		try{
			// The camera app may still hold the photo that this activity asked for before it was recreated.
			fileUri = savedInstanceState.getParcelable(CAPTURE_URI);
			// CurrentFile is rebuilt from the URI path because ReallyDeletePhoto deletes through
			// CurrentFile, not through fileUri.
			if (fileUri != null) CurrentFile = new File(fileUri.getPath());
			mWebview.restoreState(savedInstanceState);
			super.onRestoreInstanceState(savedInstanceState);
		}
		catch(Exception ex){
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu){
		boolean superCreateOptionsMenu = false;
		try{
			superCreateOptionsMenu = super.onCreateOptionsMenu(menu);
		}
		catch(Exception ex){
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);
		}
	
		return superCreateOptionsMenu;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
	    try{
	    	if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_BACK: {
						if (mWebview.canGoBack()) {
							mWebview.goBack();
							return handled;
						}
						else {
							finish();
							return handled;
						}
					}
				}
			}
			handled = super.onKeyDown(keyCode, event);
		}
		catch(Exception ex){
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);
			handled = false;
		}
	    
		return handled;
	}

	/**
	 * Creates the target file, records its URI in fileUri and CurrentUri, snapshots the gallery
	 * names, then starts the camera; the outcome arrives in onActivityResult under
	 * CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE.
	 */
	public void ProcessCheckImage(String authToken) {
		try{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE); 
			CurrentUri = fileUri;
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, CurrentUri);
			// Taken before the camera runs, so AttemptToDeletePhoto can tell gallery entries the
			// camera adds from ones that were already there, by display name.
			FillPhotoList();
			startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		}
		catch(Exception ex){
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);
		}
	}

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	/** Create a file Uri for saving an image or video */
	private Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/** Create a File for saving an image or video */
	private File getOutputMediaFile(int type) {

		File mediaFile = null;
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.

		File mediaStorageDir = new File (getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Exigo");

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d(ExigoContext.TAG, "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
		} 
		else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
		} 
		else {
			return null;
		}
		CurrentFile = mediaFile;
		sFilePath = CurrentFile.getPath();
		return mediaFile;
	}

	private static int RESULT_PICTURE_CODE = 0;
	private Uri fileUri;
	private Uri mUri;	
	private Bitmap mPhoto;
	public static String sFilePath = "";
	public static File CurrentFile = null;
	public static Uri CurrentUri = null;
	private static final int TAKE_PICTURE = -3;
	private byte[] mEncodedImage = null;
	private byte[] mRawImage = null;
	/**
	 * Pixel-count targets for onActivityResult: the decoded image should be near BEST_IMAGE_SIZE
	 * pixels and may reach MAX_IMAGE_SIZE when that avoids a coarser sample size.
	 */
	private static double BEST_IMAGE_SIZE = 5000000.00;
	private static double MAX_IMAGE_SIZE = 6500000.00;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE)
		{
			try{ 
				if (resultCode == Activity.RESULT_OK) {			
					ContentResolver resolver = getContentResolver();
					mUri = fileUri;
					try {
						BitmapFactory.Options opt = new BitmapFactory.Options();
						// A bounds-only decode fills outWidth and outHeight without allocating
						// pixel memory.
						opt.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(mUri.getPath(), opt);
						double tempHeight = opt.outHeight;
						double tempWidth = opt.outWidth;
						// Example: for 4000x3000 = 12,000,000 pixels, ratio = 2.4 and sqrt ≈
						// 1.549, so div = 2. The floor is 1, and 12,000,000 / 1 exceeds 6,500,000,
						// so div stays 2. For 3000x2000 = 6,000,000, sqrt(1.2) ≈ 1.095 gives div =
						// 2, but with the floor of 1, 6,000,000 ≤ 6,500,000, so div becomes 1.
						double dim = tempHeight * tempWidth;
						double ratio = (dim / BEST_IMAGE_SIZE);
						double dimDivisor = Math.sqrt(ratio);
						int div = (int) (Math.ceil(dimDivisor));

						if (dimDivisor > 1.00) {// see if another size will be better
							dimDivisor = Math.floor(dimDivisor);
							dim = (tempHeight * tempWidth) / (Math.pow(dimDivisor, 2.00));
							if (dim <= MAX_IMAGE_SIZE) {
								div = (int) dimDivisor;
							}
						}

						// BitmapFactory rounds inSampleSize down to a power of two, so a computed
						// div of 3 decodes as 2.
						opt.inSampleSize = div;
						opt.inJustDecodeBounds = false;

						mPhoto = BitmapFactory.decodeFile(mUri.getPath(), opt);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// Quality 70 JPEG; the bytes are kept in mEncodedImage, so the bitmap can
						// be recycled right away.
						mPhoto.compress(Bitmap.CompressFormat.JPEG, 70, baos);
						mEncodedImage = baos.toByteArray();
						mPhoto.recycle();
						
						// Runs only after the bytes are in memory; deleting earlier would lose the
						// image before decoding.
						ReallyDeletePhoto();
					
						// The proxy is given this activity, which implements
						// INFIBServiceCheckProcessorListener; onWebAPIProcessImageComplete below
						// fills the page from the result.
						NFIBServiceProxy proxy = new NFIBServiceProxy(this);
						proxy.ProcessWebAPICheckImage(mEncodedImage);
					} 
					catch (Exception e) {
						Crashlytics.logException(e);
						e.printStackTrace();
						PopulateFields(null);
					}
				}
				else if (resultCode == Activity.RESULT_CANCELED) {
					PopulateFields(null);
				}
				else {
					PopulateFields(null);
				}	   
			}
			catch(Exception ex){
				Log.d(TAG, "exception:  " + ex.getMessage());
				Crashlytics.logException(ex);
			}
		}
	}

	private void ReallyDeletePhoto(){
		File path = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if(path != null){
			CurrentFile.delete();
		}
	}

	/**
	 * Walks the external image rows and takes the first row whose DISPLAY_NAME was not in
	 * GalleryList when FillPhotoList ran. If that row's file exists and is larger than
	 * CurrentFile, it copies that file over CurrentFile. It then deletes the row from MediaStore
	 * and stops. Column indexes 0 to 3 follow the projection order: size, name, data path, id.
	 */
	private void AttemptToDeletePhoto(Uri uriPhoto){
		String[] projection = new String[]{MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.Media._ID,};
		Cursor c = null;
		Uri u = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		if(CurrentFile != null){
			// When CurrentFile is empty, no query is made, c stays null and nothing is deleted.
			if(u != null && CurrentFile.length() > 0){
				c = managedQuery(u, projection, null, null, null);
			}

			if(c != null && c.moveToFirst()){
				do{
					boolean bFound = false;
					for (String sGallery: ExigoContext.GalleryList) {
						if(sGallery.equalsIgnoreCase(c.getString(1))){
							bFound = true;
							break;
						}
					}

					if(bFound == false){
						File f = new File(c.getString(2));

						if(f.exists()){
							// Example: with CurrentFile at 800 KB and the gallery copy at 1.2 MB,
							// CurrentFile is recreated and filled from the gallery copy.
							if(CurrentFile.length() < c.getLong(0)){
								if(CurrentFile.delete()){
									try{
										CurrentFile.createNewFile();
										FileChannel source = null;
										FileChannel destination = null;
										try{
											source = new FileInputStream(f).getChannel();
											destination = new FileOutputStream(CurrentFile).getChannel();
											destination.transferFrom(source, 0, source.size());
										}
										finally{
											if(source != null){
												source.close();
												source = null;
											}
											if(destination != null){
												destination.close();
												destination = null;
											}
										}
									} catch (IOException e) {
										Crashlytics.logException(e);
									}
								}
							}
						}

						ContentResolver cr = getContentResolver();
						// Removes the gallery entry by its _ID, which is concatenated into the
						// selection text.
						cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=" + c.getString(3), null);
						break;
					}
				}while(c.moveToNext());
			}
		}
	}

	/**
	 * Replaces GalleryList with the DISPLAY_NAME of every external image; managedQuery ties the
	 * cursor to the activity's lifecycle.
	 */
	private void FillPhotoList(){
		ExigoContext.GalleryList.clear();
		String[] projection = new String[]{MediaStore.Images.ImageColumns.DISPLAY_NAME};
		Cursor c = null;
		Uri u = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;		

		if(u != null){
			c = managedQuery(u, projection, null, null, null);
		}
		
		if(c != null && c.moveToFirst()){
			do{
				ExigoContext.GalleryList.add(c.getString(0));
			}while(c.moveToNext());
		}	
	}

	/**
	 * Rescales to about BEST_IMAGE_SIZE pixels, keeping the aspect ratio, with dimensions read
	 * from mPhoto. For example, 4000x3000 divides by ≈1.549 to give 2582x1936, and 2000x1000
	 * divides by ≈0.632, enlarging to 3162x1581. The input bitmap is recycled, so callers must not
	 * use it afterwards.
	 */
	private Bitmap ScaleAndMakeBlackAndWhite(Bitmap photo) {		
		double dim = BEST_IMAGE_SIZE;
		double tempHeight = mPhoto.getHeight();
		double tempWidth = mPhoto.getWidth();
		double dimDivisor = tempHeight * tempWidth;
		double ratio = (dimDivisor / dim);
		dimDivisor = Math.sqrt(ratio);

		int pHeight = (int) (tempHeight / dimDivisor);
		int pWidth = (int) (tempWidth / dimDivisor);

		Bitmap retval = Bitmap.createScaledBitmap(photo, pWidth, pHeight, false);

		photo.recycle();
		photo = null;
		photo = retval;
		retval = null;		

		return photo;
	}

	@Override
	public void onWebAPIProcessImageComplete(CheckInfo result) {	
		try{
			if(result == null){
				Toast noResult = Toast.makeText(this, "No Check Result", Toast.LENGTH_SHORT);
				noResult.show();
			}
			if(result != null && result.Error != null && result.Error.trim().length() != 0){
				Toast invalidResult = Toast.makeText(this, "Invalid Check Result:  " + result.Error, Toast.LENGTH_LONG);
				invalidResult.show();
			}
			PopulateFields(result);
		}
		catch(Exception ex){
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);
		}

	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		return false;
	}

	/**
	 * Builds the JSON by string concatenation, with each null member written as "". A null result
	 * gives {"RoutingNumber": "", "AccountNumber": "", "CheckNumber": "", "Identifier": ""}, which
	 * is passed as a single-quoted string to populateCheckFields.
	 */
	private void PopulateFields(CheckInfo result){
		if(result == null){
			result = new CheckInfo();
			result.AccountNumber = "";
			result.CheckNumber = "";
			result.RoutingNumber = "";
			result.Identifier = "";
		}

		String jsonResult = "{\"RoutingNumber\": \"" + (result.RoutingNumber == null ? "" : result.RoutingNumber) + "\", " + 
				"\"AccountNumber\": \"" + (result.AccountNumber == null ? "" : result.AccountNumber) + "\", " + 
				"\"CheckNumber\": \""+ (result.CheckNumber == null ? "" : result.CheckNumber) + "\", " + 
				"\"Identifier\": \""+ (result.Identifier == null ? "" : result.Identifier) + "\"}";

		String javaScript = "javascript:(function() {populateCheckFields('" + jsonResult + "');})()";
		mWebview.loadUrl(javaScript);
	}

	/**
	 * Reads the raw resource line by line, rejoins the lines with newlines, and hands the whole
	 * text to loadUrl as a URL. If an IOException occurs, whatever was read so far is still
	 * loaded.
	 */
	private static void injectJavascript(WebView webview) {
		InputStream inputStream = webview.getResources().openRawResource(
				R.raw.checkimagingjavascript);

		StringBuilder buf = new StringBuilder();
		BufferedReader in = new BufferedReader(new InputStreamReader(
				inputStream));
		String str;
		try {
			for (str = in.readLine(); str != null; str = in.readLine()) {
				buf.append(str + "\n");
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

		String generateCheckFields = buf.toString();
		webview.loadUrl(generateCheckFields);
	}

	/**
	 * Raises the volume, tears down any existing manager so only one is live, then initialises a
	 * new one with this activity and mainUIHandler.
	 */
	public void InitializeCreditCardManager(){
		try{
			SetDeviceVolumeToMax();

			DestoryCreditCardManager();
			creditCardMgr = new CreditCardManager();
			if(creditCardMgr != null){
				creditCardMgr.Initalize(mMainUI, mainUIHandler);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}


	/**
	 * ReaderOptionExit runs before onDestroy, and the field is cleared, so the reader callbacks
	 * stop forwarding.
	 */
	public void DestoryCreditCardManager(){
		try{
			if(creditCardMgr != null){
				creditCardMgr.ReaderOptionExit(mMainUI);
				creditCardMgr.onDestroy();
				creditCardMgr = null;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * Substitutes every "initialURL" in the page with the login URL under the root; %2f is the
	 * encoded '/', so ReturnUrl is "/mobile".
	 */
	private static String LoadWebPageNoConnection(WebView webview) {
		InputStream inputStream = webview.getResources().openRawResource(
				R.raw.no_connection_html);

		StringBuilder buf = new StringBuilder();
		BufferedReader in = new BufferedReader(new InputStreamReader(
				inputStream));
		String str;
		try {
			for (str = in.readLine(); str != null; str = in.readLine()) {
				buf.append(str + "\n");
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

		String noConnectionPage = buf.toString();
		noConnectionPage = noConnectionPage.replace("initialURL", (NFIBServiceProxy.MobileAppUrlRoot() + "Account/Login?ReturnUrl=%2fmobile"));
		return noConnectionPage;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = false;
		try{
			switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				returnValue = true;
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
			}
		}
		catch(Exception ex){
			Log.d(TAG, "exception:  " + ex.getMessage());
		}
		
		return returnValue;
	}
	
	@Override
	public boolean getUserGrant(int msgType, String info) {
		if(creditCardMgr != null){
			return creditCardMgr.getUserGrant(msgType, info);
		}
		return true;
	}

	@Override
	public void onReceiveMsgCardData(byte cardDataFlag, byte[] cardData) {
		try {			
			if (creditCardMgr != null) {
				creditCardMgr.onReceiveMsgCardData(cardDataFlag, cardData);

				byte[] msrData = new byte[cardData.length];
				System.arraycopy(cardData, 0, msrData, 0,cardData.length);
								
				StringBuffer hexString = new StringBuffer();
				for (int i = 0; i < msrData.length; i++) {
					// Masking stops sign extension: byte -13 would otherwise give "fffffff3"
					// rather than "f3".
					String fix = Integer.toHexString(msrData[i] & 0xFF);
				    // Pads single digits, so 0x0A becomes "0a", keeping every byte at two
				    // characters.
				    if (fix.length() == 1) 
				    	fix = "0" + fix;
				    hexString.append(fix);
				}
				mHexCardData = hexString.toString();
				
				if (IsCardReadValid(mHexCardData)) {
					mWebview.loadUrl("javascript:(function() { $('#EncryptedCreditCardData')[0].value = '" + mHexCardData + "';})()");
					mWebview.loadUrl("javascript:(function() { ProcessCardReaderResult();})()");
				} else {
					VibrateDevice();
					ShowBadSwipeMessage("Card read was invalid.  Please swipe again.");
					Crashlytics.logException(new IOException("Bad card swipe detected"));
				}
			}
		} 
		catch (Exception ex) {
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);
		}
	}

	@Override
	public void onReceiveMsgConnected() {
		try {
			SetDeviceVolumeToMax();
			mWebview.loadUrl("javascript:(function() { EnableSwipeButton();})()");
			
			if (creditCardMgr != null) {
				creditCardMgr.onReceiveMsgConnected();
			}
		} 
		catch (Exception ex) {
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);
		}
	}

	@Override
	public void onReceiveMsgDisconnected() {
		try {
			// Restores the volume and disables the swipe button when the reader goes away.
			SetDeviceVolumeToOriginal();

			mWebview.loadUrl("javascript:(function() { DisableSwipeButton();})()");
			if (creditCardMgr != null) {
				creditCardMgr.onReceiveMsgDisconnected();
			}
		} 
		catch (Exception ex) {
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);
		}
	}

	@Override
	public void onReceiveMsgFailureInfo(int errorNumber, String onBTReturnMessage) {
		try {
			if (creditCardMgr != null) {
				creditCardMgr.onReceiveMsgFailureInfo(errorNumber, onBTReturnMessage);

				// The follow-up steps run only when ReaderOptionUseAutoConfigProfile(true) returns
				// false. Auto configuration is restarted only when the message contains this exact
				// SDK text.
				if(!creditCardMgr.ReaderOptionUseAutoConfigProfile(true)){
					if(creditCardMgr.isReaderConnected){ 
						ShowAlertDialog("Please detach the reader in order to change a profile.");
					}
					
					if(onBTReturnMessage.contains("Cannot initialize the XML file. Please make sure the network is accessible")){
						creditCardMgr.ReaderOptionStartAutoConfig();
					}
				}
			}
		} 
		catch (Exception ex) {
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);
		}
	}

	private void ShowAlertDialog(final String message){
		// Posted to the UI thread, so it can be called from any thread.
		runOnUiThread(new Runnable() {
	        public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mMainUI);
				builder.setTitle(getString(R.string.error_dialog_header)); 
				builder.setMessage(message);           
				builder.setNegativeButton("OK",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
	        }
	    });
	}
	
	@Override
	@Deprecated
	public void onReceiveMsgSDCardDFailed(String onSDCardFailedMessage) {
		try {
			if (creditCardMgr != null) {
				creditCardMgr.onReceiveMsgSDCardDFailed(onSDCardFailedMessage);
			}
		} catch (Exception ex) {
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);
		}
	}

	@Override
	public void onReceiveMsgToCalibrateReader() {
		try {
			if (creditCardMgr != null) {
				creditCardMgr.onReceiveMsgToCalibrateReader();
			}
		} catch (Exception ex) {
			Log.d(TAG, "exception: " + ex.getMessage());
			Crashlytics.logException(ex);
		}
	}

	@Override
	public void onReceiveMsgTimeout(String message) {
		try {
			mWebview.loadUrl("javascript:(function() { DisableSwipeButton();})()");

			if (creditCardMgr != null) {
				creditCardMgr.onReceiveMsgTimeout(message);
			}		

			ShowAlertDialog(getString(R.string.swipe_timeout_error));
		} 
		catch (Exception ex) {
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);
		}
	}

	@Override
	public void onReceiveMsgToConnect() {
		try {
			mWebview.loadUrl("javascript:(function() { EnableSwipeButton();})()");

			if (creditCardMgr != null) {
				creditCardMgr.onReceiveMsgToConnect();
			}
		} 
		catch (Exception ex) {
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);
		}
	}

	@Override
	public void onReceiveMsgToSwipeCard() {
		try {
			if (creditCardMgr != null) {
				creditCardMgr.onReceiveMsgToSwipeCard();
			}
		} 
		catch (Exception ex) {
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);
		}
	}

	@Override
	public void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile) {	
		try {		
			if (creditCardMgr != null) {
				// The new profile is stored first and then made the default.
				creditCardMgr.onReceiveMsgAutoConfigCompleted(profile);
				creditCardMgr.useAutoConfigProfileAsDefault();
			}
		} 
		catch (Exception ex) {
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);
		}

	}

	@Override
	@Deprecated
	public void onReceiveMsgAutoConfigProgress(int progressValue) {
		try {
			if (creditCardMgr != null) {
				creditCardMgr.onReceiveMsgAutoConfigProgress(progressValue);
			}
		} catch (Exception ex) {
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);
		}
	}

	@Override
	public void onReceiveMsgCommandResult(int cmd, byte[] result) {
		try {
			if (creditCardMgr != null) {
				creditCardMgr.onReceiveMsgCommandResult(cmd, result);
			}
		} catch (Exception ex) {
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);
		}
	}

	public void prepareToSendCommand(int cmd) {
		try{
			if(creditCardMgr != null){
				creditCardMgr.prepareToSendCommand(cmd);
			}
		}
		catch(Exception ex){
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);
		}
	}

	@Override
	public void onReceiveMsgAutoConfigProgress(int key, double progressValue,
			String message) {
		try {
			if (creditCardMgr != null) {
				creditCardMgr.onReceiveMsgAutoConfigProgress(key, progressValue,
						message);
			}
		} catch (Exception ex) {
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);		
		}
	}

	@Override
	public void onReceiveMsgProcessingCardData() {
		try {
			if (creditCardMgr != null) {
				creditCardMgr.onReceiveMsgProcessingCardData();
			}
		} catch (Exception ex) {
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);
		}
	}

	private void GetAuthToken() throws IOException {
		// Cleared first, so a failed read leaves an empty token. The file is read into a buffer
		// sized by available() and decoded with the platform charset, the same charset
		// PutAuthToken's getBytes uses.
		ExigoContext.authToken = "";
		FileInputStream fis = null;
		try {
			fis = openFileInput(ExigoContext.FILENAME);
			byte[] buffer = new byte[fis.available()];
			while (fis.read(buffer) != -1) {
			}
			ExigoContext.authToken = new String(buffer);
		} catch (IOException ioe) {
			Log.d(TAG, "error loading file:  " + ioe.getMessage());
			Crashlytics.logException(ioe);
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}

	private void PutAuthToken(String token) throws IOException {		
		// The in-memory token is set before the write, so it changes even if writing fails;
		// MODE_PRIVATE replaces the previous file contents.
		ExigoContext.authToken = token;
		FileOutputStream fos = null;
		try {
			fos = openFileOutput(ExigoContext.FILENAME, Context.MODE_PRIVATE);
			fos.write(ExigoContext.authToken.getBytes());
		} catch (IOException ioe) {
			Log.d(TAG, "error writing to file:  " + ioe.getMessage());
			Crashlytics.logException(ioe);
		} finally {
			if (fos != null) {
				fos.close();
			}
		}

	}

	@Override
	public void onReceiveMsgChallengeResult(int result, byte[] response) {
		try {
			if (creditCardMgr != null) {
				creditCardMgr.onReceiveMsgChallengeResult(result, response);
			}
		} catch (Exception ex) {
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);
		}
	}

	@Override
	public void onReceiveMsgUpdateFirmwareProgress(int progressValue) {
		try {
			if (creditCardMgr != null) {
				creditCardMgr.onReceiveMsgUpdateFirmwareProgress(progressValue);
			}
		} catch (Exception ex) {
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);
		}
	}

	@Override
	public void onReceiveMsgUpdateFirmwareResult(int result) {
		try {
			if (creditCardMgr != null) {
				creditCardMgr.onReceiveMsgUpdateFirmwareResult(result);
			}
		} catch (Exception ex) {
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);		
		}

	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
	}

	@Override
	public void onDialogNeutralClick(DialogFragment dialog) {		
		try {
			try {		
				if (JavaScriptInterface.spin != null) {
					mJavascriptInterface.HideLoadingSpinner();
					mJavascriptInterface.ShowLoadingSpinner();
				}
			} 
			catch (Exception ex) {
				Log.d(TAG, "exception:  " + ex.getMessage());
				Crashlytics.logException(ex);		
			}

			String data = LoadWebPageNoConnection(mWebview);
			mWebview.clearHistory();               
			mWebview.clearView();
			mWebview.clearCache(true);
			mWebview.clearFormData();
			mWebview.loadData(data,"text/html",null);	
		} 
		catch (Exception ex) {	
			Log.d(TAG, "exception:  " + ex.getMessage());
			Crashlytics.logException(ex);					
		}
		finally {
			try {
				if (JavaScriptInterface.spin != null) {
					mJavascriptInterface.HideLoadingSpinner();
				}
			} 
			catch (Exception ex) {	
				Log.d(TAG, "exception:  " + ex.getMessage());
				Crashlytics.logException(ex);					
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Cached for UpdateLocationOnPage.
		currentLocation = location;			
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Only the GPS provider triggers the alert.
		if(provider.equals(LocationManager.GPS_PROVIDER)){
			AlertUserGPSDisabled();
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	public void UpdateLocationOnPage(){
		// Sends the cached fix to the page's LocationFoundCallback, with coordinates as quoted
		// strings. With no fix but GPS enabled, it shows a hint toast. When GPS is off, the alert
		// is shown even if a cached fix was also sent.
		boolean locServicesEnabled = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
		
		if(currentLocation != null){
			runOnUiThread(new Runnable() {
				@Override
				public void run(){
					String locationString = "javascript:LocationFoundCallback({\"coords\":{\"latitude\":\"" + currentLocation.getLatitude() + "\", "
							+ "\"longitude\":\"" + currentLocation.getLongitude() + "\", "
							+ "\"accuracy\":\"" + currentLocation.getAccuracy() + "\"}});";

					mWebview.loadUrl(locationString);				
				}
			});
		}
		else if(locServicesEnabled == true){
			runOnUiThread(new Runnable() {
				@Override
				public void run(){
					Toast.makeText(WebMainActivity.this, "Your location can't be found. Try stepping outside.", Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		if(locServicesEnabled == false){
			AlertUserGPSDisabled();
		}
	}

	private void AlertUserGPSDisabled(){
		runOnUiThread(new Runnable() {
			@Override
			public void run(){
				Toast.makeText(WebMainActivity.this, "Exigo requires location services to be enabled. Please go into your phone's settings and enable location services for Exigo.", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	private class NFIBWebChromeClient extends WebChromeClient {
		@Override
	    public void onProgressChanged(WebView view, int progress) {
		    try{
		    	activity.setTitle("Loading...");
			    activity.setProgress(progress * 100);
				if(progress == 100){
					activity.setTitle(R.string.app_name);
				}
		    }
		    catch(Exception ex){
		    	Log.d(TAG, "exception:  " + ex.getMessage());
		    }
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {
			Log.d("MyApplication", cm.message() + " -- From line "
					+ cm.lineNumber() + " of "
					+ cm.sourceId() );
			
			// Returning true marks console messages as handled after they are logged.
			return true;
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			try {
				// Every prompting origin is allowed; allow() records the origin, while invoke with
				// retain set to false grants only this request.
				GeolocationPermissions.getInstance().allow(origin);
				callback.invoke(origin, true, false);
			} catch (Exception ex) {
				Log.d(TAG, "exception:  " + ex.getMessage());
			}
		}
	}

	private class NFIBWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean returnValue = true;
			
			if(url.startsWith("tel:")){
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));				
				startActivity(intent);
			}
			else{
				try{
					Uri uri = Uri.parse(url);
					if(uri.getHost().equals(NFIBServiceProxy.MobileAppUrlRoot()) == true){
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
						startActivity(intent);
					}
					else{
						returnValue = false;
					}
				}
				catch(Exception ex){
					Crashlytics.logException(ex);
					returnValue = false;
				}
			}
		
			return returnValue;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			try{
				// On the two payment pages, the script is injected on every load and the swipe
				// button is set to match whether the reader is connected.
				if(url.contains("RenewalPayment") || url.contains("EnrollmentPayment")){
					injectJavascript(view);
					
					if(activity != null && ((WebMainActivity)activity).creditCardMgr != null && ((WebMainActivity)activity).creditCardMgr.isReaderConnected){
						mWebview.loadUrl("javascript:(function() { EnableSwipeButton();})()");
					}
					else{
						mWebview.loadUrl("javascript:(function() { DisableSwipeButton();})()");
					}
				}
			}
			catch(Exception ex){
				Log.d(TAG, "exception:  " + ex.getMessage());
				Crashlytics.logException(ex);
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			
			// With no network, checkConnection shows the dialog instead of the toast.
			if(checkConnection()){
				Toast noResult = Toast.makeText(activity, "Error loading web page:  " + description, Toast.LENGTH_SHORT);
				noResult.show();
			}		
			Log.d(TAG, "exception:  " + description);
		}
		
	}
	
	private void GetCurrentDeviceVolume(){		
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);	
		originalDeviceVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	private void SetDeviceVolumeToMax(){
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Flag 0 changes the music stream volume without showing the system volume UI.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
	}
	
	private void SetDeviceVolumeToOriginal(){
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, originalDeviceVolume, 0);
	}
	
	private boolean IsCardReadValid(String hexCardData) {
		boolean isValid = false;
		// 21 characters are needed so that substring(18, 20) is in range.
		int requiredLengthOfString = 21;
		
		if (hexCardData.length() >= requiredLengthOfString) {
			// bytes 4 and 9 of the reader data, as hex character pairs
			String field4 = hexCardData.substring(8, 10);
			byte byte4 = ConvertHexStringToByte(field4);

			String field9 = hexCardData.substring(18, 20);
			byte byte9 = ConvertHexStringToByte(field9);
			
			// valid when both bytes have bit 0 set, or both have bit 1 set
			if ((IsBitSet(byte4, 0) && IsBitSet(byte9, 0)) || (IsBitSet(byte4, 1) && IsBitSet(byte9, 1))) {
				isValid = true;
			}
		} else {
			isValid = false;
		}
		return isValid;
	}
	
	private byte ConvertHexStringToByte(String hexString) {
		byte retVal = 0;
		if (hexString.length() == 2) {
			// A string whose length is not 2 yields 0; Character.digit returns -1 for a non-hex
			// character, so "zz" gives (-16) + (-1) = -17.
			retVal = (byte) ((Character.digit(hexString.charAt(0), 16) << 4) + Character.digit(hexString.charAt(1), 16));
		}
		return retVal;
	}

	private boolean IsBitSet(byte b, int bitIndex) {
	    // Bit 0 is the least significant bit.
	    return (b & (1 << bitIndex)) != 0;
	}
	
	private void VibrateDevice() {
		try {
	        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
		}
		catch (Exception ex)
		{
			Crashlytics.logException(ex);
		}
	}
	
	private void ShowBadSwipeMessage(String message) {
		try {
			final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
	        alertBuilder.setMessage(message).setTitle("Bad Swipe Detected");
	        alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					setResult(RESULT_OK);
				}
			});
			
	        AlertDialog dialog = alertBuilder.create();
			// Only the OK button closes the dialog, and it also sets the activity result to
			// RESULT_OK; if the dialog cannot be built, a centred toast shows the message instead.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		catch(Exception ex){
			Crashlytics.logException(ex);
			Toast toast = Toast.makeText(this, "Card Read was invalid.  Please swipe again.", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
