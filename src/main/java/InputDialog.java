import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A dialog to accept user input as a String.
 * Provides a text field with OK and Cancel buttons on it.
 */
class InputDialog extends Dialog implements ActionListener
{
    private TextField textField = new TextField();

    private Button okButton = new Button();

    private Button cancelButton = new Button("Cancel");

    private String result = null;

    /**
     * Constructs a new InputDialog with the specified parameters.
     *
     * @param owner The parent frame of the new dialog
     * @param title The title of the dialog
     * @param label The label to display as caption for the input field
     * @param okButtonLabel The label of the OK button
     */
    public InputDialog(Frame owner, String title, String label,
                       String okButtonLabel)
    {
        // Modal, so the setVisible(true) call in getResult blocks until the dialog is hidden.
        super(owner, title, true);
        this.setLayout(new GridLayout(3,1));
        this.add(new Label(label));
        textField.setColumns(40);
        // Enter in the text field fires an action event, which is treated like pressing OK.
        textField.addActionListener(this);

        // Register the event handler that closes the dialog on Escape
        KeyAdapter keyListener = new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                // Escape cancels the dialog, the same as the Cancel button.
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
                {
                    result = null;
                    setVisible(false);
                }
            }
        };
        // Registered on every component, so Escape works whichever of them has focus.
        textField.addKeyListener(keyListener);
        okButton.addKeyListener(keyListener);
        cancelButton.addKeyListener(keyListener);

        this.add(textField);
        Panel buttonPanel = new Panel(new FlowLayout());
        this.add(buttonPanel);

        okButton.setLabel(okButtonLabel);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        this.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                // Closing the window counts as Cancel, so getResult returns null.
                result = null;
                setVisible(false);
            }
        });

        pack();
    }

    /**
     * @see ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
        this.setVisible(false);
        Object source = e.getSource();
        // Anything other than OK or Enter, which means the Cancel button, yields null.
        if (source == okButton || source == textField)
            result = textField.getText();
        else
            result = null;
    }

    /**
     * Displays the dialog and waits for user interaction.
     * Returns the String that has been entered in the input field.
     *
     * @return The String that has been entered in the input field, or null
     *         if the dialog has been closed either with the Cancel button
     *         or the Escape key.
     */
    public String getResult()
    {
        setVisible(true); // This call blocks until the dialog is closed
        return result;
    }
}
