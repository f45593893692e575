/*
 * Shows the assets of a RegistryState in a selectable list and writes the selection back to that
 * state, notifying it of each change. The constructor builds the list through setAssets, which
 * sets the initial selection and then attaches listeners and layout. When the first asset is a
 * RegistryPolicy, the list is flattened so that each policy is followed by its assertions. Rows
 * that are disabled description providers, or policies, are never kept selected: initSelection
 * skips them and the selection listener removes them. isReady reports whether anything is
 * selected, so the wizard can gate its next step on it.
 */
package webtool.test.wizard;

import com.ellelia.gui.WizardCellRenderer;
import com.ellelia.gui.WizardChangeEvent;
import com.ellelia.gui.WizardDescriptionProvider;
import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.WizardPanel;
import com.ellelia.policy.RegistryAsset;
import com.ellelia.policy.RegistryPolicy;
import com.ellelia.util.ReadyProvider;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RegistryAssetsPanel extends WizardPanel implements ReadyProvider
{
    private JList assetsList;
    private RegistryState state;
    private int selectionMode;

    public RegistryAssetsPanel( RegistryState state, int selectionMode )
    {
        super( new GridBagLayout() );
        this.state = state;
        this.selectionMode = selectionMode;
        // The state must return a non-null vector, because setAssets calls size() on it.
        this.setAssets( state.getAssetDescriptios() );
        this.setEnabled(true);
    }

    public boolean isReady()
    {
        // Depends on the constructor having built assetsList through setAssets.
        return !this.assetsList.isSelectionEmpty();
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
    }

    /**
     * @param assets the assets to set
     */
    private void setAssets( Vector assets )
    {
        if ( this.assetsList != null ) {
            this.assetsList.removeAll();
        }
        this.removeAll();

        // init policy entries.
        RegistryAsset desc = null;
        // With an empty vector desc stays null, the instanceof test fails and a plain empty list
        // is built; initSelection then selects nothing and sends no notification.
        if ( assets.size() != 0 ) {
            desc = (RegistryAsset) assets.get( 0 );
        }

        // Only the first element decides the layout, and every element is then cast to
        // RegistryPolicy, so the vector is expected to hold policies only.
        if ( desc instanceof RegistryPolicy ) {
            Vector list = new Vector();
            Iterator itr = assets.iterator();
            // For policies P1 with assertions a1, a2 and P2 with b1, the list becomes P1, a1, a2,
            // P2, b1.
            while ( itr.hasNext() ) {
                RegistryPolicy policy = (RegistryPolicy) itr.next();
                list.add( policy );
                Vector asserts = policy.getAssertions();
                list.addAll( asserts );
            }
            assetsList = new JList( list );
        } else {
            assetsList = new JList( assets );
        }

        // Selection is set before addAssetsList attaches the selection listener, so these initial
        // changes fire no events; initSelection therefore applies and notifies the state itself.
        this.initSelection( assetsList );
        this.addAssetsList( assetsList );
    }

    private void addAssetsList( JList list )
    {
        // Works on the field rather than the parameter; setAssets passes that same list, so both
        // refer to one object.
        assetsList.setCellRenderer( new WizardCellRenderer() );
        assetsList.addMouseListener( new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if ( e.getClickCount() == 2 ) {
                    doDoubleClick(e);
                }
            }
        });

        assetsList.addListSelectionListener( new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e)
            {
                Object item = assetsList.getSelectedValue();

                if ( item instanceof WizardDescriptionProvider ) {
                    WizardDescriptionProvider wizardItem = (WizardDescriptionProvider) item;

                    // Enabled non-policy rows are accepted. Otherwise the offending rows are
                    // deselected, which fires this listener again with the reduced selection.
                    if ( wizardItem.isEnabled() && !(wizardItem instanceof RegistryPolicy) ) {
                        apply();
                        state.stateChanged( new WizardChangeEvent( e ) );
                    } else {
                        removeIllegalSelections();
                    }
                } else {
                    apply();
                    state.stateChanged( new WizardChangeEvent( e ) );
                }
            }
        });

        // use the panel specified GridBagLayout for simplicity
        // assume this GridBadLayout is used for current Container
        GridBagLayout bag = (GridBagLayout) this.getLayout();
        GridBagConstraints c = new GridBagConstraints();

        //Add a panel holder for the detail panel.
        c.insets.left = 2;
        c.insets.right = 2;
        c.insets.top = 2;
        c.insets.bottom = 2;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        // The scroll pane takes the rest of the row and both weights of 1, so it grows with the
        // panel.
        JScrollPane currentPanelScroll = new JScrollPane( assetsList );
        bag.setConstraints(currentPanelScroll, c);
        this.add( currentPanelScroll );
    }

    public void apply()
    {
        // Replaces the state's selection with every currently selected row, in list order.
        state.setSelectedAssetDescriptios( assetsList.getSelectedValues() );
    }

    private void doDoubleClick( MouseEvent e )
    {
        Object obj = assetsList.getSelectedValue();
        // If the double-clicked item is itself a wizard state, the selection is stored and that
        // item is notified; otherwise only the owning state is told.
        if ( obj instanceof WizardModelState ) {
            WizardModelState selected = (WizardModelState) obj;
            this.apply();
            selected.stateChanged( new WizardChangeEvent( e ) );
        } else {
            state.stateChanged( new WizardChangeEvent( e ) );
        }
    }

    private void initSelection( JList list )
    {
        list.setSelectionMode( selectionMode );
        ListModel model = list.getModel();

        if ( model.getSize() > 0 ) {
            // In interval modes every enabled non-policy row is preselected, for example rows 1, 2
            // and 4 of P1, a1, a2, P2, b1. In single-selection mode only the first row is
            // selected.
            if ( selectionMode == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                 || selectionMode == ListSelectionModel.SINGLE_INTERVAL_SELECTION ) {
                ListSelectionModel selectionModel = list.getSelectionModel();
                for ( int i=0; i < model.getSize(); i++ ) {
                    Object item = model.getElementAt( i );

                    if ( item instanceof WizardDescriptionProvider ) {
                        WizardDescriptionProvider wizardItem = (WizardDescriptionProvider) item;
                        if ( wizardItem.isEnabled() && !(wizardItem instanceof RegistryPolicy) ) {
                            selectionModel.addSelectionInterval( i, i );
                        }
                    }
                }
            } else {
                list.addSelectionInterval( 0, 0 );
            }

            this.apply();
            // Passes a null event, so the state's stateChanged has to accept null.
            this.state.stateChanged( null );
        }
    }

    private void removeIllegalSelections()
    {
        ListModel model = assetsList.getModel();

        for ( int i=0; i < model.getSize(); i++ ) {
            Object item = model.getElementAt( i );

            if ( item instanceof WizardDescriptionProvider ) {
                WizardDescriptionProvider wizardItem = (WizardDescriptionProvider) item;

                // Deselects disabled rows and policy rows one index at a time; rows that are not
                // description providers keep their selection.
                if ( !wizardItem.isEnabled() || (wizardItem instanceof RegistryPolicy) ) {
                    assetsList.removeSelectionInterval(i, i);
                }
            }
        }
    }
}
