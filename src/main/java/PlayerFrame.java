import java.awt.Button;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * A simple GUI for the audio player.
 */
public class PlayerFrame extends Frame implements ActionListener
{
    /**
     * Plays or pauses the audio stream
     */
    private Button playPauseButton = new Button("Play");

    /**
     * Stops playing the current stream
     */
    private Button stopButton = new Button("Stop");

    /**
     * Opens a local file for playing
     */
    private Button openFileButton = new Button("Open file");

    /**
     * Opens a URL for playing
     */
    private Button openURLButton = new Button("Open URL");

    /**
     * Displays the name of the current input
     */
    private Label filenameLabel = new Label("-- No file --");

    /**
     * Displays the number of elapsed seconds of the current stream
     */
    private Label timeLabel = new Label("0:00:00");

    /**
     * A dialog to input an URL for playback
     */
    private InputDialog urlDialog =
        new InputDialog(this, "Open URL", "Enter URL", "Open");

    /**
     * A file dialog for selecting a file to open
     */
    private FileDialog fileDialog = new FileDialog(this, "Open file",
                                                   FileDialog.LOAD);

    /**
     * The current output stream connected to the audio output line,
     * or null if not active
     */
    private AudioOutputStream output = null;

    /**
     * Set when Stop is pressed before the player thread delivers its output stream
     */
    private boolean stopRequested = false;

    /**
     * The elapsed number of full seconds in the current stream
     */
    private int seconds = 0;


    /**
     * Constructor, creates the frame.
     */
    public PlayerFrame()
    {
        super("AudioPlayer");

        this.setLayout(new GridLayout(2,1));

        // Generate the upper controller panel
        Panel buttonPanel = new Panel(new GridLayout(1,5));

        // Play/Pause and Stop stay disabled until a stream is open. Play/Pause is enabled only
        // once the player thread calls outputReady.
        playPauseButton.setEnabled(false);
        playPauseButton.addActionListener(this);
        buttonPanel.add(playPauseButton);

        stopButton.setEnabled(false);
        stopButton.addActionListener(this);
        buttonPanel.add(stopButton);

        openFileButton.addActionListener(this);
        buttonPanel.add(openFileButton);

        openURLButton.addActionListener(this);
        buttonPanel.add(openURLButton);

        timeLabel.setAlignment(Label.RIGHT);
        buttonPanel.add(timeLabel);

        // Finish creating the GUI
        this.add(filenameLabel);
        this.add(buttonPanel);
        this.pack();
        // The frame was packed to fit the two rows, a name label above the control panel.
        this.setResizable(false); // Prevent user resizing

        // Try to set frame icon, if supported
        this.setIconImage(
            new ImageIcon(this.getClass().getClassLoader().getResource("icon.png"))
            .getImage());
    }

    /**
     * Handles system events.
     *
     * @see ActionListener#actionPerformed(ActionEvent)
     */
    public synchronized void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        if (source == playPauseButton)
            if(output.isPlaying())
                pauseAudio();
            else
                unpauseAudio();
        else if (source == stopButton)
            stopAudio();
        // Not chained to the previous if. The open buttons are checked as a separate case.
        if (source == openFileButton)
            openFile(null);
        else if (source == openURLButton)
            openURL(null);
    }

    private void pauseAudio()
    {
        output.pause();
        playPauseButton.setLabel("Play");
    }

    private void unpauseAudio()
    {
        output.play();
        playPauseButton.setLabel("Pause");
    }

    private void stopAudio()
    {
        // Closing the stream fails any blocked write, and the player thread reports audioStopped
        // when it ends. With no output stream yet, the stream is closed as soon as it arrives.
        if (output != null)
            output.close();
        else
            stopRequested = true;
    }

    /**
     * Displays the standard file dialog if fileName is null, else opens the
     * specified file.
     *
     * @param fileName The name of the file to open or null if a file dialog
                       is to be shown.
     */
    public void openFile(String fileName)
    {
        // An explicitly given name has no directory prefix, so it is used exactly as passed.
        String directory = "";
        if (fileName == null)
        {
            fileDialog.setVisible(true); // Blocks until closed
            directory = fileDialog.getDirectory();
            fileName = fileDialog.getFile();
        }
        // A cancelled file dialog returns null, and nothing changes.
        if (fileName == null)
            // TODO: re-enable buttons?
            return;
        try
        {
            openStream(new FileInputStream(new File(directory + fileName)));
            // Reached only if the file opened, so a missing file leaves the label and buttons
            // unchanged.
            filenameLabel.setText(fileName);
        }
        catch (FileNotFoundException ex)
        { }
    }

    /**
     * Displays the URL dialog if url is null, else opens the specified
     * URL for playback.
     *
     * @param url The URL location to open or null if the URL dialog
     *            is to be shown.
     */
    public synchronized void openURL(String url)
    {
        try
        {
            if (url == null)
                url = urlDialog.getResult();
            if (url == null)
                // TODO: re-enable buttons?
                return;
            openStream(new URL(url).openStream());
            filenameLabel.setText(url);
        }
        catch (Exception ex)
        { }
    }

    private void openStream(InputStream stream)
    {
        // Resetting the counter makes the next nonzero second update the time label.
        seconds = 0;
        new PlayerThread(this, stream).start(); // Start the playback thread
        // The open buttons stay disabled until audioStopped, so only one player thread runs from
        // this frame at a time.
        openFileButton.setEnabled(false);
        openURLButton.setEnabled(false);
        stopButton.setEnabled(true);
    }

    /* The following methods are called by the player thread */

    synchronized void outputReady(AudioOutputStream output)
    {
        if (stopRequested)
        {
            output.close();
            return;
        }
        this.output = output;
        playPauseButton.setEnabled(true);
        // The stream is created paused. Starting it here, before the thread attaches the decoder,
        // keeps the decoder's first writes from blocking.
        unpauseAudio();
    }

    synchronized void audioStopped()
    {
        // Restores the initial UI state. Play/Pause is disabled again because there is no stream
        // to control.
        output = null;
        stopRequested = false;
        playPauseButton.setLabel("Play");
        playPauseButton.setEnabled(false);
        stopButton.setEnabled(false);
        openFileButton.setEnabled(true);
        openURLButton.setEnabled(true);
        filenameLabel.setText("-- No file --");
        timeLabel.setText("0:00:00");
    }

    synchronized void updateCounter(int seconds)
    {
        // The label is redrawn only when the whole-second value changes, although the player
        // thread calls this every 100 ms.
        if (seconds == this.seconds)
            return;
        // Formatted as H:MM:SS, with hours unpadded. For example, 3725 seconds gives 1:02:05.
        int minutes = seconds / 60;
        int hours = minutes / 60;
        seconds = seconds % 60;
        minutes = minutes % 60;
        StringBuffer str = new StringBuffer(8);
        str.append(hours).append(':');
        if (minutes < 10)
            str.append('0');
        str.append(minutes).append(':');
        if (seconds < 10)
            str.append('0');
        str.append(seconds);
        this.seconds = seconds;
        timeLabel.setText(str.toString());
    }
}
