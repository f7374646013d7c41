package MPEG1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;

import org.junit.Test;

/**
 * Decodes the clips in the test resources and compares them with mpg123's decoding
 * (mpg123 --no-gapless -s), which they must match within 2 per sample.
 */
public class AudioDecoderTest {
	public static byte[] resource(String name) throws IOException {
		try (InputStream in=AudioDecoderTest.class.getResourceAsStream("/"+name)) {
			return in.readAllBytes();
		}
	}

	private static byte[] decode(byte[] stream) throws InterruptedException {
		final AudioDecoder decoder=new AudioDecoder(new ByteArrayInputStream(stream));
		final ByteArrayOutputStream out=new ByteArrayOutputStream();
		decoder.setOutput(out);
		decoder.waitFinish();
		assertTrue(decoder.isFinished());
		return out.toByteArray();
	}

	/**
	 * Compares the 16-bit little-endian samples of actual from byte from on with those of
	 * expected from byte at on, to the end of expected.
	 */
	public static void assertPcm(byte[] expected,int at,byte[] actual,int from) {
		assertEquals(expected.length-at,actual.length-from);
		for (int i=0;i<expected.length-at;i+=2) {
			final int e=expected[at+i]&255|expected[at+i+1]<<8,a=actual[from+i]&255|actual[from+i+1]<<8;
			if (Math.abs(e-a)>2)
				throw new AssertionError("sample "+i/2+": expected "+e+", got "+a);
		}
	}

	@Test
	public void layer1JointStereo() throws Exception {
		// A stream built bit by bit by layer1.py, its intensity bound changing every frame
		assertPcm(resource("layer1.pcm"),0,decode(resource("layer1.mp1")),0);
	}

	@Test
	public void layer2TwoAllocationTables() throws Exception {
		// twolame, joint stereo, 44.1 kHz: 192 kbit/s (Table B.2b), then 64 kbit/s (B.2c)
		assertPcm(resource("layer2.pcm"),0,decode(resource("layer2.mp2")),0);
	}

	@Test
	public void layer3ShortBlocksAndMiddleSide() throws Exception {
		// lame, joint stereo: square wave clicks give short blocks coded in middle/side stereo
		assertPcm(resource("clicks.pcm"),0,decode(resource("clicks.mp3")),0);
	}

	@Test
	public void layer3ReservoirBeforeTheStreamIsSilence() throws Exception {
		// Frame 4 of clicks.mp3 starts at byte 1671; its main data begins 377 bytes back, in frames
		// that the cut stream lacks. Frames 5 and on find theirs in the frames after the cut.
		final byte[] stream=resource("clicks.mp3");
		final byte[] pcm=decode(Arrays.copyOfRange(stream,1671,stream.length));
		final int frame=1152*2*2;
		for (int i=0;i<frame;i++)
			assertEquals(0,pcm[i]);
		// Frame 5 lacks frame 4's overlap in the filters; from frame 6 on the output matches.
		assertPcm(resource("clicks.pcm"),6*frame,pcm,2*frame);
	}

	@Test
	public void formatAfterAnId3Tag() throws Exception {
		// The tag holds a UTF-16 byte order mark, 0xff 0xfe, which reads as a Layer I header.
		final byte[] mp3=resource("tone48.mp3"),tag={'I','D','3',3,0,0,0,0,0,6,'T','X',-1,-2,-104,0};
		final byte[] stream=Arrays.copyOf(tag,tag.length+mp3.length);
		System.arraycopy(mp3,0,stream,tag.length,mp3.length);
		final AudioDecoder decoder=new AudioDecoder(new ByteArrayInputStream(stream));
		final AudioFormat format=decoder.getFormat();
		assertEquals(48000,format.getSampleRate(),0);
		assertEquals(1,format.getChannels());
		assertEquals(16,format.getSampleSizeInBits());
		assertEquals(AudioFormat.Encoding.PCM_SIGNED,format.getEncoding());
		assertFalse(format.isBigEndian());
		assertPcm(resource("tone48.pcm"),0,decode(stream),0);
	}

	@Test
	public void noFrameNoFormat() throws Exception {
		final AudioDecoder decoder=new AudioDecoder(new ByteArrayInputStream(new byte[5000]));
		assertNull(decoder.getFormat());
		decoder.waitFinish();
	}
}
