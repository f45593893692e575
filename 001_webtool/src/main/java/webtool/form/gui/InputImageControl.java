package webtool.form.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import webtool.form.EmptyTestValue;
import webtool.form.FormMultiValue;
import webtool.form.InputImage;

/**
 * Shows an image input and the point clicked on it in a test.
 */
public class InputImageControl extends InputControl
{
    private static final long serialVersionUID = 1L;

    private final InputImage image;
    private final int[] pairValue;
    private final ImageLabel label;

    public InputImageControl(InputImage input, int[] pairValue, Component imagePanel, FormPanel panel)
    {
        super(input, panel);
        image = input;
        this.pairValue = pairValue;
        label = findLabel(imagePanel);
        add(imagePanel, BorderLayout.CENTER);
    }

    private static ImageLabel findLabel(Component c)
    {
        if (c instanceof ImageLabel)
            return (ImageLabel)c;
        if (c instanceof Container) {
            for (Component child : ((Container)c).getComponents()) {
                ImageLabel l = findLabel(child);
                if (l != null)
                    return l;
            }
        }
        return null;
    }

    /**
     * The point marked on the image when the image is the submit chosen; else the recorded
     * point; else not pressed.
     */
    public FormMultiValue createFormMultiValue()
    {
        if (label != null && label.isChosen())
            return image.createFixedTest(image.createTest(new int[] {label.X, label.Y}));
        if (label == null && pairValue != null)
            return image.createFixedTest(image.createTest(pairValue));
        return image.createFixedTest(new EmptyTestValue());
    }
}
