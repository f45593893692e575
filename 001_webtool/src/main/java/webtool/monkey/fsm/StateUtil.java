/*
 * Parses a state-machine text file into linked State objects and returns the first state declared.
 * The file is a sequence of name/body pairs. A first pass checks that each name is followed by a
 * body and is unique, then creates one State per name in a Hashtable. A second pass reads each
 * body, first as request entries (a quoted URL with an optional enclosed quoted post string) and
 * then as transition triples (probability, delay, target name). Targets are resolved through that
 * table, so a state may name one declared later in the file.
 */
package webtool.monkey.fsm;

import com.ellelia.preferences.PreferencesDependentUtil;
import com.ellelia.textparser.EnclosingNode;
import com.ellelia.textparser.ParsedText;
import com.ellelia.textparser.TextNode;
import com.ellelia.textparser.TextParserException;
import com.ellelia.textparser.simple.SimpleTextParser;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.monkey.RequestData;
import webtool.monkey.SimpleRequestData;
import webtool.site.PostData;

public class StateUtil
    implements StateConstants
{

    public StateUtil()
    {
    }

    public static State parse(File file)
        throws IOException, TextParserException
    {
        // The tokenizer and parser refer to each other, so the parser is attached only after both
        // exist.
        StateTokenizer tokenizer = new StateTokenizer();
        SimpleTextParser parser = new SimpleTextParser(tokenizer);
        parser.setLineTokens(false);
        parser.setLineBreaks(false);
        tokenizer.setParser(parser);
        ParsedText text = parser.parse(file, PreferencesDependentUtil.getPreferencesEncoding(false));
        Hashtable hash = new Hashtable();
        State first = null;
        TextNode node;
        // Both passes expect nodes in pairs: a type-2 node followed by a type-4 node, as the error
        // keys describe them.
        for(node = text.getNodes(); node != null; node = node.getNext())
        {
            if(node.getType() != 2)
                throw new TextParserException(WebtoolConstants.get("line.expected.identifier.compound", Integer.toString(node.getLine())));
            TextNode id = node;
            // Advancing here, together with the loop's own step, moves past the body to the next
            // name.
            node = node.getNext();
            if(node == null || node.getType() != 4)
                throw new TextParserException(WebtoolConstants.get("line.expected.body.compound", Integer.toString(id.getLine())));
            String name = id.toString();
            if(hash.get(name) != null)
                throw new TextParserException(WebtoolConstants.get("identifier.is.not.compound", name));
            State s = new State(name);
            hash.put(name, s);
            // The first state in file order becomes the entry state that parse returns.
            if(first == null)
                first = s;
        }

        // The first pass has already proved that each name is followed by a type-4 node, so the
        // cast below holds.
        for(node = text.getNodes(); node != null;)
        {
            TextNode id = node;
            State s = (State)hash.get(id.toString());
            TextNode body = node.getNext();
            node = body;
            body = ((EnclosingNode)body).getBody();
            Vector requests = new Vector();
            // Reads request entries until the body ends or a node is not of type 1. That node then
            // starts the transition list.
            do
            {
                if(body == null)
                    break;
                URL url = null;
                PostData post = null;
                if(body.getType() != 1)
                    break;
                try
                {
                    String str = body.toString();
                    // Drops the first and last characters, which are the enclosing quotes, so a
                    // token of length n yields characters 1 to n-2.
                    str = str.substring(1, str.length() - 1);
                    url = new URL(str);
                }
                catch(MalformedURLException ex)
                {
                    throw new TextParserException(WebtoolConstants.get("line.bad.url.compound", Integer.toString(body.getLine()), body.toString()));
                }
                body = body.getNext();
                // An optional enclosed node after the URL carries post data. If its content is not
                // a type-1 node, post stays null, but the node is still consumed.
                if(body != null && body.getType() == 4)
                {
                    TextNode postBody = ((EnclosingNode)body).getBody();
                    if(postBody != null && postBody.getType() == 1)
                    {
                        String p = postBody.toString();
                        p = p.substring(1, p.length() - 1);
                        post = new PostData(p);
                    }
                    body = body.getNext();
                }
                requests.add(new SimpleRequestData(url, post));
            } while(true);
            // Reads transition triples until the body runs out, then stores the requests and moves
            // to the next name.
            do
            {
                if(body == null)
                {
                    // Requests are set only when at least one was read, so a state without URLs
                    // keeps its default.
                    if(requests.size() > 0)
                    {
                        RequestData data[] = new RequestData[requests.size()];
                        for(int i = 0; i < data.length; i++)
                            data[i] = (RequestData)requests.elementAt(i);

                        s.setRequests(data);
                    }
                    node = node.getNext();
                    break;
                }
                if(body.getType() != 3)
                    throw new TextParserException(WebtoolConstants.get("line.expected.number.compound2", Integer.toString(body.getLine())));
                // Given the tokens 0.25 500 next, this adds a transition with probability 0.25 and
                // delay 500 to the state named next. A delay token such as 1.5 fails in
                // Integer.parseInt with a NumberFormatException rather than a TextParserException.
                double prob = Double.parseDouble(body.toString());
                TextNode next = body.getNext();
                if(next == null || next.getType() != 3)
                    throw new TextParserException(WebtoolConstants.get("line.expected.number.compound", Integer.toString((next == null ? body : next).getLine())));
                int delay = Integer.parseInt(next.toString());
                next = next.getNext();
                if(next == null || next.getType() != 2)
                    throw new TextParserException(WebtoolConstants.get("line.expected.id.compound", Integer.toString((next == null ? body : next).getLine())));
                State target = (State)hash.get(next.toString());
                if(target == null)
                    throw new TextParserException(WebtoolConstants.get("line.unknown.state.compound", Integer.toString(next.getLine()), next.toString()));
                s.add(new Transition(prob, delay, target));
                body = next.getNext();
            } while(true);
        }

        return first;
    }

    /**
     * Parses each argument as a file only to check it, printing the stack trace of any failure and
     * continuing with the next file.
     */
    public static void main(String args[])
    {
        for(int i = 0; i < args.length; i++)
            try
            {
                File file = new File(args[i]);
                parse(file);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }

    }
}
