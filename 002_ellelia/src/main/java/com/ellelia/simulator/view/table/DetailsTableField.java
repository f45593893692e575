package com.ellelia.simulator.view.table;

import com.ellelia.simulator.view.TimeString;

/**
 * DetailsTableField
 * This class implements a field of the table in the details view.
 * Each field has a time and an Integer value.
 * Each field stores the position (row, col) of the field and a
 * reference to the view that is hosting the table.
 */
public class DetailsTableField {

    /**
     * Either may be null; isBlank reports that.
     */
    private TimeString time;
    private Integer value;
    private TableFieldBrowser parentView;
    private int row;
    private int col;

    /**
     * Default constructor
     */
    public DetailsTableField() {
    }

    /**
     * Constructor
     * @param time the time
     * @param value the value
     * @param row the row number in the table
     * @param col the column number in the table
     * @param parentView the view that is hosting the table
     * the field is placed
     */
    public DetailsTableField(TimeString time,
            Integer value,
            int row,
            int col,
            TableFieldBrowser parentView) {
        this.time = time;
        this.value = value;
        // Needed by getRightField and getLeftField.
        this.parentView = parentView;
        this.row = row;
        this.col = col;
    }

    /**
     * This method returns the time of the field.
     * @return the time of the field
     */
    public TimeString getTime() {
        return time;
    }

    /**
     * This method returns the Integer value of the field.
     * @return the Integer value of the field
     */
    public Integer getValue() {
        return value;
    }

    /**
     * This method sets the TimeString of the
     * field.
     * @param time the TimeString of the field
     */
    public void setTime(TimeString time) {
        this.time = time;
    }

    /**
     * This method sets the Integer of the field.
     * @param value the Integer value of the field
     */
    public void setValue(Integer value) {
        this.value = value;
    }

    /**
     * This method returns the row number in the table.
     * @return the row number in the table
     */
    public int getRow() {
        return row;
    }

    /**
     * This method returns the column number in the table.
     * @return the column number in the table
     */
    public int getColumn() {
        return col;
    }

    /**
     * Tells if the field is still empty.
     * @return true if the time or the value is missing, false otherwise
     */
    public boolean isBlank() {
        // Blank when either the time or the value is missing.
        if (time == null
                || value == null) {
            return true;
        }
        return false;
    }

    /**
     * Tells if this is the first field, i.e. its time is
     * zero seconds.
     * @return true if this is the first field
     */
    public boolean isFirstField() {
        // A null time is never the first field.
        if (time != null
                && time.getTimeSeconds() == 0) {
            return true;
        }
        return false;
    }

    /**
     * This method returns the field in the table to the right
     * of this one, as provided by the hosting view.
     * @return the field to the right of this one
     */
    public DetailsTableField getRightField() {
        // Uses the hosting view. A field made with the no-argument constructor has none, so this
        // throws NullPointerException.
        return parentView.getRightField(row, col);
    }

    /**
     * This method returns the field in the table to the left
     * of this one, as provided by the hosting view.
     * @return the field to the left of this one
     */
    public DetailsTableField getLeftField() {
        // Same need for a hosting view as getRightField.
        return parentView.getLeftField(row, col);
    }
}
