package com.ellelia.gui;

import com.ellelia.swing.ClipboardUtil;
import com.ellelia.util.AppLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * OutputWindow opens a Frame that contains a JTextArea.
 * All output via its OutputStream is sent to its JTextArea.
 *
 */
@SuppressWarnings({ "serial", "synthetic-access" })
public class OutputWindow extends OutputStream {

    private static final String NL_OUTPUT_TXT = "output.txt";

	// Every byte written through this stream ends up appended here; the clear and save buttons act
	// on the same text.
	protected JTextArea area;

    public OutputWindow(){
        this ("");
    }

    /**
     * Sets the Frame title of this OutputWindow.
     * The application name (and any other identifying string)
     * should be passed in to identify this Frame.
     *
     * @param appName an identifying string added to the Frame title
     */
    public OutputWindow (String appName) {
    	JFrame frame = new JFrame(appName + " " + GuiConstants.get("output.window")); //$NON-NLS-1$ //$NON-NLS-2$
        frame.setSize(300, 400);

        Box outsideBox = Box.createVerticalBox();

        Box upperBox = Box.createHorizontalBox();

        JButton clearButton = new JButton(GuiConstants.get("clear")); //$NON-NLS-1$
        JButton saveButton = new JButton(GuiConstants.get("save.to.output.txt")); //$NON-NLS-1$

        upperBox.add(clearButton);
        upperBox.add(saveButton);

        area = new JTextArea();
        ClipboardUtil.addMenu(area);

        JScrollPane pane = new JScrollPane(area);

        outsideBox.add(upperBox);
        outsideBox.add(pane);

        frame.getContentPane().add(outsideBox);
        // The frame is shown as soon as the stream is built, so output is visible from the first
        // write.
        frame.setVisible(true);

        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // A null text empties the area.
                OutputWindow.this.area.setText(null);
            }
        });

        saveButton.addActionListener(new ActionListener() {
            @SuppressWarnings("boxing")
			public void actionPerformed(ActionEvent evt) {
                FileOutputStream out = null;
                try {
                    // The file name is relative, so it resolves against the process working
                    // directory, and each save overwrites it.
                    out = new FileOutputStream (NL_OUTPUT_TXT);
                    // The text is encoded with the platform default charset.
                    out.write(OutputWindow.this.area.getText().getBytes());

                } catch (Exception e) {
                    // Failures are reported on standard output, not in this window.
                    System.out.println(GuiConstants.get("cannot.save.to.file")); //$NON-NLS-1$
                } finally {
                	if (out != null) {
	                    try { out.close(); }
	                    catch (IOException ex) { AppLogger.logException(ex); }
                	}
                }
            }
        });
    }

    public synchronized void write(int b){
        // The value is cast straight to a char with no charset decoding, unlike the array overload
        // below, which decodes with the platform default charset.
        char c = (char) b;
        this.area.append(String.valueOf(c));
    }

    public synchronized void write (byte[] b, int off, int len) {
        this.area.append(new String (b, off, len));
    }

}
