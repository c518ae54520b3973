/*
 * Keeps one note page on disk as two files: a page JSON file with version, orientation, page info
 * and record info, and an event file holding the recorded events as a JSON array. New pages get a
 * random UUID and are written at once. Pages built from an id read only the page file and fetch
 * events later through loadOLEvent. A cut over a time range is first previewed in CutInfomation
 * and replaces the page's events only on confirm. A failed save of an existing page wipes and
 * rewrites it with reset data, and isDataReseting keeps that reset's own save from starting
 * another reset.
 */
package tormelor.android.omninoteengine.db;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.JsonWriter;

import com.fasterxml.jackson.core.JsonParseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;

import tormelor.android.omninoteengine.db.infostruct.OLEvent;
import tormelor.android.omniutilengine.utils.StaticObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Page implements Jsonable , Iconable {
	/**
	 * Set to 2 for new pages and read from the page file for loaded ones; save writes it back
	 * unchanged.
	 */
	private final int dbVersion;
	private final UUID pageId;

	private boolean isHorizontal = false;
	/**
	 * True only while resetPageData runs its own save, so a failure there is swallowed instead of
	 * triggering another reset.
	 */
	private boolean isDataReseting = false;
	private final PageInfo pageInfo;
	private final RecordInfo recordInfo;
	/**
	 * Pending cut preview; null when no cut is active. While set, getEventIterator and getRunTime
	 * report the cut result.
	 */
	private CutInfomation cutInfomation;

	private LinkedList<OLEvent> eventList = new LinkedList<OLEvent>();
	// False while the events in OLEvents.json have not been read, so a save leaves that file alone.
	private boolean isEventLoaded = true;

	/**
	 * On any IOException the whole page folder is deleted before rethrowing, so no half-written
	 * page stays behind.
	 */
	public Page(String name, int width, int height,
			Bitmap background, boolean isHorizotal) throws IOException {
		this.dbVersion = 2;
		this.pageId = UUID.randomUUID();
		this.isHorizontal = isHorizotal;
		try {
			this.pageInfo = new PageInfo(this ,name, width, height ,null);
			this.recordInfo = new RecordInfo(this, 0);
			// The page is saved only after the background bitmap is stored; a refused bitmap
			// counts as a write failure.
			if (!this.pageInfo.setBackgroundBitmap(background)) {
				throw new IOException();
			}
			save();
		} catch (IOException e) {
			delete();
			throw e;
		}

	}

	public Page(String name, int width, int height,
			String backGroundPath, boolean isHorizotal) throws IOException {
		this.dbVersion = 2;
		this.pageId = UUID.randomUUID();
		this.isHorizontal = isHorizotal;
		try {
			this.pageInfo = new PageInfo(this, name, width, height, backGroundPath);
			this.recordInfo = new RecordInfo(this, 0);
			save();
		} catch (IOException e) {
			delete();
			throw e;
		}
	}

	/**
	 * Reads only the page file and leaves events unread, so callers must call loadOLEvent before
	 * iterating or saving events.
	 */
	public Page(UUID pageId) throws JSONException {
		this.pageId = pageId;
		this.isEventLoaded = false;
		File pageFile = JsonParser.getPageFile(pageId);
		JSONObject pageJ = (JSONObject) JsonParser.parse(pageFile);
		if (pageJ == null) throw new JSONException("cannot read " + pageFile);
		this.dbVersion = pageJ.getInt(Name.DB_VERSION);
		// Files without the orientation key are treated as vertical.
		if (pageJ.has(Name.IS_HORIZONTAL))
			isHorizontal = pageJ.getBoolean(Name.IS_HORIZONTAL);
		else
			isHorizontal = false;
		this.pageInfo = new PageInfo(this, pageJ.getJSONObject(Name.PAGE_INFO));
		this.recordInfo = new RecordInfo(this, pageJ.getJSONObject(Name.RECORD_INFO));

	}

	public Page(String id) throws JSONException {
		this(UUID.fromString(id));

	}

	/**
	 * Loads the page events from disk if none are loaded yet.
	 */
	public void loadOLEvent() {
		// The empty list, not isEventLoaded, decides whether to read, so a page whose loaded list
		// is empty reads the file again. On a parse or I/O error the list is untouched and
		// isEventLoaded keeps its old value.
		if (eventList.isEmpty()) {
			File eventFile = JsonParser.getEventFile(this.pageId);
			try {
				eventList = OLEventParser.parse(eventFile);
				isEventLoaded = true;
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void clearOLEvent() {
		eventList.clear();
		cutInfomation = null;
		// Marking events unloaded keeps the next save from overwriting the event file with the now
		// empty list.
		isEventLoaded = false;
	}

	@SuppressLint("NewApi") 
	public void save() throws IOException  {
		File pageFile = JsonParser.getPageFile(this.pageId);


		int errorIndex = 0;
		try {
			FileWriter pw = new FileWriter(pageFile);
			try {
				pw.flush();
				JsonWriter jsonWriter = new JsonWriter(pw);
				jsonWriter.flush();
				// Keys and order match what the loading constructor reads: version, orientation,
				// page info, then record info under "pageRecordInfo".
				jsonWriter.beginObject().name(Name.DB_VERSION).value(dbVersion).name(Name.IS_HORIZONTAL).value(isHorizontal).name(Name.PAGE_INFO);
				pageInfo.save(jsonWriter);
				jsonWriter.name(Name.RECORD_INFO);
				recordInfo.save(jsonWriter);
				jsonWriter.endObject();
				jsonWriter.flush();
				pw.flush();
				jsonWriter.close();
			} finally {
				pw.close();
			}
			// The event file is written only when events are loaded, so a page opened but never
			// loaded keeps its events on disk.
			if (isEventLoaded)
				saveEvent();
		} catch (IOException e) {
			// A failure in either the page file or the event file lands here.
			errorIndex = -1;
		}

		if(errorIndex == 0)//no error
		{
			isDataReseting = false;
		}
		else
		{
			//uncompleted save
			//when is data reseting no need to delete
			if(!isDataReseting)
			{
				// An existing page is wiped and rewritten with reset data before the error is
				// reported. resetPageData sets isDataReseting, so its nested save returns quietly
				// if it fails too.
				if(pageFile.exists())
				{
					resetPageData();
					//can't save to disk
					throw new IOException();
				}
				else //first write data error
				{
					throw new IOException();
				}
			}
			else
			{
				//isDataReseting is on the way
				isDataReseting = false;
			}
		}


	}

	@SuppressLint("NewApi")
	public void saveEvent() throws IOException {
		File eventFile = JsonParser.getEventFile(this.pageId);
		FileWriter pw = new FileWriter(eventFile);
		try {
			pw.flush();
			JsonWriter jsonWriter = new JsonWriter(pw);
			jsonWriter.flush();
			jsonWriter.beginArray();
			// Writes events in list order, so the file keeps the order the cut walk depends on.
			for (OLEvent event : eventList) {
				event.save(jsonWriter);
			}
			jsonWriter.endArray();
			jsonWriter.flush();
			pw.flush();
			jsonWriter.close();
		} finally {
			pw.close();
		}
	}

	/**
	 * The given writer is ignored; the page always writes its own page file, and its event file
	 * once the events are loaded.
	 */
	@Override
	@Deprecated
	public void save(JsonWriter jsonWriter) throws IOException  {
		save();
	}

	@Override
	public JSONObject getObject() throws JSONException {
		// Same keys as save, but without the events.
		JSONObject rtn = new JSONObject().put(Name.DB_VERSION , dbVersion)
				.put(Name.IS_HORIZONTAL , isHorizontal).put(Name.PAGE_INFO , pageInfo.getObject())
				.put(Name.RECORD_INFO , recordInfo.getObject());
		return rtn;
	}

	@Override
	@Deprecated
	public void setIcon(int drawable) {
		// cannot set from outside
	}

	@Override
	public Bitmap getIcon() {
		return pageInfo.getThumb();
	}

	public File getThumbNailFile() {
		return pageInfo.getThumbNailFile();
	}

	public String getBackgroundPath() {
		return pageInfo.getBackgroundPath();
	}

	public boolean isBackgroundStyle() {
		return pageInfo.isBackgroundStyle();
	}



	public LinkedList<OLEvent> copyEventListFromPage() {
		// A new list holding the same event objects, so removing or adding entries does not touch
		// the page's list.
		return new LinkedList<OLEvent>(eventList);
	}


	/**
	 * Replaces the page's events in place, keeping the same list object.
	 */
	public void copyEventListToPage(List<OLEvent> list) {
		eventList.clear();
		eventList.addAll(list);
	}

	public Iterator<OLEvent> getEventIterator() {
		return (cutInfomation !=null)?cutInfomation.eventList.iterator():eventList.iterator();
	}


	public void addEvent(OLEvent e)
	{
		eventList.add(e);
	}


	public String getId() {
		return pageId.toString();
	}

	public UUID getUUID() {
		return pageId;
	}



	public void cut(long cutStart, long cutEnd)
	{
		// Equal start and end drop any pending cut, leaving the page's events untouched.
		if(cutStart == cutEnd) // cancel
		{
			cutInfomation = null;
		}
		else if(cutInfomation == null || (cutInfomation.cutStartTime != cutStart || cutInfomation.cutEndTime != cutEnd))
		{
			// The preview is rebuilt only for a new range, always from the page's unconfirmed
			// events, so successive cuts do not stack until confirm.
			cutInfomation = new CutInfomation(cutStart, cutEnd);
			cutInfomation.cutHistory();
		}
	}

	public void confirm()
	{
		//approve cut event
		if(cutInfomation!=null)
		{
			cutInfomation.confirm();
			//recalculate run time
			long oriRunTime = recordInfo.getRunTime();//reduce the diff
			// For example, a run time of 60000 with a cut from 10000 to 25000 removes a gap of
			// 15000, leaving 45000.
			oriRunTime = oriRunTime - cutInfomation.getGapTime();
			recordInfo.setRunTime(oriRunTime);
			cutInfomation = null;
		}
	}



	public Bitmap getDrawBitmap()
	{
		return pageInfo.getDrawImage();
	}


	public Bitmap getBackgroundBitmap()
	{
		return pageInfo.getBackground();
	}

	public Bitmap getIconBitmap(int scale)
	{
		//scale is the sampleSize of bitmap
		return pageInfo.getThumb(scale);
	}



	public void updateDrawBitmap(Bitmap drawBmp)
	{
		Paint paint = StaticObject.getFilterPaint();
		// The thumbnail keeps its current size, so an icon must already exist. Background and
		// drawing are both scaled into a rectangle of that size.
		Bitmap bmp = getIcon();
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		Rect rect = new Rect(0 ,0 ,width ,height);	
		Bitmap tempCache = bmp;
		if (tempCache != null && !tempCache.isRecycled()) {
			tempCache.isRecycled();
		}

		// A fresh bitmap is built each time and handed to pageInfo as the new thumb.
		tempCache = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas temp = new Canvas(tempCache);
		temp.drawBitmap(getBackgroundBitmap() ,null ,rect ,paint);
		if(drawBmp !=null)
		{
			temp.drawBitmap(drawBmp ,null ,rect ,paint); 
		}

		pageInfo.setThumb(tempCache);

		// With no drawing, the thumb shows only the background and the stored drawing image is
		// left as it was.
		if(drawBmp !=null)
		{
			Bitmap pTempCache = getDrawBitmap();
			int pWidth = drawBmp.getWidth();
			int pHeight = drawBmp.getHeight();
			Rect dest = new Rect(0 ,0 ,pWidth ,pHeight);
			if (pTempCache != null && !pTempCache.isRecycled()) {
				pTempCache.isRecycled();
			}

			// The drawing is copied at its own size into a new bitmap, so later changes to drawBmp
			// do not reach the stored image.
			pTempCache = Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.ARGB_8888);
			Canvas ptemC = new Canvas(pTempCache);
			ptemC.drawBitmap(drawBmp ,null ,dest ,paint);
			pageInfo.setDrawImage(pTempCache);
		}
	}


	public boolean setBackgroundBitmap(Bitmap backgroundBmp) {
		return pageInfo.setBackgroundBitmap(backgroundBmp);
	}


	public boolean isHorizontal() {
		return isHorizontal;
	}


	public File getRecordPath() {
		return recordInfo.getAudioFile();
	}


	public void setName(String name) {
		pageInfo.setName(name);
	}


	public String getName() {
		return pageInfo.getName();
	}


	public void setRunTime(long runTime) {
		recordInfo.setRunTime(runTime);
	}


	public long getRunTime() {
		// While a cut is previewed, the gap is subtracted here without changing the stored run
		// time; confirm makes it permanent.
		long _mergeTime = 0;
		if(cutInfomation!= null)
		{
			_mergeTime +=cutInfomation.gapTime;
		}
		return recordInfo.getRunTime() - _mergeTime;
	}


	/**
	 * Non-static, so cutHistory and confirm act on the enclosing page. Its own eventList shadows
	 * the page's list and holds the preview.
	 */
	public class CutInfomation {

		private LinkedList<OLEvent> eventList;
		private final long cutStartTime;
		private final long cutEndTime;
		private final long gapTime;

		long getCutStartTime() {
			return cutStartTime;
		}

		long getCutEndTime() {
			return cutEndTime;
		}

		long getGapTime() {
			return gapTime;
		}

		public CutInfomation(long cutStartTime , long cutEndTime) {

			this.cutStartTime = cutStartTime;
			this.cutEndTime = cutEndTime;
			// A reversed range gives a negative gap.
			gapTime = cutEndTime - cutStartTime;
		}
		public void cutHistory() {
			// Works on a copy, so the page's events stay intact until confirm.
			eventList = copyEventListFromPage();
			//SetUpOri
			ListIterator<OLEvent> lItr = eventList.listIterator();
			boolean isCutStart = false;
			boolean isCutEnd = false;
			int index = -1;
			while (lItr.hasNext()) {
				//setupTemp
				OLEvent nextOLEvent = lItr.next();
				long startTime = nextOLEvent.getStartTime();
				long endTime = nextOLEvent.getEndTime();
				index++;
				// Three phases: before the cut start, inside the cut until its end is reached, and
				// after it. Once past the end, every later event is pulled by the gap, so the walk
				// relies on list order.
				if(isCutStart)
				{
					//remove till end
					if(isCutEnd)
					{
						//pull
						OLEvent pulledTime = nextOLEvent.pullTime(gapTime);
						lItr.set(pulledTime);
						continue;
					}
					// An event starting at or after the cut end is the first one past the cut; it
					// is pulled and ends the removal phase.
					if(startTime >= cutEndTime)
					{
						isCutEnd = true;
						//pull
						lItr.set(nextOLEvent.pullTime(gapTime));
						continue;
					}
					else if(endTime > cutEndTime)
					{
						// An event crossing the cut end is replaced by its trimmed form from
						// cutEndTime.
						isCutEnd = true;
						OLEvent endEvent = nextOLEvent.cutEndTime(cutEndTime , gapTime);
						lItr.set(endEvent);
						continue;
					}
					else
					{
						//remove
						lItr.remove();
						continue;
					}
				}
				else
				{
					// The first event starting at or after the cut start is stepped back over, so
					// the next pass handles it in the cut phase. The index bookkeeping has no
					// effect on the result.
					if(startTime>= cutStartTime)
					{
						isCutStart = true;
						index -= 1;
						lItr.previous();
					}
					else if(endTime>cutStartTime)
					{
						//calcu
						isCutStart = true;
						// An event crossing the cut start is split in two. Its first part stays in
						// place, and the second is inserted and then revisited in the cut phase.
						// Example with a cut from 10 to 25: events 2–5 stay, 8–12 is split, a part
						// lying wholly inside the range is removed, 20–30 takes the end-trim
						// branch, and 40–45 is pulled.
						OLEvent[] divided = nextOLEvent.cutStartTime(cutStartTime);
						lItr.set(divided[0]);
						lItr.add(divided[1]);
						index -= 1;
						lItr.previous();
						continue;
					}
				}

			}


		}
		/**
		 * The preview list replaces the page's events; Page.confirm then adjusts the run time and
		 * drops this object.
		 */
		public void confirm() {
			//store to pageEventList
			copyEventListToPage(eventList);

		}

	}


	public void changeBackgroundByResourceID(int resourceID) {
		String drawResource = BitmapCache.getInstance().getResourceName(resourceID);

		pageInfo.setBackgroundResource(drawResource);
	}

	public boolean isRecordedPage()
	{
		// Counts as recorded only when the audio file has a non-zero length; File.length gives 0
		// for a missing file.
		return (getRecordPath().length() != 0);
	}

	public void releaseResource()
	{
		pageInfo.releaseResource();
	}

	/**
	 * Clears the recording before a new one starts on this page: events, a pending cut and the run
	 * time. The drawing made so far is kept as image/pdrawImage.png, which playback draws under
	 * the replayed strokes.
	 */
	public void recordDataReset() {
		eventList.clear();
		cutInfomation = null;
		// With events marked loaded, the next save overwrites the event file with an empty array.
		isEventLoaded = true;
		recordInfo.setRunTime(0);
		Bitmap drawBitmap = getDrawBitmap();
		if (drawBitmap != null) {
			// A failed PNG write is only logged, so the reset still goes ahead.
			File preDrawFile = new File(JsonParser.getImageFolder(pageId), "pdrawImage.png");
			try {
				FileOutputStream out = new FileOutputStream(preDrawFile);
				drawBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void resetPageData() {
		isDataReseting = true;
		File pageFile = JsonParser.getPageFile(pageId);
		// Both files are deleted before the reset data is written, so a failed save leaves them
		// absent.
		pageFile.delete();//page
		File eventFile = JsonParser.getEventFile(pageId);
		eventFile.delete();//events
		eventList.clear();
		try {
			recordInfo.resetData();//record
			pageInfo.resetData();
			save();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void delete() {
		// Removes the whole page folder, including images and both JSON files.
		File page = JsonParser.getPageFolder(pageId);
		JsonParser.deleteFile(page);
	}

	public static class Builder {
		private String backgroundName;
		private int width;
		private int height;
		private String mName;
		private boolean isHorizontal = false;
		/**
		 * Reset on each build; NOT_ENOUGH_SPACE reports any IOException from writing the page.
		 */
		public JsonParser.FILE_WRITE_ERROR buildResult = JsonParser.FILE_WRITE_ERROR.OK;
 
		public Builder setBackGroundId(int resId) { 
			backgroundName = BitmapCache.getInstance().getResourceName(resId);
			checkBackgroundIsHorizontal();
			return this;
		}

		public Builder setBackGroundName(String resName) { 
			backgroundName = resName;
			checkBackgroundIsHorizontal();
			return this;
		}
 
		private void checkBackgroundIsHorizontal() {
			// Backgrounds named style_10 to style_13 in the app package mark the page horizontal.
			// The flag is never cleared, so a later non-matching background keeps it.
			for(int i=10;i<=13;i++){
				String templateNameStr = JsonParser.getPackageName()+":drawable/"+"style_"+i;
				if(backgroundName.equals(templateNameStr)) {
					isHorizontal = true;
					break;
				}
			}
		}
		
		public Builder setName(String name){
			mName = name;
			return this;
		}
		
		public Builder setWidth(int width){
			this.width = width;
			return this;
		}
		
		public Builder setHeight(int height){
			this.height = height;
			return this;
		}
		
		/**
		 * @return the new {@link Page}, or null if it could not be written
		 */
		public Page build() {
			Page result = null;
			buildResult = JsonParser.FILE_WRITE_ERROR.OK;
			try {
				result = new Page(mName, width, height, backgroundName, isHorizontal);
			} catch (IOException e) {
				// The constructor already removed the page folder, and result stays null here.
				buildResult = JsonParser.FILE_WRITE_ERROR.NOT_ENOUGH_SPACE;
			}
			if(buildResult != JsonParser.FILE_WRITE_ERROR.OK){
				if(result != null){
					result.delete();
					result = null;
				}
			}
			return result;
		}
	}
	
	public class Name {
		public static final String DB_VERSION = "dbVersion";
		public static final String IS_HORIZONTAL = "isHorizontal";
		public static final String PAGE_INFO = "pageInfo";
		/**
		 * These keys name the fields in saved page files, so changing one stops existing pages
		 * from loading.
		 */
		public static final String RECORD_INFO = "pageRecordInfo";
	}


}
