/*
 * Holds one recipient's name, address, role and task-method ordinal; RecipientParser fills name
 * and address, and Clone returns a new object with all four fields copied.
 */
package VelteNia.Mail;

/*
 * Task method
 * 0	None
 * 1	Sequence
 * 2	Or-Split
 * 3	And-Split
 * 4	Or-Join
 * 5	And-Join
 * 6	Multiple-Split
 * 7	Multiple-Join
 */
public class _Recipient {
	public String szName;
	public String szEmail;
	public RecipientType nType = RecipientType.FROM;
	public int nTaskMethod = TaskMethod.SEQUENCEE.ordinal();
	
	public _Recipient Clone() {
		_Recipient recipient = new _Recipient();
		
		recipient.nType = nType;
		recipient.nTaskMethod = nTaskMethod;
		recipient.szName = szName;
		recipient.szEmail = szEmail;
		
		return recipient;
	}
}
