/*
 * A mutable pair of public int fields, a and b, both 0 when built with no arguments.
 */
package isy.hina.factory.mld;

public class Val2 {
	public int a;
	public int b;

	public Val2() {
		this.a = 0;
		this.b = 0;
	}

	public Val2(int a, int b) {
		this.a = a;
		this.b = b;
	}
}
