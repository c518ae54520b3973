/*
 * Kinds of REST search request. The enum has no behaviour of its own.
 */
package VelteNia.Search;

public enum RestSearchType {
	SEARCH,
	UNKNOWN,
	SELECTION;
}
