package webtool.loadtest.sim.report.view;

import com.ellelia.simulator.view.ApplyableView;

/**
 * Editor card for one report option; the options view forwards tab selection to each card.
 */
public abstract class ReportOptionView extends ApplyableView {

	/**
	 * Selects the tab at the given index.
	 * @param index Index of the tab.
	 */
	public abstract void selectTab(int index);
}
