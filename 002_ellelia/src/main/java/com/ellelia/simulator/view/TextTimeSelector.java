package com.ellelia.simulator.view;

import com.ellelia.gui.WholeNumberField;
import com.ellelia.gui.WholeNumberFieldGroupController;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JLabel;

/**
 * GUI component that allows selection of a period of time by
 * days, hours, minutes, and seconds. Since this selector provides
 * a simple method of specifying a number of seconds as
 * days/hours/minutes/seconds, it can be used for more than
 * selecting specifically a time.<p>
 *
 * The days field accepts values from 0 to 30.
 */
public class TextTimeSelector extends ApplyableView
        implements WholeNumberFieldGroupController {

    /**
     * Seconds per unit; durationSec is kept as the sum of each field times its unit.
     */
    static final int secInAMinute = 60;
    static final int secInAnHour = 3600;
    static final int secInADay = 86400;

    /**
     * Total seconds shown by the four fields, kept in step by allowFieldValueChange.
     */
    protected long durationSec;
    protected Vector listeners = new Vector();
    protected WholeNumberField daysField, hoursField, minutesField,
            secondsField;

    public TextTimeSelector(long initialValueSec) {
        init(ResourceBundleManager.getString("duration"),
                initialValueSec);
    }

    public TextTimeSelector(String label, long initialValue) {
        init(label, initialValue);
    }

    /**
     * Shared by both constructors. A negative duration is rejected before any field is built.
     */
    protected void init(String label, long initialValue) {
        if (initialValue < 0) {
            throw new IllegalArgumentException("Negative time"
                    + " value: " + String.valueOf(initialValue));
        }
        durationSec = initialValue;

        GridBagConstraints c = new GridBagConstraints();
        GridBagLayout bag = new GridBagLayout();

        // 2-pixel gaps left and right; every component sits on row 0 and gridx moves one column
        // per component.
        c.insets.left = 2;
        c.insets.right = 2;
        c.insets.top = 0;
        c.insets.bottom = 0;
        c.gridx = 0;
        c.gridy = 0;
        setLayout(bag);

        JLabel daysLabel =
                new JLabel(ResourceBundleManager.getString("days"));
        JLabel hoursLabel =
                new JLabel(ResourceBundleManager.getString("hours"));
        JLabel minutesLabel =
                new JLabel(ResourceBundleManager.getString("minutes"));
        JLabel secondsLabel =
                new JLabel(ResourceBundleManager.getString("seconds"));

        // Splits the seconds into units, largest first; e.g. 90061 gives 1 day, 1 hour, 1 minute
        // and 1 second.
        int days = (int)(initialValue / (long)secInADay);
        long reminder = initialValue - days * secInADay;
        int hours = (int)(reminder / (long)secInAnHour);
        reminder -= hours * secInAnHour;
        int minutes = (int)(reminder / (long)secInAMinute);
        reminder -= minutes * secInAMinute;
        int seconds = (int)reminder;

        // Ranges match the unit sizes: days 0-30, hours 0-23, minutes and seconds 0-59.
        daysField = new WholeNumberField(days, 0, 30, this);
        hoursField = new WholeNumberField(hours, 0, 23, this);
        minutesField = new WholeNumberField(minutes, 0, 59, this);
        secondsField = new WholeNumberField(seconds, 0, 59, this);

        JLabel durationLabel = new JLabel(label);
        bag.setConstraints(durationLabel, c);
        add(durationLabel);
        ++c.gridx;

        bag.setConstraints(daysField, c);
        add(daysField);
        ++c.gridx;
        bag.setConstraints(daysLabel, c);
        add(daysLabel);
        ++c.gridx;

        bag.setConstraints(hoursField, c);
        add(hoursField);
        ++c.gridx;
        bag.setConstraints(hoursLabel, c);
        add(hoursLabel);
        ++c.gridx;

        bag.setConstraints(minutesField, c);
        add(minutesField);
        ++c.gridx;
        bag.setConstraints(minutesLabel, c);
        add(minutesLabel);
        ++c.gridx;

        bag.setConstraints(secondsField, c);
        add(secondsField);
        ++c.gridx;
        bag.setConstraints(secondsLabel, c);
        add(secondsLabel);
    }

    /**
     * Add a listener object to this time selector.
     * @param listener object with a timeValueChanged() method
     * in it, that is triggered when the selector values are
     * changed.
     */
    public void addListener(TimeSelectorListener listener) {
        listeners.addElement(listener);
    }

    /**
     * Remove the specified listener object from this time
     * selector.
     * @param listener specific listener to remove, if more than
     * one instance of this listener is in this time selector,
     * only one instance of it is removed. If the listener is not
     * found, this method has no side effects.
     */
    public void removeListener(TimeSelectorListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Removes all listeners in this time selector.
     */
    public void removeAllListeners() {
        listeners.removeAllElements();
    }

    // WholeNumberFieldGroupController interface methods
    public boolean allowFieldValueChange(WholeNumberField field,
            int newValue, int oldValue) {

        // A change is refused when any field text is not an integer or when all four fields sum to
        // zero. durationSec and the listeners are left untouched then.
        try {
            long total = 0;
            total += Integer.parseInt(daysField.getText());
            total += Integer.parseInt(hoursField.getText());
            total += Integer.parseInt(minutesField.getText());
            total += Integer.parseInt(secondsField.getText());
            if (total == 0) return false;
        } catch (NumberFormatException ne) {
            return false;
        }

        // Only the changed unit is adjusted by (new - old) times its size. In int arithmetic the
        // largest step, 30 * 86400 = 2,592,000, fits.
        if (field == daysField) {
            durationSec -= oldValue * secInADay;
            durationSec += newValue * secInADay;
        } else if (field == hoursField) {
            durationSec -= oldValue * secInAnHour;
            durationSec += newValue * secInAnHour;
        } else if (field == minutesField) {
            durationSec -= oldValue * secInAMinute;
            durationSec += newValue * secInAMinute;
        } else if (field == secondsField) {
            durationSec -= oldValue;
            durationSec += newValue;
        }

        // Every listener gets the new total, in the order they were added.
        Enumeration enumr = listeners.elements();
        while(enumr.hasMoreElements()) {
            TimeSelectorListener listener =
                    (TimeSelectorListener)enumr.nextElement();
            listener.timeValueChanged(durationSec);
        }
        return true;
    }

    // Applyable interface methods
    /**
     * Nothing to apply on this view. Time changes propagated due to
     * interaction with this component happen when the interaction
     * takes place.
     */
    public String canApply() { return null; }
    /**
     * canApply returns null because nothing here can block applying.
     */
    public void apply() { /* do nothing */ }

    /**
     * Same effect as setEnabled(false).
     */
    public void lock() {
        daysField.setEnabled(false);
        hoursField.setEnabled(false);
        minutesField.setEnabled(false);
        secondsField.setEnabled(false);
    }

    public void unlock() {
        daysField.setEnabled(true);
        hoursField.setEnabled(true);
        minutesField.setEnabled(true);
        secondsField.setEnabled(true);
    }

    /**
     * Splits the value the same way as init, e.g. 3725 gives 0 days, 1 hour, 2 minutes and 5
     * seconds.
     */
    public void reset(long value) {
        int days = (int)(value / (long)secInADay);
        long remainder = value - days * secInADay;
        int hours = (int)(remainder / (long)secInAnHour);
        remainder -= hours * secInAnHour;
        int minutes = (int)(remainder / (long)secInAMinute);
        remainder -= minutes * secInAMinute;
        int seconds = (int)remainder;

        daysField.setValue(days);
        hoursField.setValue(hours);
        minutesField.setValue(minutes);
        secondsField.setValue(seconds);
    }

    /**
     * Overrides the setEnabled() method from Component.
     * Enables or disables the days, hours, minutes and seconds
     * fields.
     */
    public void setEnabled(boolean enabled) {
        // Only the four fields change; the labels stay as they are.
        daysField.setEnabled(enabled);
        hoursField.setEnabled(enabled);
        minutesField.setEnabled(enabled);
        secondsField.setEnabled(enabled);
    }
}
