package com.ellelia.net.tibrv;

/**
 * Stores constants for Tibco Rendezvous mode of message delivery.
 *
 */
public interface ITibcoRVMessageConstants {

	/**
	 * Make a reliable message. Not all transports support reliable message delivery. If the transport being used does
	 * not, the message will be sent but no guarantee of delivery is made. This mode of delivery does not make any
	 * guarantees about whether the recipient will receive a message unless the recipient is presumed dead.
	 */
	int MESSAGE_DELIVERY_RELIABLE= 1;

	/**
	 * Make a certified message. Certified messages are only guaranteed for reliable transports. If a non-reliable
	 * transport is used, no guarantee will be made.Certified messages guarantee that as long as they are stored in the
	 * ledger, they will be successfully delivered eventually to all recipients currently registered for the subject and
	 * to all durable receivers created at a later time. This message delivery supersedes transport reliable message
	 * delivery but still shares the same behaviour when dealing with presumed dead.
	 */
	int MESSAGE_DELIVERY_CERTIFIED= 2;

}
