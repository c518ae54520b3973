package kr.neolab.sdk.pen.penmsg;

/**
 * Stand-in for a message of the classic Bluetooth pen SDK (device SDK, not on Maven Central): a
 * type code and a JSON content string.
 */
public class PenMsg {
	public int penMsgType;
	private final String content;

	public PenMsg(int penMsgType, String content) {
		this.penMsgType = penMsgType;
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
