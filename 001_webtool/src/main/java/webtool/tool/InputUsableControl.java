/*
 * Lets the user edit an input either as typed text or as a chosen file, URL or similar item. Two
 * radio buttons switch a card layout between a text area and a WebtoolInputControl. The
 * constructor selects the card that matches the input's current use. apply writes the chosen side
 * back into the edited input and records its use, while createInputUsable builds a fresh input
 * from the same state.
 */
package webtool.tool;

import com.ellelia.gui.Applyable;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import webtool.app.WebtoolConstants;
import webtool.packet.TextUsable;

/**
 * Edits an {@link InputUsable}: either text typed in, or a file, URL or other item chosen with
 * a {@link WebtoolInputControl}. Applying writes the choice into the input; a new input can also
 * be made from the control's state.
 */
public class InputUsableControl extends JPanel implements Applyable {
    private static final long serialVersionUID = 1L;

    private static final String STR_TEXT = WebtoolConstants.get("text");
    private static final String STR_FILE = WebtoolConstants.get("file");
    private static final String NL_TEXT_CARD = "text";
    private static final String NL_INPUT_CARD = "input";

    /**
     * Marked transient because JPanel is Serializable, so the edited input is not written out with
     * the panel.
     */
    private final transient InputUsable usable;
    private final JRadioButton textButton;
    private final JRadioButton inputButton;
    private final JTextArea textArea;
    private final WebtoolInputControl inputControl;
    private final JPanel cards;

    public InputUsableControl(InputUsable usable) {
        super(new BorderLayout());
        this.usable = usable;

        textButton = new JRadioButton(STR_TEXT);
        inputButton = new JRadioButton(STR_FILE);
        ButtonGroup group = new ButtonGroup();
        group.add(textButton);
        group.add(inputButton);
        JPanel choice = new JPanel(new FlowLayout(FlowLayout.LEFT));
        choice.add(textButton);
        choice.add(inputButton);
        add(choice, BorderLayout.NORTH);

        // Both editors are filled from the input up front, so switching cards never loses what
        // either side holds.
        textArea = new JTextArea(usable.getTextUsable().getText());
        inputControl = new WebtoolInputControl(usable.getWebtoolInputAdaptor());
        cards = new JPanel(new CardLayout());
        cards.add(new JScrollPane(textArea), NL_TEXT_CARD);
        cards.add(inputControl, NL_INPUT_CARD);
        add(cards, BorderLayout.CENTER);

        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showCard();
            }
        };
        textButton.addActionListener(listener);
        inputButton.addActionListener(listener);
        // Any use other than USE_WEBTOOLINPUT starts on the text card.
        if (usable.getUse() == InputUsable.USE_WEBTOOLINPUT) {
            inputButton.setSelected(true);
        } else {
            textButton.setSelected(true);
        }
        // Selecting a button from code fires no action event, so the matching card has to be shown
        // explicitly here.
        showCard();
    }

    private void showCard() {
        ((CardLayout) cards.getLayout()).show(cards, textButton.isSelected() ? NL_TEXT_CARD : NL_INPUT_CARD);
    }

    /**
     * Writes the control's state into the input it edits.
     */
    public void apply() {
        // Only the selected side is written, and the content of the other side is not touched.
        if (textButton.isSelected()) {
            usable.getTextUsable().setText(textArea.getText());
            usable.setUse(InputUsable.USE_TEXT);
        } else {
            inputControl.apply();
            usable.setUse(InputUsable.USE_WEBTOOLINPUT);
        }
    }

    /**
     * @return a new input made from the control's state; the edited input is left alone
     */
    public InputUsable createInputUsable() {
        if (textButton.isSelected()) {
            return new InputUsable(new TextUsable(textArea.getText()));
        }
        // The input control is applied first so that its edits are in place before the adaptor is
        // taken for the new input.
        inputControl.apply();
        return new InputUsable(usable.getWebtoolInputAdaptor());
    }

    public void setEnabled(boolean enabled) {
        // Each child is enabled or disabled explicitly, since disabling a JPanel does not disable
        // the components inside it.
        super.setEnabled(enabled);
        textButton.setEnabled(enabled);
        inputButton.setEnabled(enabled);
        textArea.setEnabled(enabled);
        inputControl.setEnabled(enabled);
    }
}
