/*
 * Holds a shape, a size and an alpha for marking one point. It fills that shape centred on the
 * point, using the Graphics' current colour with this alpha, and restores the original colour
 * afterwards. By default it is a fully opaque 4 px square.
 */
package com.ellelia.gui;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Shape to draw in place of a point in a progress graph.
 */
public class ProgressGraphPointShape {
	public enum Shape {SQUARE, ROUND};
	
	private static final int MIN_ALPHA = 0;
	private static final int MAX_ALPHA = 255;
	
	private Shape _shape;
	private int _size;
	private int _alpha;

	public ProgressGraphPointShape() {
		this(Shape.SQUARE, 4, MAX_ALPHA);
	}
	
	public ProgressGraphPointShape(Shape shape, int size, int alpha) {
		_shape = shape;
		_size = size;
		_alpha = alpha;
	}
	
	public Shape getShape() {
		return _shape;
	}

	public void setShape(Shape shape) {
		_shape = shape;
	}

	public int getSize() {
		return _size;
	}

	public void setSize(int size) {
		_size = size;
	}

	public int getAlpha() {
		return _alpha;
	}
	
	public void setAlpha(int alpha) {
		// An alpha outside 0..255 is ignored without any error. The constructor does not check
		// alpha, and Color rejects out-of-range alpha in draw.
		if (alpha >= MIN_ALPHA && alpha <= MAX_ALPHA) {
			_alpha = alpha;
		}
	}
	
	public void draw(Graphics g, int x, int y) {
    	Color originalColor = g.getColor();
    	try {
    		g.setColor(new Color(originalColor.getRed(), originalColor.getGreen(), originalColor.getBlue(), _alpha));
    		if (_shape == Shape.ROUND) {
    			// Centring uses integer division. Size 5 at (10,10) covers 8..12, while size 4
    			// covers 8..11, so even sizes sit half a pixel toward the top-left. A null shape
    			// draws nothing.
    			g.fillOval(x - _size / 2, y - _size / 2, _size, _size);
    		} else if (_shape == Shape.SQUARE) {
    			g.fillRect(x - _size / 2, y - _size / 2, _size, _size);
    		}
    	} finally {
    		g.setColor(originalColor);
    	}
    }
}
