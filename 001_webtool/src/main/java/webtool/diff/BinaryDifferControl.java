/*
 * Shows a read-only hex dump of a BinaryDiffer's current control bytes inside the shared differ
 * control panel. The constructor runs createComponents, layoutComponents and initComponents in
 * that order. createComponents builds the text area and fills it at once, and layoutComponents
 * places it in the directPanel built by the superclass. mControlChanged redraws the dump when the
 * control changes. On apply, a file-based control sets the regression options type from whether
 * the resolved file is a directory, and any other source passes the text area content to the
 * differ's updateControl.
 */
package webtool.diff;

import com.ellelia.data.ControlKey;
import com.ellelia.file.FileProvider;
import com.ellelia.starter.view.CancellableAction;
import com.ellelia.starter.view.ObjectRunnable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.VariableResolverUtil;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import webtool.app.WebtoolConstants;
import webtool.editor.HexViewCreator;

/**
 * DifferControl for binary files.
 */
public class BinaryDifferControl
    extends DifferControl
{
    private static final String MONOSPACED_FONT_NAME = "Monospaced";
    private static final String STR_PLEASE_WAIT = WebtoolConstants.get("please.wait");
    private static final String STR_POPULATING_BINARY_DIFF =
        WebtoolConstants.get("please.wait.while.populating.binary.diff");

    private JTextArea textArea;
    private BinaryDiffer differ;


    public BinaryDifferControl(DiffToolControl diffToolControl, BinaryDiffer differ)
    {
        super(diffToolControl, true);
        this.differ = differ;
        createComponents();
        layoutComponents();
        initComponents();
    }


    protected void createComponents()
    {
        super.createComponents();

        textArea = new JTextArea(6, 10);
        // Registers the text area as the superclass's direct control, so inherited handling
        // applies to it.
        directControl = textArea;
        textArea.setFont(new Font(MONOSPACED_FONT_NAME, Font.PLAIN, 12));
        textArea.setEditable(false);

        // A read failure is only logged, so construction still finishes with an empty or unchanged
        // area.
        try
        {
            drawHexView();
        }
        catch (IOException e)
        {
            AppLogger.logException(e);
        }
    }


    protected void layoutComponents()
    {
        super.layoutComponents();

        GridBagLayout layout = (GridBagLayout)directPanel.getLayout();
        // GridBagLayout returns a copy here, so changing c leaves directPanel's stored constraints
        // intact; the widened copy is then assigned to the scroll pane so it fills the remaining
        // space both ways.
        GridBagConstraints c = layout.getConstraints(directPanel);

        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.BOTH;

        JScrollPane scrollPane = new JScrollPane(textArea);
        layout.setConstraints(scrollPane, c);

        directPanel.add(scrollPane);
    }


    void drawHexView() throws IOException
    {
        byte[] bytes = differ.getBinaryControlContent(ControlKey.CURRENT_CONTROL_KEY);

        // A missing control is shown as an empty dump instead of failing on a null array.
        if (bytes == null)
        {
            bytes = new byte[0];
        }

        final InputStream in = new ByteArrayInputStream(bytes);

        // make threaded
        if (bytes.length >= 50000 && diffToolControl.getParent() != null)
        {
            ObjectRunnable drawHexViewThread = new ObjectRunnable()
            {
                public void run(Object o)
                {
                    // On the threaded path the runnable closes the stream itself after filling the
                    // area.
                    setTextAreaText(in);

                    try
                    {
                        in.close();
                    }
                    catch (IOException ioe)
                    {
                        AppLogger.logException(ioe);
                    }
                }
            };

            JPanel decoration = new JPanel();
            decoration.add(new JLabel(STR_POPULATING_BINARY_DIFF));

            CancellableAction action =
                new CancellableAction(
                    drawHexViewThread, decoration, STR_PLEASE_WAIT);

            action.start(diffToolControl);
        }
        else
        {
            setTextAreaText(in);
        }
    }


    private void setTextAreaText(InputStream in)
    {
        if (in != null)
        {
            HexViewCreator creator = new HexViewCreator(in);
            creator.start();
            textArea.setText(creator.getString());
        }
        else
        {
            textArea.setText("");
        }
    }


    protected void mControlChanged()
    {
        try
        {
            drawHexView();
        }
        catch (IOException e)
        {
            AppLogger.logException(e);
        }
    }


    public void apply()
    {
        // Superclass apply runs first, then the binary-specific handling below.
        super.apply();

        if (differ.getControlSource().isFile())
        {
            File file = null;

            RelativeLocation rl = differ.getControlSource().getFile();

            if (rl != null)
            {
                // The location is resolved with the default variable resolver, and only a
                // FileProvider yields a File; any other location leaves file null and falls
                // through to type 0.
                BaseLocation loc = rl.getFile(VariableResolverUtil.getDefaultResolver());

                if (loc instanceof FileProvider)
                {
                    file = ((FileProvider) loc).getFile();
                }
            }

            // A directory as control selects type 1; a plain file or an unresolved location
            // selects type 0.
            if (file != null && file.isDirectory())
            {
                differ.getControlSource().getRegressionOptions().setType
                    (1);
            }
            else
            {
                differ.getControlSource().getRegressionOptions().setType
                    (0);
            }
        }
        else
        {
            // Non-file sources take the text area content as the new control.
            differ.updateControl(ControlKey.CURRENT_CONTROL_KEY, textArea.getText());
        }
    }
}
