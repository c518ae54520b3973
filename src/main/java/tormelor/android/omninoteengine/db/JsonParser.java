/*
 * Maps a folder tree under external storage onto files for packs, notes, pages, images and events,
 * parses JSON files into org.json objects, and unpacks zip archives into that tree. All state is
 * static: setPackageName must run first to set packageDirectory, then init picks the root (a
 * persistent data tree, or a player tree that is wiped on each call). Every path helper,
 * relative-path conversion and extraction then resolves against that root. Folder getters create
 * missing directories as a side effect, while file getters only build paths. Before writing
 * anything, extraction checks that entries stay under the root and fit in free space.
 */
package tormelor.android.omninoteengine.db;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import tormelor.android.omninoteengine.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	/**
	 * Root that all relative paths and per-id folders resolve against; set by init, so it is null
	 * until init has run.
	 */
	private static File defaultDirectory;
	private static File tempDirectory;
	/**
	 * Pack, note and page trees under the root; each id gets its own subfolder inside the matching
	 * tree.
	 */
	private static File defaultPackDirectory, defaultNoteDirectory, defaultPageDirectory;
	private static File tempAudioDirectory;
	private static File packageDirectory;
	
	private static final String defaultBoardFileName  = "board.json";
	private static final String defaultEventFileName = "OLEvents.json";
	private static final String defaultPackFileName  = "pack.json";
	private static final String tempPackFileName     = "temp_pack.json";
	private static final String defaultNoteFileName  = "note.json";
	private static final String defaultPageFileName  = "page.json";
	private static final String defaultImageDirectoryName = "image";
	private static final String defaultPackDirectoryName = "Packs";
	private static final String defaultNoteDirectoryName = "Notes";
	private static final String defaultPageDirectoryName = "Pages";

	private static final String tempDirectoryName = "tempFiles";
	private static final String tempAudioDirectoryName = "tempAudio";
	/**
	 * Name of the player root; setPackageName deletes this folder and init with isSaveTemp false
	 * recreates it empty.
	 */
	private static final String defaultPlayDirectoryName = "tempPlayer";
	
	private static final String tempBoardFileName = "temp_board.json";
	
	private static String defaultDirectoryName = "dataFiles";
	private static String packageName = "";

	private static final byte[] buffer = new byte[8192];
	/**
	 * Outcome codes of the extract methods; the code here returns only OK, WRONG_PASS,
	 * NOT_ENOUGH_SPACE and ILLEGAL_STATE.
	 */
	public static enum FILE_WRITE_ERROR{
		OK,
		WRONG_PASS,
		NOT_ENOUGH_SPACE,
		NOT_ENOUGH_SPACE_CTRL_DONE,
		JSON_ERROR,
		PDF_ERROR,
		FILE_NOT_FOUND,
		ILLEGAL_STATE
	};
	/**
	 * True while the root is the player tree rather than the data tree; each init call sets it
	 * again.
	 */
	public static boolean isDefaultDirectoryChanged=false;
	/**
	 * Needs packageDirectory from setPackageName. With isSaveTemp true it roots the data tree,
	 * creates its missing folders and empties the temp folder left from a previous run. With false
	 * it roots the player tree and deletes and recreates it, so each session starts empty; only
	 * the root itself is created in that branch.
	 */
	public static void init(Context context, boolean isSaveTemp){
		if(isSaveTemp){
			defaultDirectory = new File(packageDirectory, defaultDirectoryName);
			isDefaultDirectoryChanged = false;
			defaultPackDirectory = new File(defaultDirectory, defaultPackDirectoryName);
			defaultNoteDirectory = new File(defaultDirectory, defaultNoteDirectoryName);
			defaultPageDirectory = new File(defaultDirectory, defaultPageDirectoryName);
			
			tempDirectory = new File(packageDirectory, tempDirectoryName);
			tempAudioDirectory = new File(packageDirectory, tempAudioDirectoryName);
	
			if(!defaultDirectory.exists())
				defaultDirectory.mkdir();
			if(!defaultPackDirectory.exists())
				defaultPackDirectory.mkdir();
			if(!defaultNoteDirectory.exists())
				defaultNoteDirectory.mkdir();
			if(!defaultPageDirectory.exists())
				defaultPageDirectory.mkdir();
		
			if(!tempDirectory.exists())
				tempDirectory.mkdir();
			else{
				// File.delete does not recurse, so a subfolder here is removed only if it is
				// already empty.
				for(File temp : tempDirectory.listFiles()){
					temp.delete();
				}
			}
		}
		else{

			defaultDirectory = new File(packageDirectory, defaultPlayDirectoryName);
			isDefaultDirectoryChanged = true;
			defaultPackDirectory = new File(defaultDirectory, defaultPackDirectoryName);
			defaultNoteDirectory = new File(defaultDirectory, defaultNoteDirectoryName);
			defaultPageDirectory = new File(defaultDirectory, defaultPageDirectoryName);
			if(defaultDirectory.exists())
				deleteFile(defaultDirectory);
			
			defaultDirectory.mkdir();
		}
	}
	
	
	/**
	 * Depth-first: children go before their folder, because File.delete fails on a directory that
	 * is not empty.
	 */
	public static void deleteFile(File file){
		//if it is a directory, delete files recursively
		if(file.isDirectory())
			for(File f : file.listFiles())
				deleteFile(f);
		file.delete();
	}

	/**
	 * Cuts the root path plus one separator from the front of the absolute path, e.g. root
	 * /sdcard/pkg/dataFiles and file /sdcard/pkg/dataFiles/Notes/x/note.json give
	 * Notes/x/note.json. The file must lie under the root, because the prefix length is removed
	 * without comparing the text.
	 */
	public static String getRelaytivePath(File file){
		String root = defaultDirectory.getAbsolutePath();
		StringBuilder stringBuilder = new StringBuilder(file.getAbsolutePath());
		stringBuilder.delete(0, root.length()+1);
		return stringBuilder.toString();

	}

	/**
	 * Same cut applied to a string, which must already be an absolute path under the current root.
	 */
	public static String getRelaytivePath(String filename){
		String root = defaultDirectory.getAbsolutePath();
		StringBuilder stringBuilder = new StringBuilder(filename);
		stringBuilder.delete(0, root.length()+1);
		return stringBuilder.toString();

	}
	/**
	 * Inverse of getRelaytivePath: joins a stored relative path onto the current root, so the
	 * result follows whichever root init chose.
	 */
	public static File getAbsoluteFile(String relaytivePath){
		return new File(defaultDirectory, relaytivePath);
	}

	public static File getPackFolder(UUID id){
		return getFolder(id.toString(), defaultPackDirectory);
	}

	public static File getNoteFolder(UUID id){
		return getFolder(id.toString(), defaultNoteDirectory);
	}

	public static File getPageFolder(UUID id){
		return getFolder(id.toString(), defaultPageDirectory);
	}

	/**
	 * Images sit in an image subfolder of the page folder; getFolder creates both levels if they
	 * are missing.
	 */
	public static File getImageFolder(UUID id){
		File fileDir = getPageFolder(id);
		return getFolder(defaultImageDirectoryName, fileDir);
	}

	public static File getBoardFile(){
		return new File(defaultDirectory, defaultBoardFileName);
	}

	public static File getPackFile(UUID id){
		File fileDir = getPackFolder(id);
		return new File(fileDir, defaultPackFileName);
	}

	public static File getTempBoardFile(){
		return new File(defaultDirectory, tempBoardFileName);
	}

	/**
	 * Lives beside pack.json in the same folder, so Pack.save can rename the finished file over
	 * it.
	 */
	public static File getTempPackFile(UUID id){
		File fileDir = getPackFolder(id);
		return new File(fileDir, tempPackFileName);
	}

	public static File getNoteFile(UUID id){
		File fileDir = getNoteFolder(id);
		return new File(fileDir, defaultNoteFileName);
	}

	public static File getPageFile(UUID id){
		File fileDir = getPageFolder(id);
		return new File(fileDir, defaultPageFileName);
	}

	/**
	 * The event file shares the page folder with page.json.
	 */
	public static File getEventFile(UUID id){
		File fileDir = getPageFolder(id);
		return new File(fileDir, defaultEventFileName);
	}

	/**
	 * mkdir creates only the last level, so parentDir must already exist for the new folder to
	 * appear.
	 */
	private static File getFolder(String dirName, File parentDir){
		File dir = new File(parentDir, dirName);
		if(!dir.exists())
			dir.mkdir();
		return dir;
	}

	/**
	 * Reads the whole file by joining its lines without separators, then picks the type from the
	 * first character: '{' gives a JSONObject and anything else a JSONArray. An empty file, a
	 * missing file, a read error or invalid JSON all return null, so callers must check for null.
	 */
	public static Object parse(File file){
		Object result = null;
		BufferedReader bufferedReader = null;
		try{
			bufferedReader = new BufferedReader(new FileReader(file));
			String jsonStr="";
			String tempstr;
			while( (tempstr = bufferedReader.readLine()) != null)	jsonStr += tempstr;
			if(jsonStr.length() == 0) result = null;
			else if(jsonStr.charAt(0) == '{') result = new JSONObject(jsonStr);
			else result = new JSONArray(jsonStr);
			bufferedReader.close();
		} catch(FileNotFoundException e){
			e.printStackTrace();
		} catch(JSONException e){
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(bufferedReader != null) try { bufferedReader.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		return result;
	}

	public static File getDefaultNoteDirectory(){
		return defaultNoteDirectory;
	}

	public static File getDefaultPageDirectory(){
		return defaultPageDirectory;
	}

	public static File getTempDirectory(){
		return tempDirectory;
	}
	
	/**
	 * Sets the fixed password only when the archive reports encryption, then scans every header.
	 * Any entry whose canonical path leaves the root returns ILLEGAL_STATE, and the summed
	 * uncompressed sizes must fit in Utils.getFreeSpace() before all entries are extracted under
	 * the root. Every ZipException, whether from a wrong password, a damaged archive or a failed
	 * write, is reported as WRONG_PASS.
	 */
	public static FILE_WRITE_ERROR extractLecFile(String zipFileName){
		String password="forui2425";
		try{
			ZipFile zipFile = new ZipFile(zipFileName);
			if( zipFile.isEncrypted() ){
				zipFile.setPassword(password);
			}
			List<FileHeader> fileHeaderList = zipFile.getFileHeaders();
			long totalSize=0;
			for( FileHeader fileHeader : fileHeaderList){
				if(fileHeader!=null){
					if(!isEntryInsideDefaultDirectory(fileHeader.getFileName())){
						return FILE_WRITE_ERROR.ILLEGAL_STATE;
					}
					totalSize += fileHeader.getUncompressedSize();
				}
			}
			// Example: entries of 300 and 200 pass only if getFreeSpace returns at least 500,
			// since only a strictly larger total is refused.
			if(totalSize>Utils.getFreeSpace()){
				return FILE_WRITE_ERROR.NOT_ENOUGH_SPACE;
			}
			zipFile.extractAll(defaultDirectory.getAbsolutePath());
		}catch(ZipException e){
			return FILE_WRITE_ERROR.WRONG_PASS;
		}		
		return FILE_WRITE_ERROR.OK;
	}

	/**
	 * Same checks and full extraction as extractLecFile, but with the other fixed password.
	 */
	public static FILE_WRITE_ERROR extractLecFileProtect(String zipFileName){
		String password="OMNIPROT@$@%";
		try{
			ZipFile zipFile = new ZipFile(zipFileName);
			if( zipFile.isEncrypted() ){
				zipFile.setPassword(password);
			}
			List<FileHeader> fileHeaderList = zipFile.getFileHeaders();
			long totalSize=0;
			for( FileHeader fileHeader : fileHeaderList){
				if(fileHeader!=null){
					if(!isEntryInsideDefaultDirectory(fileHeader.getFileName())){
						return FILE_WRITE_ERROR.ILLEGAL_STATE;
					}
					totalSize += fileHeader.getUncompressedSize();
				}
			}
			if(totalSize>Utils.getFreeSpace()){
				return FILE_WRITE_ERROR.NOT_ENOUGH_SPACE;
			}
			zipFile.extractAll(defaultDirectory.getAbsolutePath());
		}catch(ZipException e){
			return FILE_WRITE_ERROR.WRONG_PASS;
		}		
		return FILE_WRITE_ERROR.OK;
	}

	/**
	 * Extracts only the first entry whose name contains the note file name, and applies the path
	 * and space checks to that entry alone. An archive with no such entry still returns OK with
	 * nothing written.
	 */
	public static FILE_WRITE_ERROR extractLecFileForSetSerial(String zipFileName){
		String password="OMNIPROT@$@%";
		try{
			ZipFile zipFile = new ZipFile(zipFileName);
			if( zipFile.isEncrypted() ){
				zipFile.setPassword(password);
			}
			List<FileHeader> fileHeaderList = zipFile.getFileHeaders();
			for( FileHeader fileHeader : fileHeaderList){
				String fileName = fileHeader.getFileName();
				if(fileName.contains(defaultNoteFileName)){
					if(!isEntryInsideDefaultDirectory(fileName)){
						return FILE_WRITE_ERROR.ILLEGAL_STATE;
					}
					//Check space
					if(fileHeader.getUncompressedSize()>Utils.getFreeSpace()){
						return FILE_WRITE_ERROR.NOT_ENOUGH_SPACE;
					}
					zipFile.extractFile(fileHeader, defaultDirectory.getAbsolutePath());
					break;
				}
			}
			
		}catch(ZipException e){
			return FILE_WRITE_ERROR.WRONG_PASS;
		}		
		return FILE_WRITE_ERROR.OK;
	}
	
	/**
	 * Canonical paths resolve ".." segments and links, so an entry such as ../x ends outside base
	 * and fails. Appending the separator stops a sibling such as dataFiles2 from matching the base
	 * dataFiles. An IOException counts as outside.
	 */
	private static boolean isEntryInsideDefaultDirectory(String entryName){
		try{
			String base = defaultDirectory.getCanonicalPath();
			String target = new File(defaultDirectory, entryName).getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		}catch(IOException e){
			return false;
		}
	}

	public static File getDefaultFolder(){
		return defaultDirectory;
	}

	public static File getTempAudioFolder() {
		return tempAudioDirectory;
	}

	/**
	 * Must run before init. On first use it creates the folder under external storage and places a
	 * .nomedia marker there, which Android media scanning honours, by renaming a temp file. It
	 * also deletes any player tree left from an earlier session.
	 */
	public static void setPackageName(String packageName){
		JsonParser.packageName = packageName;
		packageDirectory = new File(Environment.getExternalStorageDirectory(), packageName);
			
		if(!packageDirectory.exists()){
			packageDirectory.mkdir();
			try {
				File notmedia = File.createTempFile("aaa", null, packageDirectory);
				notmedia.renameTo(new File(packageDirectory, ".nomedia"));
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
		File tempplayerDirectory = new File(packageDirectory, defaultPlayDirectoryName);
		if(tempplayerDirectory.exists())
			deleteFile(tempplayerDirectory);
			

	}

	public static String getPackageName(){
		return packageName;
	}

}
