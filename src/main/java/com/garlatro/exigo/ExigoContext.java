package com.garlatro.exigo;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Globally defines shared resources and constants used across different classes or operations.
 */
public class ExigoContext {
	/**
	 * Tag for collecting logcat output under a common filter.
	 */
	public static final String		TAG = "Exigo";

	/**
	 * Result code within Activity results for interpreting check image data.
	 */
	public static final int RESULT_PICTURE_CODE = 3;
	/**
	 * Key name for retrieving base64 check image from Activity results.
	 */
	public static final String	RESULT_PICTURE_DATA = "PICTURE";
	/**
	 * Internal storage path for persisting authToken between sessions.
	 */
	public static final String FILENAME = "exigo_at";

    public static ArrayList<String> GalleryList = new ArrayList<String>();
    //Login Info
	public static String UserName = null;
	public static String Password = null;
	public static String OrganizationName = null;
	public static int THEME = R.style.Theme_Sherlock;
	public static String authToken = "";

	/**
	 * Result code within Activity results instructing user must retake check image.
	 */
	public static final int RESULT_RETAKE = 2;
	/**
	 * Enables automatic login.
	 */
	public static final boolean	ENABLE_AUTO_LOGIN = true;
	/**
	 * For developer debug purposes. Should be made false if deployed to production or release distribution.
	 */
	public static final boolean	ENABLE_LOGGING = false;

	public static String LastError = null;
	public static final String ORG_NAME = "NFIB";
	public static final String DOCUMENT_IDENTIFIER = "ACH";

	/**
	 * 15 * 60 * 1000 = 900000 ms, which is 15 minutes.
	 */
	public static final int AUTO_LOGOUT_MILLIS = 15 * 60 * 1000;

	/**
	 * A null message and an empty message both count as no error.
	 */
	public static boolean HasLastError()
	{
		return ((LastError != null) && (LastError.length() != 0));
	}

	/**
	 * Characters above 127 and the five listed symbols become decimal entities. For example, 'é'
	 * becomes "&#233;" and '<' becomes "&#60;". Passing null throws.
	 */
	public static String encodeHTML(String s)
	{
		StringBuffer out = new StringBuffer();
		for(int i=0; i<s.length(); i++)
		{
			char c = s.charAt(i);
			if(c > 127 || c=='"' || c=='<' || c=='>' || c=='/' || c=='\\')
			{
				out.append("&#"+(int)c+";");
			}
			else
			{
				out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Clears only the last error. The login fields and the token are left as they are.
	 */
	public static void FullReset() {
		LastError = null;
	}

	/**
	 * The toast is raised on the departing activity before it finishes, so the message still
	 * appears. The login screen is started before finish() so the task is never left without an
	 * activity.
	 */
	static public void ForceLogout(Activity parentForeground, String reason) {
		Toast.makeText(parentForeground, "Forcing Logout: "+reason, Toast.LENGTH_LONG).show();
		FullReset();
		Intent logoutintent = new Intent(parentForeground, WebMainActivity.class);
		parentForeground.startActivity(logoutintent);
		parentForeground.finish();
	}
}
