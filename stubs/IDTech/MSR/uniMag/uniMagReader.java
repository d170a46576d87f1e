// Stand-in for the IDTech uniMag SDK, which is not served. The reader is a device on the audio jack
// and none is attached here: this keeps only whether the app listens for it and answers from what
// it is given. A run plays the device by calling the listener's callbacks, as the SDK does.
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.content.Context;

import java.io.File;

public class uniMagReader {
	private String xmlFileNameWithPath = null;
	private boolean listening = false;

	public uniMagReader(uniMagReaderMsg callback, Context context) {
	}

	public void setXMLFileNameWithPath(String path) {
		xmlFileNameWithPath = path;
	}

	/** Fails when the path names no readable file; this stand-in never fetches one. */
	public boolean loadingConfigurationXMLFile(boolean updateFromNetwork) {
		return xmlFileNameWithPath != null && new File(xmlFileNameWithPath).canRead();
	}

	public void registerListen() {
		listening = true;
	}

	public void unregisterListen() {
		listening = false;
	}

	public void release() {
		listening = false;
	}

	public boolean startSwipeCard() {
		return listening;
	}

	public boolean startAutoConfig() {
		return listening;
	}

	public boolean connectWithProfile(StructConfigParameters profile) {
		return listening && profile != null;
	}
}
