package webtool.monkey.fsm;

import com.ellelia.textparser.TextNode;
import com.ellelia.textparser.simple.TextTokenizer;
import com.ellelia.textparser.simple.TokenMatcher;

/**
 * Collects a quoted string token. The opening quote is taken first, then every character up to and
 * including the next quote character, with no escape handling. create emits a STRING node that
 * still contains both quotes.
 */
public class StringMatcher extends TokenMatcher
    implements StateConstants
{

    int quote;
    int index;

    public StringMatcher()
    {
        this(34);
    }

    public StringMatcher(int q)
    {
        index = 0;
        quote = q;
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
            break;

        case 1:
            if(c == quote)
                index = 2;
            break;

        default:
            return false;
        }
        buffer.append(c);
        return true;
    }

    public TextNode create(TextTokenizer textTokenizer, com.ellelia.textparser.simple.State state, int column)
    {
        // A string without its closing quote yields null instead of a node.
        if(index != 2)
            return null;
        state.reset();
        return new TextNode(buffer, 1);
    }
}
