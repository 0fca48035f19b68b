package org.bradarex.apprtc;

public final class R {

	private R() { }
}
