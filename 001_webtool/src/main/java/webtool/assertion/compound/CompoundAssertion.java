/*
 * Base for assertions that keep an ordered list of child assertions, leaving it to subclasses how
 * validate combines their results. Children added here get this node as their parent branch, and
 * lookup and removal descend through nested groups. Configuration, summaries and data-source
 * checks are gathered from the children in list order. Serialization writes a version byte, the
 * base fields, a child count and each child, and readExternal reads them back in that order.
 */
package webtool.assertion.compound;

import com.ellelia.util.Branch;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import webtool.assertion.Assertion;
import webtool.assertion.AssertionList;
import webtool.assertion.AssertionSummary;
import webtool.assertion.compound.gui.CompoundAssertionControl;
import webtool.assertion.gui.AssertionConfigurationHelper;
import webtool.assertion.gui.AssertionManager;

public abstract class CompoundAssertion extends Assertion implements AssertionGroup {
    private static final int VERSION = 1;

    protected AssertionList assertions = new AssertionList(this);

    public AssertionList getAssertions() {
        return this.assertions;
    }

    public boolean contains(Assertion assertion) {
        boolean found = false;

        // Direct children are checked first; only if none matches are the children that implement
        // AssertionGroup asked in turn, stopping at the first one that finds it, so leaf children
        // are matched only by the direct check.
        if (!this.assertions.contains(assertion)) {
            Iterator<Assertion> it = this.assertions.iterator();
            while (it.hasNext()) {
                Object obj = it.next();
                if (obj instanceof AssertionGroup) {
                    AssertionGroup group = (AssertionGroup)obj;
                    if (group.contains(assertion)) {
                        found = true;
                        break;
                    }
                }
            }
        } else {
            found = true;
        }
        return found;
    }

    /**
     * Appends the child and makes this node its parent branch; addAssertions does the same for
     * each element of a collection, in its iteration order.
     */
    public void addAssertion(Assertion assertion) {
        this.assertions.add(assertion);
        assertion.setParentBranch(this);
    }

    public void addAssertions(Collection<Assertion> assertions) {
        Iterator<Assertion> assertionsItr = assertions.iterator();
        while (assertionsItr.hasNext()) {
            Assertion assertion = assertionsItr.next();
            assertion.setParentBranch(this);
            this.assertions.add(assertion);
        }
    }

    public boolean removeAssertion(Assertion assertion) {
        boolean found = false;

        // Removal from the direct list is tried first; if it fails, each nested group is asked in
        // turn and the search stops at the first group that reports a removal.
        if (!this.assertions.remove(assertion)) {
            Iterator<Assertion> it = this.assertions.iterator();
            while (it.hasNext()) {
                Object obj = it.next();
                if (obj instanceof AssertionGroup) {
                    AssertionGroup group = (AssertionGroup)obj;
                    if (group.removeAssertion(assertion)) {
                        found = true;
                        break;
                    }
                }
            }
        } else {
            found = true;
        }

        return found;
    }

    /**
     * Acts on direct children only: unlike removeAssertion it does not descend into nested groups
     * and reports nothing.
     */
    public void removeAssertions(Collection<Assertion> assertions) {
        this.assertions.removeAll(assertions);
    }

    public void setConfigurationHelper(AssertionConfigurationHelper configurationHelper) {
        super.setConfigurationHelper(configurationHelper);

        // The helper is pushed to every non-null child, and compound or conditional children pass
        // it on in turn, so the whole subtree shares one helper.
        Iterator<Assertion> it = this.assertions.iterator();
        while (it.hasNext()) {
            Assertion assertion = it.next();
            if (assertion != null) {
                assertion.setConfigurationHelper(configurationHelper);
            }
        }
    }

    public AssertionManager createAssertionManager(Branch parentBranch) {
        return this.configurationHelper.createAssertionManager(this, parentBranch);
    }

    /**
     * Each child contributes one summary in list order, nested under a summary carrying this
     * node's name and empty strings for the other two fields.
     */
    public AssertionSummary getSummary() {
        Vector<AssertionSummary> list = new Vector<AssertionSummary>();
        for (Assertion item : this.assertions) {
            list.add(item.getSummary());
        }
        return new AssertionSummary(this.getName(), "", "", list);
    }

    public String getElementName() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public Component createControl(Branch parentBranch) {
        return new CompoundAssertionControl(this, parentBranch);
    }

    public Vector getApplyableConfigurations() {
        return this.assertions.getVector();
    }

    public List<SearchField> getSearchFields() {
        List<SearchField> ret = new ArrayList<SearchField>();
        Iterator<Assertion> it = this.assertions.iterator();
        while (it.hasNext()) {
            Assertion assertion = it.next();
            ret.addAll(assertion.getSearchFields());
        }
        return ret;
    }

    /**
     * True when at least one child is a success indicator and false for an empty group; |= does
     * not short-circuit, so every child is queried.
     */
    public boolean isSuccessIndicator() {
        boolean ret = false;
        Iterator<Assertion> it = this.assertions.iterator();
        while (it.hasNext()) {
            ret |= it.next().isSuccessIndicator();
        }
        return ret;
    }

    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        byte version = in.readByteVersion();
        // Only VERSION itself is accepted, so older and newer values both throw; the base fields
        // are then read before the children, as writeExternal wrote them.
        if (version > VERSION || version < VERSION) {
            throw new UnsupportedVersion(version);
        }

        super.readExternal(in);
        switch (version) {
            case 1:
                // Children are appended with add rather than addAssertion, to whatever list
                // already exists, so reading into an instance that already has children keeps
                // them.
                int size = in.readInt("assertionsSize");
                for (int i = 0; i < size; i++) {
                    Assertion assertion = Assertion.readFrom(in, this);
                    this.assertions.add(assertion);
                }
                break;
            default:
                throw new UnsupportedVersion(version);
        }
    }

    public void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        super.writeExternal(out);

        out.writeInt(this.assertions.size(), "assertionsSize");
        Iterator<Assertion> it = this.assertions.iterator();
        while (it.hasNext()) {
            Assertion assertion = it.next();
            assertion.writeOn(out);
        }
    }

    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj == this) {
            equal = true;
        } else if (super.equals(obj) && obj instanceof CompoundAssertion) {
            // Beyond super.equals, two compounds are equal when their child lists match under
            // Util.equals, so the subclasses here only add a type check.
            equal = Util.equals(this.assertions, ((CompoundAssertion)obj).assertions);
        }
        return equal;
    }

    /**
     * Returns true at the first child that uses any of the given columns, and false when the list
     * is null or empty.
     */
    public boolean isUsingDataSource(Set<String> columns) {
        boolean ret = false;
        if (this.assertions != null && !this.assertions.isEmpty()) {
            Iterator<Assertion> it = this.assertions.iterator();
            while (it.hasNext()) {
                Assertion assertion = it.next();
                if (assertion.isUsingDataSource(columns)) {
                    ret |= true;
                    break;
                }
            }
        }
        return ret;
    }
}
