package tormelor.android.omninoteengine.db;

import android.annotation.SuppressLint;
import android.util.JsonWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tormelor.android.omninoteengine.db.JsonParser.FILE_WRITE_ERROR;

/**
 * The main board: an ordered list of notes and packs stored as board.json in the data folder,
 * beside Notes, Packs and Pages. Like a pack, it holds only types and ids and loads each Note and
 * Pack on first access, then hands out that same instance on every later call.
 */
public class Board {
	private static final int DB_VERSION = 1;
	private static Board instance;

	private final File boardFile;
	private ArrayList<InsertableItem> itemList = new ArrayList<InsertableItem>();
	private final Hashtable<String, Note> noteTable = new Hashtable<String, Note>();
	private final Hashtable<String, Pack> packTable = new Hashtable<String, Pack>();

	/**
	 * The board of the data folder JsonParser.init set up; it is read from board.json on the first
	 * call for that folder, and is empty when the file does not exist yet.
	 */
	public static synchronized Board getInstance() {
		File boardFile = JsonParser.getBoardFile();
		if (instance == null || !instance.boardFile.equals(boardFile)) {
			instance = new Board(boardFile);
		}
		return instance;
	}

	private Board(File boardFile) {
		this.boardFile = boardFile;
		if (!boardFile.exists()) {
			return;
		}
		JSONObject boardJsonObject = (JSONObject) JsonParser.parse(boardFile);
		if (boardJsonObject == null) {
			return;
		}
		try {
			JSONArray itemArray = boardJsonObject.getJSONArray(Name.ITEM_LIST);
			for (int i = 0, length = itemArray.length(); i < length; i++) {
				try {
					itemList.add(new InsertableItem(itemArray.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int size() {
		return itemList.size();
	}

	public InsertableItem.ItemType getItemType(int index) {
		return itemList.get(index).getType();
	}

	public Note getNote(int index) throws JSONException {
		InsertableItem item = itemList.get(index);
		if (item.getType() != InsertableItem.ItemType.NOTE)
			throw new IllegalArgumentException();
		Note note = noteTable.get(item.getId());
		if (note == null) {
			note = new Note(item.getId());
			noteTable.put(item.getId(), note);
		}
		return note;
	}

	public Pack getPack(int index) throws JSONException {
		InsertableItem item = itemList.get(index);
		if (item.getType() != InsertableItem.ItemType.PACK)
			throw new IllegalArgumentException();
		Pack pack = packTable.get(item.getId());
		if (pack == null) {
			pack = new Pack(item.getId());
			packTable.put(item.getId(), pack);
		}
		return pack;
	}

	/**
	 * Changes only memory; save writes it. Returns the index of the new item.
	 */
	public int addNote(Note note) {
		itemList.add(new InsertableItem(InsertableItem.ItemType.NOTE, note.getUUID()));
		noteTable.put(note.getId(), note);
		return itemList.size() - 1;
	}

	public int addPack(Pack pack) {
		itemList.add(new InsertableItem(InsertableItem.ItemType.PACK, pack.getUUID()));
		packTable.put(pack.getId(), pack);
		return itemList.size() - 1;
	}

	/**
	 * Writes temp_board.json and renames it over board.json, as Pack.save does.
	 */
	@SuppressLint("NewApi")
	public void save() throws IOException {
		File tempBoardFile = JsonParser.getTempBoardFile();
		FileWriter boardFileWriter = null;
		try {
			boardFileWriter = new FileWriter(tempBoardFile);
			JsonWriter boardJsonWriter = new JsonWriter(boardFileWriter);
			boardJsonWriter.beginObject().name(Name.DB_VERSION).value(DB_VERSION)
					.name(Name.ITEM_LIST).beginArray();
			for (InsertableItem item : itemList)
				item.save(boardJsonWriter);
			boardJsonWriter.endArray().endObject().close();
			boardFileWriter.close();
			if (!tempBoardFile.renameTo(boardFile))
				throw new IOException("cannot replace " + boardFile);
		} catch (IOException e) {
			if (boardFileWriter != null) {
				try {
					boardFileWriter.close();
				} catch (IOException closeException) {
					closeException.printStackTrace();
				}
			}
			JsonParser.deleteFile(tempBoardFile);
			throw e;
		}
	}

	/**
	 * Drops the entry only; the item's files stay.
	 */
	public void removeItemFromBoard(int index) {
		InsertableItem item = itemList.remove(index);
		noteTable.remove(item.getId());
		packTable.remove(item.getId());
	}

	public FILE_WRITE_ERROR delete(int index) {
		try {
			if (getItemType(index) == InsertableItem.ItemType.NOTE)
				getNote(index).delete();
			else
				getPack(index).delete();
		} catch (JSONException e) {
			return FILE_WRITE_ERROR.JSON_ERROR;
		}
		removeItemFromBoard(index);
		return saveOrRestore(null);
	}

	/**
	 * Inserts a second reference at toPosition, then removes the original, as
	 * Pack.moveItemPosition does.
	 */
	public FILE_WRITE_ERROR moveItemPosition(int fromPosition, int toPosition) {
		ArrayList<InsertableItem> tempItemList = new ArrayList<InsertableItem>(itemList);
		InsertableItem item = itemList.get(fromPosition);
		itemList.add(toPosition, item);
		if (toPosition < fromPosition)
			itemList.remove(fromPosition + 1);
		else
			itemList.remove(fromPosition);
		return saveOrRestore(tempItemList);
	}

	/**
	 * Both positions are those before the note leaves the board.
	 */
	public FILE_WRITE_ERROR insertNoteToPack(int senderPosition, int receiverPosition) {
		ArrayList<InsertableItem> tempItemList = new ArrayList<InsertableItem>(itemList);
		try {
			Note note = getNote(senderPosition);
			Pack pack = getPack(receiverPosition);
			pack.addNote(note);
			try {
				pack.save();
			} catch (IOException e) {
				pack.reloadPackDataFromFile();
				return FILE_WRITE_ERROR.NOT_ENOUGH_SPACE;
			}
			itemList.remove(senderPosition);
			noteTable.remove(note.getId());
		} catch (JSONException e) {
			return FILE_WRITE_ERROR.JSON_ERROR;
		}
		return saveOrRestore(tempItemList);
	}

	/**
	 * Takes the note at itemPosition out of the pack at folderPosition and appends it to the board.
	 */
	public FILE_WRITE_ERROR ejectNoteFromPack(int itemPosition, int folderPosition) {
		ArrayList<InsertableItem> tempItemList = new ArrayList<InsertableItem>(itemList);
		try {
			Pack pack = getPack(folderPosition);
			Note note = pack.getNote(itemPosition);
			if (!pack.removeNote(itemPosition))
				return FILE_WRITE_ERROR.NOT_ENOUGH_SPACE;
			addNote(note);
		} catch (JSONException e) {
			return FILE_WRITE_ERROR.JSON_ERROR;
		}
		return saveOrRestore(tempItemList);
	}

	private FILE_WRITE_ERROR saveOrRestore(ArrayList<InsertableItem> tempItemList) {
		try {
			save();
		} catch (IOException e) {
			if (tempItemList != null)
				itemList = tempItemList;
			return FILE_WRITE_ERROR.NOT_ENOUGH_SPACE;
		}
		return FILE_WRITE_ERROR.OK;
	}

	public class Name {
		public static final String DB_VERSION = "dbVersion";
		public static final String ITEM_LIST = "itemList";
	}
}
