package VelriRel.Common;

/**
 * The object an ItemView holds and an ItemBridge is told about.
 */
public class Item {
}
