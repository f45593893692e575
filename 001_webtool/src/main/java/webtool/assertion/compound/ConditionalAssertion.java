/*
 * Holds an if slot and a then slot, each optional, and passes validation outright when either is
 * missing. The slots are plain fields rather than a list, so getAssertions builds a fresh list on
 * each call. The setters make this node the child's parent branch. Configuration, summaries,
 * search fields and serialization treat the slots in if, then order and skip null ones.
 */
package webtool.assertion.compound;

import com.ellelia.tool.BatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import webtool.assertion.Assertion;
import webtool.assertion.AssertionConstants;
import webtool.assertion.AssertionList;
import webtool.assertion.AssertionSummary;
import webtool.assertion.IAssertionNode;
import webtool.assertion.compound.gui.ConditionalAssertionControl;
import webtool.assertion.gui.AssertionConfigurationHelper;
import webtool.assertion.gui.AssertionManager;

/**
 * Conditional Assertion that is composed of two Assertions. The first Assertion
 * is considered as an if condition. If the if condition is evaluated true, then
 * the second Assertion in considered as a then condition.
 */
public class ConditionalAssertion extends Assertion implements AssertionGroup {
    private static final String STR_CONDITIONAL_ASSERTION = AssertionConstants.get("conditional.assertion");

    private static final int VERSION = 1;

    /**
     * Either slot may be null; the methods below check for that before using a slot.
     */
    protected Assertion ifAssertion;
    protected Assertion thenAssertion;

    public ConditionalAssertion() {
    }

    public Assertion getIfAssertion() {
        return this.ifAssertion;
    }

    /**
     * A null argument empties the slot, and a non-null child gets this node as its parent branch;
     * setThenAssertion behaves the same way.
     */
    public void setIfAssertion(Assertion ifAssertion) {
        this.ifAssertion = ifAssertion;
        if (this.ifAssertion != null) {
            this.ifAssertion.setParentBranch(this);
        }
    }

    public Assertion getThenAssertion() {
        return this.thenAssertion;
    }

    public void setThenAssertion(Assertion thenAssertion) {
        this.thenAssertion = thenAssertion;
        if (this.thenAssertion != null) {
            this.thenAssertion.setParentBranch(this);
        }
    }

    /**
     * Builds a new list on each call from the non-null slots in if, then order, so it has zero to
     * two entries and adding to it does not change this node.
     */
    public AssertionList getAssertions() {
        AssertionList ret = new AssertionList(this);
        if (this.ifAssertion != null) {
            ret.add(this.ifAssertion);
        }
        if (this.thenAssertion != null) {
            ret.add(this.thenAssertion);
        }
        return ret;
    }

    public boolean contains(Assertion assertion) {
        // Slots are matched by identity, and a slot is searched further only if it is itself a
        // group. A null argument matches an empty slot, so contains(null) is true whenever either
        // slot is null.
        if (this.ifAssertion != assertion &&
            this.thenAssertion != assertion &&
            !(this.ifAssertion instanceof AssertionGroup && ((AssertionGroup)this.ifAssertion).contains(assertion)) &&
            !(this.thenAssertion instanceof AssertionGroup && ((AssertionGroup)this.thenAssertion).contains(assertion))) {
            return false;
        }
        return true;
    }

    public boolean removeAssertion(Assertion assertion) {
        boolean ret = false;

        // Every slot holding this exact instance is cleared. Nested groups are searched only if no
        // slot matched, the if slot first and the then slot only if that finds nothing. With a
        // null argument an already empty slot counts as a match, so the call returns true.
        if (this.ifAssertion == assertion) {
            this.ifAssertion = null;
            ret = true;
        }
        if (this.thenAssertion == assertion) {
            this.thenAssertion = null;
            ret = true;
        }

        if (!ret && this.ifAssertion instanceof AssertionGroup) {
            ret = ((AssertionGroup)this.ifAssertion).removeAssertion(assertion);
        }
        if (!ret && this.thenAssertion instanceof AssertionGroup) {
            ret = ((AssertionGroup)this.thenAssertion).removeAssertion(assertion);
        }
        return ret;
    }

    public void setConfigurationHelper(AssertionConfigurationHelper configurationHelper) {
        // Propagates the helper to both non-null slots so the whole subtree shares it.
        super.setConfigurationHelper(configurationHelper);
        if (this.ifAssertion != null) {
            this.ifAssertion.setConfigurationHelper(configurationHelper);
        }
        if (this.thenAssertion != null) {
            this.thenAssertion.setConfigurationHelper(configurationHelper);
        }
    }

