/*
 * Shows the columns of an aggregate data source and keeps that column list in step with the
 * sources chosen in an AggregatePanel. The viewer registers itself as that AggregatePanel's
 * add/remove listener, so each move between the two lists rebuilds the names from the current
 * selection. Reading data and creating the impl both use the panel's name-to-source map, resolved
 * against the owner of the control's data source.
 */
package com.ellelia.data;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JComponent;

class AggregateColumnViewerPanel extends ColumnViewerPanel implements ActionListener
{
    AggregatePanel panel;

    AggregateColumnViewerPanel(AggregatePanel ap, DataSourceControl dsc)
    {
        super(ap, dsc);
        insertNames(dsc.getDataSource().getCurrentData());
        panel = ap;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        insertNames(createDataFromColumnNames());
    }

    @Override
    protected JComponent getNorthComponent(JComponent component)
    {
        AggregatePanel ap = (AggregatePanel)component;
        ap.addAddRemoveListener(this);
        return ap;
    }

    private DataSourceOwner getDataSourceOwner()
    {
        return control.getDataSource().getOwner();
    }
    
    @Override
    protected Data readData() throws DataSourceException
    {
        return createImpl().readData(control.rows);
    }

    @Override
    protected DataSourceImpl createImpl()
    {
        return new AggregateDataSourceImpl(panel.getDataSourceMappings(), getDataSourceOwner());
    }

    @Override
    public Data createDataFromColumnNames()
    {
        Map mappings = panel.getDataSourceMappings();
        mappings = DataSourceUtil.resolveSources(mappings, getDataSourceOwner());
        return new AggregateData(mappings);
    }

    @Override
    public void setEnabled(boolean enable)
    {
        super.setEnabled(enable);
        // Keeps the lists and buttons of the selection panel enabled or disabled together with
        // this viewer.
        panel.setEnabled(enable);
    }
}
