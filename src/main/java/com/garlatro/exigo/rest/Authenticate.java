/*
 * Checks an auth token against the Exigo service off the UI thread. doInBackground sends a GET to
 * the Authenticate endpoint and returns the boolean reply, and onPostExecute passes it to the
 * listener's onAuthenticationComplete. Any exception is logged to Logcat and Crashlytics and
 * reported as false.
 */
package com.garlatro.exigo.rest;

import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import org.springframework.web.client.RestTemplate;

/**
 * Spawn a thread to call the restful call to authenticate
 */
final class Authenticate extends AsyncTask<String, Void, Boolean> {
	
	INFIBServiceAuthenticateListener listener = null;
	
	public Authenticate(INFIBServiceAuthenticateListener listener) {
		this.listener = listener;
	}
		
	@Override
	protected Boolean doInBackground(String... params) {
		RestTemplate restTemplate = new RestTemplate(true);
		String url = NFIBServiceProxy.ExigoUrlRoot() + "Authenticate/{authNZToken}";
		Boolean restVal = false;
		try {
			// params[0] fills the {authNZToken} URI template variable, so execute needs at least
			// one string.
			restVal = restTemplate.getForObject(url, Boolean.class, params[0]);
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
		listener.onAuthenticationComplete(result);
	}
};
