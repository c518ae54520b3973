/*
 * Pair of integer bounds, both zero by default; Clone copies both into a new instance.
 */
package VelteNia.Mail;

public class SearchRange {
	public int nStart = 0;
	public int nEnd = 0;
	
	public SearchRange Clone() {
		SearchRange searchrange = new SearchRange();
		searchrange.nStart = nStart;
		searchrange.nEnd = nEnd;
		return searchrange;
	}
}
