// Stand-in for the IDTech uniMag SDK, which is not served: the reader's callbacks to the app.
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

public interface uniMagReaderMsg {
	boolean getUserGrant(int msgType, String info);
	void onReceiveMsgToConnect();
	void onReceiveMsgConnected();
	void onReceiveMsgDisconnected();
	void onReceiveMsgTimeout(String message);
	void onReceiveMsgToSwipeCard();
	void onReceiveMsgProcessingCardData();
	void onReceiveMsgCardData(byte cardDataFlag, byte[] cardData);
	void onReceiveMsgFailureInfo(int errorNumber, String message);
	void onReceiveMsgToCalibrateReader();
	void onReceiveMsgSDCardDFailed(String message);
	void onReceiveMsgAutoConfigProgress(int progressValue);
	void onReceiveMsgAutoConfigProgress(int key, double progressValue, String message);
	void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile);
	void onReceiveMsgCommandResult(int cmd, byte[] result);
}
