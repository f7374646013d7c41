/*
 * Runs the given decoder's decode method on a named daemon thread.
 */
package MPEG1;

class AudioThread extends Thread {
	private final AudioDecoder decoder;
	AudioThread(AudioDecoder d) {
		super("MPEG-1 Audio Decoder");
		setDaemon(true);
		decoder=d;
	}
	@Override public void run() {
		decoder.decode();
	}
}
