/*
 * Enumerates ten navigation kinds, starting with NONE_TYPE.
 */
package net.velrirel.withomni;

public enum NavigationType {
	
	NONE_TYPE,
	HOME_TYPE,
	EMAIL_TYPE,
	CONATCTS_TYPE,
	CALENDAR_TYPE,
	DOCUMENT_TYPE,
	PROPOSAL_TYPE,
	POLL_TYPE,
	ABOUT_TYPE,
	SETUP_TYPE,
}
