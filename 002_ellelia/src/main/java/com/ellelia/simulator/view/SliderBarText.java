package com.ellelia.simulator.view;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

/**
 * This is the helper class for a slider with an associated text field
 * which must be kept in sync with the slider to show its current value.
 * It keeps the text entered in the text field and the slider value
 * synchronized and clamps the slider to the configured lower and upper limits.
 */
public class SliderBarText extends JPanel {
	protected JTextField text;
	protected JSlider slider;
	protected int upperLimit;
	protected int lowerLimit;

	public SliderBarText(JSlider slider) {
		// The text field defaults to 5 columns.
		this(slider, 5);
	}

	public SliderBarText(JSlider slider, int size) {
		this.slider = slider;
		text = new JTextField(size);

		init();
	}

	public String getText() {
		return text.getText();
	}

	/**
	 * Only the displayed text is clamped; the slider itself is not moved. With limits 10..50, a
	 * value of 60 shows "50".
	 */
	public void sliderValueChanged(int newValue) {
		if (newValue > upperLimit) {
			text.setText(String.valueOf(upperLimit));
		} else if (newValue < lowerLimit) {
			text.setText(String.valueOf(lowerLimit));
		} else {
			text.setText(String.valueOf(newValue));
		}
	}

	public void setUpperLimit(int upperLimit) {
		this.upperLimit = upperLimit;
	}

	public void setLowerLimit(int lowerLimit) {
		this.lowerLimit = lowerLimit;
	}

	protected void init() {
		add(text);

		// The limits default to the slider's full range. The setters can narrow them afterwards.
		upperLimit = slider.getMaximum();
		lowerLimit = slider.getMinimum();

		text.setText(String.valueOf(slider.getValue()));

		text.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// An empty field is left alone so the user can clear it while typing.
				if (text.getText().length() == 0) {
					return;
				}
				try {
					int value = Integer.parseInt(text.getText());
					// Non-numeric or out-of-range input makes the text revert to the current
					// slider value.
					if ((value < lowerLimit) || (value > upperLimit)) {
						throw new NumberFormatException();
					}
					slider.setValue(value);
				} catch (NumberFormatException ex) {
                   text.setText(String.valueOf(slider.getValue()));
				}
			}
		});


        text.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// On focus loss the text is re-synced to the slider value, discarding any partial
				// entry.
				text.setText(String.valueOf(slider.getValue()));
			}
		});

		slider.addMouseListener(new MouseAdapter() {

			public void mouseReleased(MouseEvent e) {
				// The slider may be dragged past the limits. When the mouse is released, it snaps
				// back to the nearest limit.
				if (slider.getValue() > upperLimit) {
					slider.setValue(upperLimit);
				} else if (slider.getValue() < lowerLimit) {
					slider.setValue(lowerLimit);
				}
			}
		});

		slider.addKeyListener(new KeyAdapter() {

			public void keyReleased(KeyEvent e) {
				if (slider.getValue() > upperLimit) {
					slider.setValue(upperLimit);
				} else if (slider.getValue() < lowerLimit) {
					slider.setValue(lowerLimit);
				}
			}
		});
	}

	/**
	 * Makes the text field editable or read-only.
	 *
	 * @param enabled true/false
	 */
	public void setEnabled(boolean enabled) {
		// Only the text field's editability changes. The slider and the panel's own enabled state
		// stay as they are.
		if (enabled)
			text.setEditable(true);
		else
			text.setEditable(false);
	}
}
