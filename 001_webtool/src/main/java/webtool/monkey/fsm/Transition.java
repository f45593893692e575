package webtool.monkey.fsm;

/**
 * A weighted edge to a target State. State.nextTransition consumes probability, and a negative
 * delay tells StateMachineSession to use the profile delay.
 */
public class Transition
{

    double probability;
    long delay;
    State state;

    public Transition(double probability, long delay)
    {
        this(probability, delay, null);
    }

    public Transition(double probability, long delay, State state)
    {
        this.probability = probability;
        this.delay = delay;
        this.state = state;
    }

    public void setState(State s)
    {
        state = s;
    }
}
