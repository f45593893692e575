package webtool.form;

import com.ellelia.html.BeginAnchor;
import com.ellelia.html.HTMLData;
import com.ellelia.util.Branch;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import webtool.site.AuxData;
import webtool.site.StaticItem;

/**
 * The forms of a page, kept with the page (as its "formdata"). A scan of the page brackets the
 * form tags it finds between begin and end; end builds the forms, keeping the forms (and their
 * tests) found before when they still match.
 */
public class FormData implements AuxData, RelocatableBranch
{
    private static final int VERSION = 1;
    private static final String NL_FORM = "form";
    private static final String NL_NAME = "name";

    private Vector<Form> forms = new Vector<Form>();
    /** The form tags found since begin: tag, action and window signature. */
    private transient Vector<String[]> pending = new Vector<String[]>();
    private transient Branch parent;

    public FormData()
    {
    }

    /**
     * @param parent the page (or window) the forms belong to
     */
    public FormData(Branch parent)
    {
        this.parent = parent;
    }

    /**
     * Starts collecting the form tags of a new scan.
     */
    public void begin()
    {
        pending = new Vector<String[]>();
    }

    /**
     * Starts collecting the form tags of a new scan of the origin (a page or a path step).
     */
    public void begin(Object origin)
    {
        begin();
    }

    /**
     * Records a form tag found by the scan.
     * @param tag the body of the form tag
     * @param action the action of the form, made absolute
     * @param source the signature of the window the form is in, or null
     */
    public void addTag(String tag, String action, String source)
    {
        pending.add(new String[] {tag, action, source});
    }

    /**
     * Builds the forms from the tags found since begin and the page's HTML. A form that matches
     * one found before is kept (with its tests) and updated.
     */
    public void end(StaticItem item, HTMLData data)
    {
        Vector<BeginAnchor> anchors = new Vector<BeginAnchor>();
        if (data != null) {
            Enumeration<BeginAnchor> e = data.elements(NL_FORM);
            while (e.hasMoreElements())
                anchors.add(e.nextElement());
        }
        Vector<Form> old = forms;
        Vector<Form> found = new Vector<Form>();
        for (int i = 0; i < pending.size(); i++) {
            String[] t = pending.elementAt(i);
            String name = BeginAnchor.getTokenValue(t[0], NL_NAME);
            Form f = new Form(name == null ? "" : name, t[0], t[1], t[2]);
            BeginAnchor anchor = i < anchors.size() ? anchors.elementAt(i) : null;
            if (anchor != null)
                f.update(item, anchor, this);
            Form keep = null;
            for (Form o : old) {
                if (!found.contains(o) && o.matches(f)) {
                    keep = o;
                    break;
                }
            }
            if (keep != null) {
                keep.update(t[0], t[1], t[2]);
                if (anchor != null)
                    keep.update(item, anchor, this);
                found.add(keep);
            } else {
                found.add(f);
            }
        }
        forms = found;
        pending = new Vector<String[]>();
    }

    public int size()
    {
        return forms.size();
    }

    public Form getForm(int i)
    {
        return forms.elementAt(i);
    }

    /**
     * @return the first form with the name, or null
     */
    public Form lookup(String name)
    {
        for (Form f : forms) {
            String n = f.getName();
            if (n == null ? name == null : n.equals(name))
                return f;
        }
        return null;
    }

    public Vector<Form> getForms()
    {
        return forms;
    }

    public Enumeration<Form> elements()
    {
        return forms.elements();
    }

    public Iterator<Form> iterator()
    {
        return forms.iterator();
    }

    /**
     * @return true if both hold the same number of forms, matching in order
     */
    public boolean matches(FormData other)
    {
        if (other == null || other.forms.size() != forms.size())
            return false;
        for (int i = 0; i < forms.size(); i++)
            if (!forms.elementAt(i).matches(other.forms.elementAt(i)))
                return false;
        return true;
    }

    public Branch getParentBranch()
    {
        return parent;
    }

    public void setParentBranch(Branch parent)
    {
        this.parent = parent;
    }

    // AuxData

    public void writeExternal(SerializationOutput out, boolean cache) throws IOException
    {
        out.writeByteVersion(VERSION);
        out.writeInt(forms.size(), "formsSize");
        for (Form f : forms)
            f.writeOn(out, cache);
    }

    public int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        if (version != VERSION)
            throw new UnsupportedVersion(version);
        forms = new Vector<Form>();
        for (int n = in.readInt("formsSize"); n > 0; n--)
            forms.add(Form.readFrom(in, cache, this));
        return version;
    }

    public AuxData load(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        return null;
    }

    public boolean isTransient()
    {
        return false;
    }
}
