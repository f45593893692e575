/*
 * A Swing panel that shows appended text in a read-only, scrollable text area and keeps at most a
 * set number of lines. Messages are applied on the Swing thread through SwingUtil.invokeSoonest,
 * where the oldest lines are dropped and the caret moves to the end. Only the line limit is
 * serialized, preceded by a version number.
 */
package com.ellelia.simulator.logger;

import com.ellelia.swing.SwingUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

public class ReadOnlyConsole extends JPanel
{
	private final static int VERSION = 1;
	/**
	 * Read on the Swing thread each time a message is applied, so a new value takes effect from
	 * the next message.
	 */
	protected int maxRows;
	protected JTextArea textArea;

	public ReadOnlyConsole()
	{
		this(100);
	}

	public ReadOnlyConsole(int maxRows)
	{
		setRowCount(maxRows);
		setLayout(new BorderLayout());
		textArea = new JTextArea();
		textArea.setEditable(false);
		add(new JScrollPane(textArea), BorderLayout.CENTER);
	}

	public int getRowCount()
	{
		return maxRows;
	}

	public synchronized void setRowCount(int value)
	{
		maxRows = value;
	}

	/**
	 * The message is appended as given with no line break added, so the line count only grows when
	 * the text itself contains line breaks.
	 */
	public synchronized void addMessage(final String message)
	{
		SwingUtil.invokeSoonest(
				new Runnable()
				{
					public void run()
					{
						try
						{
							textArea.append(message);
							// Example: with maxRows 100 and 103 lines, overflow is 3. Text through
							// the end of line index 2 is removed, leaving 100 lines.
							int overflow = textArea.getLineCount() - maxRows;
							if (overflow > 0)
							{
								textArea.getDocument().remove(0,
										textArea.getLineEndOffset(overflow - 1));
							}
							//put caret in the end (scroll the text area)
							textArea.setCaretPosition(textArea.getDocument().getLength());
						}
						catch (BadLocationException e)
						{
							//ignore
						}
					}
				}
		);
	}

	/**
	 * Clears the contents of this console.
	 */
	public synchronized void clear()
	{
		try
		{
			textArea.getDocument().remove(0, textArea.getDocument().getLength());
		}
		catch (BadLocationException e)
		{ /* ignore */}
	}

	public synchronized String toString()
	{
		return textArea.getText();
	}

	public void writeExternal(SerializationOutput out)
			throws IOException
	{
		out.startClass(this);
		out.writeIntVersion(VERSION);
		out.writeInt(maxRows, "maxRows");
		out.endClass();
	}

	public void readExternal(SerializationInput in)
			throws IOException, ClassNotFoundException
	{
		in.startClass();
		int version = in.readIntVersion();
		// Versions newer than this class understands are rejected before any field is read.
		if (version > VERSION)
		{
			throw new UnsupportedVersion(version);
		}
		// A version below 1 matches no case, so maxRows keeps its current value.
		switch (version)
		{
			case 1:
				maxRows = in.readInt("maxRows");
		}
		in.endClass();
	}
}
