/*
 * Instance kinds stored by ordinal; MeetingRecord defaults to SINGLE, ordinal 0.
 */
package VelteNia.Mail;

public enum InstanceType {
	SINGLE,        
	RECURRENCE,       
	SINGLE_RECURRENCE,       
	EXCEPTION_RECURRENCE      
}
