/*
 * Request kinds; ping and notify requests are tagged RESPONSE_RECORDS.
 */
package VelteNia;

public enum RestRequestType
{ 
	NONE,
	RESPONSE_RECORDS,
	RESPONSE_STATUS,
	FETCH_RECORDS,	
}
