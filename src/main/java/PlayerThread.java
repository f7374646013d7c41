/*
 * Decodes and plays a stream on a background thread so the PlayerFrame stays responsive. It opens
 * a line for the decoder's format, hands the stream to the frame, then polls every 100 ms to
 * update the elapsed-time label until the decoder finishes. The finally block closes the stream
 * and input and calls audioStopped on every exit path.
 */
import MPEG1.AudioDecoder;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;

/**
 * Plays the audio stream in a background thread.
 */
class PlayerThread extends Thread
{
    /**
     * The player GUI
     */
    private PlayerFrame player;

    /**
     * The audio decoder connected to the input stream
     */
    private AudioDecoder decoder;

    private InputStream input;


    public PlayerThread(PlayerFrame player, InputStream input)
    {
        super("MPEG-1 Audio Player");
        this.player = player;
        this.input = input;
        decoder = new AudioDecoder(input);
    }


    @Override
    public void run()
    {
        AudioOutputStream out = null;
        try
        {
            out = new AudioOutputStream(
                AudioSystem.getSourceDataLine(decoder.getFormat()));
            // This must come before setOutput: the stream starts paused, and the frame's unpause
            // is what lets decoder writes proceed, or the frame closes the stream if Stop was
            // already pressed.
            player.outputReady(out);
            decoder.setOutput(out);
            while(!decoder.isFinished())
            {
                Thread.sleep(100);
                // Microseconds are truncated to whole seconds, so 2,500,000 gives 2.
                int seconds = (int)(out.getMicrosecondPosition() / 1000000);
                player.updateCounter(seconds);
            }
            out.flush();
        }
        catch (LineUnavailableException ex)
        { }
        catch (InterruptedException ex)
        { } // Halt if interrupted
        finally
        {
            if (out != null)
                out.close();
            try
            {
                input.close();
            }
            catch (IOException ex)
            { }
            player.audioStopped();
        }
    }
}
