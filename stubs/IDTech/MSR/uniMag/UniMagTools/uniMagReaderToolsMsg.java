// Stand-in for the IDTech uniMag SDK, which is not served: the reader tools' callbacks to the app.
package IDTech.MSR.uniMag.UniMagTools;

public interface uniMagReaderToolsMsg {
	void onReceiveMsgChallengeResult(int result, byte[] response);
	void onReceiveMsgUpdateFirmwareProgress(int progressValue);
	void onReceiveMsgUpdateFirmwareResult(int result);
}
