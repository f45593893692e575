/*
 * Holds three counters for one import run: rule files found, rules added and rules skipped. Each
 * starts at zero. The increment methods raise one count by one, and the setters overwrite a count
 * outright.
 */
package webtool.policy;

public class PolicyConfigurationImportResults {

    private int rulesFound = 0;

    private int rulesSkipped = 0;

    private int rulesAdded = 0;

    public int getRulesFound() {
        return rulesFound;
    }

    public void setRulesFound(int rulesFound) {
        this.rulesFound = rulesFound;
    }

    public void incrementRulesFound() {
        this.rulesFound++;
    }

    public int getRulesSkipped() {
        return rulesSkipped;
    }

    public void setRulesSkipped(int rulesSkipped) {
        this.rulesSkipped = rulesSkipped;
    }

    public void incrementRulesSkipped() {
        this.rulesSkipped++;
    }

    public int getRulesAdded() {
        return rulesAdded;
    }

    public void setRulesAdded(int rulesAdded) {
        this.rulesAdded = rulesAdded;
    }

    public void incrementRulesAdded() {
        this.rulesAdded++;
    }

}
