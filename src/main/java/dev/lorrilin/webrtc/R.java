package dev.lorrilin.webrtc;

public final class R {

	private R() { }
}
