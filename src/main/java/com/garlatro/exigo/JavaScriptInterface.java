/*
 * Exposes methods that page JavaScript can call, each routing work into the hosting
 * WebMainActivity, which mContext is cast to. Navigation, cache clearing and toasts are posted to
 * the activity's UI thread. The loading spinner is driven by two handlers that share the static
 * spin dialog: one creates or reshows it, the other dismisses and clears it. Most calls catch
 * their own exceptions and log them to logcat and Crashlytics rather than report them to the page.
 */
package com.garlatro.exigo;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

public class JavaScriptInterface {

	Context mContext;

    private static final String TAG = "JavaScriptInterface";
	  
	/** Instantiate the interface and set the context */
	JavaScriptInterface(Context appContext) {
	        mContext = appContext;
	}
	
	
	/**
	 * Action codes that AsyncCreditManagerMethod reads from its first argument; its switch matches
	 * only START_SWIPE_CARD.
	 */
	private static final int START_SWIPE_CARD = 1;
	private static final int SETTINGS_ITEM = 2;
	private static final int SUB_SAVE_LOG_ITEM = 3;
	private static final int SUB_USE_AUTOCONFIG_PROFILE = 4;
	private static final int SUB_USE_COMMAND_TO_CONNECT = 5;
	private static final int SUB_LOAD_XML = 6;
	private static final int SUB_START_AUTOCONFIG = 8;
	private static final int SUB_STOP_AUTOCONFIG = 9;
	private static final int DELETE_LOG_ITEM = 10;
	private static final int ABOUT_ITEM = 11;
	private static final int EXIT_IDT_APP = 12;
	private static final int SUB_ATTACHED_TYPE = 103;
	private static final int SUB_SUPPORT_STATUS = 104;
	
	@JavascriptInterface
	public void SetURL(final String newURL){
		try{		
			// The spinner is cycled only if one already exists. Hiding and showing are posted to
			// handlers, so they take effect after this call returns.
			if (spin != null){
				HideLoadingSpinner();
				ShowLoadingSpinner();
			}
			
			final WebMainActivity myWebMainActivity = (WebMainActivity)mContext;
			// Any URL not on the configured origin is dropped without loading. The WebView takes
			// calls only on the UI thread.
			if (isAppUrl(newURL)) {
				myWebMainActivity.runOnUiThread(new Runnable() {
					public void run() {
						myWebMainActivity.mWebview.loadUrl(newURL);
					}
				});
			} else {
				Log.d(TAG, "SetURL ignored URL outside " + Constants.NFIBDomain);
			}
			
		}catch (Exception e) {
			 Log.d(TAG, "exception:  "+e.getMessage());
        	  Crashlytics.logException(e);
        }finally{
        	// Runs on every path, including a rejected URL, and queues a dismiss behind the show
        	// queued above whenever spin is still set at this point.
        	try{	
        		if (spin != null) HideLoadingSpinner();	
        	}catch (Exception e) {
				 Log.d(TAG, "exception:  "+e.getMessage());
            	  Crashlytics.logException(e);
            }
        }
	}
	
	private static boolean isAppUrl(String url) {
		if (url == null) return false;
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(Constants.NFIBDomain);
		return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getPort() == target.getPort();
	}
	
