/*
 * Shows a simulation's test information as read-only HTML. reload renders the report view through
 * the report exporter, then replaces the panel's contents with a scrollable text pane that offers
 * the inherited popup menu. updateMetrics stores new metrics on the descriptor and reloads, so the
 * page is rebuilt after each metrics change.
 */
package webtool.loadtest.sim.view;

import com.ellelia.gui.PopupUtil;
import com.ellelia.simulator.output.SimOutputDescriptor;
import com.ellelia.simulator.output.view.SimulationInfoView;
import com.ellelia.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import webtool.loadtest.sim.QOSReportAdapter;
import webtool.loadtest.sim.report.LoadTestReportException;
import webtool.loadtest.sim.report.LoadTestReportExporter;

public class LoadTestInfoView
	extends SimulationInfoView
	implements QOSReportAdapter {

	/**
	 * Source of the report data that the exporter reads on each reload.
	 */
	private LoadTestReportView ltReportView;

	public LoadTestInfoView(
		LoadTestReportView ltReportView,
		SimOutputDescriptor descriptor) {

		super(descriptor);

		this.ltReportView = ltReportView;
	}

	/**
	 * The export runs before removeAll, so a LoadTestReportException leaves the previous contents
	 * in place and is only logged.
	 */
	protected void reload() {

		final LoadTestReportExporter exporter = new LoadTestReportExporter();
		final ByteArrayOutputStream bout = new ByteArrayOutputStream();
		final OutputStreamWriter writer = new OutputStreamWriter(bout);
		try {
			exporter.exportTestInfoHTML(writer, ltReportView);
			final String html = new String(bout.toByteArray());
			removeAll();
			final String NL_CONTENT_TYPE = "text/html";
			final JTextPane text = new JTextPane();
			text.setEditable(false);
			text.setContentType(NL_CONTENT_TYPE);
			text.setText(html);
			text.addMouseListener(new MouseAdapter() {
				// The popup trigger is checked on both press and release because platforms differ
				// in which event carries it.
				public void mousePressed(MouseEvent e) {
					processPopup(e);
				}

				public void mouseReleased(MouseEvent e) {
					processPopup(e);
				}

				protected void processPopup(MouseEvent e) {
					if (e.isPopupTrigger()) {
						JPopupMenu menu = getPopupMenu(null);
						if (menu != null)
							PopupUtil.show(menu, text, e.getX(), e.getY());
					}
				}
			});
			final JScrollPane scroll = new JScrollPane(text, 20, 30);
			add(scroll, BorderLayout.CENTER);
		} catch (LoadTestReportException e) {
			AppLogger.logException(e);
		}
	}

	public void updateMetrics(Vector metrics) {

		// descriptor is inherited; the new metrics must be stored before reload exports them.
		descriptor.setMetrics(metrics);

		reload();
	}

}
