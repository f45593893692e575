/*
 * Declares an identified report option that can build its own view within an options view.
 */
package webtool.loadtest.sim.report;

import webtool.loadtest.sim.report.view.ReportOptionView;
import webtool.loadtest.sim.report.view.ReportOptionsView;

public interface ReportOption {
    String getID();

    void setID(String id);

    ReportOptionView createView(ReportOptionsView optionsView);
}
