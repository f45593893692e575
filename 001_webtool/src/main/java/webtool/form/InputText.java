package webtool.form;

import com.ellelia.html.BeginAnchor;

import java.util.Random;

/**
 * A text field (&lt;INPUT TYPE=TEXT&gt;).
 */
public class InputText extends Input implements InputUserValue
{
    private static final String NL_MAXLENGTH = "maxlength";
    private static final String NL_CHARACTERS =
        "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ";
    private static final Random random = new Random();

    InputText()
    {
    }

    InputText(BeginAnchor tag)
    {
        super(tag);
    }

    protected int getExternalID()
    {
        return 9;
    }

    public void accept(InputVisitor visitor)
    {
        visitor.visit(this);
    }

    /**
     * @return the maxlength attribute, or -1 when there is none
     */
    public int getMaxLength()
    {
        String s = getTokenValue(NL_MAXLENGTH);
        if (s == null)
            return -1;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * @return a test with random text of at most the given length (and at least one character)
     */
    public FormMultiValue createRandomTest(int maxLength)
    {
        return createMultiValue(randomText(maxLength));
    }

    static String randomText(int maxLength)
    {
        int len = 1 + random.nextInt(Math.max(1, maxLength));
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
            sb.append(NL_CHARACTERS.charAt(random.nextInt(NL_CHARACTERS.length())));
        return sb.toString();
    }

    public boolean addUserDefinedOption()
    {
        return true;
    }
}
