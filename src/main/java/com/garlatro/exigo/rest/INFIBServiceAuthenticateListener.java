package com.garlatro.exigo.rest;

/*
 * rest composes the listener interfaces and binds them to specific activities
 */
public interface INFIBServiceAuthenticateListener {
	
	/**
	 * authentication results are passed in the parameter
	 */
	public void onAuthenticationComplete(boolean result);
	
	/**
	 * login results are passed in
	 */
	public void onLoginComplete(String mobileAppSvcAuthToken);
	
	/**
	 * check connection results are passed in
	 */
	public void onCheckConnection(boolean result);
}
