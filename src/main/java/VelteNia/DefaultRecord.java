/*
 * Base record pairing a new SyncKey with a sync state, defaulting to SYNC_EXISTS.
 */
package VelteNia;

public class DefaultRecord
{
	public SyncKey m_key = new SyncKey();
	public DataSync nSyncType = DataSync.SYNC_EXISTS;
}
