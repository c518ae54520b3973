package VelteNia.Conference;

/**
 * Stored by ordinal in nConferenceType; ServiceMode (0) is the default.
 */
public enum ConferenceType
{
	ServiceMode,		//서비스 전용모드 (게시판(블로그), 메일(쪽지), 일정(일정), 회의실(워킹홀))
	DirectoryMode,		//디렉터리 전용(사용)모드 (게시판(블로그,게시판,쪽지), 메일함(쪽지함), 일정(일정), 회의실(워킹홀))
	OrganizeMode,
	OrganizeServiceMode; //조직 전용(사용)모드(디렉터리 + 서비스 모두 사용자 직접등록)
}
