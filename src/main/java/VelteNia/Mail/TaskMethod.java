/*
 * Task method constants; _Recipient stores an ordinal, defaulting to SEQUENCEE, which is 1.
 */
package VelteNia.Mail;

public enum TaskMethod {
	NONE,
	SEQUENCEE,
	ORSPLIT,
	ANDSPLIT,
	ORJOIN,
	ANDJOIN,
	MULTYSPLIT,
	MULTYJOIN	
}
