/*
 * Models an image input that submits the form with a click point. Each test holds a value for the
 * image: an ImageTestValue means pressed at that point, and a DefaultTestValue means pressed at
 * {1, 1} only when isDefault is set. Any other value, such as the EmptyTestValue of a new default
 * test, means not pressed. The three post methods turn the point into two fields, in url-encoded,
 * form-mail or multipart form. The actual size, set from outside, bounds random clicks and is
 * saved after the base Input data.
 */
package webtool.form;

import com.ellelia.data.DataSourceException;
import com.ellelia.html.BeginAnchor;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

import webtool.data.MultiValue;
import webtool.data.TestValue;
import webtool.site.StaticItem;

/**
 * An image input (&lt;INPUT TYPE=IMAGE&gt;): it submits the form and sends the point clicked,
 * as name.x and name.y. Without an enabled submit button, the first enabled image of a form is
 * its default submit.
 */
public class InputImage extends Input implements SubmitTrigger, OnClickInput
{
    private static final String NL_SRC = "src";
    private static final String NL_WIDTH = "width";
    private static final String NL_HEIGHT = "height";
    private static final String NL_ONCLICK = "onclick";
    private static final String NL_X = ".x";
    private static final String NL_Y = ".y";
    private static final String NL_BARE_X = "x";
    private static final String NL_BARE_Y = "y";
    /**
     * Shared constant: getPairValue hands callers a clone, while getPoint only reads it while
     * posting.
     */
    private static final int[] DEFAULT_POINT = {1, 1};

    /**
     * Set by setDefaultSubmit, copied by copySignature and saved; it alone decides whether a
     * DefaultTestValue counts as a press.
     */
    private boolean isDefault = false;
    /**
     * -1 means unknown; createTest then falls back on the width and height attributes.
     */
    private int actualWidth = -1;
    private int actualHeight = -1;
    /**
     * Transient and not restored by readExternal, so an image built by readFrom has a null page.
     */
    private transient StaticItem page;

    InputImage()
    {
    }

    /**
     * @param page the page the form was found in, against which the image source is resolved
     */
    InputImage(BeginAnchor tag, StaticItem page)
    {
        super(tag);
        this.page = page;
    }

    protected int getExternalID()
    {
        return 4;
    }

    public void accept(InputVisitor visitor)
    {
        visitor.visit(this);
    }

    public String onClick()
    {
        return getTokenValue(NL_ONCLICK);
    }

    /**
     * @return the page the form was found in, or null
     */
    public StaticItem getPage()
    {
        return page;
    }

    /**
     * Makes this image the submit used when none is pressed.
     */
    public void setDefaultSubmit()
    {
        isDefault = true;
    }

    public boolean isDefaultSubmit()
    {
        return isDefault;
    }

    public boolean isSelected(int test)
    {
        MultiValue mv = getMultiValue(test);
        if (mv == null)
            return false;
        TestValue value = mv.getSelectedTestValue();
        // && binds tighter than ||, so this is true for any ImageTestValue, or for a
        // DefaultTestValue only when the image is the default submit.
        return value instanceof ImageTestValue || value instanceof DefaultTestValue && isDefault;
    }

    /**
     * @return the src attribute, or null
     */
    public String getImageSource()
    {
        return getTokenValue(NL_SRC);
    }

    public int getImageWidth()
    {
        return intAttribute(NL_WIDTH);
    }

    public int getImageHeight()
    {
        return intAttribute(NL_HEIGHT);
    }

