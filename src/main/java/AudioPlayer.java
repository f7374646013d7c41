/*
 * Command-line entry point that picks a mode from the first argument: print help, convert an
 * MPEG-1 audio file into an output file, play a local file or URL on the calling thread, or open
 * the PlayerFrame window. Conversion and console playback both connect an AudioDecoder to an
 * output stream with setOutput, then call waitFinish, and only after it returns flush and close
 * that output. Failures are reported as short messages on standard error.
 */
import MPEG1.AudioDecoder;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;

/**
 * A small program using the MPEG-1 audio decoder for sound output.
 * Provides a simple GUI and also allows command usage.
 */
public class AudioPlayer
{
    /**
     * Private constructor; the class is used only through its static methods.
     */
    private AudioPlayer()
    {
    }


    public static void main(String[] args)
    {
        System.err.println("Java MPEG-1 Audio Decoder and Player");
        System.err.println("Copyright (C) 2010 " +
                           "Sample Author <sample.author@mail.example>");
        System.err.println();
        // Any first argument other than the four options is taken as a file name and opened in the
        // GUI, and no arguments opens an empty window.
        if (args.length > 0)
        {
            // A missing second or third argument is passed down as null, and each mode then prints
            // its own usage text and returns.
            if (args[0].equals("-help"))
                printHelp();
            else if (args[0].equals("-convert"))
                if (args.length < 3)
                    convert(null, null);
                else
                    convert(args[1], args[2]);
            else if (args[0].equals("-file"))
                playFile(args.length < 2 ? null : args[1]);
            else if (args[0].equals("-url"))
                playUrl(args.length < 2 ? null : args[1]);
            else
                startGui(args[0]);
        }
        else
            startGui(null);
    }

    private static void printHelp()
    {
        System.err.println("Usage:");
        System.err.println("    AudioPlayer");
        System.err.println("    AudioPlayer [filename]");
        System.err.println("    AudioPlayer -convert <infile> <outfile>");
        System.err.println("    AudioPlayer -file <filename>");
        System.err.println("    AudioPlayer -url <URL>");
        System.err.println();
    }

    private static void convert(String inFile, String outFile)
    {
        if (inFile == null || outFile == null)
        {
            System.err.println("Usage:");
            System.err.println("    AudioPlayer -convert <infile> <outfile>");
            System.err.println();
            return;
        }
        try
        {
            // The decoder's output goes to the file through a buffered stream, which is flushed
            // and closed only after waitFinish returns.
            AudioDecoder decoder =
                new AudioDecoder(new FileInputStream(new File(inFile)));
            OutputStream out =
                new BufferedOutputStream(new FileOutputStream(new File(outFile)), 73728);
            decoder.setOutput(out);
            decoder.waitFinish();
            out.flush();
            out.close();
        }
        catch(FileNotFoundException ex)
        {
            System.err.println("File not found");
        }
        catch (IOException ex)
        {
            System.err.println("I/O error");
        }
        catch (InterruptedException ex)
        { } // Halt if interrupted
    }

    private static void playFile(String fileName)
    {
        if (fileName == null)
        {
            System.err.println("Usage:");
            System.err.println("    AudioPlayer -file <filename>");
            System.err.println();
            return;
        }
        try
        {
            playStream(new FileInputStream(new File(fileName)));
        }
        catch (FileNotFoundException ex)
        {
            System.err.println("File not found");
        }
    }

    private static void playUrl(String url)
    {
        if (url == null)
        {
            System.err.println("Usage:");
            System.err.println("    AudioPlayer -url <URL>");
            System.err.println();
            return;
        }
        try
        {
            playStream(new URL(url).openStream());
        }
        catch (MalformedURLException ex)
        {
            System.err.println("Malformed URL");
        }
        catch (IOException ex)
        {
            System.err.println("Could not open URL");
        }
    }

    private static void playStream(InputStream stream)
    {
        AudioDecoder decoder = new AudioDecoder(stream);
        AudioOutputStream out = null;
        try
        {
            // AudioSystem.getSourceDataLine throws IllegalArgumentException when no line supports
            // the decoder's format, and that case is reported the same as an unavailable line.
            out = new AudioOutputStream(AudioSystem.getSourceDataLine(decoder.getFormat()));
            decoder.setOutput(out);
            // The stream starts paused and its writes block until play is called, so without this
            // call the decoder's output would never reach the line.
            out.play();
            decoder.waitFinish();
            out.flush();
            out.close();
        }
        catch (LineUnavailableException | IllegalArgumentException ex)
        {
            System.err.println("Line unavailable");
        }
        catch (Exception ex)
        { } // Intentionally ignored; playback stops silently
    }

    private static void startGui(String fileName)
    {
        // Closing the window exits the whole program, whether or not a playback thread is still
        // running.
        PlayerFrame frame = new PlayerFrame();
        frame.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                System.exit(0);
            }
        });
        frame.setVisible(true);
        // A file named on the command line is opened directly, skipping the file dialog, once the
        // window is visible.
        if (fileName != null)
            frame.openFile(fileName);
    }
}
