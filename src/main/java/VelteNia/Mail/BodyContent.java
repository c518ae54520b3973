package VelteNia.Mail;

/*
*	Type 
*		0: NONE
*		1: Plain Text Format
*		2: HTML
*		3: RTF
*		4: MIME
*   szData 
*		The text of the body in the format given by the Type field, or a truncated version of it.
*   Estimated Data Size 
*		The size of the complete text of the body in the format given by the Type field.
 */
public class BodyContent {
	/**
	 * nType holds a BodyPreferenceType ordinal, so that enum's order fixes the Type numbers listed
	 * above.
	 */
	public int nType = BodyPreferenceType.NONE.ordinal();
	public int nEstimatedDatasize = 0;	
	public boolean bTruncated = false;
	public String szData;
	
	/**
	 * szData is an immutable String, so sharing the reference still gives an independent copy.
	 */
	public BodyContent Clone() {
		BodyContent bodycontent = new BodyContent();
		
		bodycontent.nType = nType;
		bodycontent.nEstimatedDatasize = nEstimatedDatasize;
		bodycontent.bTruncated = bTruncated;
		bodycontent.szData = szData;
		
		return bodycontent;
	}		
}
