/*
 * Configuration describing an XPath selection with a target, a mode, element and content options
 * and an nth-element index, saved and restored through the SerializationInput/SerializationOutput
 * framework. The three-argument constructor derives the options from mode and target and may
 * append a "/text()" step, while the six-argument constructor takes every value as given. writeOn
 * and readFrom frame the object with int version 1 and its class name. The body methods, reached
 * through final wrappers that pass a null external name, store the options, the XPath under an
 * external key, the target and the mode at byte version 3. appendContentSuffixToXPath is a
 * separate static helper that rewrites an XPath according to a content option.
 */
package webtool.xml;

import com.ellelia.file.FileUtil;
import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolverUtil;
import com.ellelia.xml.xpath.XPathUtil;

import java.awt.Component;
import java.io.IOException;
import java.util.Set;
import java.util.Vector;

import webtool.app.WebtoolConstants;

public class SelectedXPath extends AbstractXPathConfiguration implements RelocatableBranch {

    static final String STR_SELECTED_XPATH = WebtoolConstants.get("selected.xpath");

    private static final String NL_TEXT_FUNCTION = "text()";

    private static final String NL_SLASH_TEXT_FUNCTION = '/' + NL_TEXT_FUNCTION;

    private static final String NL_CHILD_NODE_FUNCTION = "/child::node()";

    private static final String NL_XPATH_EXTERNAL_NAME = "xPath";

    private static final int VERSION = 3;

    protected int target;

    protected int mode;

    protected int elementOption;

    protected int contentOption;

    /**
     * Starts at 1, so objects read from version 1 bodies, which store no index, keep 1.
     */
    protected int nthElement = 1;

    /**
     * Runtime link supplied by readFrom or setParentBranch; it is transient and never written by
     * writeExternal.
     */
    private transient Branch parentBranch = null;

    public SelectedXPath() {
        super(null);
    }

    public SelectedXPath(String xPath, int target, int mode) {
        super(xPath);
        this.target = target;
        this.mode = mode;
        // Mode 0 leaves both options at 0. Any other mode uses element option 1 and content option
        // 2, except that target 0 uses content option 1 and may extend the XPath; for example, a
        // non-attribute "/a/b" becomes "/a/b/text()".
        if (mode == 0) {
            this.elementOption = 0;
            this.contentOption = 0;
        } else {
            this.elementOption = 1;
            this.contentOption = 2;

            if (target == 0) {
                this.contentOption = 1;
                if (shouldAppendTextStep(xPath)) {
                    this.xPath += NL_SLASH_TEXT_FUNCTION;
                }
            }
        }
    }

    protected boolean shouldAppendTextStep(String xpath) {
        // The attribute check reads getXPath() while the text check reads the argument. A path
        // containing "text()" anywhere, such as "/a/text()/b", gets no extra step.
        return !XPathUtil.isAttribute(getXPath()) && xpath != null && xpath.trim().indexOf(NL_TEXT_FUNCTION) == -1;
    }

    public SelectedXPath(String xPath, int target, int mode, int elementOption, int contentOption, int nthElement) {
        super(xPath);
        this.target = target;
        this.mode = mode;
        this.elementOption = elementOption;
        this.contentOption = contentOption;
        this.nthElement = nthElement;
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;

        // Requires exactly the same runtime class, so a subclass instance never equals a plain
        // SelectedXPath. Only the inherited state, target and mode are compared, so the element,
        // content and nth options do not affect equality.
        if (getClass().equals(obj.getClass())) {
            SelectedXPath other = (SelectedXPath) obj;
            ret = super.equals(other) && target == other.target && mode == other.mode;
        }

        return ret;
    }

