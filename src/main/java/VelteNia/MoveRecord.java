/*
 * Describes one item to copy or move: a source key plus source and destination folder ids. Clone
 * fills a fresh record through m_key.Copy and plain field copies.
 */
package VelteNia;

public class MoveRecord extends DefaultRecord
{			
		public String 	szCollectionId;
		public String	szDestinationId;
		
		public MoveRecord Clone()
		{
			MoveRecord record = new MoveRecord();
			record.m_key.Copy(this.m_key);
			record.nSyncType = nSyncType;
			record.szCollectionId = szCollectionId;
			record.szDestinationId = szDestinationId;
			return record;
		}
}
