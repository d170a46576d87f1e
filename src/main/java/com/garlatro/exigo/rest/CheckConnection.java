/*
 * Probes the Exigo CheckConnection endpoint with a background GET and passes the boolean reply to
 * the listener's onCheckConnection on the UI thread. It takes no parameters, and an exception is
 * logged to Logcat and Crashlytics and reported as false.
 */
package com.garlatro.exigo.rest;

import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import org.springframework.web.client.RestTemplate;

/**
 * Spawn a thread to call the restful call to check the connection
 */
final class CheckConnection extends AsyncTask<Void, Void, Boolean> {
	
	INFIBServiceAuthenticateListener listener = null;
	
	public CheckConnection(INFIBServiceAuthenticateListener listener) {
		this.listener = listener;
	}
		
	@Override
	protected Boolean doInBackground(Void... params) {
		RestTemplate restTemplate = new RestTemplate(true);
		String url = NFIBServiceProxy.ExigoUrlRoot() + "CheckConnection";
		Boolean restVal = false;
		try {
			// No URI variables are passed, so the URL is used exactly as ExigoUrlRoot builds it.
			restVal = restTemplate.getForObject(url, Boolean.class);
		} 
		catch (Exception e) {
			String errorMessage = e.getMessage();
	        Log.d("Error authenticating ExigoService:  ", errorMessage);
	        Crashlytics.logException(e);
		}
        return restVal;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		listener.onCheckConnection(result);
	}
};
