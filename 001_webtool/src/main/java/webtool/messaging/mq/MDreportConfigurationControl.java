/*
 * Edits one integer of report option bits through a Swing panel of check boxes, grouped in
 * sections with headings. The constructor reads the value once from the ApplyableIntConfiguration,
 * sets each box from its bit mask and clears boxes that conflict within a group. It then attaches
 * one shared listener that keeps each group consistent while the user clicks. Nothing is written
 * back until apply() rebuilds the integer from the boxes and stores it with setInt. setEnabled
 * turns every label and box on or off together, and getParentBranch hands back the parent given at
 * construction.
 */
package webtool.messaging.mq;

import com.ellelia.gui.Applyable;
import com.ellelia.gui.ApplyableIntConfiguration;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.Branch;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

	/**
	 * Satisfies Applyable through apply() and Branch through getParentBranch(); box changes stay
	 * local to the panel until apply() runs.
	 */
	public class MDreportConfigurationControl extends JPanel implements Applyable, Branch
	{
		// saved report option
		private ApplyableIntConfiguration mqmdReport;
		// parent component
		private Branch parent;
		// GUI components
		private JLabel labelReport;
		/**
		 * Four headings, each followed by three boxes of which at most one stays selected: plain,
		 * with data and with full data.
		 */
		private JLabel labelException;
		private JCheckBox boxMQRO_EXCEPTION;
		private JCheckBox boxMQRO_EXCEPTION_WITH_DATA;
		private JCheckBox boxMQRO_EXCEPTION_WITH_FULL_DATA;
		private JLabel labelExpiration;
		private JCheckBox boxMQRO_EXPIRATION;
		private JCheckBox boxMQRO_EXPIRATION_WITH_DATA;
		private JCheckBox boxMQRO_EXPIRATION_WITH_FULL_DATA;
		private JLabel labelConfirmOnArrival;
		private JCheckBox boxMQRO_COA;
		private JCheckBox boxMQRO_COA_WITH_DATA;
		private JCheckBox boxMQRO_COA_WITH_FULL_DATA;
		private JLabel labelConfirmOnDelivery;
		private JCheckBox boxMQRO_COD;
		private JCheckBox boxMQRO_COD_WITH_DATA;
		private JCheckBox boxMQRO_COD_WITH_FULL_DATA;
		/**
		 * The last seven boxes form three groups: new versus pass message id, copy versus pass
		 * correlation id, and dead letter versus discard versus pass discard and expiry.
		 */
		private JCheckBox boxMQRO_NEW_MSG_ID;
		private JCheckBox boxMQRO_PASS_MSG_ID;
		private JCheckBox boxMQRO_COPY_MSG_ID_TO_CORREL_ID;
		private JCheckBox boxMQRO_PASS_CORREL_ID;
		private JCheckBox boxMQRO_DEAD_LETTER_Q;
		private JCheckBox boxMQRO_DISCARD_MSG;
		private JCheckBox boxMQRO_PASS_DISCARD_AND_EXPIRY;


		/**
		 * The stored value is read only here, so a later change to mqmdReport is not shown until a
		 * new panel is built.
		 */
		public MDreportConfigurationControl(ApplyableIntConfiguration mqmdReport, Branch parent)
		{
			int row;
			GridBagConstraints c;
			GridBagLayout g;
			g = new GridBagLayout();
			c = new GridBagConstraints();
			// Columns share extra width, while weighty 0 on every row leaves all spare height to
			// the filler added at the end.
			c.weightx = 1.0;
			c.weighty = 0;
			c.anchor = GridBagConstraints.FIRST_LINE_START;
			setLayout(g);
			row = 0;

			// report configuration
			this.mqmdReport = mqmdReport;
			this.parent = parent;
			labelReport = new JLabel("MQMD.report");
			// 'Exception' report options
			labelException = new JLabel("Exception");
			int mqroReport = mqmdReport.getInt();
			boxMQRO_EXCEPTION = new JCheckBox("MQRO_EXCEPTION", isOn(mqroReport, 16777216));
			// The masks nest: 50331648 is three times 16777216 and 117440512 is seven times, so
			// each wider mask holds the narrower one's bits. A stored value of 50331648 makes isOn
			// true for both the plain and with-data boxes and false for full data.
			boxMQRO_EXCEPTION_WITH_DATA = new JCheckBox("MQRO_EXCEPTION_WITH_DATA", isOn(mqroReport, 50331648));
			boxMQRO_EXCEPTION_WITH_FULL_DATA = new JCheckBox("MQRO_EXCEPTION_WITH_FULL_DATA", isOn(mqroReport, 117440512));
			// report options enforce each other
			if (boxMQRO_EXCEPTION_WITH_FULL_DATA.isSelected())
			{
				boxMQRO_EXCEPTION_WITH_DATA.setSelected(false);
				boxMQRO_EXCEPTION.setSelected(false);
			}
			if (boxMQRO_EXCEPTION_WITH_DATA.isSelected())
				boxMQRO_EXCEPTION.setSelected(false);
			// 'Expiration' report options
			labelExpiration = new JLabel("Expiration");
			// Same nested 1, 3, 7 pattern as the exception group, based on 2097152.
			boxMQRO_EXPIRATION = new JCheckBox("MQRO_EXPIRATION", isOn(mqroReport, 2097152));
			boxMQRO_EXPIRATION_WITH_DATA = new JCheckBox("MQRO_EXPIRATION_WITH_DATA", isOn(mqroReport, 6291456));
			boxMQRO_EXPIRATION_WITH_FULL_DATA = new JCheckBox("MQRO_EXPIRATION_WITH_FULL_DATA", isOn(mqroReport, 14680064));
			// report options enforce each other
			if (boxMQRO_EXPIRATION_WITH_FULL_DATA.isSelected())
			{
				boxMQRO_EXPIRATION_WITH_DATA.setSelected(false);
				boxMQRO_EXPIRATION.setSelected(false);
			}
			if (boxMQRO_EXPIRATION_WITH_DATA.isSelected())
				boxMQRO_EXPIRATION.setSelected(false);
			// 'Confirm on arrival' report options
			labelConfirmOnArrival = new JLabel("Confirm on arrival");
			// Same nested pattern based on 256: 768 is three times and 1792 is seven times.
			boxMQRO_COA = new JCheckBox("MQRO_COA", isOn(mqroReport, 256));
			boxMQRO_COA_WITH_DATA = new JCheckBox("MQRO_COA_WITH_DATA", isOn(mqroReport, 768));
			boxMQRO_COA_WITH_FULL_DATA = new JCheckBox("MQRO_COA_WITH_FULL_DATA", isOn(mqroReport, 1792));
			// report options enforce each other
			if (boxMQRO_COA_WITH_FULL_DATA.isSelected())
			{
				boxMQRO_COA_WITH_DATA.setSelected(false);
				boxMQRO_COA.setSelected(false);
			}
			if (boxMQRO_COA_WITH_DATA.isSelected())
				boxMQRO_COA.setSelected(false);
			// 'Confirm on delivery' report options
			labelConfirmOnDelivery = new JLabel("Confirm on delivery");
			// Same nested pattern based on 2048: 6144 and 14336.
			boxMQRO_COD = new JCheckBox("MQRO_COD", isOn(mqroReport, 2048));
			boxMQRO_COD_WITH_DATA = new JCheckBox("MQRO_COD_WITH_DATA", isOn(mqroReport, 6144));
			boxMQRO_COD_WITH_FULL_DATA = new JCheckBox("MQRO_COD_WITH_FULL_DATA", isOn(mqroReport, 14336));
			// report options enforce each other
			if (boxMQRO_COD_WITH_FULL_DATA.isSelected())
			{
				boxMQRO_COD_WITH_DATA.setSelected(false);
				boxMQRO_COD.setSelected(false);
			}
			if (boxMQRO_COD_WITH_DATA.isSelected())
				boxMQRO_COD.setSelected(false);
			// other report options
			boxMQRO_NEW_MSG_ID = new JCheckBox("MQRO_NEW_MSG_ID", isOn(mqroReport, 0));
			boxMQRO_PASS_MSG_ID = new JCheckBox("MQRO_PASS_MSG_ID", isOn(mqroReport, 128));
			boxMQRO_NEW_MSG_ID.setSelected(boxMQRO_NEW_MSG_ID.isSelected() && !boxMQRO_PASS_MSG_ID.isSelected());
			// Starts selected for the same reason and is cleared below when bit 64 is set.
			boxMQRO_COPY_MSG_ID_TO_CORREL_ID = new JCheckBox("MQRO_COPY_MSG_ID_TO_CORREL_ID", isOn(mqroReport, 0));
			boxMQRO_PASS_CORREL_ID = new JCheckBox("MQRO_PASS_CORREL_ID", isOn(mqroReport, 64));
			boxMQRO_COPY_MSG_ID_TO_CORREL_ID.setSelected(boxMQRO_COPY_MSG_ID_TO_CORREL_ID.isSelected() && !boxMQRO_PASS_CORREL_ID.isSelected());
			// Starts selected for the same reason and is cleared below when either the discard or
			// the pass discard bit is set.
			boxMQRO_DEAD_LETTER_Q = new JCheckBox("MQRO_DEAD_LETTER_Q", isOn(mqroReport, 0));
			boxMQRO_DISCARD_MSG = new JCheckBox("MQRO_DISCARD_MSG", isOn(mqroReport, 134217728));
			boxMQRO_PASS_DISCARD_AND_EXPIRY = new JCheckBox("MQRO_PASS_DISCARD_AND_EXPIRY", isOn(mqroReport, 16384));
			boxMQRO_DEAD_LETTER_Q.setSelected(boxMQRO_DEAD_LETTER_Q.isSelected() && !boxMQRO_PASS_DISCARD_AND_EXPIRY.isSelected() && !boxMQRO_DISCARD_MSG.isSelected());
			// By now dead letter is still selected only if discard is not, so this clears discard
			// only when pass discard is also set; a value holding both 134217728 and 16384 leaves
			// just the pass discard box checked.
			boxMQRO_DISCARD_MSG.setSelected(boxMQRO_DISCARD_MSG.isSelected() && !boxMQRO_PASS_DISCARD_AND_EXPIRY.isSelected() && !boxMQRO_DEAD_LETTER_Q.isSelected());
			// report options listener
			MQROSelectionListener mqroListener = new MQROSelectionListener();
			boxMQRO_EXCEPTION.addItemListener(mqroListener);
			boxMQRO_EXCEPTION_WITH_DATA.addItemListener(mqroListener);
			boxMQRO_EXCEPTION_WITH_FULL_DATA.addItemListener(mqroListener);
			boxMQRO_EXPIRATION.addItemListener(mqroListener);
			boxMQRO_EXPIRATION_WITH_DATA.addItemListener(mqroListener);
			boxMQRO_EXPIRATION_WITH_FULL_DATA.addItemListener(mqroListener);
			boxMQRO_COA.addItemListener(mqroListener);
			boxMQRO_COA_WITH_DATA.addItemListener(mqroListener);
			boxMQRO_COA_WITH_FULL_DATA.addItemListener(mqroListener);
			boxMQRO_COD.addItemListener(mqroListener);
			boxMQRO_COD_WITH_DATA.addItemListener(mqroListener);
			boxMQRO_COD_WITH_FULL_DATA.addItemListener(mqroListener);
			boxMQRO_NEW_MSG_ID.addItemListener(mqroListener);
			boxMQRO_PASS_MSG_ID.addItemListener(mqroListener);
			boxMQRO_COPY_MSG_ID_TO_CORREL_ID.addItemListener(mqroListener);
			boxMQRO_PASS_CORREL_ID.addItemListener(mqroListener);
			boxMQRO_DEAD_LETTER_Q.addItemListener(mqroListener);
			boxMQRO_DISCARD_MSG.addItemListener(mqroListener);
			boxMQRO_PASS_DISCARD_AND_EXPIRY.addItemListener(mqroListener);

			// layout
			row++;
			// A top inset of 10 before each heading separates groups, 2 is used between rows
			// inside a group, and a left inset of 20 indents everything under the main heading.
			c.insets = new Insets(10, 2, 5, 2);
			SwingUtil.addComponent(this, labelReport, g, c, row, 0, 2, 1);
			c.insets = new Insets(2, 20, 2, 2);
			row++;
			SwingUtil.addComponent(this, labelException, g, c, row, 0, 1, 1);
			row++;
			SwingUtil.addComponent(this, boxMQRO_EXCEPTION, g, c, row, 0, 1, 1);
			row++;
			SwingUtil.addComponent(this, boxMQRO_EXCEPTION_WITH_DATA, g, c, row, 0, 1, 1);
			row++;
			SwingUtil.addComponent(this, boxMQRO_EXCEPTION_WITH_FULL_DATA, g, c, row, 0, 1, 1);
			row++;
			c.insets = new Insets(10, 20, 2, 2);
			SwingUtil.addComponent(this, labelExpiration, g, c, row, 0, 1, 1);
			row++;
			c.insets = new Insets(2, 20, 2, 2);
			SwingUtil.addComponent(this, boxMQRO_EXPIRATION, g, c, row, 0, 1, 1);
			row++;
			SwingUtil.addComponent(this, boxMQRO_EXPIRATION_WITH_DATA, g, c, row, 0, 1, 1);
			row++;
			SwingUtil.addComponent(this, boxMQRO_EXPIRATION_WITH_FULL_DATA, g, c, row, 0, 1, 1);
			row++;
			c.insets = new Insets(10, 20, 2, 2);
			SwingUtil.addComponent(this, labelConfirmOnArrival, g, c, row, 0, 1, 1);
			row++;
			c.insets = new Insets(2, 20, 2, 2);
			SwingUtil.addComponent(this, boxMQRO_COA, g, c, row, 0, 1, 1);
			row++;
			SwingUtil.addComponent(this, boxMQRO_COA_WITH_DATA, g, c, row, 0, 1, 1);
			row++;
			SwingUtil.addComponent(this, boxMQRO_COA_WITH_FULL_DATA, g, c, row, 0, 1, 1);
			row++;
			c.insets = new Insets(10, 20, 2, 2);
			SwingUtil.addComponent(this, labelConfirmOnDelivery, g, c, row, 0, 1, 1);
			row++;
			c.insets = new Insets(2, 20, 2, 2);
			SwingUtil.addComponent(this, boxMQRO_COD, g, c, row, 0, 1, 1);
			row++;
			SwingUtil.addComponent(this, boxMQRO_COD_WITH_DATA, g, c, row, 0, 1, 1);
			row++;
			SwingUtil.addComponent(this, boxMQRO_COD_WITH_FULL_DATA, g, c, row, 0, 1, 1);
			row++;
			c.insets = new Insets(10, 20, 2, 2);
			// Alternatives of a pair share one row, the second in column 1.
			SwingUtil.addComponent(this, boxMQRO_NEW_MSG_ID, g, c, row, 0, 1, 1);
			SwingUtil.addComponent(this, boxMQRO_PASS_MSG_ID, g, c, row, 1, 1, 1);
			row++;
			c.insets = new Insets(10, 20, 2, 2);
			SwingUtil.addComponent(this, boxMQRO_COPY_MSG_ID_TO_CORREL_ID, g, c, row, 0, 1, 1);
			SwingUtil.addComponent(this, boxMQRO_PASS_CORREL_ID, g, c, row, 1, 1, 1);
			row++;
			c.insets = new Insets(10, 20, 2, 2);
			SwingUtil.addComponent(this, boxMQRO_DEAD_LETTER_Q, g, c, row, 0, 1, 1);
			SwingUtil.addComponent(this, boxMQRO_DISCARD_MSG, g, c, row, 1, 1, 1);
			c.insets = new Insets(2, 20, 2, 2);
			row++;
			// The third option of the dead letter group goes on its own row in column 0, below
			// dead letter.
			SwingUtil.addComponent(this, boxMQRO_PASS_DISCARD_AND_EXPIRY, g, c, row, 0, 1, 1);

			// put in a filler
			row++;
			// The filler takes all spare height through weighty 1 and fill BOTH, which keeps the
			// rows packed at the top. gridheight 0 is GridBagConstraints.REMAINDER.
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.gridx = 0;
			c.gridy = row;
			c.gridwidth = 2;
			c.gridheight = 0;
			c.fill = GridBagConstraints.BOTH;
			JPanel filler = new JPanel();
			g.setConstraints(filler, c);
			add(filler);
		}

		/**
		 * Most rules act only on SELECTED events. The message id pair also acts on DESELECTED so
		 * that exactly one of its two boxes stays checked.
		 */
		private class MQROSelectionListener implements ItemListener
		{
			public void itemStateChanged(ItemEvent e)
			{
				// Every box this listener is registered on is a JCheckBox, so the cast holds.
				JCheckBox box = (JCheckBox)e.getSource();
				// enforce mutual exclusiveness of MQROs
				if (box == boxMQRO_EXCEPTION && e.getStateChange() == ItemEvent.SELECTED)
				{
					boxMQRO_EXCEPTION_WITH_DATA.setSelected(false);
					boxMQRO_EXCEPTION_WITH_FULL_DATA.setSelected(false);
				}
				if (box == boxMQRO_EXCEPTION_WITH_DATA && e.getStateChange() == ItemEvent.SELECTED)
				{
					boxMQRO_EXCEPTION.setSelected(false);
					boxMQRO_EXCEPTION_WITH_FULL_DATA.setSelected(false);
				}
				if (box == boxMQRO_EXCEPTION_WITH_FULL_DATA && e.getStateChange() == ItemEvent.SELECTED)
				{
					boxMQRO_EXCEPTION_WITH_DATA.setSelected(false);
					boxMQRO_EXCEPTION.setSelected(false);
				}
				if (box == boxMQRO_EXPIRATION && e.getStateChange() == ItemEvent.SELECTED)
				{
					boxMQRO_EXPIRATION_WITH_DATA.setSelected(false);
					boxMQRO_EXPIRATION_WITH_FULL_DATA.setSelected(false);
				}
				if (box == boxMQRO_EXPIRATION_WITH_DATA && e.getStateChange() == ItemEvent.SELECTED)
				{
					boxMQRO_EXPIRATION.setSelected(false);
					boxMQRO_EXPIRATION_WITH_FULL_DATA.setSelected(false);
				}
				if (box == boxMQRO_EXPIRATION_WITH_FULL_DATA && e.getStateChange() == ItemEvent.SELECTED)
				{
					boxMQRO_EXPIRATION_WITH_DATA.setSelected(false);
					boxMQRO_EXPIRATION.setSelected(false);
				}
				if (box == boxMQRO_COA && e.getStateChange() == ItemEvent.SELECTED)
				{
					boxMQRO_COA_WITH_DATA.setSelected(false);
					boxMQRO_COA_WITH_FULL_DATA.setSelected(false);
				}
				if (box == boxMQRO_COA_WITH_DATA && e.getStateChange() == ItemEvent.SELECTED)
				{
					boxMQRO_COA.setSelected(false);
					boxMQRO_COA_WITH_FULL_DATA.setSelected(false);
				}
				if (box == boxMQRO_COA_WITH_FULL_DATA && e.getStateChange() == ItemEvent.SELECTED)
				{
					boxMQRO_COA_WITH_DATA.setSelected(false);
					boxMQRO_COA.setSelected(false);
				}
				if (box == boxMQRO_COD && e.getStateChange() == ItemEvent.SELECTED)
				{
					boxMQRO_COD_WITH_DATA.setSelected(false);
					boxMQRO_COD_WITH_FULL_DATA.setSelected(false);
				}
				if (box == boxMQRO_COD_WITH_DATA && e.getStateChange() == ItemEvent.SELECTED)
				{
					boxMQRO_COD.setSelected(false);
					boxMQRO_COD_WITH_FULL_DATA.setSelected(false);
				}
				if (box == boxMQRO_COD_WITH_FULL_DATA && e.getStateChange() == ItemEvent.SELECTED)
				{
					boxMQRO_COD_WITH_DATA.setSelected(false);
					boxMQRO_COD.setSelected(false);
				}
				// Re-entry ends after one step: selecting new clears pass, whose DESELECTED event
				// calls setSelected(true) on new, which is already selected and fires nothing
				// more.
				if (box == boxMQRO_NEW_MSG_ID && e.getStateChange() == ItemEvent.SELECTED)
					boxMQRO_PASS_MSG_ID.setSelected(false);
				if (box == boxMQRO_NEW_MSG_ID && e.getStateChange() == ItemEvent.DESELECTED)
					boxMQRO_PASS_MSG_ID.setSelected(true);
				if (box == boxMQRO_PASS_MSG_ID && e.getStateChange() == ItemEvent.SELECTED)
					boxMQRO_NEW_MSG_ID.setSelected(false);
				if (box == boxMQRO_PASS_MSG_ID && e.getStateChange() == ItemEvent.DESELECTED)
					boxMQRO_NEW_MSG_ID.setSelected(true);
				// This pair only clears. Unchecking one box leaves both unchecked, and apply()
				// writes that the same way as copy being checked, because copy adds 0.
				if (box == boxMQRO_COPY_MSG_ID_TO_CORREL_ID && e.getStateChange() == ItemEvent.SELECTED)
					boxMQRO_PASS_CORREL_ID.setSelected(false);
				if (box == boxMQRO_PASS_CORREL_ID && e.getStateChange() == ItemEvent.SELECTED)
					boxMQRO_COPY_MSG_ID_TO_CORREL_ID.setSelected(false);
				// Selecting any of the three clears the other two. Deselecting selects nothing, so
				// all three may end up unchecked, which apply() writes the same as dead letter
				// checked.
				if (box == boxMQRO_DEAD_LETTER_Q && e.getStateChange() == ItemEvent.SELECTED)
				{
					boxMQRO_DISCARD_MSG.setSelected(false);
					boxMQRO_PASS_DISCARD_AND_EXPIRY.setSelected(false);
				}
				if (box == boxMQRO_DISCARD_MSG && e.getStateChange() == ItemEvent.SELECTED)
				{
					boxMQRO_DEAD_LETTER_Q.setSelected(false);
					boxMQRO_PASS_DISCARD_AND_EXPIRY.setSelected(false);
				}
				if (box == boxMQRO_PASS_DISCARD_AND_EXPIRY && e.getStateChange() == ItemEvent.SELECTED)
				{
					boxMQRO_DEAD_LETTER_Q.setSelected(false);
					boxMQRO_DISCARD_MSG.setSelected(false);
				}
			}
		}

		/**
		 * Starts from 0 and ORs in each selected box's mask, so the result replaces the whole
		 * stored value and drops any bit no box covers. Nested masks overlap harmlessly: with-data
		 * alone gives 50331648, and plain plus with-data would give the same 50331648.
		 */
		public void apply()
		{
			int report = 0;
			report |= (boxMQRO_EXCEPTION.isSelected() ? 16777216 : 0);
			report |= (boxMQRO_EXCEPTION_WITH_DATA.isSelected() ? 50331648 : 0);
			report |= (boxMQRO_EXCEPTION_WITH_FULL_DATA.isSelected() ? 117440512 : 0);
			report |= (boxMQRO_EXPIRATION.isSelected() ? 2097152 : 0);
			report |= (boxMQRO_EXPIRATION_WITH_DATA.isSelected() ? 6291456 : 0);
			report |= (boxMQRO_EXPIRATION_WITH_FULL_DATA.isSelected() ? 14680064 : 0);
			report |= (boxMQRO_COA.isSelected() ? 256 : 0);
			report |= (boxMQRO_COA_WITH_DATA.isSelected() ? 768 : 0);
			report |= (boxMQRO_COA_WITH_FULL_DATA.isSelected() ? 1792 : 0);
			report |= (boxMQRO_COD.isSelected() ? 2048 : 0);
			report |= (boxMQRO_COD_WITH_DATA.isSelected() ? 6144 : 0);
			report |= (boxMQRO_COD_WITH_FULL_DATA.isSelected() ? 14336 : 0);
			// These three boxes add no bits; their option is expressed only by the absence of
			// their partner's bit.
			report |= (boxMQRO_NEW_MSG_ID.isSelected() ? 0 : 0);
			report |= (boxMQRO_PASS_MSG_ID.isSelected() ? 128 : 0);
			report |= (boxMQRO_COPY_MSG_ID_TO_CORREL_ID.isSelected() ? 0 : 0);
			report |= (boxMQRO_PASS_CORREL_ID.isSelected() ? 64 : 0);
			report |= (boxMQRO_DEAD_LETTER_Q.isSelected() ? 0 : 0);
			report |= (boxMQRO_DISCARD_MSG.isSelected() ? 134217728 : 0);
			report |= (boxMQRO_PASS_DISCARD_AND_EXPIRY.isSelected() ? 16384 : 0);
			mqmdReport.setInt(report);
		}

		/**
		 * Passes the flag to each child label and box one by one.
		 */
		public void setEnabled(boolean enabled)
		{
			labelReport.setEnabled(enabled);
			labelException.setEnabled(enabled);
			boxMQRO_EXCEPTION.setEnabled(enabled);
			boxMQRO_EXCEPTION_WITH_DATA.setEnabled(enabled);
			boxMQRO_EXCEPTION_WITH_FULL_DATA.setEnabled(enabled);
			labelExpiration.setEnabled(enabled);
			boxMQRO_EXPIRATION.setEnabled(enabled);
			boxMQRO_EXPIRATION_WITH_DATA.setEnabled(enabled);
			boxMQRO_EXPIRATION_WITH_FULL_DATA.setEnabled(enabled);
			labelConfirmOnArrival.setEnabled(enabled);
			boxMQRO_COA.setEnabled(enabled);
			boxMQRO_COA_WITH_DATA.setEnabled(enabled);
			boxMQRO_COA_WITH_FULL_DATA.setEnabled(enabled);
			labelConfirmOnDelivery.setEnabled(enabled);
			boxMQRO_COD.setEnabled(enabled);
			boxMQRO_COD_WITH_DATA.setEnabled(enabled);
			boxMQRO_COD_WITH_FULL_DATA.setEnabled(enabled);
			boxMQRO_NEW_MSG_ID.setEnabled(enabled);
			boxMQRO_PASS_MSG_ID.setEnabled(enabled);
			boxMQRO_COPY_MSG_ID_TO_CORREL_ID.setEnabled(enabled);
			boxMQRO_PASS_CORREL_ID.setEnabled(enabled);
			boxMQRO_DEAD_LETTER_Q.setEnabled(enabled);
			boxMQRO_DISCARD_MSG.setEnabled(enabled);
			boxMQRO_PASS_DISCARD_AND_EXPIRY.setEnabled(enabled);
		}

		/**
		 * True only when every bit of constant is set in options. For example, options 768 with
		 * constant 1792 gives 768, not 1792, because bit 1024 is missing, so the result is false.
		 * A constant of 0 always gives true.
		 */
		private boolean isOn(int options, int constant)
		{
			if ((options & constant) == constant)
				return true;
			return false;
		}

		/**
		 * Returns the Branch given to the constructor, unchanged.
		 */
		public Branch getParentBranch()
		{
			return parent;
		}
	}
