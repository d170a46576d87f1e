package com.garlatro.exigo;

/**
 * Defines integration specific constant values.
 */
public class Constants {
	/**
	 * Root URL of the server hosting the web application.
	 */
	public static String NFIBDomain = "https://apps.portal.example";
}
