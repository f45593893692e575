/*
 * Turns one bracket character into a token: accept takes exactly one character and rejects the
 * rest. For '{' or '[', create switches the parser state to the matching block start token held by
 * StateTokenizer, so the following text up to '}' or ']' becomes one BLOCK node. A closing bracket
 * becomes a plain type-0 node, and any other character is logged before getting the same
 * treatment.
 */
package webtool.monkey.fsm;

import com.ellelia.textparser.TextNode;
import com.ellelia.textparser.simple.TextTokenizer;
import com.ellelia.textparser.simple.TokenMatcher;
import com.ellelia.util.AppLogger;

public class SingleMatcher extends TokenMatcher
    implements StateConstants
{

    private static final String NL_UNEXPECTED_CASE_IN = "Unexpected case in SingleMatcher: ";
    int index = 0;

    public SingleMatcher()
    {
    }

    public void reset()
    {
        super.reset();
        index = 0;
    }

    public boolean accept(char c)
    {
        switch(index)
        {
        case 0:
            index = 1;
            buffer.append(c);
            return true;
        }
        return false;
    }

    public TextNode create(TextTokenizer textTokenizer, com.ellelia.textparser.simple.State state, int column)
    {
        int type = 0;
        // The cast assumes this matcher is registered only on a StateTokenizer, whose open and
        // open2 tokens it needs.
        StateTokenizer st = (StateTokenizer)textTokenizer;
        switch(buffer.charAt(0))
        {
        case 123: // '{'
            state.reset(st.open);
            return st.open.create("{");

        case 91: // '['
            state.reset(st.open2);
            return st.open2.create("[");

        case 93: // ']'
        case 125: // '}'
            break;

        default:
            AppLogger.firewall((new StringBuilder()).append("Unexpected case in SingleMatcher: ").append(buffer).toString());
            break;
        }
        state.reset();
        return new TextNode(buffer, type);
    }
}
