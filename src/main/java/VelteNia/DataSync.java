package VelteNia;

/**
 * The number in each comment below equals the constant's ordinal, so reordering changes those
 * values.
 */
public enum DataSync
{ 
	SYNC_NONE,        // 0 = No change
	SYNC_EXISTS,      // 1 = Already existing on the server
	SYNC_CREATE,      // 2 = Created in application, to be saved to the server
	SYNC_UPDATE,      // 3 = Updated in application, needs server update
	SYNC_DELETE,      // 4 = Deleted in application, needs server deletion
	SYNC_COPY,		  // 5 = Copy in application
	SYNC_MOVE,		  // 6 = Move in application
	SYNC_RESERVED     // 7 = reserved
}
