/*
 * Shows setup and teardown test progress in a read-only scrolling text area. testStarted appends
 * the test's text, and testCompleted appends an indented, upper-cased success or failure word and
 * a newline. clear empties the area. Every change, including the layout built by init, runs inside
 * a Runnable given to SwingUtil.invokeSoonest. The text from testStarted ends without a newline,
 * so the result from the matching testCompleted ends the same line.
 */
package webtool.loadtest.sim.view;

import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.swing.SwingUtil;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import webtool.app.WebtoolConstants;
import webtool.test.Test;

public class SetupTeardownProgress
  extends ApplyableView
{
  private static final String STR_SUCCESS = WebtoolConstants.get("success");
  private static final String STR_FAILURE = WebtoolConstants.get("failure");
  
  protected JTextArea progress = new JTextArea();
  
  public SetupTeardownProgress()
  {
    init();
  }
  
  public void testStarted(final Test test)
  {
    SwingUtil.invokeSoonest(new Runnable()
    {
      public void run()
      {
        progress.append(test.toString());
        // Moving the caret to the end scrolls the area to the newest text.
        progress.setCaretPosition(progress.getDocument().getLength());
      }
    });
  }
  
  public void testCompleted(final boolean success)
  {
    SwingUtil.invokeSoonest(new Runnable()
    {
      public void run()
      {      
        if (success) {
          progress.append("   " + STR_SUCCESS.toUpperCase() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else {
          progress.append("   " + STR_FAILURE.toUpperCase() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }
      }
    });
  }
  
  public void clear()
  {
    SwingUtil.invokeSoonest(new Runnable()
    {
      public void run()
      {
        progress.setText("");
      }
    });
  }
  
  protected void init()
  {
    SwingUtil.invokeSoonest(new Runnable()
    {
      public void run()
      {
        progress.setEditable(false);
        setLayout(new BorderLayout());
        add(new JScrollPane(progress), BorderLayout.CENTER);
      }
    });  
  }
  
  /**
   * @see com.ellelia.simulator.view.ApplyableView#canApply()
   */
  public String canApply()
  {
    return null;
  }
  
  /**
   * @see com.ellelia.simulator.view.ApplyableView#apply()
   */
  public void apply()
  {
    
  }
}
