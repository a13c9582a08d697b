/*
 * Holds a message whose number has no dedicated class here: the caller supplies both the number
 * and the bytes that follow it. Both writers emit the inherited header and then the bytes
 * unchanged. There is no readFrom. accept routes the message to onSshMsgUnknown on a dispatcher.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.bytes.Preconditions;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;
import java.io.OutputStream;

public class SshMsgUnknown extends Message implements TransportDispatchable {

  private static final String label = decode("");

  private final byte[] data;

  // Strings are stored XOR-masked and unmasked once at class load.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 97;
          break;
        case 1:
          key = 115;
          break;
        case 2:
          key = 117;
          break;
        case 3:
          key = 123;
          break;
        default:
          key = 100;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * sshType goes straight to Message, so the header and toString report the number given here
   * rather than a fixed TYPE.
   */
  public SshMsgUnknown(final int sshType, final byte[] data) {
    super(sshType);
    Preconditions.checkNotNull(data);
    this.data = data;
  }

  public byte[] getData() {
    return this.data;
  }

  @Override
  public void writeTo(final OutputStream out) throws IOException {
    super.writeTo(out);
    // Unlike the ignore message, the bytes are written raw, without a length prefix, so they
    // follow the header exactly as stored.
    out.write(data);
  }

  @Override
  public void writeTo(final SshWriter out) throws IOException {
    super.writeTo(out);
    out.write(data);
  }

  public boolean accept(final TransportMessageDispatcher dispatcher) {
    return dispatcher.onSshMsgUnknown(this);
  }

  @Override
  public String toString() {
    return label + type;
  }
}
