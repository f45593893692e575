package wizard.rule;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import com.ellelia.file.BaseFile;
import com.ellelia.tcm.MasterFile;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;

/**
 * The rules an enforcer tool is made of: rule infos, possibly read from rule set files, which
 * are kept too so the tool can follow them.
 */
public class EnforcerRuleSet implements MasterFile {

    private static final String NL_RS = ".rs";

    private String name;
    private final Vector<RuleInfo> ruleList = new Vector<RuleInfo>();
    private Vector<FileRuleSet> fileRuleSets = new Vector<FileRuleSet>();

    public EnforcerRuleSet() {
    }

    public EnforcerRuleSet(String name) {
        this.name = name;
    }

    /** A set read from one rule set file. */
    public EnforcerRuleSet(BaseLocation ruleSet, String name) {
        this.name = name;
        addSetFile(ruleSet);
    }

    /** Rule files (.rule) and rule set files (.rs), read in order. */
    public EnforcerRuleSet(File[] files) {
        if (files != null) {
            Vector<BaseLocation> v = new Vector<BaseLocation>();
            for (File f : files) {
                v.add(new BaseFile(f));
            }
            add(v);
        }
    }

    private void addSetFile(BaseLocation ruleSet) {
        if (ruleSet == null) {
            return;
        }
        FileRuleSet set = new FileRuleSet(ruleSet, name, -1);
        fileRuleSets.add(set);
        if (name == null || name.length() == 0) {
            String n = ruleSet.getName();
            if (n != null && n.endsWith(NL_RS)) {
                n = n.substring(0, n.length() - NL_RS.length());
            }
            name = n;
        }
        for (RuleInfo info : set.readRuleInfos()) {
            add(info);
        }
    }

    /** Adds each location: rule set files with all their rules, other files as one rule. */
    public void add(Vector<BaseLocation> locations) {
        for (BaseLocation loc : locations) {
            String n = loc.getName();
            if (n != null && n.toLowerCase().endsWith(NL_RS)) {
                addSetFile(loc);
            } else {
                RuleInfo info = Rule.readRuleInfo(loc);
                if (info != null) {
                    add(info);
                } else {
                    AppLogger.firewall("Unable to read rule: " + loc);
                }
            }
        }
    }

    public void add(RuleInfo info) {
        ruleList.add(info);
    }

    public void addRule(RuleInfo info) {
        add(info);
    }

    public Iterator<RuleInfo> getRuleList() {
        return ruleList.iterator();
    }

    public int size() {
        return ruleList.size();
    }

    public String getName() {
        return name;
    }

    public Vector<FileRuleSet> getFileRuleSets() {
        return fileRuleSets;
    }

    public void setFileRuleSets(Vector<FileRuleSet> sets) {
        fileRuleSets = sets;
    }

    /** Whether the first rule set file asks its enforcer to follow it exactly (correspondence 2). */
    public boolean isHardCorrespondence() {
        return fileRuleSets != null && fileRuleSets.size() > 0
            && fileRuleSets.elementAt(0).getCorrespondence() == 2;
    }

    public String getTCMDisplayName() {
        return name;
    }

    /** The rule set files and every rule file they name. */
    public Iterator getReferencedFiles() {
        Vector<BaseLocation> v = new Vector<BaseLocation>();
        if (fileRuleSets != null) {
            for (FileRuleSet set : fileRuleSets) {
                if (set.getLocation() != null) {
                    v.add(set.getLocation());
                }
            }
        }
        for (RuleInfo info : ruleList) {
            if (info.getLocation() != null && !v.contains(info.getLocation())) {
                v.add(info.getLocation());
            }
        }
        return v.iterator();
    }

    /** The content of the referenced file with this path, or null. */
    public InputStream getStreamForTCM(String referencedFilePathForUpload) {
        for (Iterator it = getReferencedFiles(); it.hasNext(); ) {
            BaseLocation loc = (BaseLocation)it.next();
            if (loc.getAbsolutePath() != null && loc.getAbsolutePath().equals(referencedFilePathForUpload)) {
                try {
                    return loc.openInputStream();
                } catch (IOException e) {
                    AppLogger.logException(e);
                    return new ByteArrayInputStream(new byte[0]);
                }
            }
        }
        return null;
    }
}
