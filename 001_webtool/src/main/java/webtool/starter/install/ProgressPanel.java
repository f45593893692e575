/*
 * Shows installation progress inside the main frame's window. The constructor sets the window
 * title. display() rebuilds the content pane with a bold heading, a read-only text area and a
 * south panel holding a disabled close button. addProgressStep, addText and complete append
 * numbered steps, loose text and a final status to that text area. showViewLogButton adds a button
 * that opens the service log in a modal dialog. Every public method does its UI work through
 * StarterViewUtil.runInSwingThread, and all of them except the constructor rely on fields that
 * display() creates, so display() has to run first.
 */
package webtool.starter.install;

import com.ellelia.gui.DialogUtil;
import com.ellelia.starter.view.StarterViewUtil;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import webtool.app.WebtoolConstants;

/**
 * Panel that shows installation progress and allows user to view service log.
 *
 */
public class ProgressPanel {
  private static final String STR_CLOSE = WebtoolConstants.get("close"); //$NON-NLS-1$
  private static final String STR_PROGRESS = WebtoolConstants.get("progress"); //$NON-NLS-1$
  private static final String STR_VIEW_LOG = WebtoolConstants.get("view.log"); //$NON-NLS-1$
  private static final String STR_SERVICE_LOG_FILE = WebtoolConstants.get("service.log.file.not"); //$NON-NLS-1$
  private static final String STR_ERROR = WebtoolConstants.get("error"); //$NON-NLS-1$
  private static final String NL_SERVICE = "service"; //$NON-NLS-1$
  private static final String NL_SERVICE_LOG = "Service.log"; //$NON-NLS-1$

  protected MainFrame mainFrame;
  protected JButton closeBtn;
  protected JTextArea progress;
  protected JPanel status;
  /**
   * Created at construction rather than in display(), so showViewLogButton adds its button to the
   * same panel that display() places at the frame's south edge.
   */
  protected JPanel southPanel = new JPanel();
  /**
   * Only addProgressStep increments this, so it gives the number of the last step shown; 0 means
   * no step has been added yet.
   */
  protected int stepCount = 0;
  
  public ProgressPanel(MainFrame mainFrame, final String title) {
    this.mainFrame = mainFrame;
    StarterViewUtil.runInSwingThread(new Runnable() {
      
      @Override
      public void run() {
        mainFrame.getFrame().setTitle(title);
      }
    });
  }
  
