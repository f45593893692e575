/*
 * Handles the deselecttarget script command. It checks, in order, that the event comes from a
 * script, that a project is open and that exactly one site name is given. It then looks up the
 * site and makes that site's first target current. Each failed check aborts the event with a
 * message instead of throwing.
 */
package webtool.app;

import com.ellelia.app.ScriptEvent;

import java.awt.event.ActionEvent;
import java.util.Vector;
import javax.swing.AbstractAction;

import webtool.project.WebProject;
import webtool.site.TargetLocation;
import webtool.site.WebSite;

/**
 * The script command "deselecttarget site": makes the first target of the named site of the open
 * project (its default target) current again.
 */
public class DeselectTargetAction extends AbstractAction
{
    private static final long serialVersionUID = 1L;

    public void actionPerformed(ActionEvent e)
    {
        // Events from menus or buttons are ignored, since only script events carry an argument
        // list and can be aborted.
        if (!(e instanceof ScriptEvent))
            return;
        ScriptEvent event = (ScriptEvent) e;
        Vector<String> args = event.getArgList();
        WebProject project = WebtoolApp.getWebtoolApp().getProject();
        if (project == null) {
            event.abort(WebtoolConstants.get("no.site.is.open"));
            return;
        }
        if (args.size() != 1) {
            event.abort(WebtoolConstants.get("bad.args.to.open.compound", event.getArgs()));
            return;
        }
        WebSite site = project.lookup(args.elementAt(0));
        // An unknown site name and a site without targets both end with the same "no.target"
        // message.
        Vector<TargetLocation> targets = site == null ? null : site.getTargets();
        if (targets == null || targets.isEmpty()) {
            event.abort(WebtoolConstants.get("no.target"));
            return;
        }
        site.setTarget(targets.firstElement());
    }
}
