package webtool.monkey;

import com.ellelia.util.ComboIterator;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.ThreadUtil;

import java.io.IOException;
import java.util.Iterator;

// multithreaded monkey manager; plays back sessions.

public class CooperativeMonkeyManager extends MonkeyManager implements Sorter {

    SortableVector sessions = new SortableVector();

    /**
     * maxThreads caps the total number of monkeys when extra ones are started for overdue
     * sessions. delayThreshold is how many ms late a session must be before that happens.
     */
    public static int maxThreads = 50;
    public static long delayThreshold = 1000L;

    Monkey newMonkey = null;
    volatile boolean newMonkeyStarted = false;

    public CooperativeMonkeyManager(MachineManager manager,  MonkeyInfo info,
            MachineProfile machine, int id) throws IOException
    {
        super(manager, info, machine, id, null);

        // The watcher polls until running turns false, every delayThreshold / 2 ms (500 ms by
        // default).
        new Thread() {
            public void run() {
                while(running) {
                    createMonkeyIfNecessary();
                    ThreadUtil.sleep(delayThreshold / 2);
                }
            }
        }.start();
    }

    // Returns the earliest queued session if it is due for the given monkey,
    // a sleeping session if this is the only monkey and the scenario still
    // has users, or null otherwise.
    public synchronized BasicSession getMonkeySession(Monkey monkey)
            throws InterruptedException
    {
        BasicSession session = null;

        try {
            // number of max sessions currently possible for manager
            int nSessions = manager.scenario.getCurrentUsers(machine, manager.startTime);

            // subtract monkeys that are already running a real session
            synchronized (monkeys) {
                for(Iterator it=monkeys.iterator(); it.hasNext(); ) {
                    BasicSession s = ((Monkey) it.next()).session;
                    // SleepingSession placeholders do not count as real users, so only real
                    // sessions reduce the target.
                    if (s != null && !(s instanceof SleepingSession))
                        nSessions--;
                }
            }

            // if there aren't enough sessions currently scheduled in the scenario,
            // then create more.
            if (sessions.size() < nSessions) {
                while (sessions.size() < nSessions) {
                    BasicSession newSession = createSession();
                    if (newSession == null) break;
                    addMonkeySession(newSession);
                }
            } else {
                // drop surplus sessions from the end, keeping fixed sessions
                // that still have steps left
                for(int i = sessions.size() - 1; i >= nSessions && i >= 0; i--) {
                    BasicSession s = (BasicSession) sessions.elementAt(i);
                    // The empty branch keeps fixed sessions that still have steps, even when they
                    // are past the target.
                    if ((s instanceof FixedMonkeySession
                            && ((FixedMonkeySession) s).hasNext())
                            || (s instanceof FixedRawMonkeySession
                            && ((FixedRawMonkeySession) s).hasNext()));
                    else {
                        s.finish();
                        sessions.removeElementAt(i);
                    }
                }
            }

            if (sessions.size() > 0) {
                // The queue is kept sorted by requested start time (see compare), so element 0 is
                // the earliest.
                session = (BasicSession) sessions.elementAt(0);
                long tt = getThinkTime(false);
                long rt = session.getRequestedStartTime() - System.currentTimeMillis();
                // we want the requested session time to satisfy:
                // requested < tt * threads / users, or the sessions can
                // exceed the think time previously set.
                // here, threads = number of running monkeys, and
                // users = queued sessions plus running monkeys

                int threads = monkeys.size(); // == # active threads including this one
                int users = sessions.size() + threads;  // == # active session users, including this one

                // Example: tt = 3000, threads = 2, users = 6 takes the session only if it is due
                // within 1000 ms. A lone monkey always takes it.
                if (threads == 1 || (users > 0 && rt < tt * threads / users)) {
                    sessions.removeElementAt(0);
                } else {
                    session = null;
                }
            } else if (monkeys.size() == 1
                    && info.scenarioHasUsers(manager.scenario, machine.getLabel(),
                    manager.startTime))
            {
                // Keeps the last monkey alive while the scenario still has users for this machine.
                session = new SleepingSession();
            } else {
                session = null;
            }
        } finally {
            // Releases createMonkeyIfNecessary, which spins until the new monkey first asks for a
            // session. This is done in finally so a throw cannot leave it waiting.
            if (monkey == newMonkey) {
                newMonkeyStarted = true;
                newMonkey = null;
            }
        }

        return session;
    }

    public synchronized void addMonkeySession(BasicSession session)
            throws InterruptedException
    {
        // A fixed session is finished instead of queued once the queue already holds the current
        // user count.
        if (session instanceof FixedMonkeySession
                && sessions.size() >= manager.scenario
                .getCurrentUsers(machine, manager.startTime))
        {
            session.finish();
        } else {
            // A negative start time means no slot was requested; a fresh session replaces it, and
            // nothing is queued if none can be created.
            if (session.getRequestedStartTime() < 0) {
                session = createSession();
                if (session == null) return;
            }

            // Inserts in sorted position using this object's compare.
            sessions.insert(this, session);
        }
    }

    public int compare(Object o1, Object o2) {
        long t1 = ((BasicSession) o1).getRequestedStartTime();
        long t2 = ((BasicSession) o2).getRequestedStartTime();

        // Ascending by start time, compared without subtraction so large long gaps cannot overflow
        // an int.
        return (t1 > t2 ? 1 : (t1 < t2 ? -1 : 0));
    }

    protected Iterator getSessions(boolean includeInterruptedSessions) {
        Iterator[] iterators = new Iterator[]{
            sessions.iterator(),
            super.getSessions(includeInterruptedSessions)
        };
        // Queued sessions come first, then the superclass's sessions.
        return new ComboIterator(iterators);
    }

    // starts extra monkeys for sessions that are overdue by more than delayThreshold
    protected void createMonkeyIfNecessary() {
        long now = System.currentTimeMillis();

        int create = 0;
        synchronized (sessions) {
            for (Iterator it = sessions.iterator(); it.hasNext();) {
                BasicSession session = (BasicSession) it.next();
                long time = session.getRequestedStartTime();

                // Sessions with a non-positive start time are never counted as overdue.
                if (time <= 0) continue;

                // Example: now = 10000 and time = 8500 gives 1500 > 1000, so it counts. Because
                // the queue is sorted, the first session that is not overdue ends the scan.
                if (now - time > delayThreshold)
                    create++;
                else
                    break;
            }
        }

        // All or nothing: if the whole batch would exceed maxThreads, no monkey is started.
        if (monkeys.size() + create <= maxThreads) {
            for (int i = 0; i < create && running; i++) {
                newMonkey = createMonkey();
                newMonkeyStarted = false;
                newMonkey.start(this);

                // Starts monkeys one at a time so newMonkey is not overwritten before
                // getMonkeySession has seen it.
                while (!newMonkeyStarted && running)
                    ThreadUtil.sleep(100L);
            }
        }
    }

}
