/*
 * Holds a name and an info text that never change. The constructor turns every "@n" in info into a
 * newline, so a null info throws NullPointerException.
 */
package isy.hina.factory.mld;

public class TokuseiData {
	private String name;
	private String info;

	public TokuseiData(String name, String info) {
		this.name = name;
		this.info = info;
		this.info = this.info.replaceAll("@n", "\n");
	}

	public String getInfo() {
		return info;
	}

	public String getName() {
		return name;
	}
}