  /**
   * Displays the progress panel.
   */
  public void display() {
    StarterViewUtil.runInSwingThread(new Runnable()
    {
      @Override
      public void run() {
        // Clears whatever the frame showed before, so the layout below starts from an empty
        // content pane.
        MainFrame.clearFrame(mainFrame.getFrame());
        mainFrame.getFrame().getContentPane().setLayout(new BorderLayout());

        closeBtn = new JButton(STR_CLOSE);
        // Pressing Close ends the whole process with exit status 0; the button stays disabled
        // until complete() enables it.
        closeBtn.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            // return with return code 0
            System.exit(0);
          }
        });
        closeBtn.setEnabled(false);
        southPanel.add(closeBtn);

        JPanel northPanel = new JPanel(new BorderLayout());
        JLabel progressLbl = new JLabel();
        progressLbl.setFont(progressLbl.getFont().deriveFont(Font.BOLD));
        progressLbl.setText(STR_PROGRESS);
        northPanel.add(progressLbl, BorderLayout.WEST);
        northPanel.setBorder(new EmptyBorder(15, 15, 5, 5));

        progress = new JTextArea();
        progress.setEditable(false);
        progress.setLineWrap(true);
        progress.setWrapStyleWord(true);
        // Giving the text area the pane's background makes the progress text blend in with the
        // window like a label.
        progress.setBackground(mainFrame.getFrame().getContentPane().getBackground());
        progress.setBorder(new EmptyBorder(1, 35, 5, 5));

        mainFrame.getFrame().getContentPane().add(northPanel, BorderLayout.NORTH);
        mainFrame.getFrame().getContentPane().add(southPanel, BorderLayout.SOUTH);
        mainFrame.getFrame().getContentPane().add(progress, BorderLayout.CENTER);
      }
    });
  }
  
  /**
   * Adds a new progress step.
   * @param title - the title of the step
   */
  public void addProgressStep(final String title) {
    StarterViewUtil.runInSwingThread(new Runnable() {

      @Override
      public void run() {
        // The trailing line ending is stripped because line spacing is controlled by the "\n\n"
        // prefix added before each later step.
        String titleMod = removeTrailingNewLine(title);
        stepCount++;
        // The first step gets no leading blank line; after steps "A" and "B" the area reads "1.
        // A\n\n2. B".
        if (stepCount != 1) {
          progress.append("\n\n"); //$NON-NLS-1$
        }
        progress.append(String.valueOf(stepCount));
        progress.append(". ");     //$NON-NLS-1$
        progress.append(titleMod);
        refresh();
      }
    });
  }
  
  /**
   * Adds a text to the last progress step.
   * @param text - the text to append to the progress step
   */
  public void addText(final String text) {
    StarterViewUtil.runInSwingThread(new Runnable() {

      @Override
      public void run() {
        String textMod = removeTrailingNewLine(text);
        // No separator is added, so the text continues the last line of the current step.
        progress.append(textMod);
        refresh();
      }
    });
  }
  
  /**
   * Displays the completion message.
   * @param status - the completion message
   */
  public void complete(final String status) {
    StarterViewUtil.runInSwingThread(new Runnable() {

      @Override
      public void run() {
        // This is the only place the Close button is enabled, so the user can only exit from here
        // once complete() has been called.
        closeBtn.setEnabled(true);
        String statusMod = new StringBuilder("\n\n").append(status).toString(); //$NON-NLS-1$
        progress.append(statusMod);
        refresh();
      }
    });
  }
  
  /**
   * Displays the "View Log" button.
   */
  public void showViewLogButton() {
    StarterViewUtil.runInSwingThread(new Runnable() {

      @Override
      public void run() {
        JButton viewLogBtn = new JButton(STR_VIEW_LOG);
        viewLogBtn.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            // The path is relative to the working directory: "service" + separator + service name
            // + "Service.log"; a service named "web" gives service/webService.log on Unix.
            String logFileName = NL_SERVICE;
            logFileName = new StringBuilder(String.valueOf(logFileName)).append(File.separator).toString();
            logFileName = new StringBuilder(String.valueOf(logFileName)).append(mainFrame.getService().getName()).toString();
            logFileName = new StringBuilder(String.valueOf(logFileName)).append(NL_SERVICE_LOG).toString();

            FileInputStream input = null;
            try {
              try {
                // A missing log file throws FileNotFoundException, an IOException, so the user
                // gets the error dialog below instead of the log.
                input = new FileInputStream(logFileName);
                String dlgTitle = WebtoolConstants.get("service.log.compound", mainFrame.getService().getName()); //$NON-NLS-1$
                // The dialog is modal, so setVisible(true) below blocks until it closes; the
                // finally block closes the stream only after that.
                final JDialog logDialog = new JDialog(mainFrame.getFrame(), dlgTitle, true);
                logDialog.setSize(400, 300);
                logDialog.getContentPane().setLayout(new BorderLayout());
                // This local button shadows the field and only hides and disposes this dialog,
                // without exiting.
                JButton closeBtn = new JButton(STR_CLOSE);
                closeBtn.addActionListener(new ActionListener() {
                  @Override
                  public void actionPerformed(ActionEvent e) {
                    logDialog.setVisible(false);
                    logDialog.dispose();
                  }
                });
                JTextArea logText = new JTextArea();
                StringBuffer textStr = new StringBuffer();
                // The reader uses the platform default charset and builds the text one char at a
                // time until read() returns -1 at end of stream.
                InputStreamReader reader = new InputStreamReader(input);
                int ch = reader.read();
                while (ch != -1) {
                  textStr.append((char)ch);
                  ch = reader.read();
                }
                logText.setText(new String(textStr));
                logDialog.getContentPane().add(new JScrollPane(logText), BorderLayout.CENTER);
                // This local panel shadows the field, so the dialog's button does not land in the
                // main frame.
                JPanel southPanel = new JPanel();
                southPanel.add(closeBtn);
                logDialog.getContentPane().add(southPanel, BorderLayout.SOUTH);
                DialogUtil.centerDialog(mainFrame.getFrame(), logDialog);
                logDialog.setVisible(true);  
              }
              catch (IOException ioe) {
                JOptionPane.showMessageDialog(mainFrame.getFrame(), STR_SERVICE_LOG_FILE, 
                                              STR_ERROR, JOptionPane.ERROR_MESSAGE);
              }
            }
            finally {
              // A failure while closing the stream is ignored; the log has already been shown or
              // the error reported.
              if (input != null) {
                try {
                  input.close();
                }
                catch (IOException e1) {}
              }
            }
          }
        });
        // Placed beside the Close button in the shared south panel; refresh() then lays the frame
        // out again so the new button appears.
        southPanel.add(viewLogBtn);
        refresh();
      }
    });
  }
  
  /**
   * Removes the trailing newline character if present.
   * @param line - line to modify
   * @return line
   */
  protected String removeTrailingNewLine(String line) {
    // The line must be non-null and non-empty, since charAt(-1) throws on "". Only one line ending
    // is removed: "abc\r\n" and "abc\n" both become "abc", while "a\n\n" becomes "a\n".
    if (line.charAt(line.length() - 1) == '\n') {
      line = line.substring(0, line.length() - (line.endsWith("\r\n") ? 2 : 1)); //$NON-NLS-1$
    }
    return line;
  }
  
  /**
   * Refreshes the panel.
   */
  protected void refresh() {
    // invalidate followed by validate recomputes the layout for newly added components, and
    // repaint then redraws the pane.
    mainFrame.getFrame().getContentPane().invalidate();
    mainFrame.getFrame().getContentPane().validate();
    mainFrame.getFrame().getContentPane().repaint();
  }
}
