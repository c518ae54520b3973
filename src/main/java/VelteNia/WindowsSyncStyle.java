package VelteNia;

public enum WindowsSyncStyle
{
	NONE, //변경 없음.
	DEFAULT,	  //블로그의 관리
	CONFERENCE,	  //게시판의 관리
	PROPOSAL,	  //전자결재에 관리
	SETUP,		  //설정정보 (메일, 모바일)
	OFFICE,		  //오피스 회의실 (EX,CM,OF)
	ETC;		  //기타 사용되지 않음. (공지사항,알림,북마크, 워크플로우, 조직도, 인사정보)
}
