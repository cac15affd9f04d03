/*
 * Holds the display name and description of one item.
 */
package isy.hina.factory.mld;

public class ItemData {
	public String name;
	public String info;

	public ItemData(String name,String info){
		this.name=name;
		this.info=info;
	}
}
