/*
 * Models the SSH new-keys message, which has no payload beyond its message number. Both readFrom
 * overloads only check the source for null and read nothing from it. Writing goes through the
 * inherited writeTo, since this class overrides none.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.bytes.Preconditions;
import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

import java.io.InputStream;

public class SshMsgNewKeys extends Message {

  public static final int TYPE = 21;

  private static final String label = decode("");

  // Strings are stored XOR-masked and unmasked once at class load.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      // As in the other messages, the key repeats every five characters, so index 5 wraps back to
      // case 0 and the key 111.
      switch (i % 5) {
        case 0:
          key = 111;
          break;
        case 1:
          key = 67;
          break;
        case 2:
          key = 13;
          break;
        case 3:
          key = 11;
          break;
        default:
          key = 107;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  public static SshMsgNewKeys readFrom(InputStream in) {
    Preconditions.checkNotNull(in);
    return new SshMsgNewKeys();
  }

  public static Message readFrom(SshReader in) {
    Preconditions.checkNotNull(in);
    return new SshMsgNewKeys();
  }

  public SshMsgNewKeys() {
    super(TYPE);
  }

  @Override
  public String toString() {
    return label;
  }
}
