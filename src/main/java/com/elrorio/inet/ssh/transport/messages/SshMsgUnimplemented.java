/*
 * Models an SSH unimplemented message whose only payload is one unsigned 32-bit number, messageNo.
 * It is read and written through SshUint32 on raw streams, or through readUint32 and writeUint32
 * on SshReader and SshWriter. In each case the inherited header is written first. toString appends
 * the number to a label.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.bytes.Preconditions;
import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgUnimplemented extends Message {

  public static final int TYPE = 3;

  private static final String label = decode("");

  /**
   * Held as a long because an unsigned 32-bit value can exceed Integer.MAX_VALUE. For example,
   * 4294967295 fits in a long but would become -1 as an int.
   */
  private final long messageNo;

  // Strings are stored XOR-masked and unmasked once at class load.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The key period is five, so index 6 takes case 1 and the key 20.
      switch (i % 5) {
        case 0:
          key = 86;
          break;
        case 1:
          key = 20;
          break;
        case 2:
          key = 118;
          break;
        case 3:
          key = 69;
          break;
        default:
          key = 118;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  public static SshMsgUnimplemented readFrom(InputStream in) throws IOException {
    Preconditions.checkNotNull(in);
    long messageNo = SshUint32.readLongFrom(in);
    return new SshMsgUnimplemented(messageNo);
  }

  public static Message readFrom(SshReader in) throws IOException {
    Preconditions.checkNotNull(in);
    long messageNo = in.readUint32();
    return new SshMsgUnimplemented(messageNo);
  }

  public SshMsgUnimplemented(final long messageNo) {
    super(TYPE);
    this.messageNo = messageNo;
  }

  public long getMessageNo() {
    return messageNo;
  }

  @Override
  public void writeTo(final OutputStream out) throws IOException {
    super.writeTo(out);
    SshUint32.writeLongTo(messageNo, out);
  }

  @Override
  public void writeTo(final SshWriter out) throws IOException {
    super.writeTo(out);
    out.writeUint32(messageNo);
  }

  @Override
  public String toString() {
    // String concatenation prints the long in decimal, so a messageNo of 7 gives the label
    // followed by 7.
    return label + messageNo;
  }
}
