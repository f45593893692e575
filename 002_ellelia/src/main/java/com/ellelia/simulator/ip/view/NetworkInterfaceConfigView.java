package com.ellelia.simulator.ip.view;

import com.ellelia.app.Lockable;
import com.ellelia.simulator.ip.IPAddress;
import com.ellelia.simulator.ip.NetworkInterfaceConfig;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * NetworkInterfaceConfigView is used to edit the IP configuration options for
 * one specific network interface.
 *   
 */
public class NetworkInterfaceConfigView extends JPanel implements Lockable
{
    private static final String STR_USE_ALL = ResourceBundleManager.getString("use.all.ip.addresses.of.interface");
    private static final String STR_SELECT_IP_ADDRESSES = ResourceBundleManager.getString("select.ip.addresses");
    private static final String STR_SELECTION = ResourceBundleManager.getString("selection");
    private static final String STR_IP_ADDRESS = ResourceBundleManager.getString("ip.address");
    private static final String STR_AT_LEAST_ONE_ADDRESS = ResourceBundleManager.getString("at.least.one.ip.address");
    private static final String STR_NOTICE = ResourceBundleManager.getString("notice");
    private static final String STR_SELECT_ALL = ResourceBundleManager.getString("select.all");
    private static final String STR_UNSELECT_ALL = ResourceBundleManager.getString("unselect.all.but.first");

    /**
     * Rows come from the live config; the saved config holds the addresses kept by the user, and
     * an empty saved list means all addresses are used.
     */
    protected NetworkInterfaceConfig liveInterfaceConfig;
    protected NetworkInterfaceConfig savedInterfaceConfig;
    protected JPanel ipSelectionPanel;
    protected JTable table;
    protected JRadioButton allIPsOption;
    protected JRadioButton customIPsOption;
    protected JButton selectAllBtn;
    protected JButton unselectAllBtn;
    
// ---------------------------------------------------------------------------

    public NetworkInterfaceConfigView(NetworkInterfaceConfig liveInterfaceConfig, NetworkInterfaceConfig savedInterfaceConfig)
    {
        this.liveInterfaceConfig = liveInterfaceConfig;
        this.savedInterfaceConfig = savedInterfaceConfig;
        init();
    }
    
