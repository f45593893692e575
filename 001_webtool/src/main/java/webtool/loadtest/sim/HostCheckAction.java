package webtool.loadtest.sim;

import com.ellelia.simulator.Instance;
import com.ellelia.simulator.InstanceException;
import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.view.InstanceInfoView;
import com.ellelia.starter.view.CancellableAction;
import com.ellelia.starter.view.HostProgressView;
import com.ellelia.starter.view.ObjectRunnable;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;

import webtool.app.WebtoolConstants;
import webtool.loadtest.LoadTestTab;
import webtool.loadtest.LoadTestTree;
import webtool.loadtest.SettingNode;

/**
 * Checks each instance in turn: it connects, pings, disconnects, then compares the version the
 * host reports with the expected one and logs one message per host.
 */
public class HostCheckAction extends CancellableAction {

	protected String version;
	protected Vector instances;

	/**
	 * Creates an action window to visualize the start of the 'long' operation.
	 * @param userAction a runnable to perform the actual task
	 * @param decoration the view for decorating the action window
	 * @param title a title for the action window
	 * @param version the version the remote hosts are expected to report
	 * @param instances the instances to be checked
	 */
	public HostCheckAction(ObjectRunnable userAction, JComponent decoration, String title, String version, Vector instances) {
		super(userAction, decoration, title);
		this.version = version;
		this.instances = instances;
	}

	protected Runnable wrapUserAction(ObjectRunnable userAction) {
		return new Runnable() {
			public void run() {

				final HostProgressView progress = (HostProgressView) decoration;
				final LoadTestTree ltt = LoadTestTab.getTab().getTree();

				Iterator iter = instances.iterator();
				while(iter.hasNext()) {
					final Instance instance = (Instance) iter.next();
					// Every instance is put into state -1 before the first ping, so the repaint
					// below marks all hosts at once rather than one by one.
					instance.setState(-1);
				}
				// Repaint the tree to mark disabled hosts for the time of a test
				ltt.revalidate(); ltt.repaint();

				iter = instances.iterator();
				// An interrupt stops the check before the next host. The dialog below is still
				// disposed.
				while(iter.hasNext() && !Thread.currentThread().isInterrupted()) {
					final Instance instance = (Instance) iter.next();
					// Progress advances twice per host: once here before the ping, and once after
					// it.
					SwingUtil.invokeSoonest(new Runnable() {
						public void run() {
							progress.incrementProgress();
							progress.setHost(instance.getInfo().toString());
						}
					});

					try {
						instance.init();
						String remoteVersion;
						try {
							remoteVersion = instance.ping();
						} finally {
							instance.uninit();
						}

						// Only a mismatch changes the state here, to 0. A null reported version
						// counts as a mismatch. The expected version must not be null.
						if (!version.equals(remoteVersion)) {
							instance.setState(0);
							AppLogger.showMessage(WebtoolConstants.get("version.mismatch.compound",
									instance.getInfo(),
									remoteVersion));
						} else {
							AppLogger.showMessage(WebtoolConstants.get("ready.compound",
									instance.getInfo()));
						}
					} catch (InstanceException ie) {
						String msg = ie.getMessage();
						// Exceptions without a message fall back to toString, so the log line
						// always has text after the host name.
						if (msg == null) {
							msg = ie.toString();
						}
						AppLogger.showMessage(instance.getInfo() + " - " + msg);
					}

					finally {
						// This runs after success, mismatch or failure alike. It refreshes the
						// open view of every tree node whose InstanceInfo equals this instance's.
						Vector<SettingNode> machineNodes = ltt.getMachineNodes();
						for (SettingNode machineNode : machineNodes) {
							InstanceInfo ii = (InstanceInfo) machineNode.getUserObject();
							if (ii.equals(instance.getInfo())) {
								InstanceInfoView iiView = ii.getCurrentView();
								if (iiView != null) {
									iiView.refresh();
								}
							}
						}
					}

					SwingUtil.invokeSoonest(new Runnable() {
						public void run() {
							progress.incrementProgress();
							// Repaint the tree to mark disabled hosts for the time of a test
							ltt.revalidate(); ltt.repaint();
						}
					});
				}

				// This is reached both after the last host and after an interrupt.
				SwingUtil.invokeSoonest(new Runnable() {
					public void run() {
						actionDialog.dispose();
					}
				});
			}
		};
	}
}
