/*
 * A Swing editor for a CustomMonitor. It shows a name panel, a table of channels with ID and
 * description, and a response area. Adding or modifying a channel opens an OK/Cancel dialog that
 * holds the ID, the description and the channel's script method control. Applying first checks for
 * a unique ID and a selected method, then adds a new channel to the monitor, updates its fields
 * and rebuilds the table. Sending a request runs the monitor's collect and appends each returned
 * value to the response area.
 */
package com.ellelia.monitor.custom.view;

import com.ellelia.monitor.MonitorConstants;
import com.ellelia.monitor.custom.CustomChannel;
import com.ellelia.monitor.custom.CustomMonitor;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.monitor.output.MonitorOutput;
import com.ellelia.monitor.view.MonitorView;
import com.ellelia.scripting.UserMethod;
import com.ellelia.scripting.UserMethodControl;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.simulator.view.OKCancelDialog;
import com.ellelia.swing.SwingUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class CustomMonitorView extends MonitorView {
	/**
	 * The label texts are looked up once, when the class loads.
	 */
	private static final String STR_CUSTOM_MONITOR = MonitorConstants.get("custom.monitor");
	private static final String STR_NAME = MonitorConstants.get("name");
	private static final String STR_CHANNELS = MonitorConstants.get("channels");
	private static final String STR_CHANNEL_ID = MonitorConstants.get("channel.id");
	private static final String STR_DESCRIPTION = MonitorConstants.get("description");
	
	private static final String STR_ADD_CHANNEL = MonitorConstants.get("add.channel");
	private static final String STR_MODIFY_CHANNEL = MonitorConstants.get("modify.channel");
	private static final String STR_NEW_CHANNEL = MonitorConstants.get("new.channel");
	private static final String STR_NO_METHOD_SELECTED = MonitorConstants.get("no.method.selected");
	private static final String STR_NO_OUTPUT_AVAILABLE_TO_APPEND = MonitorConstants.get("no.output.available.to.append");

	
	public CustomMonitorView(CustomMonitor monitor) {
		super(monitor);
		// init fills the table through refresh, so it depends on the superclass constructor having
		// stored the monitor.
		init();
	}

	protected void init() {
		setLayout(new BorderLayout());
		add(getHostPropsPanel(), BorderLayout.NORTH);
		add(getParamTableView(STR_CHANNELS), BorderLayout.CENTER);
		add(getResponseView(), BorderLayout.SOUTH);
		refresh();
	}

	protected JPanel getHostPropsPanel() {
		return getHostPropsPanel(STR_CUSTOM_MONITOR, STR_NAME);
	}
	
	protected DefaultTableModel getTableModel() {
		// The model starts with zero rows; refresh adds one row per channel.
		return new DefaultTableModel(new Object[] { 
				STR_CHANNEL_ID,
				STR_DESCRIPTION }, 0);
	}
	
	protected void showDialog(CustomChannel channel, final boolean modify) {
		// A null channel, such as one that a lookup by ID failed to find, opens no dialog.
		if(channel != null) {
			final CustomChannel fChannel = channel;
			final UserMethod channelMethod = fChannel.getChannelMethod();
			final UserMethodControl channelMethodControl = (UserMethodControl)channelMethod.createControl();
			Dimension d = null;
			Container parent = getParent();
			// This walks up the ancestors to the top container, and d keeps the size of the last
			// JFrame met on the way. The method control is then sized to 70% by 60% of that frame,
			// e.g. 1000x800 gives 700x480, or to 600x400 when no frame was found.
			while(true){
				if(parent.getParent() == null){
					if(d!=null){
						d = new Dimension((int)(d.width * 0.7),(int)(d.height * 0.6));
						channelMethodControl.setPreferredSize(d);
					}else
						channelMethodControl.setPreferredSize(new Dimension(600, 400));
					break;
				}
				if(parent.getParent() instanceof JFrame)
					d = parent.getParent().getSize();
				parent = parent.getParent();
			}
			
			JPanel namePanel = new JPanel();
			GridBagLayout bag = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			namePanel.setLayout(bag);
			// namePanel is a two-column grid: labels sit in column 0, and in column 1 fields
			// stretch to take the extra width.
			c.insets.left = 2;
			c.insets.right = 2;
			c.insets.top = 2;
			c.insets.bottom = 2;
			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.WEST;
			JLabel l = new JLabel(STR_CHANNEL_ID);
			bag.setConstraints(l, c);
			namePanel.add(l);
			
			final JTextField nameText = new JTextField(30);
			nameText.setText(fChannel.getID());
			c.gridx ++;
			c.weightx = 1.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			bag.setConstraints(nameText, c);
			namePanel.add(nameText);
			
			c.weightx = 0.0;
			c.fill = -1;
			c.gridx = 0;
			c.gridy ++;
			l = new JLabel(STR_DESCRIPTION);
			bag.setConstraints(l, c);
			namePanel.add(l);
			c.weightx = 1.0;
			c.gridx ++;
			c.fill = GridBagConstraints.HORIZONTAL;
			final JTextField descText = new JTextField(30);
			descText.setText(fChannel.getDescription());
			bag.setConstraints(descText, c);
			namePanel.add(descText);
			
			ApplyableView methodPanel = new ApplyableView() {
				// This returns null to allow the apply step, or otherwise a message. The ID must
				// differ from those of all other channels; the channel being edited is skipped, so
				// keeping its own ID passes. A new channel is not yet among the counters, so it is
				// never compared with itself.
				public String canApply() {
					String idCandidate = nameText.getText();
					
					//Monitor标识重复性检查
					for (Iterator iter = monitor.getCounters(); iter.hasNext();) {
						CustomChannel cc = (CustomChannel) iter.next();
						if (cc == fChannel) {
							continue;//更新时跳过检查自己
						} else {
							if (cc.getID().equals(idCandidate)) {
								return MonitorConstants.get("channel.with.id.already.exists", new Object[]{idCandidate});
							}
						}
					}//Monitor标识重复性检查结束
										
					// The control's edits are pushed into channelMethod before the method name is
					// checked, so those edits are already stored even when this check then
					// rejects.
					channelMethodControl.apply();
					//Validate Method Selection
					if(channelMethod.getUserMethodIdentifier().getMethodName() == null) {
						return STR_NO_METHOD_SELECTED;
					}
					return null;				
				}

				public void apply() {
					CustomMonitor cm = (CustomMonitor)monitor;
					// A new channel joins the monitor only here, when the dialog's values are
					// applied.
					if (!modify) {
						cm.addCounter(fChannel);					
					}
					// setID also resets the title, so the two stay equal after an edit.
					fChannel.setID(nameText.getText());
					fChannel.setDescription(descText.getText());
					CustomMonitorView.this.refresh();
				}
			};
			methodPanel.setLayout(new BorderLayout());
			methodPanel.add(channelMethodControl, BorderLayout.CENTER);
			methodPanel.add(namePanel, BorderLayout.NORTH);
			
			OKCancelDialog addParamDlg = null;
			// Adding and modifying use the same dialog and differ only in the title.
			if (modify) {
			    addParamDlg = OKCancelDialog.buildInstance(this, methodPanel, STR_MODIFY_CHANNEL);
			}
			else {
                addParamDlg = OKCancelDialog.buildInstance(this, methodPanel, STR_ADD_CHANNEL);    			    
			}
			
			addParamDlg.displayCenter(this);
		}
	}
		
	public void refresh() {
		super.refresh();
		
		Iterator iter = monitor.getCounters();
		while(iter.hasNext()) {
			CustomChannel channel = (CustomChannel)iter.next();
			
			// Each channel in the monitor's counter order becomes one row of ID and description.
			paramModel.addRow(new Object[] { 
					channel.getID(), 
					channel.getDescription() });
		}
		// Sending is possible only once at least one channel is listed.
		sendRequestBtn.setEnabled(paramModel.getRowCount() > 0);
	}

	protected void sendRequest() {
		// collect runs on the calling thread and invokes every channel's script. A null result
		// appends a notice instead of values.
		MonitorOutput output = monitor.collect();
		if(output != null) {
			Iterator iter = output.getValues();
			while(iter.hasNext()) {
				CounterValue value = (CounterValue)iter.next();
				responseArea.append(value.getID() + " = " + value.getValue() + "\n");
			}
		} else {
			responseArea.append(STR_NO_OUTPUT_AVAILABLE_TO_APPEND);
		}			
		// A separator line ends each request's output, so repeated requests stay distinguishable.
		responseArea.append("----------------------\n");
	}
	
	protected void addParameter() {
		// The constructor links the new UserMethod to the channel. The channel points to the
		// monitor as its parent, but it is added to the monitor's counters only when the dialog
		// applies.
		CustomChannel newChannel = new CustomChannel(STR_NEW_CHANNEL, new UserMethod());
		newChannel.setParentBranch(monitor);
		showDialog(newChannel, false);
	}
	
	protected void showParamModifyDlg(int selectedRow) {
		// The channel is found by the ID in column 0 of the selected row, which relies on channel
		// IDs being unique, as canApply requires.
		CustomChannel channel = (CustomChannel)monitor.getCounter(paramModel.getValueAt(selectedRow, 0).toString());
		showDialog(channel, true);
	}
	
    public void verify() {
        try {
            // The response area is cleared on the Swing event thread, and the call waits for that
            // before collecting. An interrupt or a failure of the clear is ignored, and the
            // request is still sent.
            SwingUtil.invokeAndWait(new Runnable() {
                public void run() {
                    responseArea.setText("");
                }
            });
        } catch (InterruptedException | InvocationTargetException e) {
        }
        sendRequest();
    }
	
}
