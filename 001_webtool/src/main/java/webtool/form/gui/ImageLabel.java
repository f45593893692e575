package webtool.form.gui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Shows the image of an image input with the point to click marked (X, Y). The mark is drawn
 * while the image is the submit chosen; the coordinates are shown in a label beside.
 */
public class ImageLabel extends JLabel
{
    private static final long serialVersionUID = 1L;
    private static final int MARK = 4;
    private static final String NL_X = "x=";
    private static final String NL_Y = "  y=";

    /** The point clicked. */
    public int X = 1;
    public int Y = 1;

    private final JRadioButton button;
    private final JLabel coordinates;

    public ImageLabel(JRadioButton button, JLabel coordinates)
    {
        this.button = button;
        this.coordinates = coordinates;
    }

    /**
     * @return true if the image is the submit chosen
     */
    public boolean isChosen()
    {
        return button == null || button.isSelected();
    }

    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        if (coordinates != null)
            coordinates.setText(NL_X + X + NL_Y + Y);
        if (isChosen()) {
            g.setColor(Color.RED);
            g.drawLine(X - MARK, Y, X + MARK, Y);
            g.drawLine(X, Y - MARK, X, Y + MARK);
        }
    }
}
