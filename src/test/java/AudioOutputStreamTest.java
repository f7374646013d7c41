/*
 * Checks that writes to an AudioOutputStream on the default source data line block while it is
 * paused, go through after play, and fail once it is closed. Each write runs on its own thread and
 * keeps any IOException in failure. The test thread can then join with a timeout and use isAlive
 * to tell a blocked write from a finished one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

/**
 * Writes to the default audio line, PulseAudio's null sink on a machine without a sound card.
 */
public class AudioOutputStreamTest {
	private final AtomicReference<IOException> failure=new AtomicReference<>();

	private Thread write(AudioOutputStream out,int bytes) {
		final Thread writer=new Thread(() -> {
			try {
				out.write(new byte[bytes]);
			}catch (IOException ex) {
				failure.set(ex);
			}
		});
		writer.start();
		return writer;
	}

	@Test
	public void pauseBlocksWritesUntilPlay() throws Exception {
		final AudioOutputStream out=new AudioOutputStream(
			AudioSystem.getSourceDataLine(new AudioFormat(44100,16,2,true,false)));
		// A new stream is paused. 17640 bytes are 4410 frames, a tenth of a second.
		Thread writer=write(out,17640);
		// A writer still alive after 300 ms shows the write is blocked by the paused stream.
		writer.join(300);
		assertTrue(writer.isAlive());
		assertFalse(out.isPlaying());
		out.play();
		writer.join(2000);
		assertFalse(writer.isAlive());
		assertEquals(100000,out.getMicrosecondPosition());
		out.pause();
		writer=write(out,17640);
		writer.join(300);
		assertTrue(writer.isAlive());
		out.play();
		writer.join(2000);
		assertFalse(writer.isAlive());
		// The position keeps counting across pause and play, so two writes of 4410 frames each at
		// 44100 Hz come to 200000 µs.
		assertEquals(200000,out.getMicrosecondPosition());
		assertEquals(null,failure.get());
		out.close();
	}

	@Test
	public void closeFailsBlockedWrites() throws Exception {
		final AudioOutputStream out=new AudioOutputStream(
			AudioSystem.getSourceDataLine(new AudioFormat(48000,16,1,true,false)));
		// 9600 bytes of 16-bit mono are 4800 frames, or 0.1 s at 48 kHz. The stream starts paused,
		// so this write stays blocked until close.
		final Thread writer=write(out,9600);
		writer.join(300);
		out.close();
		writer.join(2000);
		assertFalse(writer.isAlive());
		// If the write had finished normally, failure would be null and getMessage would throw
		// instead.
		assertEquals("Line is closed",failure.get().getMessage());
	}
}