    public AssertionManager createAssertionManager(Branch parentBranch) {
        return this.configurationHelper.createAssertionManager(this, parentBranch);
    }

    public AssertionSummary getSummary() {
        Vector<AssertionSummary> list = new Vector<AssertionSummary>();
        // Summary children follow if, then order but skip null slots, so a lone child summary does
        // not show which slot it came from.
        if (this.ifAssertion != null) {
            list.add(this.ifAssertion.getSummary());
        }
        if (this.thenAssertion != null) {
            list.add(this.thenAssertion.getSummary());
        }
        return new AssertionSummary(this.getName(), "", "", list);
    }

    public String getElementName() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public String getTypeName() {
        return STR_CONDITIONAL_ASSERTION;
    }

    public Component createControl(Branch parentBranch) {
        return new ConditionalAssertionControl(this, parentBranch);
    }

    public Vector getApplyableConfigurations() {
        return getAssertions().getVector();
    }

    /**
     * {@inheritDoc}
     */
    public List<SearchField> getSearchFields() {
        List<SearchField> ret = new ArrayList<SearchField>();
        if (this.ifAssertion != null) {
            ret.addAll(this.ifAssertion.getSearchFields());
        }
        if (this.thenAssertion != null) {
            ret.addAll(this.thenAssertion.getSearchFields());
        }
        return ret;
    }

    public boolean validate(IAssertionNode root, BatchContext context, Vector<String> errors) throws DetailedMessageException {
        boolean ret = true;

        // Passes unless both slots are set: with only an if assertion, nothing is evaluated and
        // true is returned. With both set, a failing if still yields true without running then,
        // keeping any errors the if added; a passing if returns the then result.
        if (null != this.ifAssertion && null != this.thenAssertion) {
            if (this.ifAssertion.validate(root, context, errors)) {
                ret = this.thenAssertion.validate(root, context, errors);
            }
        }

        return ret;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSuccessIndicator() {
        boolean ret = false;
        if (this.ifAssertion != null) {
            ret |= ifAssertion.isSuccessIndicator();
        }
        if (this.thenAssertion != null) {
            ret |= thenAssertion.isSuccessIndicator();
        }
        return ret;
    }

    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        byte version = in.readByteVersion();
        // Only VERSION itself is accepted; the base fields are read next, in the order
        // writeExternal wrote them.
        if (version > VERSION || version < VERSION) {
            throw new UnsupportedVersion(version);
        }

        super.readExternal(in);

        switch (version) {
            case 1:
                // Each slot follows its presence flag; a false flag leaves the slot as it was
                // rather than clearing it, and a child that is read is assigned directly, not
                // through the setter.
                if (in.readBoolean("ifAssertion")) {
                    this.ifAssertion = Assertion.readFrom(in, this);
                }
                if (in.readBoolean("thenAssertion")) {
                    this.thenAssertion = Assertion.readFrom(in, this);
                }
                break;
            default:
                throw new UnsupportedVersion(version);
        }
    }

    public void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        super.writeExternal(out);

        // After the base fields come, for the if slot and then the then slot, a presence flag
        // followed by the child only when the flag is true.
        out.writeBoolean((this.ifAssertion != null), "ifAssertion");
        if (this.ifAssertion != null) {
            this.ifAssertion.writeOn(out);
        }

        out.writeBoolean((this.thenAssertion != null), "thenAssertion");
        if (this.thenAssertion != null) {
            this.thenAssertion.writeOn(out);
        }
    }

    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj == this) {
            equal = true;
        } else if (super.equals(obj) && obj instanceof ConditionalAssertion) {
            ConditionalAssertion other = (ConditionalAssertion)obj;
            // Slots are compared pairwise, so two conditionals whose if and then children are
            // swapped are unequal.
            equal = Util.equals(this.ifAssertion, other.ifAssertion) &&
                    Util.equals(this.thenAssertion, other.thenAssertion);
        }
        return equal;
    }

    public boolean isUsingDataSource(Set<String> columns) {
        boolean ret = false;
        if (this.ifAssertion != null) {
            ret |= this.ifAssertion.isUsingDataSource(columns);
        }
        // The then slot is checked only when the if slot does not already use the columns.
        if (!ret && this.thenAssertion != null) {
            ret |= this.thenAssertion.isUsingDataSource(columns);
        }
        return ret;
    }
}
