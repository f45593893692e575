package webtool.monkey.fsm;

import com.ellelia.textparser.simple.EndToken;
import com.ellelia.textparser.simple.MatchTokenizer;
import com.ellelia.textparser.simple.StartToken;
import com.ellelia.textparser.simple.TokenMatcher;

/**
 * Configures the state-file tokenizer by mapping first characters to matchers: ASCII letters and
 * '_' to IdentifierMatcher, '"' to StringMatcher, digits, '-' and '.' to NumberMatcher, and the
 * four bracket characters to SingleMatcher. Each matcher is one shared instance, which is why
 * matchers reset their index between tokens.
 */
public class StateTokenizer extends MatchTokenizer
    implements StateConstants
{

    StartToken open;
    EndToken end;
    StartToken open2;
    EndToken end2;

    public StateTokenizer()
    {
        super(null);
        TokenMatcher matcher = new IdentifierMatcher();
        for(int i = 97; i <= 122; i++)
            set(i, matcher);

        for(int j = 65; j <= 90; j++)
            set(j, matcher);

        set(95, matcher);
        matcher = new StringMatcher(34);
        set(34, matcher);
        matcher = new NumberMatcher();
        for(int k = 48; k <= 57; k++)
            set(k, matcher);

        set(45, matcher);
        set(46, matcher);
        matcher = new SingleMatcher();
        set(123, matcher);
        set(125, matcher);
        set(91, matcher);
        set(93, matcher);
        // Two block start tokens of type BLOCK, one closed by '}' and one by ']'. SingleMatcher
        // switches into them on '{' or '[', and each end token is marked to be discarded.
        open = new StartToken();
        open.setType(4);
        end = new EndToken();
        end.setPattern("}");
        end.setDiscard(true);
        open.addEndToken(end);
        open2 = new StartToken();
        open2.setType(4);
        end2 = new EndToken();
        end2.setPattern("]");
        end2.setDiscard(true);
        open2.addEndToken(end2);
    }
}
