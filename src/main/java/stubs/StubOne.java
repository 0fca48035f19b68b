/*
 * Offers one static method that takes no arguments and does nothing.
 */
package stubs;

public final class StubOne {

	public static void doNothing() { }

}
