/*
 * Keeps the ordered list of note and page entries for one pack and persists it as pack.json in the
 * pack's folder under JsonParser's root. Loading reads only the entry list; getNote and getPage
 * build Note and Page objects lazily and cache them by id string, while addNote and addPage fill
 * the list and the cache together. save writes to a temp file and renames it over pack.json. The
 * list-editing methods snapshot the list, change it, save, and restore the snapshot if saving
 * throws.
 */
package tormelor.android.omninoteengine.db;

import android.annotation.SuppressLint;
import android.util.JsonWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pack implements Jsonable{

	/**
	 * Key names shared by save, getObject and the loading code, so the JSON that is written and
	 * the JSON that is read match.
	 */
	public class Name{
		public static final String DB_VERSION = "dbVersion";
		public static final String PACK_NAME = "packName";
		public static final String THUMB_IMAGE = "thumbImg";
		public static final String ITEM_LIST = "itemList";
	}
	private int dbVersion;
	private UUID packId;
	private String thumbImage;
	private String packName;
	/**
	 * Entry order defines the indexes used by every index-based method.
	 */
	private ArrayList<InsertableItem> itemList;
	/**
	 * Cache of loaded pages by id string; it may hold fewer entries than the list.
	 */
	private Hashtable<String, Page> pageTable;
	private Hashtable<String, Note> noteTable;

	/**
	 * Creates an empty pack with a fresh random id; name and thumbnail stay null until set, and
	 * nothing is written until save.
	 */
	public Pack(int dbVersion, NoteInfo noteInfo){
		this.dbVersion = dbVersion;
		packId = UUID.randomUUID();
		itemList = new ArrayList<InsertableItem>();
		pageTable = new Hashtable<String, Page>();
		noteTable = new Hashtable<String, Note>();
	}

	public Pack(String packId) throws JSONException{
		this(UUID.fromString(packId));
	}

	/**
	 * Reads pack.json from the pack folder, creating that folder if it is missing, and rebuilds
	 * only the entries. A missing or unreadable file, or any missing key, surfaces as
	 * JSONException.
	 */
	public Pack(UUID packId) throws JSONException{
		this.packId = packId;	
		File packFile = JsonParser.getPackFile(packId);
		JSONObject packJsonObject = (JSONObject)JsonParser.parse(packFile);
		if(packJsonObject == null) throw new JSONException("cannot read " + packFile);
		dbVersion = packJsonObject.getInt(Name.DB_VERSION);
		packName = packJsonObject.getString(Name.PACK_NAME);
		thumbImage = packJsonObject.getString(Name.THUMB_IMAGE);
		itemList = new ArrayList<InsertableItem>();
		pageTable = new Hashtable<String, Page>();
		noteTable = new Hashtable<String, Note>();
		JSONArray itemArray = packJsonObject.getJSONArray(Name.ITEM_LIST);
		
		for(int i=0, length=itemArray.length(); i<length; i++){
			JSONObject itemObject = itemArray.getJSONObject(i);
			InsertableItem item = new InsertableItem(itemObject);
			itemList.add(item);
		}

	}

	/**
	 * Writes the whole pack to temp_pack.json and renames it over pack.json only after the writer
	 * has closed, so a failure mid-write leaves the previous pack.json. On IOException the temp
	 * file is deleted and the exception is rethrown.
	 */
	@SuppressLint("NewApi")
	public void save() throws IOException{
		File packFile = JsonParser.getPackFile(packId);
		File tempPackFile = JsonParser.getTempPackFile(packId);


		FileWriter packFileWriter = null;
		try{
			packFileWriter = new FileWriter(tempPackFile);
			JsonWriter packJsonWriter = new JsonWriter(packFileWriter);
			packJsonWriter.beginObject().name(Name.DB_VERSION).value(dbVersion)
			.name(Name.PACK_NAME).value(packName)
			.name(Name.THUMB_IMAGE).value(thumbImage)
			.name(Name.ITEM_LIST).beginArray();

			// Each entry writes itself into the open array.
			for(InsertableItem item : itemList)
				item.save(packJsonWriter);

			packJsonWriter.endArray().endObject().close();
			packFileWriter.close();
			tempPackFile.renameTo(packFile);

		} catch(IOException e){
			if(packFileWriter != null){
				try {
					packFileWriter.close();
				} catch (IOException closeException) {
					closeException.printStackTrace();
				}
			}
			JsonParser.deleteFile(tempPackFile);
			throw e;
		}
	}

	public InsertableItem.ItemType getItemType(int index){
		return itemList.get(index).getType();
	}

	/**
	 * Returns the cached note for the entry at index, or loads it by id and caches it, so repeated
	 * calls give the same object. A page entry throws IllegalArgumentException, and an index out
	 * of range throws IndexOutOfBoundsException.
	 */
	public Note getNote(int index) throws JSONException{
		Note obj;
		InsertableItem item = itemList.get(index);
		InsertableItem.ItemType type = item.getType();
		String id = item.getId();
		if(type.equals(InsertableItem.ItemType.NOTE)){
			obj = noteTable.get(id);
			if(obj == null){
				obj = new Note(id);
				noteTable.put(id, obj);
			}
			return obj;
		}
		else throw new IllegalArgumentException();
	}

	/**
	 * Page counterpart of getNote, with the same caching and exceptions.
	 */
	public Page getPage(int index) throws JSONException{
		Page obj;
		InsertableItem item = itemList.get(index);
		InsertableItem.ItemType type = item.getType();
		String id = item.getId();
		if(type.equals(InsertableItem.ItemType.PAGE)){
			obj = pageTable.get(id);
			if(obj == null){
				obj = new Page(id);
				pageTable.put(id, obj);
			}
			return obj;
		}
		else throw new IllegalArgumentException();
	}

	/**
	 * Appends to the end and caches the note; pack.json changes only on the next save.
	 */
	public void addNote(Note note){
		UUID id = note.getUUID();
		InsertableItem item = new InsertableItem(InsertableItem.ItemType.NOTE, id);
		itemList.add(item);
		noteTable.put(id.toString(), note);
	}

	public void addPage(Page page){
		UUID id = page.getUUID();
		InsertableItem item = new InsertableItem(InsertableItem.ItemType.PAGE, id);
		itemList.add(item);
		pageTable.put(id.toString(), page);
	}
	
	public int size(){
		return itemList.size();
	}

	/**
	 * Ignores the given writer and saves to the pack's own file instead.
	 */
	@Override
	@Deprecated
	public void save(JsonWriter jsonWriter) throws IOException {
		this.save();
	}

	/**
	 * Builds in memory the same structure that save writes.
	 */
	@Override
	public JSONObject getObject() throws JSONException {
		JSONArray itemArray = new JSONArray();
		for(InsertableItem item : itemList)
			itemArray.put(item.getObject());
		return new JSONObject()
		.put(Name.DB_VERSION, dbVersion)
		.put(Name.PACK_NAME, packName)
		.put(Name.THUMB_IMAGE, thumbImage)
		.put(Name.ITEM_LIST, itemArray);
	}
	public String getId(){
		return packId.toString();
	}
	public UUID getUUID(){
		return packId;
	}
	public String getPackName(){
		return packName;
	}
	public void setPackName(String packName){
		this.packName = packName;
	}
	/**
	 * Removes the pack folder, then deletes every listed note, loading any that are not cached
	 * from their files and skipping any that fail to load. Pages are taken from pageTable rather
	 * than the list, so only cached pages are deleted. The in-memory state is emptied last.
	 */
	public void delete(){
		File packFolder = JsonParser.getPackFolder(packId);
		JsonParser.deleteFile(packFolder);
		for(InsertableItem item : itemList){
			Note noteObj;
			InsertableItem.ItemType type = item.getType();
			String id = item.getId();
			if(type.equals(InsertableItem.ItemType.NOTE)){
				noteObj = noteTable.get(id);
				if(noteObj == null){
					try {
						noteObj = new Note(id);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if(noteObj != null)
					noteObj.delete();
			}
		}
		for(Page pageObj : pageTable.values()){
			pageObj.delete();
		}
		itemList.clear();
		noteTable.clear();
		pageTable.clear();
	}

	/**
	 * Inserts the item at toPosition, then removes the old copy; when moving towards the front,
	 * the insertion has shifted the old copy to fromPosition+1. Example: [A,B,C,D] moving 3 to 1:
	 * inserting D at 1 gives [A,D,B,C,D], and removing index 4 gives [A,D,B,C]. The result is
	 * saved at once; on failure the snapshot is restored and false is returned.
	 */
	public boolean moveItemPosition(int fromPosition, int toPosition){
		ArrayList<InsertableItem> tempItemList = new ArrayList<InsertableItem>(itemList);
		
		InsertableItem item = itemList.get(fromPosition);
		itemList.add(toPosition, item);
		if(toPosition<fromPosition){
			itemList.remove(fromPosition+1);
		}
		else{
			itemList.remove(fromPosition);
		}
		try {
			this.save();
		} catch (IOException e) {
			itemList.clear();
			itemList = new ArrayList<InsertableItem>(tempItemList);
			tempItemList.clear();
			return false;
		}
		return true;
	}

	/**
	 * Unlike removeNote, this also deletes the note's own data, but only after the shortened list
	 * has been saved; a failed save restores the old list, keeps the note and returns false. The
	 * index must point at a note entry, since getNote throws IllegalArgumentException for a page.
	 */
	public boolean deleteNoteInPack(int noteIndex){
		ArrayList<InsertableItem> tempItemList = new ArrayList<InsertableItem>(itemList);
		InsertableItem item = itemList.get(noteIndex);
		String id = item.getId();
		// A note not yet loaded is read from its file so that it can be deleted; if that read
		// fails, only its entry goes.
		Note noteObj = null;
		try {
			noteObj = getNote(noteIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		itemList.remove(noteIndex);
		try {
			this.save();
			if(noteObj != null)
				noteObj.delete();
			noteTable.remove(id);
		} catch (IOException e) {
			itemList.clear();
			itemList = new ArrayList<InsertableItem>(tempItemList);
			tempItemList.clear();
			return false;
		}
		return true;
	}
	
	/**
	 * Drops the entry and its cache slot but leaves the note's files in place; on a failed save
	 * the old list comes back and false is returned.
	 */
	public boolean removeNote(int noteIndex){
		ArrayList<InsertableItem> tempItemList = new ArrayList<InsertableItem>(itemList);
		InsertableItem item = itemList.get(noteIndex);
		String id = item.getId();
		itemList.remove(noteIndex);
		try {
			this.save();
			noteTable.remove(id);
		} catch (IOException e) {
			itemList.clear();
			itemList = new ArrayList<InsertableItem>(tempItemList);
			tempItemList.clear();
			return false;
		}
		return true;
	}

	/**
	 * Rebuilds the list from pack.json as the constructor does and discards both caches, so
	 * objects returned earlier by getNote or getPage are no longer the cached ones. A missing file
	 * throws before any field changes.
	 */
	public void reloadPackDataFromFile() throws JSONException{
		File packFile = JsonParser.getPackFile(packId);
		JSONObject packJsonObject = (JSONObject)JsonParser.parse(packFile);
		if(packJsonObject == null) throw new JSONException("cannot read " + packFile);
		dbVersion = packJsonObject.getInt(Name.DB_VERSION);
		packName = packJsonObject.getString(Name.PACK_NAME);
		thumbImage = packJsonObject.getString(Name.THUMB_IMAGE);
		itemList = new ArrayList<InsertableItem>();
		pageTable = new Hashtable<String, Page>();
		noteTable = new Hashtable<String, Note>();
		JSONArray itemArray = packJsonObject.getJSONArray(Name.ITEM_LIST);
		
		for(int i=0, length=itemArray.length(); i<length; i++){
			JSONObject itemObject = itemArray.getJSONObject(i);
			InsertableItem item = new InsertableItem(itemObject);
			itemList.add(item);
		}
	}
}
