/*
 * Shows a bold, centred title above a plain description, each in its own label inside a border
 * layout.
 */
package webtool.loadtest.sim.view.stop;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class StopSequenceDescriptionView extends JPanel
{

    ///////////////////////////////////////////////////////////////////////////
    //                              CONSTRUCTORS                             //
    ///////////////////////////////////////////////////////////////////////////
    StopSequenceDescriptionView(String title, String description)
    {
        init(title, description);
    }

    ///////////////////////////////////////////////////////////////////////////
    //                            INITIALIZATION                             //
    ///////////////////////////////////////////////////////////////////////////
    protected void init(String title, String description)
    {
        // Lay out a border layout
        setLayout(new BorderLayout());

        // Add the title label
        JLabel titleLabel = new JLabel(title, SwingConstants.CENTER);
        // Derives the bold font from the label's current font, so only the weight changes while
        // the family and size stay.
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        add(titleLabel, BorderLayout.NORTH);

        // Add the description label
        JLabel descLabel = new JLabel(description);
        // CENTER lets the description take the space left under the title.
        add(descLabel, BorderLayout.CENTER);
    }
}
