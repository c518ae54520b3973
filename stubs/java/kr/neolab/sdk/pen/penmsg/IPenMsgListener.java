package kr.neolab.sdk.pen.penmsg;

/**
 * Stand-in for the message and dot listener of the classic Bluetooth pen SDK (device SDK, not on
 * Maven Central), in the shape the app implements.
 */
public interface IPenMsgListener {
	void onReceiveMessage(PenMsg penMsg);

	void onReceiveDot(int sectionId, int ownerId, int noteId, int pageId, int x, int y, int fx, int fy,
			int pressure, long timestamp, int type, int color);
}
