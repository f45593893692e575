/*
 * Drives a session that wanders through the choices stored under "monkeychoices" in each container
 * of the browser context. The constructor queues a link to the entry item as the first step. Each
 * later call to pickNextChoice may end the session, may return a remembered back choice, or counts
 * the choices across frames. It then prefers unvisited links, and in training prefers forms that
 * have no tests, before picking uniformly at random. backChoice carries one remembered choice from
 * a call to the next.
 */
package webtool.monkey;

import com.ellelia.data.DataSourceException;

import java.util.Enumeration;
import java.util.Vector;

import webtool.browser.BrowserContainer;
import webtool.site.DynamicItem;
import webtool.site.WebItem;

// session that wanders randomly through the links and forms of the current page

public class DefaultMonkeySession extends MonkeySession {

    /**
     * Remembered only on single-frame pages, and offered at most once, on the next pick, when the
     * profile randomly chooses to use the back button.
     */
    Choice backChoice;

    public DefaultMonkeySession(MonkeyManager manager, MonkeyProfile profile, int id, WebItem entry)
            throws DataSourceException
    {
        super(manager, profile, id);

        MonkeyChoice mc;
        // A dynamic entry passes its argument into the first link choice; other entries get none.
        if (entry instanceof DynamicItem) {
            mc = new MonkeyLinkChoice(null, entry, ((DynamicItem) entry).getArg(), null);
        } else {
            mc = new MonkeyLinkChoice(null, entry, null, null);
        }

        setNextChoice(new Choice(null, null, mc));
        backChoice = null;
    }

    /**
     * Maps a flat index over all frames' choice lists to one choice: frames without a list are
     * skipped, and each list's size is subtracted until the index falls inside one. E.g. lists of
     * 3 and 4 choices with index 5 give 5-3=2, the third choice of the second frame. An index at
     * or past the total throws ArrayIndexOutOfBoundsException.
     */
    static Choice elementAt(Vector frames, int index) {
        Enumeration enumr = frames.elements();
        while (enumr.hasMoreElements()) {
            BrowserContainer c = (BrowserContainer) enumr.nextElement();
            MonkeyLinks links = (MonkeyLinks) c.getData("monkeychoices");

            if (links == null)
                continue;

            Vector choices = links.choices;
            if (index < choices.size()) {
                MonkeyChoice ch = (MonkeyChoice) choices.elementAt(index);
                return new Choice(links.item, c, ch);
            } else {
                index -= choices.size();
            }
        }

        throw new ArrayIndexOutOfBoundsException();
    }

    public Choice pickNextChoice(Monkey monkey) {
        // Returning null ends the session, here past maxSteps when it is positive, or on a random
        // exit.
        if (profile.maxSteps > 0 && depth > profile.maxSteps)
            return null;

        if (profile.randomlyExit())
            return null;

        // Cleared before any test, so a remembered choice is offered once whether or not it is
        // taken.
        Choice back = backChoice;
        backChoice = null;

        if (back != null && profile.randomlyUseBackButton())
            return back;

        // size starts as the total choice count over all frames and is later narrowed to the count
        // of unvisited links when there are any.
        int size = 0;
        Vector v, frames = context.getContainerList();

        Enumeration enumr = frames.elements();
        while (enumr.hasMoreElements()) {
            BrowserContainer c = (BrowserContainer) enumr.nextElement();
            MonkeyLinks links = (MonkeyLinks) c.getData("monkeychoices");

            if (links != null) size += links.size();
        }

        if (size == 0) return null;
        if (size == 1) {
            Choice onlyChoice = elementAt(frames, 0);

            // if there's only one choice, and it is the only frame, then
            // if you're at the last depth of your options, turn back.
            if (frames.size() == 1) backChoice = onlyChoice;

            return onlyChoice;
        }

        Vector alternates = null;

        // try to find an unvisited link...
        Enumeration framesEnum = frames.elements();
        BrowserContainer c;
        MonkeyChoice mc;

        v = null;

        while (framesEnum.hasMoreElements()) {
            c = (BrowserContainer) framesEnum.nextElement();
            MonkeyLinks links = (MonkeyLinks) c.getData("monkeychoices");

            if (links == null) continue;

            Enumeration linksEnum = links.elements();
            while (linksEnum.hasMoreElements()) {
                mc = (MonkeyChoice) linksEnum.nextElement();
                // Only link choices marked unvisited qualify; form choices never do.
                if (mc instanceof MonkeyLinkChoice && ((MonkeyLinkChoice) mc).unvisited) {
                    if (v == null) v = new Vector();
                    v.add(new Choice(links.item, c, mc));
                }
            }
        }

        // From here on, random picks draw only from the unvisited links, with size as their count.
        if (v != null) {
            alternates = v;
            size = alternates.size();
        }

        // find a form you never tested!
        if (isTraining()) {
            // In training, a form with no tests wins over everything else, even over unvisited
            // links, and is picked at random among such forms.
            Vector newForms = new Vector();

            Enumeration formFrameEnum = frames.elements();
            while (formFrameEnum.hasMoreElements()) {
                c = (BrowserContainer) formFrameEnum.nextElement();
                MonkeyLinks links = (MonkeyLinks) c.getData("monkeychoices");

                if (links == null) continue;

                Enumeration linkIterator = links.elements();
                while (linkIterator.hasMoreElements()) {
                    mc = (MonkeyChoice) linkIterator.nextElement();

                    if (mc instanceof MonkeyFormChoice
                            && !((MonkeyFormChoice) mc).hasTests())
                    {
                        newForms.addElement(new Choice(links.item, c, mc ));
                    }
                }
            }

            int sz = newForms.size();
            if (sz > 0){
                int index = (int) (Math.random() * sz);

                // impossible to get here (random 1.0 would do it)
                if (index == sz) index = 0;

                return (Choice) newForms.elementAt(index);
            }
        }

        // if you only have one frame, keep a "last choice" that you can "back up" to.

        if (frames.size() == 1) {
            // A separate random pick from the same pool becomes the back choice, so it may differ
            // from the choice returned below.
            int index = (int) (Math.random() * size);

            if (index == size) index = 0;

            if (alternates == null)
                backChoice = elementAt(frames, index);
            else
                backChoice = (Choice) alternates.elementAt(index);
        }


        // Math.random() stays below 1.0, so index runs from 0 to size-1; e.g. size 4 and 0.6 give
        // 2.
        int index = (int) (Math.random() * size);

        if (index == size) index = 0;

        if (alternates == null)
            return elementAt(frames, index);
        else
            return (Choice) alternates.elementAt(index);
    }

}
