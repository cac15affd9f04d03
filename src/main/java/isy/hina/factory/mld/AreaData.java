/*
 * Stores a name and copies exactly four ints from the given array.
 */
package isy.hina.factory.mld;

public class AreaData {
	public int[] questNum;
	public String name;
	public AreaData(String arean, int[] qnum){
		questNum = new int[4];
		name = arean;
		for (int i=0;i<4;i++) {
			questNum[i] = qnum[i];
		}
	}
}