	/**
	 * The token goes unchanged to WebMainActivity.ProcessCheckImage; a failure there is logged,
	 * not reported to the page.
	 */
	@JavascriptInterface
	public void processCheckImage(String RESTAuthToken){
		try{
			WebMainActivity myWebMainActivity = (WebMainActivity)mContext;
			myWebMainActivity.ProcessCheckImage(RESTAuthToken);
		}catch (Exception e) {
			 Log.d(TAG, "exception:  "+e.getMessage());
        	  Crashlytics.logException(e);
        }
	}
	
	
	/**
	 * Starts a swipe directly on the bridge thread, not through AsyncCreditManagerMethod; on
	 * failure the page gets only a toast, posted via ShowToast.
	 */
	@JavascriptInterface
	public void SwipeCard(){
		
		try{
			 final WebMainActivity myWebMainActivity = (WebMainActivity)mContext;	
			 
			 myWebMainActivity.creditCardMgr.ReaderOptionStartSwipeCard();
		}catch(Exception e){
			 ShowToast("Error swiping card.");
			 Log.d("Demo Info >>>>>", "cannot startSwipeCard");
			 Crashlytics.logException(e);
		}
	}
	
	
	@JavascriptInterface
	public void ShowToast(final String toast){
		try{
			// A toast needs a looper, which the bridge thread lacks, so it is shown on the UI thread.
			((WebMainActivity)mContext).runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
				}
			});
		}catch (Exception e) {
			Log.d(TAG, "exception:  "+e.getMessage());
			Crashlytics.logException(e);
       }
	}
	
	
	/**
	 * Static, so every instance and both handlers share one dialog; null means none exists and the
	 * next show builds one.
	 */
	public static LoadingSpinner spin;
	
	/**
	 * Queued on the show handler in order with pending shows and hides; with no dialog yet it
	 * creates one already titled.
	 */
	@JavascriptInterface
	public void SetLoadingSpinnerTitle(final String title){
		// The dialog is touched only on the UI thread, through the show handler.
		showLoadingSpinner.post(new Runnable() {
			public void run() {
				try{
					 if (spin == null){
						 spin = LoadingSpinner.show(mContext, title, null);

					 }else {spin.setTitle(title);}
			    	
				}catch (Exception e) {
					Log.d(TAG, "exception:  "+e.getMessage());
					Crashlytics.logException(e);
			    }
			}
		});
	}
	
	@JavascriptInterface
	public void ShowLoadingSpinner(){
		try{
			// Showing goes through the handler so the dialog is built on the handler's thread.
			showLoadingSpinner.sendEmptyMessage(0);
		}catch (Exception e) {
			Log.d(TAG, "exception:  "+e.getMessage());
			Crashlytics.logException(e);
	    }
	}
	
	
	@JavascriptInterface
	public void HideLoadingSpinner(){	
		try{
			// Dismissal goes through the handler so the dialog is touched on the handler's thread,
			// after any show that is still queued there. Any failure here is swallowed without logging.
			dismissLoadingSpinner.sendEmptyMessage(0);
		}catch (Exception e) {
			
	    }
	}
	
	
	
	/**
	 * Passing true also deletes the WebView's cached files on disk; the clear happens later on the
	 * UI thread.
	 */
	@JavascriptInterface
	public void ClearCache(){
		try{
			final WebMainActivity myWebMainActivity = (WebMainActivity)mContext;
			myWebMainActivity.runOnUiThread(new Runnable() {
				public void run() {
					myWebMainActivity.mWebview.clearCache(true);
				}
			});
		}catch (Exception e) {
			 Log.d(TAG, "exception:  "+e.getMessage());
        	 Crashlytics.logException(e);
	    }
	}
	
	/**
	 * Unlike the other bridge methods this catches nothing, so a failed cast or an exception from
	 * UpdateLocationOnPage reaches the caller.
	 */
	@JavascriptInterface
	public void GetGeolocation(){
		WebMainActivity myWebMainActivity = (WebMainActivity)mContext;
		myWebMainActivity.UpdateLocationOnPage();
	}
	
	
	
	
	//==========================================================================================================================
	// Messaging and GUI handling helpers
	//==========================================================================================================================
	
	 
   	class AsyncCreditManagerMethod extends AsyncTask<String, Void, String> {
   		 
   		WebMainActivity listener = null;
   		 
        public AsyncCreditManagerMethod(WebMainActivity listener) {
   			super();
   			this.listener = listener;
   		}

   		protected String doInBackground(String... args) {
           try {
        	
        	 // args[0] must be a decimal action code: "1" starts a swipe on this background
        	 // thread, any other number does nothing, and a non-number or missing argument throws
        	 // and is only logged.
        	 Integer currentAction = Integer.parseInt(args[0]);
        		  
        	 switch(currentAction)
	         {
	         	case START_SWIPE_CARD: 
		        	listener.creditCardMgr.ReaderOptionStartSwipeCard();
		        	break;
	         }
        	  
           } catch (Exception e) {
          		String msg = e.getMessage();
           	
           		Log.d(
	            	"Error loading card:  ", 
	            	msg 
           		);
           		Crashlytics.logException(e);
           }
           
           // The same result comes back on every path, so onPostExecute cannot tell success from
           // failure.
           return "success"; 
       }

       @Override
       protected void onPostExecute(String result) {
           try{
        	   super.onPostExecute(result);
	       }catch (Exception e) {
				 Log.d(TAG, "exception:  "+e.getMessage());
		       Crashlytics.logException(e);
		   }
       }        
    }
	
	
	/**
	 * Both handlers use the no-argument Handler constructor, so they bind to the looper of the
	 * thread that constructs this object and handle messages there in arrival order. This one
	 * builds the dialog on first show and reshows the existing one afterward; with mContext null
	 * it does nothing.
	 */
	private Handler showLoadingSpinner = new Handler() 
	  {          
	    @Override
	    public void handleMessage(Message msg) 
	    { 
	    	try {
				if (mContext != null)
				{
					if(spin == null){
						spin = LoadingSpinner.show(mContext, null, null);
					}else{
						spin.show();
					}
				}
			} catch (Exception e) {
				Crashlytics.logException(e);  
			}       	
	    } 
	  };  
	  
	/**
	 * Dismissing also clears spin, so a later show builds a new dialog; a dismiss with no dialog
	 * does nothing.
	 */
	private Handler dismissLoadingSpinner = new Handler() 
	  {          
	    @Override
	    public void handleMessage(Message msg) 
	    { 
	    	try {
				if ((mContext != null) && (spin != null))
				{
					spin.dismiss();
					spin = null;
				}
			} catch (Exception e) {
				Crashlytics.logException(e);             	
			}
	    } 
	  }; 
	
}
