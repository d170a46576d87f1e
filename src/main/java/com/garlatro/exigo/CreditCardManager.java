/*
 * Wraps a uniMagReader and turns each user option and each reader callback into one log entry,
 * added to the three synchronized lists at the same time. Initalize must run first. It builds the
 * reader, registers its listener and starts a task that loads the XML configuration from the app's
 * files directory. Every other method uses myUniMagReader without a null check. isReaderConnected
 * is set and cleared by the connected and disconnected callbacks and cleared by ReaderOptionExit,
 * and it gates swipes and profile changes. A profile kept by onReceiveMsgAutoConfigCompleted can
 * later be used to connect, and the value stored by prepareToSendCommand is reported with the next
 * command result.
 */
package com.garlatro.exigo;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.uniMagReader;

import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Drives the audio-jack card reader for WebMainActivity, which passes on each reader callback.
 * Every reader event is recorded as a header, a line and a detail in the three message lists.
 */
public class CreditCardManager {
	/**
	 * Resolved under the activity's files directory in Initalize. A missing file there is reported
	 * as a failed load.
	 */
	private static final String CONFIGURATION_FILE = "IDT_uniMagCfg.xml";

	/**
	 * Null until Initalize runs. The lifecycle and option methods call it directly, so none of
	 * them may run before Initalize.
	 */
	public uniMagReader myUniMagReader = null;
	public boolean isConfigurationLoaded = false;
	public boolean isReaderConnected = false;

	// The configuration task adds to these from its own thread.
	public List<String> headerTextView = Collections.synchronizedList(new ArrayList<String>());
	public List<String> textAreaTop = Collections.synchronizedList(new ArrayList<String>());
	public List<String> textAreaBottom = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Null until an auto configuration completes. While it is null,
	 * ReaderOptionUseAutoConfigProfile refuses to act.
	 */
	private StructConfigParameters autoConfigProfile = null;
	/**
	 * Used only in the text of the next command result. That result's own cmd is logged separately
	 * in the bottom text.
	 */
	private int pendingCommand = 0;

	/**
	 * The order matters: the reader must exist and listen before the configuration task starts.
	 * The activity is passed twice, as the context and as the listener.
	 */
	public void Initalize(WebMainActivity activity, Handler handler) {
		myUniMagReader = new uniMagReader(activity, activity);
		myUniMagReader.registerListen();
		// Hands the task a path such as <filesDir>/IDT_uniMagCfg.xml. The task reports its outcome
		// through the message lists.
		new InitializeUnimagConfiguration(this).execute(new File(activity.getFilesDir(), CONFIGURATION_FILE).getPath());
	}

	/**
	 * Appends in the same order to all three lists, so index i of each list describes the same
	 * event.
	 */
	private void AddMessage(String header, String top, String bottom) {
		headerTextView.add(header);
		textAreaTop.add(top);
		textAreaBottom.add(bottom);
	}

	public void onResume() {
		myUniMagReader.registerListen();
	}

	public void onPause() {
		myUniMagReader.unregisterListen();
	}

	public void onDestroy() {
		myUniMagReader.release();
	}

	/**
	 * Sets the flag directly instead of waiting for onReceiveMsgDisconnected, so swipes are
	 * refused right away.
	 */
	public void ReaderOptionExit(WebMainActivity activity) {
		myUniMagReader.unregisterListen();
		isReaderConnected = false;
	}

	/**
	 * Checks the local flag before asking the reader. A false return from startSwipeCard is logged
	 * as a warning, not thrown.
	 */
	public void ReaderOptionStartSwipeCard() {
		if (!isReaderConnected) {
			AddMessage("Warning", "Please connect a reader first.", "");
		} else if (myUniMagReader.startSwipeCard()) {
			AddMessage("Swipe Card", "Swipe started.", "");
		} else {
			AddMessage("Warning", "The reader could not start a swipe.", "");
		}
	}

	/**
	 * Returns false when no profile was found, or while a reader is attached.
	 */
	public boolean ReaderOptionUseAutoConfigProfile(boolean useProfile) {
		if (autoConfigProfile == null) {
			AddMessage("Warning", "No auto-config profile has been found.", "");
			return false;
		}
		// A profile can only be switched while no reader is attached.
		if (isReaderConnected) {
			AddMessage("Warning", "Please detach the reader in order to change a profile.", "");
			return false;
		}
		if (useProfile) {
			useAutoConfigProfileAsDefault();
		}
		return true;
	}

