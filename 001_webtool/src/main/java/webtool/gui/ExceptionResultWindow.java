package webtool.gui;

import com.ellelia.gui.TextResultWindow;

/**
 * The window of the exceptions logged while the program runs (with -logex): their stack traces,
 * one after the other, the newest kept in view. Being of its own class, it is told apart from the
 * other text windows of the console.
 */
public class ExceptionResultWindow extends TextResultWindow
{
    public ExceptionResultWindow(String title)
    {
        super(title);
    }
}
