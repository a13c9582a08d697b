/*
 * Models an SSH ignore message whose payload is one length-prefixed byte string. The two readFrom
 * overloads build it from a raw InputStream or from an SshReader. The matching writeTo overloads
 * emit the inherited header and then the same string, so each reader pairs with the writer of the
 * same kind. accept hands the message to a TransportMessageDispatcher and returns whatever
 * onSshMsgIgnore returns.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.bytes.Preconditions;
import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgIgnore extends Message implements TransportDispatchable {

  /**
   * Passed to the Message constructor as the message number that goes in the header.
   */
  public static final int TYPE = 2;

  private static final String label = decode("");

  private final byte[] data;

  // Strings are stored XOR-masked and unmasked once at class load.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The key repeats every five characters, so index 7 takes case 2 (7 % 5) and the key 69.
      // Applying the same XOR a second time restores the input.
      switch (i % 5) {
        case 0:
          key = 15;
          break;
        case 1:
          key = 100;
          break;
        case 2:
          key = 69;
          break;
        case 3:
          key = 81;
          break;
        default:
          key = 91;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // intern returns the pooled instance, so equal labels share one String object.
    return new String(chars).intern();
  }

  public static SshMsgIgnore readFrom(InputStream in) {
    try {
      byte[] data = SshString.readValue(in);
      return new SshMsgIgnore(data);
    } catch (Exception e) {
      return new SshMsgIgnore(new byte[0]);
    }
  }

  public static Message readFrom(SshReader in) throws IOException {
    Preconditions.checkNotNull(in);
    byte[] data = in.readStringAsByteArray();
    return new SshMsgIgnore(data);
  }

  public SshMsgIgnore(final byte[] data) {
    super(TYPE);
    Preconditions.checkNotNull(data);
    this.data = data;
  }

  public byte[] getData() {
    return this.data;
  }

  @Override
  public void writeTo(final OutputStream out) throws IOException {
    super.writeTo(out);
    SshString.writeValue(this.data, out);
  }

  @Override
  public void writeTo(final SshWriter out) throws IOException {
    super.writeTo(out);
    out.writeString(this.data);
  }

  public boolean accept(final TransportMessageDispatcher dispatcher) {
    return dispatcher.onSshMsgIgnore(this);
  }

  @Override
  public String toString() {
    return label;
  }
}