	public void ReaderOptionStartAutoConfig() {
		if (myUniMagReader.startAutoConfig()) {
			AddMessage("Auto Config", "Auto configuration started.", "");
		} else {
			AddMessage("Warning", "Auto configuration could not start.", "");
		}
	}

	/**
	 * Passes autoConfigProfile unchecked. ReaderOptionUseAutoConfigProfile rules out null first,
	 * so direct callers must do the same.
	 */
	public void useAutoConfigProfileAsDefault() {
		if (myUniMagReader.connectWithProfile(autoConfigProfile)) {
			AddMessage("Command Info", "Connecting with the auto-config profile.", "");
		} else {
			AddMessage("Warning", "The auto-config profile could not be used.", "");
		}
	}

	/**
	 * Only stores cmd; nothing is sent to the reader here.
	 */
	public void prepareToSendCommand(int cmd) {
		pendingCommand = cmd;
	}

	/**
	 * Grants every request: it logs the info with its type and returns true.
	 */
	public boolean getUserGrant(int msgType, String info) {
		AddMessage("User Grant", info, "Type " + msgType);
		return true;
	}

	public void onReceiveMsgToConnect() {
		AddMessage("Reader Attached", "Connecting to the reader.", "");
	}

	/**
	 * ReaderOptionStartSwipeCard and ReaderOptionUseAutoConfigProfile check the flag set here.
	 */
	public void onReceiveMsgConnected() {
		isReaderConnected = true;
		AddMessage("Reader Connected", "The reader is connected.", "");
	}

	public void onReceiveMsgDisconnected() {
		isReaderConnected = false;
		AddMessage("Reader Disconnected", "The reader is disconnected.", "");
	}

	public void onReceiveMsgToSwipeCard() {
		AddMessage("Swipe Card", "Please swipe a card.", "");
	}

	public void onReceiveMsgProcessingCardData() {
		AddMessage("Swipe Card", "Processing card data.", "");
	}

	/**
	 * Logs only the length and the flag, never the bytes. For example, 11 bytes with flag 0 gives
	 * "11 bytes, flag 0".
	 */
	public void onReceiveMsgCardData(byte cardDataFlag, byte[] cardData) {
		AddMessage("Card Data", "Card data received.", cardData.length + " bytes, flag " + cardDataFlag);
	}

	public void onReceiveMsgTimeout(String message) {
		AddMessage("Timeout", message, "");
	}

	public void onReceiveMsgFailureInfo(int errorNumber, String message) {
		AddMessage("Failure", message, "Error " + errorNumber);
	}

	public void onReceiveMsgToCalibrateReader() {
		AddMessage("Calibrate", "Please calibrate the reader.", "");
	}

	public void onReceiveMsgSDCardDFailed(String message) {
		AddMessage("SD Card", message, "");
	}

	public void onReceiveMsgAutoConfigProgress(int progressValue) {
		AddMessage("Auto Config", "Auto configuration in progress.", progressValue + "%");
	}

	/**
	 * The double keeps its decimal in the text, so 12.5 gives "12.5%" and 40 gives "40.0%".
	 */
	public void onReceiveMsgAutoConfigProgress(int key, double progressValue, String message) {
		AddMessage("Auto Config", message, progressValue + "%");
	}

	/**
	 * Replaces any earlier profile with the newest one.
	 */
	public void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile) {
		autoConfigProfile = profile;
		AddMessage("Auto Config", "Auto configuration completed.", "");
	}

	/**
	 * For example, pendingCommand 5, cmd 3 and result {1, 2} give "Result of command 5" with "3
	 * [1, 2]".
	 */
	public void onReceiveMsgCommandResult(int cmd, byte[] result) {
		AddMessage("Command Info", "Result of command " + pendingCommand, cmd + " " + Arrays.toString(result));
	}

	public void onReceiveMsgChallengeResult(int result, byte[] response) {
		AddMessage("Challenge", "Challenge result " + result, Arrays.toString(response));
	}

	public void onReceiveMsgUpdateFirmwareProgress(int progressValue) {
		AddMessage("Update Firmware", "Firmware update in progress.", progressValue + "%");
	}

	public void onReceiveMsgUpdateFirmwareResult(int result) {
		AddMessage("Update Firmware", "Firmware update result " + result, "");
	}
}
