import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * An OutputStream connected to an audio line.
 * The line is opened when the AudioOutputStream is created.
 * <p>
 * The stream holds an internal state, which is either <i>playing</i> or
 * <i>paused</i>. Although the stream is immediately ready for use upon
 * construction, the user should call play() in order to enable playback.
 * Write operations occurring during paused state are blocking.
 *
 * @see AudioPlayer
 */
public class AudioOutputStream extends OutputStream
{
    /**
     * The audio line connected to this stream
     */
    private final SourceDataLine line;

    /**
     * The size of an audio frame in bytes
     */
    private final int frameSize;

    /**
     * The number of audio frames per second
     */
    private final float frameRate;

    /**
     * Indicates the internal state of this stream
     */
    private volatile boolean playing = false;

    /**
     * The number of bytes written to this stream since construction
     */
    private volatile long bytesWritten = 0;

    /**
     * Indicates that this stream is pausing or closing, thus blocked write
     * operations should not proceed
     */
    private volatile boolean stopping = false;


    /**
     * Constructs a new stream connected to the specified line.
     *
     * @param line The line to open and use for write operations
     * @throws LineUnavailableException If a matching line is not available
     *                                  due to resource restrictions.
     */
    public AudioOutputStream(SourceDataLine line)
    throws LineUnavailableException
    {
        this.line = line;
        line.open();
        // Frame size and rate are read once from the opened line's format and never refreshed.
        frameSize = line.getFormat().getFrameSize();
        frameRate = line.getFormat().getFrameRate();
    }

    /**
     * @see OutputStream#write(int)
     */
    @Override
    public void write(int b) throws IOException
    {
        byte[] out = new byte[1];
        // Only the low 8 bits of b are kept, as the OutputStream contract requires.
        out[0] = (byte)b;
        write(out, 0, 1);
    }

    /**
     * @see OutputStream#write(byte[])
     */
    @Override
    public void write(byte[] b) throws IOException
    {
        write(b, 0, b.length);
    }

    /**
     * Writes the specified sequence of bytes to the audio line.
     * If the current state is <i>paused</i>, the method blocks until the state
     * changes to <i>playing</i> or the line is closed.
     *
     * @see OutputStream#write(byte[], int, int)
     */
    @Override
    public synchronized void write(byte[] b, int off, int len)
    throws IOException
    {
        // Loop rather than single wait: a wakeup while still paused, or while pause() or close()
        // is taking the lock, must park again. A closed line ends the wait with an IOException
        // instead.
        while (!playing || stopping)
            if (line.isOpen())
                try
                {
                    wait();
                }
                catch (InterruptedException ex)
                {
                    throw new InterruptedIOException();
                }
            else
                throw new IOException("Line is closed");
        // The line may accept fewer bytes than len if it is stopped or flushed mid-write. Only the
        // bytes it accepted count toward the play position.
        bytesWritten += line.write(b, off, len);
    }

    /**
     * Closes this stream, flushes and closes the line.
     *
     * @see OutputStream#close()
     */
    @Override
    public void close()
    {
        // Set before taking the lock, so a writer that gets the monitor next parks in wait()
        // instead of issuing another line.write. This lets close() acquire the lock.
        stopping = true;
        synchronized (this)
        {
            playing = false;
            // Queued audio is discarded, not played, before the line is closed.
            line.flush();
            line.close();
            // Wakes parked writers, which then see the closed line and throw.
            this.notifyAll();
            stopping = false;
        }
    }

    /**
     * Drains the line.
     *
     * @see OutputStream#flush()
     *
     * TODO: when should flush be used?
     */
    @Override
    public void flush()
    {
        line.drain();
    }

    /**
     * Returns whether the playing state of this stream is currently on.
     *
     * @return <CODE>true</CODE> if in playing state, <CODE>false</CODE> if in
     *                           paused state
     */
    public boolean isPlaying()
    {
        return playing;
    }

    /**
     * Sets the state of this stream to playing state.
     */
    public synchronized void play()
    {
        playing = true;
        line.start();
        // Releases writers blocked in write() while the stream was paused.
        this.notifyAll();
    }

    /**
     * Sets the state of this stream to paused state.
     */
    public void pause()
    {
        // Same early flag as in close(), so pause() is not starved by back-to-back writes. No
        // notify is needed, since writers stay parked until play().
        stopping = true;
        synchronized (this)
        {
            playing = false;
            line.stop();
            stopping = false;
        }
    }

    public AudioFormat getFormat()
    {
        return line.getFormat();
    }

    /**
     * Returns the current play position in microseconds.
     * The position accumulates while this stream is in playing state,
     * so the returned position may be less due to a pause.
     * <p>
     * Note that if data is written to this stream when playing is disabled,
     * it will affect the return value of this method when play() is called.
     *
     * @return The current play position in microseconds
     */
    public long getMicrosecondPosition()
    {
        // Format fields may be AudioSystem.NOT_SPECIFIED. The position is then reported as 0
        // rather than dividing by a bogus rate.
        if (frameRate == AudioSystem.NOT_SPECIFIED ||
            frameSize == AudioSystem.NOT_SPECIFIED)
            return 0;
        // Bytes per microsecond is frameSize * frameRate / 1e6. For example, 4-byte frames at
        // 44100 Hz give 0.1764, so 176400 bytes written gives 1000000 microseconds.
        return (long)(bytesWritten / (frameSize * frameRate / 1000000));
    }
}
