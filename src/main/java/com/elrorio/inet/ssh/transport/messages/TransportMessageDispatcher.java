/*
 * Callbacks for the ignore and unknown transport messages, each returning a boolean.
 */
package com.elrorio.inet.ssh.transport.messages;

public interface TransportMessageDispatcher {

    boolean onSshMsgIgnore(SshMsgIgnore msg);

    boolean onSshMsgUnknown(SshMsgUnknown msg);
}
