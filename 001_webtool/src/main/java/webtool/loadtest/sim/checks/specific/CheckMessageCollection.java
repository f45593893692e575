package webtool.loadtest.sim.checks.specific;

import com.ellelia.util.AppLogger;
import com.ellelia.util.BasicMessage;
import com.ellelia.util.MessageCollector;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.loadtest.sim.checks.OutputChecker;

/**
 *	Compares expected messages with actual messages from output.
 *	Usage: Call function <code>setMessages(Vector)</code> with a vector containing strings in order
 *	to provide a list of all expected messages generated during the simulation. The checks
 *	fails if one or more of these messages were not found in output or some have been left over.
 */
public class CheckMessageCollection extends OutputChecker
{
    
    private static final String STR_MESSAGE_COLLECTION_CHECK_PASSED = WebtoolConstants.get("messagecollection.check.passed"); //$NON-NLS-1$
    private static final String NL_BODY = "body";
    private static final String NL_EXPECTED = "Expected ";
    private static final String NL_GOT = ", got ";
    private static final String NL_EXPECTED2 = "Expected: ";
    private static final String NL_FOUND = "Found:    ";
    private static final String NL_MESSAGE = "Message \"";
    private static final String NL_EXPECTED_BUT_NOT = "\" expected, but not found in output.\n";
    protected Vector expectedMsgs = new Vector();
    
    /**
     * Converts the vector into string format and stores it.
     */
    public void setMessages( Vector messages )
    {
        // Replaces any earlier list, and each element is stored as its toString value.
        expectedMsgs.removeAllElements();
        for( int i=0; i<messages.size(); i++ )
        {
            expectedMsgs.addElement(messages.elementAt(i).toString());
        }
    }

    public void beforeStart()
    {
        // nothing to do here
    }

    public void afterStop()
    {
        Vector outputMsgs = new Vector();
        MessageCollector collector = sim.getOutput().getMessageCollector();
        Set messages = collector.getMessages();
        Iterator iter = messages.iterator();
        while( iter.hasNext() )
        {
            BasicMessage m = (BasicMessage)iter.next();
            // Only the "body" entry of each collected message is compared.
            outputMsgs.addElement(m.lookup(NL_BODY));
        }
    
        // Counts are compared first, because the membership test below would not notice extra
        // output messages.
        if( expectedMsgs.size() != outputMsgs.size() )
        {
        	//number of expected messages does not match number of output messages.
            AppLogger.firewall(NL_EXPECTED + expectedMsgs.size() + NL_GOT +
                    outputMsgs.size() + ".\n" + NL_EXPECTED2 +
                    getAsString(expectedMsgs) + "\n" + NL_FOUND + getAsString(outputMsgs));
            return;
        }
        
        String expected;
        for( iter = expectedMsgs.iterator(); iter.hasNext(); )
        {
        	expected = (String)iter.next();
            // This tests membership only, not order or repeats. With equal sizes, expected [a,a]
            // against output [a,b] passes.
            if( !outputMsgs.contains(expected) )
            {
            	//expected set of messages does not match output messages
                AppLogger.firewall(NL_MESSAGE +
                        expected + NL_EXPECTED_BUT_NOT +
                        NL_EXPECTED2 + getAsString(expectedMsgs) + "\n" + NL_FOUND + getAsString(outputMsgs));
                // Stops at the first missing message, so only one is reported.
                return;
            }
        }
        
        // test passed
        AppLogger.showMessage(STR_MESSAGE_COLLECTION_CHECK_PASSED);      
    }

    
    /**
     * Returns a vector as string in format - [String1,String2,String3].
     */
    protected String getAsString( Vector v )
    {
        // An empty vector gives "[]". Elements are not quoted, so commas inside messages look like
        // separators.
        StringBuffer text = new StringBuffer();
        Iterator iter = v.iterator();
        text.append("[");
        while( iter.hasNext() )
        {
            text.append(iter.next().toString());
            if( iter.hasNext() )
            {
                text.append(",");
            }
        }
        text.append("]");
        return text.toString();
    }
    
}
