package webtool.monkey.fsm;

import java.util.Iterator;
import java.util.Vector;

import webtool.monkey.RequestData;

/**
 * A node of the request state machine. It holds a name, the requests to issue while the session is
 * in it, and weighted outgoing transitions, one of which nextTransition draws at random.
 */
public class State
{

    String name;
    Vector transitions;
    RequestData requests[];

    public State(String name)
    {
        this.name = name;
    }

    public void setRequests(RequestData requests[])
    {
        this.requests = requests;
    }

    public String toString()
    {
        return name;
    }

    public Transition nextTransition()
    {
        if(transitions == null)
            return null;
        // Picks by cumulative probability. With transitions 0.3 and 0.5, a draw of 0.6 passes the
        // first and lands on the second; a draw of 0.9 exceeds the 0.8 total and returns null.
        double d = Math.random();
        Iterator i = transitions.iterator();
        do
        {
            if(!i.hasNext())
                return null;
            Transition t = (Transition)i.next();
            d -= t.probability;
            if(d <= 0.0D)
                return t;
        } while(true);
    }

    public void add(Transition transition)
    {
        if(transitions == null)
            transitions = new Vector();
        transitions.add(transition);
    }
}
