/*
 * Receives callbacks recording incoming and outgoing TibcoRV message bodies, each with its start
 * and finish times in nanoseconds.
 */
package com.ellelia.net.tibrv;

import com.ellelia.net.ByteStringWrapper;

public interface TibcoRVMessageLogger {

    void logIncoming(String source, ByteStringWrapper body, long execStartedInNanoSeconds, long execFinishedInNanoSeconds);

    void logOutgoing(String destination, ByteStringWrapper body, long sendStartedInNanoSeconds, long replyFinishedInNanoSeconds);
}
