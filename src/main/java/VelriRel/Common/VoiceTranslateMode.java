/*
 * Four distinct int codes, 0 to 3, naming the voice command modes.
 */
package VelriRel.Common;

public class VoiceTranslateMode {
	public static int BASIC_COMMAND_MODE = 0;
	public static int VOICE_COMMAND_MODE = 1;
	public static int INPUT_COMMAND_MODE = 2;
	public static int DELETE_COMMAND_MODE = 3;
}
