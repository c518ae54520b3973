package VelteNia.Mail;

/*
 * Attach method
 * 0	Attaches a file, but does not specify if the file is attached using the Base64 encoding variant or if it is a link to, or a copy of, the file.
 * 1	Attaches a file.
 * 2	Identifies a reference to a file. Reserved. It MUST NOT be used.
 * 3	Identifies a reference to a file. Reserved. It MUST NOT be used.
 * 4	Identifies a reference to a file. Reserved. It MUST NOT be used.
 * 5	An attachment is a part of a multipart/ * attachment. Also used as a placeholder for plain-text attachments.
 * 6	An attachment as an embedded message, which means that message/rfc822 is specified at the beginning of the MIME data stream.
*/
public class _Attachment {
	/**
	 * Holds an AttachmentMethod ordinal. The table above follows that enum's order, so the NORMAL
	 * default is 1.
	 */
	public int nMethod = AttachmentMethod.NORMAL.ordinal();
	public String szDisplayName;
	public String szFileReference;
	public long nDataSize = 0;
	public boolean bInline = false;	//if it's embedded image or attachment with base64
	
	/**
	 * Every field is a primitive or a String, so the copy is fully independent of the original.
	 */
	public _Attachment Clone() {
		_Attachment attachment = new _Attachment();
		
		attachment.nMethod = nMethod;
		attachment.szDisplayName = szDisplayName;
		attachment.szFileReference = szFileReference;
		attachment.nDataSize = nDataSize;
		attachment.bInline = bInline;
		
		return attachment;
	}
}
