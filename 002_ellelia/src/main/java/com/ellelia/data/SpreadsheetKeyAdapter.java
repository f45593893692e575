package com.ellelia.data;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * The clipboard keys of a <code>Spreadsheet</code>: Ctrl+C copies, Ctrl+X cuts and Ctrl+V
 * pastes the selected cells; Delete clears them.
 */
public class SpreadsheetKeyAdapter extends KeyAdapter
{
	private final Spreadsheet sheet;

	public SpreadsheetKeyAdapter(Spreadsheet sheet)
	{
		this.sheet = sheet;
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		if (!sheet.isEnabled() || sheet.isEditing())
		{
			return;
		}
		if (e.isControlDown())
		{
			switch (e.getKeyCode())
			{
				case KeyEvent.VK_C:
					sheet.copySelection();
					e.consume();
					break;
				case KeyEvent.VK_X:
					sheet.cutSelection();
					e.consume();
					break;
				case KeyEvent.VK_V:
					sheet.pasteSelection();
					e.consume();
					break;
				default:
					break;
			}
		}
		else if (e.getKeyCode() == KeyEvent.VK_DELETE)
		{
			sheet.deleteSelection();
			e.consume();
		}
	}
}
