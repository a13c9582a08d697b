package com.elrorio.inet.ssh.transport.messages;

/**
 * A message that the transport itself may consume.
 */
public interface TransportDispatchable {

    /** Returns true when the dispatcher has handled the message and nobody else should see it. */
    boolean accept(TransportMessageDispatcher dispatcher);
}
