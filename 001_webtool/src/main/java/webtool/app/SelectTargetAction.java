/*
 * Runs the selecttarget script command: with a project open and exactly two arguments, it looks up
 * the site named by the first and makes the target named by the second its current target. Each
 * failed check aborts the script event with a localized message and leaves the site unchanged.
 */
package webtool.app;

import com.ellelia.app.ScriptEvent;

import java.awt.event.ActionEvent;
import java.util.Vector;
import javax.swing.AbstractAction;

import webtool.project.WebProject;
import webtool.site.WebSite;

/**
 * The script command "selecttarget site target": makes the named target the current target of
 * the named site of the open project.
 */
public class SelectTargetAction extends AbstractAction
{
    private static final long serialVersionUID = 1L;

    public void actionPerformed(ActionEvent e)
    {
        // Events that are not script events carry no argument list, so they are ignored.
        if (!(e instanceof ScriptEvent))
            return;
        ScriptEvent event = (ScriptEvent) e;
        Vector<String> args = event.getArgList();
        WebProject project = WebtoolApp.getWebtoolApp().getProject();
        if (project == null) {
            event.abort(WebtoolConstants.get("no.site.is.open"));
            return;
        }
        if (args.size() != 2) {
            event.abort(WebtoolConstants.get("bad.args.to.open.compound", event.getArgs()));
            return;
        }
        WebSite site = project.lookup(args.elementAt(0));
        // Checking here that the target exists means a wrong site or target name aborts the script
        // before setTarget is reached.
        if (site == null || site.getTarget(args.elementAt(1)) == null) {
            event.abort(WebtoolConstants.get("no.target"));
            return;
        }
        site.setTarget(args.elementAt(1));
    }
}
