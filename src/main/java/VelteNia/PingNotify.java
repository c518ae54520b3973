/*
 * Folder entry for ping and notify traffic, with class starting empty and count at zero. Clone
 * builds a fresh record through m_key.Copy.
 */
package VelteNia;

public class PingNotify extends DefaultRecord
{			
		public String 	szClass;
		public int		nCount;
		
		public PingNotify()
		{
			szClass = "";
			nCount = 0;
		}
		public PingNotify Clone()
		{
			PingNotify record = new PingNotify();
			record.m_key.Copy(this.m_key);
			record.nSyncType = nSyncType;
			record.szClass = szClass;
			record.nCount = nCount;
			return record;
		}
}
