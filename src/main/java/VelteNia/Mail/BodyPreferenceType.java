package VelteNia.Mail;

/*
*	1: Plain Text Format 
*	2: HTML 
*	3: RTF 
*	4: MIME
 */
public enum BodyPreferenceType {
	/**
	 * Ordinals 0 to 4 match the Type numbers in BodyContent; keep this order.
	 */
	NONE,
	PLAIN,
	HTML,
	RTF,
	MIME
}
