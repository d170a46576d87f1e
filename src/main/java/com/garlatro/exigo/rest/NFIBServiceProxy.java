package com.garlatro.exigo.rest;

import android.util.Base64;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.garlatro.exigo.Constants;

/*
 * Define class member methods for passing info to Web API
 * Definitions for methods on service proxy are defined elsewhere
 */
public class NFIBServiceProxy {

	public static String NFIBDomain = Constants.NFIBDomain;
	public static String WebAPITestURL = "https://imaging.example/ProcessCheck/api";
	
	public static String ExigoUrlRoot() {
		return NFIBDomain + "/ExigoService/ExigoService.svc/";
	};
	
	public static String MobileAppUrlRoot() {
		return NFIBDomain + "/Mobile/";
	};
	
	// variables
	INFIBServiceCheckProcessorListener checkProcessorListener = null;
	INFIBServiceAuthenticateListener authListener = null;
	
	// constructor
	public NFIBServiceProxy(INFIBServiceAuthenticateListener l) {
		authListener = l;
	}
	public NFIBServiceProxy(INFIBServiceCheckProcessorListener l) {
		checkProcessorListener = l;
	}

	/**
	 * Starts the asynchronous authentication; the result is delivered to the listener.
	 * @param pMobileAppSvcAuthToken Authentication token which needs to be validated
	 * 
	 * @return always false
	 */
	public boolean Authenticate(String pMobileAppSvcAuthToken) {
		boolean retVal = false;
		try {
			new Authenticate(authListener).execute(pMobileAppSvcAuthToken);
		} catch (Exception e) {
			String errorMessage = e.getMessage();
	        Log.d("Error authenticating ExigoService:  ", errorMessage);
	        Crashlytics.logException(e);
		}
		return retVal;
	}
	
	public String Login(String pMobileAppSvcUserName, String pMobileAppSvcPassword) {
		String retVal = "";
		try {
			new Login(authListener).execute(pMobileAppSvcUserName, pMobileAppSvcPassword);
		} catch (Exception e) {
			String errorMessage = e.getMessage();
	        Log.d("Error authenticating ExigoService:  ", errorMessage);
	        Crashlytics.logException(e);
		}
		return retVal;
	}
	
	public String CheckConnection() {
		String retVal = "";
		try {
			new CheckConnection(authListener).execute();
		} catch (Exception e) {
			String errorMessage = e.getMessage();
	        Log.d("Error authenticating ExigoService:  ", errorMessage);
	        Crashlytics.logException(e);
		}
		return retVal;
	}

	/**
	 * Base64-encodes the check image and sends it to the Web API asynchronously;
	 * the result is delivered to the listener.
	 */
	public void ProcessWebAPICheckImage(byte[] pCheckImage) {
		String base64CheckImage = "";
		if(pCheckImage != null) {
			try {
				base64CheckImage = Base64.encodeToString(pCheckImage, Base64.DEFAULT);
			} 
			catch (Exception exc) {
				Crashlytics.logException(exc);
			}
		}
		new ProcessWebAPICheckImage(checkProcessorListener).execute(base64CheckImage);
	}

}
