package VelteNia;

/**
 * String tests and the XML escaping used when text is written into a request or read from a reply.
 */
public class StringUtils
{
	public static boolean isNullOrEmpty(String szText)
	{
		return szText == null || szText.length() == 0;
	}
	
	public static boolean isNull(String szText)
	{
		return szText == null;
	}
	
	// 텍스트를 XML 요소 내용으로 이스케이프한다. null은 빈 문자열이 된다.
	public static String ConvertTextToHtml(String szText)
	{
		if (szText == null) return "";
		
		return szText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	// ConvertTextToHtml의 반대. null은 null로 남는다.
	public static String ConvertHtmlToText(String szText)
	{
		if (szText == null) return null;
		
		return szText.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&#39;", "'").replace("&amp;", "&");
	}
}
