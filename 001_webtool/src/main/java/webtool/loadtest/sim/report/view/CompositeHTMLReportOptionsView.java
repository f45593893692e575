/*
 * Supplies the option list for the composite HTML report options view. Options stored on the
 * parent graph view are reused. When there are none, up to three defaults are built for the
 * tests-completed, test-errors and average-time Y parameters. In both cases every returned option
 * is then stamped with this view's ID.
 */
package webtool.loadtest.sim.report.view;

import com.ellelia.util.AppLogger;

import java.util.Iterator;
import java.util.Vector;

import webtool.loadtest.sim.report.HTMLCompositeReportOption;
import webtool.loadtest.sim.report.ReportOption;
import webtool.loadtest.sim.view.DetailedReportGraphView;

public class CompositeHTMLReportOptionsView extends ReportOptionsView
{	
	public CompositeHTMLReportOptionsView(CompositeReportGraphView view)
	{
		super(view);
		init();
	}
	
	protected ReportOption createOption(String title)
	{
		return new HTMLCompositeReportOption(title);
	}

	protected ReportOption createDefaultOption(int t)
	{
		// The int argument is ignored, and every default option starts with an empty name.
		return new HTMLCompositeReportOption("");
	}

	protected Vector getReportOptions()
	{
		Vector options = parentView.getReportOptions();

		// A null list and an empty list are handled alike: a new Vector replaces either.
		if (options == null || ((options != null) && (options.size() == 0)))
		{
			options = new Vector();
			
			int nOptions = 3;
			String[] yParams = ((CompositeReportGraphView)parentView).getYParams();	
			for (int i = 0; i < nOptions; i++)
			{
				int paramIndex = 0;
				
				switch (i)
				{
					case 0:
						paramIndex = indexOf(yParams, DetailedReportGraphView.PARAM_TESTS_COMPLETED);
						break;
					case 1:
						paramIndex = indexOf(yParams, DetailedReportGraphView.PARAM_TESTS_ERRORS);
						break;
					case 2:
						paramIndex = indexOf(yParams, DetailedReportGraphView.PARAM_AVG_TIME);
						break;
				}
				
				// Rejects the -1 that indexOf returns for a missing label; for example, if average
				// time is absent from yParams, only two defaults are created and one log entry is
				// written.
				if (paramIndex >= 0 && paramIndex < yParams.length)
				{
					String optionTitle = yParams[paramIndex];
					// The option takes the Y label as its name, so its title matches its Y axis.
					HTMLCompositeReportOption option = new HTMLCompositeReportOption(optionTitle);
					option.setYParamIndex(paramIndex);
					options.add(option);
				}
				else
				{
					AppLogger.firewall("Parameter length out of range.");
				}
			}			
		}
		
		Iterator iter = options.iterator();
		while(iter.hasNext())
		{
			ReportOption option = (ReportOption)iter.next();
			// This also runs on reused options, so options read from the parent view get this
			// view's ID too.
			option.setID(getID());
		}
		return options;
	}
	
	/** Returns the index of the last element equal to toFind, or -1 if none matches. */
	private int indexOf(String[] strings, String toFind)
	{
		int index = -1;
		
		for (int i = 0; i < strings.length; i++)
			if (strings[i].equals(toFind))
				index = i;
		
		return index;
	}

	public void selectTab(int i)
	{
	}
}
