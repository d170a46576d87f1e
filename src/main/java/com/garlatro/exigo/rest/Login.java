/*
 * Sends a username and password to the Exigo Login endpoint in the background and passes the
 * returned string to onLoginComplete on the UI thread. On any exception it logs to Logcat and
 * Crashlytics and delivers an empty string.
 */
package com.garlatro.exigo.rest;

import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import org.springframework.web.client.RestTemplate;

/**
 * Spawn a thread to call the restful call to login
 */
final class Login extends AsyncTask<String, Void, String> {
	
	INFIBServiceAuthenticateListener listener = null;
	
	public Login(INFIBServiceAuthenticateListener listener) {
		this.listener = listener;
	}
		
	@Override
	protected String doInBackground(String... params) {
		RestTemplate restTemplate = new RestTemplate(true);
		String url = NFIBServiceProxy.ExigoUrlRoot() + "Login/{userName}/{password}";
		String restVal = "";
		try {
			// params[0] and params[1] fill {userName} and {password} in that order. With fewer
			// than two strings, the index error is caught and reported as empty.
			restVal = restTemplate.getForObject(url, String.class, params[0], params[1]);
		} 
		catch (Exception e) {
			String errorMessage = e.getMessage();
	        Log.d("Error authenticating ExigoService:  ", errorMessage);
	        Crashlytics.logException(e);
		}
        return restVal;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		listener.onLoginComplete(result);
	}
};
