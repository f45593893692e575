package webtool.path.log;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import webtool.app.WebtoolConstants;

/**
 * Shown before a log is analysed: the time span and format of the log, and
 * fields for the part of it (start and end, to the minute) and the number
 * of entries to read.
 */
class StatisticsPanel extends JPanel
{
    private static final String NL_DATE_FORMAT = "MM/dd/yyyy HH:mm";

    private final SimpleDateFormat format = new SimpleDateFormat(NL_DATE_FORMAT);
    private final JTextField startField;
    private final JTextField endField;
    private final JTextField maxEntriesField;
    private final int defaultMaxEntries;

    /**
     * @param maxEntries the number of entries read by default; negative for all
     * @param error a message shown above the fields, or null
     */
    StatisticsPanel(LogFileReader reader, String title, Date first, Date last, int maxEntries, String error)
    {
        super(new GridBagLayout());
        defaultMaxEntries = maxEntries;
        format.setLenient(false);
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 4, 2, 4);
        c.anchor = GridBagConstraints.WEST;
        c.gridy = 0;

        if (error != null) {
            c.gridx = 0;
            c.gridwidth = 2;
            add(new JLabel(error), c);
            c.gridwidth = 1;
            c.gridy++;
        }
        addRow(c, WebtoolConstants.get("server.log.files"), new JLabel(title));
        String desc = reader.getFormatDescription();
        if (desc != null)
            addRow(c, WebtoolConstants.get("log.file.format"), new JLabel(desc));
        addRow(c, WebtoolConstants.get("server.log.first.entry"), new JLabel(format.format(first)));
        addRow(c, WebtoolConstants.get("server.log.last.entry"), new JLabel(format.format(last)));

        startField = new JTextField(format.format(first), 16);
        endField = new JTextField(format.format(last), 16);
        maxEntriesField = new JTextField(maxEntries < 0 ? "" : Integer.toString(maxEntries), 8);
        addRow(c, WebtoolConstants.get("server.log.start.compound", NL_DATE_FORMAT), startField);
        addRow(c, WebtoolConstants.get("server.log.end.compound", NL_DATE_FORMAT), endField);
        addRow(c, WebtoolConstants.get("server.log.max.entries"), maxEntriesField);
    }

    private void addRow(GridBagConstraints c, String label, java.awt.Component comp)
    {
        c.gridx = 0;
        c.fill = GridBagConstraints.NONE;
        add(new JLabel(label), c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(comp, c);
        c.gridy++;
    }

    /** The start entered, to the minute. */
    Date getStart() throws ParseException
    {
        return format.parse(startField.getText().trim());
    }

    /** The end entered, to the minute. */
    Date getEnd() throws ParseException
    {
        return format.parse(endField.getText().trim());
    }

    /** The number of entries to read; blank means all (-1), and text that is no number the default. */
    int getMaxEntries()
    {
        String s = maxEntriesField.getText().trim();
        if (s.length() == 0)
            return -1;
        try {
            return Integer.parseInt(s);
        }
        catch (NumberFormatException e) {
            return defaultMaxEntries;
        }
    }
}
