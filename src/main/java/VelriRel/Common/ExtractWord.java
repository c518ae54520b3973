/*
 * Holds one piece of extracted text, with its kind stored as an ExtractWordType ordinal that
 * starts as NONE.
 */
package VelriRel.Common;

public class ExtractWord {
	public int nWordType;
	public String szExtractWord;

	public ExtractWord() {
		nWordType = ExtractWordType.NONE.ordinal();
	}

	public ExtractWord Clone() {
		ExtractWord record = new ExtractWord();
		record.nWordType = nWordType;
		record.szExtractWord = szExtractWord;

		return record;
	}
}
