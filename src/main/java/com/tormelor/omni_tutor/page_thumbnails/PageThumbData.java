/*
 * Holds one page thumbnail's identity, image source and two flags; the copy constructor lets each
 * grid item keep its own snapshot, which updateData later compares against incoming values.
 */
package com.tormelor.omni_tutor.page_thumbnails;

public class PageThumbData {
	public String pageID = "";
	public String thumbImageFile = "";
	public boolean enableCheck = false;
	public boolean hasFile = false;
	
	public PageThumbData(String pageID, String thumbImageFile, boolean enableCheck, boolean hasFile) {
		this.pageID = pageID;
		this.thumbImageFile = thumbImageFile;
		this.enableCheck = enableCheck;
		this.hasFile = hasFile;
	}
	
	public PageThumbData(PageThumbData thumbData) {
		this.pageID = thumbData.pageID;
		this.thumbImageFile = thumbData.thumbImageFile;
		this.enableCheck = thumbData.enableCheck;
		this.hasFile = thumbData.hasFile;
	}
}
