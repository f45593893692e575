package com.ellelia.simulator.view.table;

import com.ellelia.simulator.view.ApplyableView;

/**
 * ApplyableTableView
 * Base class for the table views that can be applied.
 */
public abstract class ApplyableTableView extends ApplyableView {

    /**
     * This method stores the current selected TableField.
     *
     * @param field The selected DetailsTableField.
     */
    public abstract void setTableField(DetailsTableField field);

}
