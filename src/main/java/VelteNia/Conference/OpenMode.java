package VelteNia.Conference;

public enum OpenMode
{
	Request,	//서버에서 자료 요청
	Open,		//사용중의 자료 요청(강제)
	Stop,		//자료 적용의 중지
	Close,
	Reject;		//작업의 취소
}
