/*
 * Paints a fixed legend on a white background. Each graph whose displayed flag is set gets one
 * row, made of an 8x8 square in the ProgressGraph's colour for that index followed by its title.
 * getImageHeight adds up the same rows' text heights so a caller can size the area to draw into.
 * graphTitles and displayed are indexed together, so displayed needs at least as many entries.
 */
package com.ellelia.gui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

public class ProgressGraphConstantLegend extends JComponent {
	private ProgressGraph pg;
	private String[] graphTitles;
	private boolean[] displayed;

	public ProgressGraphConstantLegend(ProgressGraph pg, String[] graphTitles,
			boolean[] displayed) {
		this.pg = pg;
		this.graphTitles = graphTitles;
		this.displayed = displayed;
	}

	/**
	 * For example, three displayed titles that are each 15 px high give 45 + 5 = 50.
	 */
	public int getImageHeight(Graphics g) {
		int curHeight = 0;
		int curRow = 1;
		for (int i = 0; i < graphTitles.length; i++) {
			if (displayed[i]) {
				FontMetrics fm = g.getFontMetrics();
				Rectangle2D r = fm.getStringBounds(graphTitles[i], g);

				curHeight += (int) r.getHeight();
				curRow++;
			}
		}

		int BOTTOM_MARGIN = 5;
		return curHeight + BOTTOM_MARGIN;
	}

	/**
	 * @see javax.swing.JComponent#paint(Graphics)
	 * 
	 */
	public void paint(Graphics g) {
		Color bc = g.getColor();
		g.setColor(Color.white);
		g.fillRect(0, 0, getSize().width, getSize().height);
		g.setColor(bc);
		Rectangle rect = new Rectangle(8, 8);
		int curRow = 1;
		for (int i = 0; i < graphTitles.length; i++) {
			if (displayed[i]) {
				FontMetrics fm = g.getFontMetrics();
				Rectangle2D r = fm.getStringBounds(graphTitles[i], g);

				Color color = g.getColor();
				g.setColor(pg.getColor(i));
				// Row n has its text baseline at n times the text height, and the square's bottom
				// edge sits on that baseline. The title starts at x = 16, which leaves an 8 px gap
				// after the square.
				g.fillRect(0, (int) r.getHeight() * curRow - rect.height,
						rect.width, rect.height);
				g.setColor(color);
				// Draw name
				g.drawString(graphTitles[i], rect.width * 2, (int) r.getHeight()
						* curRow);
				curRow++;
			}
		}
	}

}
