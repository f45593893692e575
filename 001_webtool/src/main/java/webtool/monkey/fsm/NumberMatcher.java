/*
 * Accepts characters one at a time while they can still form a number, and turns the collected
 * buffer into a NUMBER node.
 */
package webtool.monkey.fsm;

import com.ellelia.textparser.TextNode;
import com.ellelia.textparser.simple.TextTokenizer;
import com.ellelia.textparser.simple.TokenMatcher;

/**
 * Matches a number: an optional leading '-', digits, and at most one '.'.
 */
public class NumberMatcher extends TokenMatcher
    implements StateConstants
{
    /**
     * Counts the characters accepted since the last reset; a '-' is allowed only while it is 0.
     */
    private int index = 0;
    private boolean dot = false;

    public NumberMatcher()
    {
    }

    public void reset()
    {
        super.reset();
        index = 0;
        dot = false;
    }

    /**
     * Example: for "-1.5", '-' comes at index 0, '1' is a digit, '.' sets dot, and '5' is a digit,
     * so all four are accepted. A second '.' or a later '-' would be refused.
     */
    public boolean accept(char c)
    {
        if (c == '-') {
            // only as the first character
            if (index != 0) {
                return false;
            }
        } else if (c == '.') {
            if (dot) {
                return false;
            }
            dot = true;
        } else if (!Character.isDigit(c)) {
            return false;
        }
        index++;
        buffer.append(c);
        return true;
    }

    public TextNode create(TextTokenizer textTokenizer, com.ellelia.textparser.simple.State state, int column)
    {
        // The state is reset before the node is built from the collected buffer.
        state.reset();
        return new TextNode(buffer, NUMBER);
    }
}
