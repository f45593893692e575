/*
 * Asks which detailed graphs to add to the HTML report of a run, then builds the report and opens
 * it in the browser. The constructor does all the asking: without detailed results it goes
 * straight to a plain report, otherwise it offers one graph control per legend entry, with buttons
 * to add or drop controls, and collects their options on OK. viewReport runs on a new thread and
 * holds the application lock while it renders each chosen graph to a GIF beside a temporary HTML
 * file and writes the report, and it shows the file only after unlocking.
 */
package webtool.monkey.gui;

import com.ellelia.app.Lock;
import com.ellelia.gui.ImageUtil;
import com.ellelia.swing.ScrollablePanel;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ThreadUtil;
import com.ellelia.util.Util;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.monkey.MonkeyReport;
import webtool.tfm.TempFile;

public class ReportOptions
{
	private static final String STR_MORE_GRAPHS_TO_CREATE_ = WebtoolConstants.get("more.graphs");
	private static final String STR_LESS_GRAPHS_TO_CREATE_ = WebtoolConstants.get("less.graphs");
	private static final String STR_PLEASE_SELECT_THE_DES = WebtoolConstants.get("selected.detailed.graphs");

	private static final String NL_REPORT = "report";
	private static final String NL_HTML_REPORT = "HTML report";
	private static final String NL_HTML = ".html";



	private static final String NL_DETAILS = "details";
	private static final String NL_GIF = ".gif";

	public ReportOptions(final ReportWindow rw)
	{
		final MonkeyReport report = rw.getReport();
		// Without a detailed report there is nothing to choose, so the dialog is skipped and the
		// report is built with no graphs.
		if (!report.hasDetailedReport())
		{
			new Thread()
			{
				public void run()
				{
					// viewReport runs off the calling thread after a 100 ms pause; null options
					// means no graph images.
					ThreadUtil.sleep(100);
					viewReport(rw, null);
				}
			}.start();
			return;
		}

		// The visible height is capped at 400 pixels, so many controls scroll instead of growing
		// the dialog.
		final JPanel panel = new ScrollablePanel() {
			public Dimension getPreferredScrollableViewportSize()
			{
				Dimension d = getPreferredSize();
				return new Dimension(d.width, 400);
			}
		};
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		final String[] yOptions = DetailedResults.getLegend(report);
		// oc holds the controls in the order they were added, and the less button removes from its
		// end.
		final Vector oc = new Vector();
		JPanel buttons = new JPanel();
		JButton more = new JButton(STR_MORE_GRAPHS_TO_CREATE_);

		more.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// Extra controls get index -1, while the loop below seeds control i with
						// legend entry i.
						OptionsControl c = new OptionsControl(report, yOptions, -1);
						oc.add(c);
						panel.add(c);
						panel.revalidate();
						panel.repaint();
					}
				});
		buttons.add(more);
		JButton less = new JButton(STR_LESS_GRAPHS_TO_CREATE_);
		less.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// Does nothing once every control has been removed.
						if (oc.size() > 0)
						{
							OptionsControl c = (OptionsControl)oc.lastElement();
							oc.remove(c);
							panel.remove(c);
							panel.revalidate();
							panel.repaint();
						}
					}
				});
		buttons.add(less);
		panel.add(buttons);

		for (int i = 0; i < yOptions.length; i++)
		{
			OptionsControl c = new OptionsControl(report, yOptions, i);
			oc.add(c);
			panel.add(c);
		}
		JScrollPane scroll = new JScrollPane(panel);
		if (JOptionPane.showConfirmDialog(rw.getComponent(), scroll,
			STR_PLEASE_SELECT_THE_DES, JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
		{
			final Vector options = new Vector();
			for (Iterator it = oc.iterator(); it.hasNext();)
			{
				OptionsControl c = (OptionsControl)it.next();
				Options o = c.getOptions();
				// Controls yielding null are dropped, and Options that are equal by equals are
				// kept once, so a graph chosen twice is rendered once.
				if (o != null && !options.contains(o))
				{
					options.add(o);
				}
			}
			new Thread()
			{
				public void run()
				{
					ThreadUtil.sleep(100);
					viewReport(rw, options);
				}
			}.start();
		}
	}

	void viewReport(ReportWindow rw, Vector options)
	{
		File index = null;
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		app.lock(new Lock(NL_HTML_REPORT, app.getLockWatcher(NL_HTML_REPORT)));
		try
		{
			TempFile tf = app.getTempFilename(rw.getTitle()+" "+NL_REPORT, NL_HTML);
			// The temporary HTML file is marked for deletion, and the graph images are written
			// into its directory.
			tf.setAlwaysDelete(true);
			index = tf.getFile();
			File[] details = null;
			if (options != null && options.size() > 0)
			{
				JDialog dialog = null;
				try
				{
					DetailedResults dr = new DetailedResults(rw, null, null);
					// The graph panel is placed in a packed but never shown dialog, so it has a
					// laid-out size before being saved as an image.
					dialog = new JDialog();
					dialog.getContentPane().add(dr.mainPanel);
					dialog.pack();
					details = new File[options.size()];
					for (int i = 0; i < details.length; i++)
					{
						// An interrupt stops rendering, and the remaining entries of details stay
						// null.
						if (Thread.interrupted()) break;
						Options o = (Options)options.elementAt(i);
						if (dr.showGraph(o.x, o.y, o.displayed, false, null, o.showHits, o.logScale))
						{
							dr.mainPanel.validate();
							// Images are numbered by option position: three options give
							// details0.gif, details1.gif and details2.gif.
							details[i] = new File(index.getParentFile(), NL_DETAILS+i+NL_GIF);
							try
							{
								ImageUtil.saveAs(details[i], dr.mainPanel);
							}
							catch (AWTException e)
							{
								AppLogger.logException(e);
								// A failed save, like a graph that showGraph rejects, leaves that
								// slot null while the other images are still passed on.
								details[i] = null;
							}
						}
					}
				}
				catch (IOException e)
				{
					AppLogger.logException(e);
					// An IOException here drops all images, but the report is still written
					// without them.
					details = null;
				}
				finally
				{
					if (dialog != null) dialog.dispose();
				}
			}
			MonkeyReport report = rw.getReport();
			report.createHTMLReport(index, details);
		}
		catch (IOException ioe)
		{
			AppLogger.logException(ioe);
			// If the report cannot be written, the error is shown and the browser is not opened;
			// the finally block still releases the lock.
			AppLogger.showMessage(WebtoolConstants.get("unable.to.create.compound", Util.getMessage(ioe)), JOptionPane.ERROR_MESSAGE);
			return;
		}
		finally
		{
			app.unlock();
		}
		// The browser opens only after the lock is released.
		if (index != null) WebtoolApp.getBrowser().show(index);
	}

}
