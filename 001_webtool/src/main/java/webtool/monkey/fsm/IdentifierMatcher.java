/*
 * Collects one identifier token for the state-file tokenizer. The tokenizer dispatches it on a
 * letter or '_', and that first character is taken unconditionally. Letters, digits and '_' then
 * continue the token until any other character ends it, and create emits an IDENTIFIER node.
 */
package webtool.monkey.fsm;

import com.ellelia.textparser.TextNode;
import com.ellelia.textparser.simple.TextTokenizer;
import com.ellelia.textparser.simple.TokenMatcher;

public class IdentifierMatcher extends TokenMatcher
    implements StateConstants
{

    int index = 0;

    public IdentifierMatcher()
    {
    }

    public void reset()
    {
        super.reset();
        index = 0;
    }

    public boolean accept(char c)
    {
        // index 0 means nothing has been taken yet, and 2 means the matcher is inside the
        // identifier.
        switch(index)
        {
        case 0:
            index = 2;
            break;

        case 2:
            // Character.isLetter also admits non-ASCII letters, so they can continue an identifier
            // even though only ASCII letters and '_' start one.
            if(!Character.isLetter(c) && !Character.isDigit(c) && c != '_')
                return false;
            break;

        default:
            return false;
        }
        buffer.append(c);
        return true;
    }

    public TextNode create(TextTokenizer textTokenizer, com.ellelia.textparser.simple.State state, int column)
    {
        state.reset();
        return new TextNode(buffer, 2);
    }
}