    @Override
    public int hashCode() {
        // Sum of the two ints that equals compares; for example, target 0 with mode 1 gives 1.
        return target + mode;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public int getElementOption() {
        return elementOption;
    }

    public void setElementOption(int elementOption) {
        this.elementOption = elementOption;
    }

    public int getContentOption() {
        return contentOption;
    }

    public void setContentOption(int contentOption) {
        this.contentOption = contentOption;
    }

    public int getNthElement() {
        return nthElement;
    }

    public void setNthElement(int nthElement) {
        this.nthElement = nthElement;
    }

    public final void writeOn(SerializationOutput out) throws IOException {
        writeOn(out, null);
    }

    public final void writeOn(SerializationOutput out, String externalName) throws IOException {
        out.startClass(this);
        // Frame version, independent of the body VERSION that writeExternal writes.
        out.writeIntVersion(1);
        out.writeClassName();
        writeExternal(out, externalName);
        out.endClass();
    }

    protected void writeExternal(SerializationOutput out, String externalName) throws IOException {
        out.writeByteVersion(VERSION);
        out.writeInt(elementOption, "elementOption");
        // nthElement is written through the overload that takes an extra 1, and readExternal reads
        // it with the same 1.
        out.writeInt(nthElement, "nthElement", 1);
        out.writeInt(contentOption, "contentOption");
        // A null external name stores the XPath under "xPath"; readExternal uses a custom name
        // only for version 3 bodies.
        FileUtil.writeUTF(out, xPath, externalName != null ? externalName : NL_XPATH_EXTERNAL_NAME);
        out.writeInt(target, "target");
        out.writeInt(mode, "mode");
    }

    public static SelectedXPath readFrom(SerializationInput in, Branch parentBranch) throws IOException,
            ClassNotFoundException {
        return readFrom(in, parentBranch, null);
    }

    public static SelectedXPath readFrom(SerializationInput in, Branch parentBranch, String externalName)
            throws IOException, ClassNotFoundException {
        in.startClass();
        int tver = in.readIntVersion();
        if (tver != 1) {
            throw new UnsupportedVersion(tver);
        }
        String name = in.readClassName();
        SelectedXPath value;
        try {
            Class valueClass = Class.forName(name);
            // Creating the class named in the stream brings subclasses back as themselves, and
            // each needs a public no-argument constructor; reflection failures become IOExceptions
            // carrying only the message.
            value = (SelectedXPath) valueClass.newInstance();
        } catch (InstantiationException e) {
            throw new IOException(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new IOException(e.getMessage());
        }
        value.setParentBranch(parentBranch);
        value.readExternal(in, externalName);
        in.endClass();

        return value;
    }

    protected void readExternal(SerializationInput in, String externalName) throws IOException,
            ClassNotFoundException {
        int version = in.readByteVersion();
        if (version > VERSION || version < 1) {
            throw new UnsupportedVersion(version);
        }
        switch (version) {
        // Version 1 bodies hold only the XPath, target and mode.
        case 1:
            // Options are set to defaults below
            break;
        case 2:
        case 3:
            elementOption = in.readInt("elementOption");
            nthElement = in.readInt("nthElement", 1);
            contentOption = in.readInt("contentOption");
            break;
        default:
            throw new UnsupportedVersion(version);
        }
        // Bodies before version 3 always used the "xPath" key, so a name passed by the caller is
        // ignored for them.
        if (externalName == null || version < 3) {
            externalName = NL_XPATH_EXTERNAL_NAME;
        }
        xPath = FileUtil.readUTF(in, externalName);
        target = in.readInt("target");
        mode = in.readInt("mode");

        // Set defaults for versions without stored options
        if (version < 2) {
            // nthElement keeps whatever value the instance already holds, which is 1 for instances
            // built by readFrom.
            elementOption = 0;
            contentOption = 0;
        }
    }

    public String getName() {
        return STR_SELECTED_XPATH;
    }

    @Override
    public Object getKey() {
        return getName();
    }

    @Override
    public Vector<ApplyableConfiguration> getApplyableConfigurations() {
        return null;
    }

    public Component createControl(Branch parentBranch) {
        // parentBranch is not passed on; the control receives only this configuration.
        return new SelectedXPathControl(this);
    }

    public static String appendContentSuffixToXPath(String xpath, int contentOption) {
        // Null paths, attribute paths and any path ending in "text()" are returned as they are;
        // for example, "/a/text()" stays unchanged even for content option 2.
        if (xpath == null || XPathUtil.isAttribute(xpath) || xpath.endsWith(NL_TEXT_FUNCTION)) {
            return xpath;
        }
        // Otherwise, the path returned by XPathUtil.removeContentSuffixes gets "/text()" for
        // content option 1 or "/child::node()" for option 2, and any other option adds nothing.
        String newXPath = XPathUtil.removeContentSuffixes(xpath);
        if (contentOption == 1) {
            newXPath += SelectedXPath.NL_SLASH_TEXT_FUNCTION;
        } else if (contentOption == 2) {
            newXPath += SelectedXPath.NL_CHILD_NODE_FUNCTION;
        }

        return newXPath;
    }

    @Override
    public Branch getParentBranch() {
        return parentBranch;
    }

    @Override
    public void setParentBranch(Branch parentBranch) {
        this.parentBranch = parentBranch;
    }

    @Override
    public final void readExternal(SerializationInput input) throws IOException, ClassNotFoundException {
        readExternal(input, null);
    }

    @Override
    public final void writeExternal(SerializationOutput output) throws IOException {
        writeExternal(output, null);
    }

    public boolean isUsingDataSource(Set<String> columnsSet) {
        return VariableResolverUtil.isUsingAccessorForColumns(columnsSet, getXPath());
    }
}
