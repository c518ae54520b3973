/*
 * Three constants, NONE, PREVIOUS and NEXT, holding ordinals 0, 1 and 2.
 */
package VelteNia.Mail;

public enum RestAction {
	NONE,
	PREVIOUS,
	NEXT
}
