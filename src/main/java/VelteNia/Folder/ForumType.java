/*
 * Names three forum kinds: DEFAULT, MYWORKGROUP and ORGANIZATION.
 */
package VelteNia.Folder;

public enum ForumType {
    DEFAULT,
	MYWORKGROUP,
	ORGANIZATION
}
