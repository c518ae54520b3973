/*
 * Holds two separate pending-sync slots. The first is a record tagged with the folder type it
 * belongs to. The second is an arbitrary object tagged with a code element type. Each slot also
 * carries its own DataSync operation. A getter returns the stored value only when the caller asks
 * for the same tag it was stored under, and null otherwise. Confirm empties only the object slot,
 * while Clear empties both. CollectionId is set and read separately and is left alone by both
 * reset methods.
 */
package net.velrirel.withomni.RestClient;

import VelteNia.DataSync;
import VelteNia.DefaultRecord;
import VelteNia.Folder.FolderType;

import net.velrirel.withomni.lib.CodeElementType;

public class RestDataSync
{
	/**
	 * Calling Clear here makes the tags start as UNKNOWN_FOLDER, NONE and SYNC_NONE instead of
	 * null, so IsDataSync and IsElementSync return false on a fresh object.
	 */
	public RestDataSync()
	{
		Clear();
	}
	
	public void SetSyncRecord(
			FolderType nFolderType,
			DataSync nSyncType,
			DefaultRecord _record)
	{
		SyncFolderType = nFolderType;
		SyncType = nSyncType;
		m_Record = _record;
	}
	/**
	 * Compares by reference, which works for enum constants. For example, a record stored under
	 * one folder type and requested under another returns null, not the record.
	 */
	public DefaultRecord GetRecord(FolderType nFolderType)
	{
		return (SyncFolderType == nFolderType) ? m_Record : null;
	}
	
	public void SetObject(
			CodeElementType nElement, 
			DataSync nSyncType, 
			Object Object)
	{
		CodeElement = nElement;
		ElementSyncType = nSyncType;
		
		m_Object = Object;
	}
	/**
	 * Returns null both when nothing is stored and when the element tag differs, so a null result
	 * doesn't tell the two cases apart.
	 */
	public Object GetObject(CodeElementType nElement)
	{
		return (CodeElement == nElement) ? m_Object : null;
	}
	
	/**
	 * Resets only the element slot. The record slot and its sync type stay set, so IsDataSync can
	 * still be true afterwards.
	 */
	public void Confirm()
	{
		CodeElement = CodeElementType.NONE;
		ElementSyncType = DataSync.SYNC_NONE;
		
		m_Object = null;
	}
	/**
	 * Resets both slots but doesn't touch CollectionId.
	 */
	public void Clear()
	{
		m_Record = null;
		SyncFolderType = FolderType.UNKNOWN_FOLDER;
		SyncType = DataSync.SYNC_NONE;
	
		CodeElement = CodeElementType.NONE;
		ElementSyncType = DataSync.SYNC_NONE;
		m_Object = null;
	}
	
	/**
	 * True as long as any sync type other than SYNC_NONE was set, whether through SetSyncRecord or
	 * setSyncType.
	 */
	public boolean IsDataSync() { return (SyncType != DataSync.SYNC_NONE); }
	public boolean IsElementSync() { return (ElementSyncType != DataSync.SYNC_NONE); }

	public void setCodeElement(CodeElementType codeElement) {
		CodeElement = codeElement;
	}

	public CodeElementType getCodeElement() {
		return CodeElement;
	}

	public void setSyncFolderType(FolderType folderType) {
		SyncFolderType = folderType;
	}

	public FolderType getSyncFolderType() {
		return SyncFolderType;
	}

	public void setSyncType(DataSync dataSync) {
		SyncType = dataSync;
	}

	public DataSync getSyncType() {
		return SyncType;
	}

	public void setElementSyncType(DataSync elementSyncType) {
		ElementSyncType = elementSyncType;
	}

	public DataSync getElementSyncType() {
		return ElementSyncType;
	}

	public void setCollectionId(String collectionId) {
		CollectionId = collectionId;
	}
	public String getCollectionId() {
		return CollectionId;
	}
	
	// Data
	protected DefaultRecord m_Record;
	protected FolderType SyncFolderType;
	protected DataSync SyncType;
	
	// Element
	public CodeElementType CodeElement;
	protected DataSync ElementSyncType;
	
	protected String CollectionId;
	
	protected Object m_Object;
}
