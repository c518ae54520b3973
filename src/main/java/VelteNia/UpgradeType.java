package VelteNia;

public enum UpgradeType
{
	None, //변경 없음.
	Bulletin, //서버의 명령에 의해서 실행되는 업데이트
	ShredFolder; //사용자의 업무 단말의 최신화를 위한 방식
}
