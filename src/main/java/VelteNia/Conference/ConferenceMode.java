package VelteNia.Conference;

/**
 * Stored by ordinal in nConferenceMode; None (0) is the default.
 */
public enum ConferenceMode
{
	None, //변경 없음.
	Public,		//공개형 폴더
	Private,	//개인형 폴더
	Protected,	//보호형 폴더
	Secrete,	//가리기 폴더
	Not_Used;
}