    /**
     * A missing or non-numeric attribute gives -1: " 40 " gives 40 after trimming, "40px" gives
     * -1.
     */
    private int intAttribute(String name)
    {
        String s = getTokenValue(name);
        if (s == null)
            return -1;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public void setActualWidth(int width)
    {
        actualWidth = width;
    }

    public void setActualHeight(int height)
    {
        actualHeight = height;
    }

    public int getActualWidth()
    {
        return actualWidth;
    }

    public int getActualHeight()
    {
        return actualHeight;
    }

    /**
     * @return the point clicked in the test, or null when the image is not pressed
     */
    public int[] getPairValue(int test)
    {
        MultiValue mv = getMultiValue(test);
        if (mv == null)
            return null;
        TestValue value = mv.getSelectedTestValue();
        if (value instanceof ImageTestValue)
            return ((ImageTestValue)value).getValues();
        if (value instanceof DefaultTestValue && isDefault)
            return DEFAULT_POINT.clone();
        return null;
    }

    /**
     * Presses the image at the point in the test; null means the image is not pressed.
     */
    public void setPairValue(int test, int[] point)
    {
        // Both branches select the fixed index, so the value set here is the one used, even the
        // empty one.
        if (point == null)
            setValue(test, createFixedTest(new EmptyTestValue()));
        else
            setValue(test, createFixedTest(createTest(point)));
    }

    /**
     * @return the test value for a click at the point {x, y}
     */
    public TestValue createTest(int[] point)
    {
        // The array must hold at least two elements; index 0 is x and index 1 is y.
        return new ImageTestValue(point[0], point[1]);
    }

    /**
     * A test that clicks the image at a random point.
     */
    public FormMultiValue createTest()
    {
        // Math.random() is in [0, 1), so each coordinate falls in 1..w. With an unknown actual
        // width and a width attribute of 40, x lies in 1..40; with no width attribute, max(-1, 1)
        // is 1, so x is always 1.
        int w = actualWidth > 0 ? actualWidth : Math.max(getImageWidth(), 1);
        int h = actualHeight > 0 ? actualHeight : Math.max(getImageHeight(), 1);
        return createFixedTest(new ImageTestValue(1 + (int)(Math.random() * w),
                                                  1 + (int)(Math.random() * h)));
    }

    public FormMultiValue createDefaultTest()
    {
        // A new test leaves the image unpressed.
        return createDefaultTest(new EmptyTestValue());
    }

    private int[] getPoint(MultiValue mv)
    {
        if (mv == null)
            return null;
        TestValue value = mv.getSelectedTestValue();
        if (value instanceof ImageTestValue)
            return ((ImageTestValue)value).getValues();
        if (value instanceof DefaultTestValue && isDefault)
            return DEFAULT_POINT;
        return null;
    }

    private String xName()
    {
        // An unnamed image posts bare x and y; one named "go" posts go.x and go.y.
        return name == null || name.length() == 0 ? NL_BARE_X : name + NL_X;
    }

    private String yName()
    {
        return name == null || name.length() == 0 ? NL_BARE_Y : name + NL_Y;
    }

    void postEncoded(FormBuffer buffer, MultiValue value, FormTestDataProvider provider)
        throws DataSourceException
    {
        // Unlike the base method, this posts even when the name is empty; "go" pressed at {3, 7}
        // appends "go.x=3&go.y=7&".
        int[] p = getPoint(value);
        if (p == null)
            return;
        buffer.append(encode(xName()) + "=" + p[0] + "&");
        buffer.append(encode(yName()) + "=" + p[1] + "&");
    }

    void postFormMail(FormBuffer buffer, MultiValue value, FormTestDataProvider provider)
        throws DataSourceException
    {
        int[] p = getPoint(value);
        if (p == null)
            return;
        buffer.append(xName() + "=" + p[0] + "\n");
        buffer.append(yName() + "=" + p[1] + "\n");
    }

    void postFormData(FormBuffer buffer, MultiValue value, FormTestDataProvider provider)
        throws DataSourceException
    {
        int[] p = getPoint(value);
        if (p == null)
            return;
        // One text part is sent for each coordinate, through the static Input method.
        postActualFormData(buffer, xName(), Integer.toString(p[0]));
        postActualFormData(buffer, yName(), Integer.toString(p[1]));
    }

    protected void copySignature(Input input)
    {
        super.copySignature(input);
        // The cast holds when the source is of the same class, as when getSignatureCopy copies
        // this image.
        InputImage other = (InputImage)input;
        isDefault = other.isDefault;
        page = other.page;
    }

    public void writeExternal(SerializationOutput out) throws IOException
    {
        // The order must match readExternal: base data first, then isDefault and the two sizes,
        // with no version byte of their own.
        super.writeExternal(out);
        out.writeBoolean(isDefault, "isDefault");
        out.writeInt(actualWidth, "actualWidth");
        out.writeInt(actualHeight, "actualHeight");
    }

    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
        super.readExternal(in);
        isDefault = in.readBoolean("isDefault");
        actualWidth = in.readInt("actualWidth");
        actualHeight = in.readInt("actualHeight");
    }
}
