/*
 * A contract for a view bound to one Item, which is set, read back and then prepared.
 */
package VelriRel.Common;

public interface ItemView {
	public void setObject(Item  obj);
	
	public Item getObject();
	
	public void prepareItemView() ;	 
}
