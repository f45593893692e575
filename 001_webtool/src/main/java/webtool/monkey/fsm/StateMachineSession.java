package webtool.monkey.fsm;

import com.ellelia.data.DataSourceException;

import webtool.monkey.MonkeyManager;
import webtool.monkey.MonkeyProfile;
import webtool.monkey.RawMonkeySession;
import webtool.monkey.RequestData;

/**
 * Drives a session through a State graph. getRequests yields the current state's requests.
 * getDelay draws the next transition, moves to its target and returns the wait, so each getDelay
 * call advances the session by one state. It returns -1 when there is no state or no transition is
 * drawn.
 */
public class StateMachineSession extends RawMonkeySession
{

    State state;

    public StateMachineSession(MonkeyManager manager, MonkeyProfile profile, int id, State state)
        throws DataSourceException
    {
        super(manager, profile, id);
        this.state = state;
    }

    protected RequestData[] getRequests()
    {
        if(state == null)
            return null;
        else
            return state.requests;
    }

    protected long getDelay()
    {
        if(state == null)
            return -1L;
        Transition transition = state.nextTransition();
        if(transition == null)
        {
            return -1L;
        } else
        {
            state = transition.state;
            // A negative transition delay means the profile delay is used, randomized uniformly
            // over [0, 2 × delay): a profile delay of 1000 gives 0 to 1999.
            if(transition.delay < 0L)
            {
                long delay = profile.getDelay();
                return delay == 0L ? 0L : (int)(2D * Math.random() * (double)delay);
            } else
            {
                return transition.delay;
            }
        }
    }
}
