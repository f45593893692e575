package webtool.errview;

import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindowUser;

/**
 * A tool whose results are shown in an ErrorView.
 */
public interface ErrorViewUser extends ResultWindowUser
{
    /**
     * Creates the view that shows this user's errors.
     * @param console the console the view is shown in, or null when running without one
     */
    ErrorView createErrorView(Console console);
}
