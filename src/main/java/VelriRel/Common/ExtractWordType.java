/*
 * These are the kinds of extracted text; ExtractWord stores their ordinal, so reordering them
 * changes stored values.
 */
package VelriRel.Common;

public enum ExtractWordType {
	NONE, PHONE, EMAIL,
}
