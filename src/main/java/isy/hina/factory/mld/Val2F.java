/*
 * A mutable pair of public float fields, a and b, both 0.0f when built with no arguments.
 */
package isy.hina.factory.mld;

public class Val2F {
	public float a;
	public float b;

	public Val2F() {
		this.a = 0.0f;
		this.b = 0.0f;
	}

	public Val2F(float a, float b) {
		this.a = a;
		this.b = b;
	}
}
