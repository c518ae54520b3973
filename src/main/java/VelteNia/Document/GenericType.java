/*
 * Lists generic document categories, from NONE through picture, movie, music and folder kinds.
 */
package VelteNia.Document;

public enum GenericType {
	NONE, PICTURE, MOVIES, MUSIC, DOCUMENTS, FAVIRITES, MYFOLDER, SHAREFILES
}
