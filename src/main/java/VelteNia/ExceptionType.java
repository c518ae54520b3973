/*
 * Four exception-handling modes, ranging from none to all.
 */
package VelteNia;

public enum ExceptionType 
{
	NONE_EXCEPTION,
	ONLY_EXCEPTION,
	AFTER_EXCEPTION,
	ALL_EXCEPTION;
}
