/*
 * Runs AudioPlayer.main with -help, -convert, -file and -url as a user would, with System.err
 * swapped for a buffer. The tests check the text printed after the banner and how long each run
 * took. captureErr and restoreErr wrap every test so that the real System.err comes back after it.
 * run resets the buffer first, so printed sees only the latest call.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import MPEG1.AudioDecoderTest;

/**
 * Runs the command line as a user does and reads what it prints. Playing needs the default
 * audio line, PulseAudio's null sink on a machine without a sound card.
 */
public class AudioPlayerTest {
	private final ByteArrayOutputStream err=new ByteArrayOutputStream();
	private PrintStream stderr;

	@Before
	public void captureErr() {
		stderr=System.err;
		// Autoflush makes each message reach err before main returns.
		System.setErr(new PrintStream(err,true));
	}

	@After
	public void restoreErr() {
		System.setErr(stderr);
	}

	/**
	 * Runs main and returns the lines it printed after the banner, and the time it took in ms.
	 */
	private long run(String... args) {
		err.reset();
		final long start=System.nanoTime();
		AudioPlayer.main(args);
		return (System.nanoTime()-start)/1000000;
	}

	private String printed() {
		final String s=err.toString();
		// The banner ends at the first blank line. Skipping the two line separators leaves only
		// what main printed after it.
		return s.substring(s.indexOf(System.lineSeparator()+System.lineSeparator())+2*System.lineSeparator().length());
	}

	/**
	 * tone48.mp3, a tone of 0.4 s: mono, 48 kHz, Layer III.
	 */
	private static File clip() throws Exception {
		// main takes a file path, so the resource bytes are written to a temporary file that is
		// deleted when the JVM exits.
		final File file=File.createTempFile("tone",".mp3");
		file.deleteOnExit();
		Files.write(file.toPath(),AudioDecoderTest.resource("tone48.mp3"));
		return file;
	}

	@Test
	public void help() {
		run("-help");
		assertTrue(printed().startsWith("Usage:"+System.lineSeparator()+"    AudioPlayer"+System.lineSeparator()));
		assertTrue(printed().contains("    AudioPlayer -convert <infile> <outfile>"));
	}

	@Test
	public void convert() throws Exception {
		final File out=File.createTempFile("tone",".pcm");
		out.deleteOnExit();
		run("-convert",clip().getPath(),out.getPath());
		AudioDecoderTest.assertPcm(AudioDecoderTest.resource("tone48.pcm"),0,Files.readAllBytes(out.toPath()),0);
		// Without an output file, -convert prints the usage text instead of converting.
		run("-convert",clip().getPath());
		assertTrue(printed().startsWith("Usage:"));
		run("-convert","missing.mp3",out.getPath());
		assertTrue(printed().startsWith("File not found"));
	}

	@Test
	public void playFile() throws Exception {
		// The clip lasts 0.4 s. Taking at least 350 ms shows that main waits for playback before
		// returning.
		assertTrue(run("-file",clip().getPath())>=350);
		assertEquals("",printed().trim());
		run("-file");
		assertTrue(printed().startsWith("Usage:"));
		run("-file","missing.mp3");
		assertTrue(printed().startsWith("File not found"));
	}

	@Test
	public void playUrl() throws Exception {
		final byte[] mp3=AudioDecoderTest.resource("tone48.mp3");
		// Port 0 lets the system choose a free port, which is read back from getAddress to build
		// the URL.
		final HttpServer server=HttpServer.create(new InetSocketAddress("127.0.0.1",0),0);
		server.createContext("/tone.mp3",exchange -> {
			exchange.sendResponseHeaders(200,mp3.length);
			exchange.getResponseBody().write(mp3);
			exchange.close();
		});
		server.start();
		final String url="http://127.0.0.1:"+server.getAddress().getPort();
		try {
			assertTrue(run("-url",url+"/tone.mp3")>=350);
			assertEquals("",printed().trim());
			// No context handles this path, so the server answers with an error, and the player
			// reports that it could not open the URL.
			run("-url",url+"/missing.mp3");
			assertTrue(printed().startsWith("Could not open URL"));
		}finally {
			// Stopping in finally frees the server even when an assertion above fails.
			server.stop(0);
		}
		// A string with no scheme cannot be parsed as a URL, so main reports it as malformed.
		run("-url","nothing");
		assertTrue(printed().startsWith("Malformed URL"));
		run("-url");
		assertTrue(printed().startsWith("Usage:"));
	}
}
