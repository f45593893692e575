package wizard.rule;

import java.io.IOException;

import com.ellelia.util.BaseLocation;
import com.ellelia.util.SerializationInput;

/**
 * A rule entry of a rule set file: the rule's location relative to the set, and whether the set
 * enables it.
 */
public class SummaryRuleInfo extends RuleInfo {

    public SummaryRuleInfo(BaseLocation location, String dictionaryName, RuleMetaData metaData,
            long timeInMillis, boolean enabled) {
        super(location, dictionaryName, metaData, timeInMillis);
        this.enabled = enabled;
    }

    public static SummaryRuleInfo create(RuleInfo info) {
        SummaryRuleInfo s = new SummaryRuleInfo(info.getLocation(), info.dictionaryName,
                info.getMetaData(), info.getTimeInMillis(), info.isEnabled());
        s.persistRelative = info.getPersistRelative();
        return s;
    }

    public static SummaryRuleInfo readSummary(SerializationInput in) throws IOException {
        return create(RuleInfo.readInfo(in));
    }

    /** Two entries are equivalent when they name the same location. */
    public boolean equals(Object obj) {
        return obj instanceof SummaryRuleInfo && matches((SummaryRuleInfo)obj);
    }

    public int hashCode() {
        return location == null ? 0 : location.hashCode();
    }
}
