/*
 * Gives the shared code Swing dialogs through one singleton, whose factory makes message and
 * question dialogs. Each dialog collects its title, message and options through setters, then open
 * checks hasUI. Without a UI, a message goes to AppLogger and a question returns its first answer.
 * With a UI, the dialog runs on the event dispatch thread: directly when already there, otherwise
 * through invokeAndWait, or invokeLater for an async message.
 */
package com.ellelia.xtest.common.ui.application;

import com.ellelia.app.App;
import com.ellelia.util.AppLogger;
import com.ellelia.xtest.common.ui.dialogs.AnswersList;
import com.ellelia.xtest.common.ui.dialogs.DialogAnswer;
import com.ellelia.xtest.common.ui.dialogs.DialogSeverity;
import com.ellelia.xtest.common.ui.dialogs.IXDialogsFactory;
import com.ellelia.xtest.common.ui.dialogs.IXMessageDialog;
import com.ellelia.xtest.common.ui.dialogs.IXQuestionDialog;

import java.awt.GraphicsEnvironment;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The user interface of the application, as the shared code reaches it: dialogs shown with
 * Swing on the application's console. Without a user interface (a command line run), a message
 * is logged instead and a question gets its first (default) answer.
 */
public final class UUIApplication
{
  private static final UUIApplication INSTANCE = new UUIApplication();

  private final IXDialogsFactory factory = new SwingDialogsFactory();

  private UUIApplication()
  {
  }

  public static UUIApplication get()
  {
    return INSTANCE;
  }

  public IXDialogsFactory getXDialogsFactory()
  {
    return factory;
  }

  /**
   * Needs all three: a display, an App instance, and that App reporting a UI; if any is missing,
   * dialogs go to the log instead.
   */
  static boolean hasUI()
  {
    App app = App.getApp();
    return !GraphicsEnvironment.isHeadless() && app != null && app.hasUI();
  }

  /**
   * A null severity matches neither check, so it falls through to INFORMATION_MESSAGE like Info.
   */
  static int toMessageType(DialogSeverity severity)
  {
    if (severity == DialogSeverity.Error)
      return JOptionPane.ERROR_MESSAGE;
    if (severity == DialogSeverity.Warning)
      return JOptionPane.WARNING_MESSAGE;
    return JOptionPane.INFORMATION_MESSAGE;
  }

  private static final class SwingDialogsFactory implements IXDialogsFactory
  {
    public IXMessageDialog createMessageDialog()
    {
      return new MessageDialog();
    }

    public IXQuestionDialog createQuestionDialog(AnswersList answers)
    {
      return new QuestionDialog(answers);
    }
  }

  private static final class MessageDialog implements IXMessageDialog
  {
    private String title = "";
    private String message = "";
    private DialogSeverity severity = DialogSeverity.Info;
    private boolean async = false;

    public void setTitle(String title)
    {
      this.title = title;
    }

    public void setMessage(String message)
    {
      this.message = message;
    }

    public void setSeverity(DialogSeverity severity)
    {
      this.severity = severity;
    }

    public void setAsync(boolean async)
    {
      this.async = async;
    }

    public void open()
    {
      if (!hasUI())
      {
        AppLogger.showMessage(message, toMessageType(severity));
        return;
      }
      Runnable show = new Runnable()
      {
        public void run()
        {
          JOptionPane.showMessageDialog(App.getAppConsole(), message, title, toMessageType(severity));
        }
      };
      // Async messages are queued and return at once; a synchronous one already on the event
      // thread runs directly, because invokeAndWait called from that thread throws.
      if (async || SwingUtilities.isEventDispatchThread())
      {
        if (async)
          SwingUtilities.invokeLater(show);
        else
          show.run();
      }
      else
      {
        try
        {
          SwingUtilities.invokeAndWait(show);
        }
        catch (Exception e)
        {
          // Interruption or a failure inside the dialog is only logged, so open does not pass it
          // on to the caller.
          AppLogger.logException(e);
        }
      }
    }
  }

  private static final class QuestionDialog implements IXQuestionDialog
  {
    private final List<DialogAnswer> answers;
    private String title = "";
    private String message = "";

    QuestionDialog(AnswersList answers)
    {
      this.answers = answers.getAnswers();
    }

    public void setTitle(String title)
    {
      this.title = title;
    }

    public void setMessage(String message)
    {
      this.message = message;
    }

    public DialogAnswer open()
    {
      if (!hasUI())
      {
        AppLogger.showMessage(message);
        // Headless runs take the list's default; both AnswersList factories put YES first.
        return answers.get(0);
      }
      // More than two answers need a Cancel button; for example, the three answers of
      // createYesNoCancel give YES_NO_CANCEL_OPTION.
      final int optionType = answers.size() > 2 ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION;
      // A one-element array lets the anonymous Runnable hand the chosen option back to the waiting
      // thread.
      final int[] ret = new int[1];
      Runnable ask = new Runnable()
      {
        public void run()
        {
          ret[0] = JOptionPane.showConfirmDialog(App.getAppConsole(), message, title, optionType);
        }
      };
      if (SwingUtilities.isEventDispatchThread())
      {
        ask.run();
      }
      else
      {
        try
        {
          SwingUtilities.invokeAndWait(ask);
        }
        catch (Exception e)
        {
          AppLogger.logException(e);
          // If the dialog could not be shown, the default answer stands in, as in a headless run.
          return answers.get(0);
        }
      }
      switch (ret[0])
      {
        case JOptionPane.YES_OPTION:
          return DialogAnswer.YES;
        case JOptionPane.NO_OPTION:
          return DialogAnswer.NO;
        default:
          // Any other result, such as CLOSED_OPTION from closing the window, becomes CANCEL when
          // offered and NO otherwise; for example, closing a yes/no dialog answers NO.
          return answers.contains(DialogAnswer.CANCEL) ? DialogAnswer.CANCEL : DialogAnswer.NO;
      }
    }
  }
}
