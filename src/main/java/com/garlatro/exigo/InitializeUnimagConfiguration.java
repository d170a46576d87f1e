/*
 * Loads a card reader's XML configuration on a background thread and reports the outcome by
 * appending a header, a message and a blank line to the CreditCardManager's three text lists.
 */
package com.garlatro.exigo;

import android.os.AsyncTask;
import android.util.Log;

final class InitializeUnimagConfiguration extends AsyncTask<String, Void, String> {
	 
	CreditCardManager listener = null;
	
    public InitializeUnimagConfiguration(CreditCardManager listener) {
		super();
		this.listener = listener;
		this.listener.isConfigurationLoaded = true;
	}

	protected String doInBackground(String... args) {
        try {
        	// Only the first argument is read; with none, the index error is caught below and
        	// reported as a warning.
        	String xmlPath = args[0];
        	listener.myUniMagReader.setXMLFileNameWithPath(xmlPath);
        	
    		if(listener.myUniMagReader.loadingConfigurationXMLFile(false)){
				listener.headerTextView.add("Command Info");
				listener.textAreaTop.add("Reload XML file succeeded.");
				listener.textAreaBottom.add("");
			}else{
				listener.headerTextView.add("Warning");
				listener.textAreaTop.add("Please select a correct file and try again.");
				listener.textAreaBottom.add("");
			}

			listener.isConfigurationLoaded = true;
		    
        } catch (Exception e) {

        	String msg = e.getMessage();
        	
        	Log.d(
            "Error loading card:  ",msg 
        	);
        	listener.headerTextView.add("Warning");
        	listener.textAreaTop.add("Cannot load the XML file: " + msg);
        	listener.textAreaBottom.add("");
        }
        
        // Returned on every path, so the outcome is known only from the appended messages.
        return "success"; 
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }        
 }