    protected void init()
    {   
        // user selects whether all vus machines will have the host ips apply 
        // to them or whether we will allow the user to select which addresses
        // we can pick from. default is to allow all.
        allIPsOption = new JRadioButton(STR_USE_ALL); 
        allIPsOption.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Drops the table from view and switches the saved config to all addresses; the
                // table is rebuilt if custom is chosen again.
                if (ipSelectionPanel != null)
                {
                    remove(ipSelectionPanel);
                }
                savedInterfaceConfig.setUseAllIPAddresses();
                
                revalidate();
                repaint();
            }
        });
        
        customIPsOption = new JRadioButton(STR_SELECT_IP_ADDRESSES);
        customIPsOption.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // An empty saved list means all addresses, so it is first filled from the live
                // list; the table then starts fully checked and unchecking removes entries.
                if (savedInterfaceConfig.getIPAddresses().size() == 0)
                {
                    savedInterfaceConfig.copyIPAddresses(liveInterfaceConfig);
                }
                
                if (ipSelectionPanel != null)
                {
                    remove(ipSelectionPanel);
                }
                ipSelectionPanel = getIpSelectionPanel();
                add(ipSelectionPanel, BorderLayout.CENTER);
                
                revalidate();
                repaint();
            }
        });
        
        ButtonGroup ipModeGroup = new ButtonGroup();
        ipModeGroup.add(allIPsOption);
        ipModeGroup.add(customIPsOption);
        
        JPanel ipModePanel = new JPanel();
        ipModePanel.add(allIPsOption);
        ipModePanel.add(customIPsOption);
        
        setLayout(new BorderLayout());
        add(ipModePanel, BorderLayout.NORTH);
        
        // An empty saved list starts in all-addresses mode with no table; setSelected fires no
        // listener, so the table for the custom branch is built directly.
        if (savedInterfaceConfig != null && savedInterfaceConfig.getIPAddresses().size() == 0)
        {
            allIPsOption.setSelected(true);
        }
        else
        {
            customIPsOption.setSelected(true);
            ipSelectionPanel = getIpSelectionPanel();
            add(ipSelectionPanel, BorderLayout.CENTER);
        }
    }
    
    protected JPanel getIpSelectionPanel()
    {
        // table model for addresses with checkboxes for selection / unselection
        AbstractTableModel ipSelectionModel = new AbstractTableModel()
        {
            private String[] colNames = new String[]{STR_SELECTION, STR_IP_ADDRESS};
            
            public int getColumnCount()
            {
                return colNames.length;
            }
            
            public int getRowCount()
            {
                // The row count follows the live addresses, not the saved ones.
                int rowCount = liveInterfaceConfig.getIPAddresses().size();
                return rowCount;
            }
            
            public String getColumnName(int col)
            {
                return colNames[col];
            }
            
            public Object getValueAt(int row, int col)
            {
                // default
                Object value = null;
                
                // get the address value
                IPAddress address = (IPAddress)liveInterfaceConfig.getIPAddresses().elementAt(row);
                
                // 0'th column is checkbox. if no selection has been made then 
                // default to all selected. otherwise use saved selection
                if (col == 0)
                {
                    // A row is checked when the saved list contains the live address, which
                    // depends on IPAddress equality; an empty saved list shows every row checked.
                    if (savedInterfaceConfig.getIPAddresses().size() > 0)
                    {
                        value = new Boolean(savedInterfaceConfig.getIPAddresses().contains(address));
                    }
                    else
                    {
                        value = new Boolean(true);
                    }
                }
                else
                {
                    value = address;

                }

                return value;
            }
            
            public Class getColumnClass(int c)
            {
                // The class is taken from row 0, so column 0 reports Boolean and renders as a
                // checkbox; this needs at least one live address.
                return getValueAt(0, c).getClass();
            }
            
            public boolean isCellEditable(int row, int col)
            {
                // Only the checkbox column is editable; the address column is display only.
                if (col == 0)
                {
                    return true;
                }
                
                return false;
            }
            
            // Checking adds the live address to the saved list; unchecking removes it, and each
            // change refreshes the buttons.
            public void setValueAt(Object value, int row, int col)
            {
                // get the new value for this row and the address associated
                // with the row
                Boolean select = (Boolean)value;
                IPAddress ipAddress = (IPAddress)liveInterfaceConfig.getIPAddresses().elementAt(row);
                
                // if we select it, then add it to the list. otherwise remove
                // it from the list
                if(select)
                {
                    try
                    {
                        // If the copy fails the error is logged and nothing is added, so the row
                        // stays unchecked.
                        savedInterfaceConfig.addIPAddress((IPAddress)CopyUtil.copy(ipAddress));
                    }
                    catch(CopyFailedException e)
                    {
                        Log.general().error(e.getMessage(), e);
                    }
                }
                else 
                {
                    // must always have at least one address! if only one address
                    // remains, then show a dialog indicating this to the user
                    if (savedInterfaceConfig.getIPAddresses().size() <= 1 && savedInterfaceConfig.contains(ipAddress))
                    {
                        JOptionPane.showMessageDialog(NetworkInterfaceConfigView.this,
                                                      STR_AT_LEAST_ONE_ADDRESS,
                                                      STR_NOTICE,
                                                      JOptionPane.WARNING_MESSAGE);
                    }
                    else
                    {
                        // more than one address exists, remove this one from 
                        // the interface list.
                        savedInterfaceConfig.removeIPAddress(ipAddress);
                    }
                }
                enableButtons();
            }
        };
        
        // create the actual table from the ip selection model
        table = new JTable(ipSelectionModel);
        // Keeps the checkbox as the first visible column.
        table.getTableHeader().setReorderingAllowed(false);
        
        // create a panel to house the table
        JPanel ipConfigPanel = new JPanel(new BorderLayout());
        ipConfigPanel.add(new JScrollPane(table), BorderLayout.CENTER);
        
        // add util buttons
        JPanel selectionPanel = new JPanel();
        selectAllBtn = new JButton(STR_SELECT_ALL);
        selectAllBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // get how many rows there are
                int rowCount = table.getModel().getRowCount();
                
                // select all rows by triggering the table model
                for (int i = 0; i < rowCount; i++)
                {
                    // Goes through setValueAt so each row updates the saved config exactly as a
                    // user click would.
                    table.getModel().setValueAt(new Boolean(true), i, 0);
                }

                table.revalidate();
                table.repaint();
             }
        });
        unselectAllBtn = new JButton(STR_UNSELECT_ALL);
        unselectAllBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // get how many rows there are
                int rowCount = table.getModel().getRowCount();
                
                // unselect all rows but the first by triggering the table model
                for (int i = 0; i < rowCount; i++)
                {
                    // the first item must always be selected
                    if (i == 0)
                    {
                        // Row 0 is checked before the others are cleared, so the first address
                        // always stays in the saved list.
                        table.getModel().setValueAt(new Boolean(true), i, 0);
                    }
                    else
                    {
                        table.getModel().setValueAt(new Boolean(false), i, 0);
                    }
                }

                table.revalidate();
                table.repaint();
            }            
        });
        selectionPanel.add(selectAllBtn);
        selectionPanel.add(unselectAllBtn);
        ipConfigPanel.add(selectionPanel, BorderLayout.SOUTH);
        
        // enable / disable buttons
        enableButtons();
        
        return ipConfigPanel;

    }
    
    /**
     * While the table is enabled, select all is enabled while any row is unchecked; unselect all is
     * enabled unless only row 0 is checked. Example: rows [true, false, false] enable select all and
     * disable unselect all.
     */
    protected void enableButtons()
    {
        // table is null until the IP table has been built, so nothing happens before that.
        if (table != null)
        {
            // check a row, toggle whether we should enable if anything is left  
            // to be selected or unselected
            if (table.getModel().getRowCount() > 0)
            {
                // enable select all if not all rows are selected
                boolean allSelected = true;
                for (int i = 0; i < table.getModel().getRowCount(); i++)
                {
                    Boolean b = (Boolean)table.getModel().getValueAt(i, 0);
                    if (!b.booleanValue())
                    {
                        allSelected = false;
                        break;
                    }
                }
                selectAllBtn.setEnabled(!allSelected && table.isEnabled());

                // enable unselect all if not all rows but the first are unselected
                boolean onlyFirstSelected = false;
                // the first address must be selected
                boolean firstSelected = ((Boolean)table.getModel().getValueAt(0, 0)).booleanValue();
                if (firstSelected)
                {
                    onlyFirstSelected = true;
                    for (int i = 1; i < table.getModel().getRowCount(); i++)
                    {
                        Boolean b = (Boolean)table.getModel().getValueAt(i, 0);
                        if (b.booleanValue())
                        {
                            onlyFirstSelected = false;
                            break;
                        }
                    }
                }
                unselectAllBtn.setEnabled(!onlyFirstSelected && table.isEnabled());
            }
            else
            {
                // With no rows there is nothing to select or unselect.
                selectAllBtn.setEnabled(false);
                unselectAllBtn.setEnabled(false);
            }
        }
    }

// ***************************************************************************

    public void lock()
    // -----------------------------------------------------------------------
    {
        allIPsOption.setEnabled(false);
        customIPsOption.setEnabled(false);
        
        // The table exists only once the custom IP panel has been built.
        if(table != null)
        {
            table.setEnabled(false);
        }
        
        enableButtons();
    }

// ***************************************************************************

    public void unlock()
    // -----------------------------------------------------------------------
    {
        allIPsOption.setEnabled(true);
        customIPsOption.setEnabled(true);

        if(table != null)
        {
            table.setEnabled(true);
        }

        // The button states are recomputed from the current selection after re-enabling.
        enableButtons();
    }
} // end NetworkInterfaceConfigView class
