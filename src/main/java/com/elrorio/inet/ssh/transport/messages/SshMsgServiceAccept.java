/*
 * Models an SSH service-accept message that carries one service name as a string. The InputStream
 * reader decodes a length-prefixed byte string with the charset named by labels[0], and the stream
 * writer encodes with that same entry, so both sides agree on the charset. The SshReader and
 * SshWriter overloads leave the text conversion to those classes.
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

public class SshMsgServiceAccept extends Message {

  public static final int TYPE = 6;

  /**
   * labels[0] names a charset for the stream paths, and labels[1] is the prefix that toString puts
   * before the service name.
   */
  private static final String[] labels = {decode(""), decode("")};

  private final String serviceName;

  // Strings are stored XOR-masked and unmasked once at class load.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The key period is five, so index 9 falls to the default case and the key 81.
      switch (i % 5) {
        case 0:
          key = 108;
          break;
        case 1:
          key = 92;
          break;
        case 2:
          key = 25;
          break;
        case 3:
          key = 100;
          break;
        default:
          key = 81;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  public static SshMsgServiceAccept readFrom(InputStream in) throws IOException {
    Preconditions.checkNotNull(in);
    // The String constructor that takes a charset name throws UnsupportedEncodingException, which
    // is an IOException, when the name is not supported.
    String serviceName = new String(SshString.readValue(in), labels[0]);
    return new SshMsgServiceAccept(serviceName);
  }

  public static Message readFrom(SshReader in) throws IOException {
    Preconditions.checkNotNull(in);
    String serviceName = in.readString();
    return new SshMsgServiceAccept(serviceName);
  }

  public SshMsgServiceAccept(final String serviceName) {
    super(TYPE);
    // A null name is rejected here, so getServiceName and both writers never see null.
    Preconditions.checkNotNull(serviceName);
    this.serviceName = serviceName;
  }

  public String getServiceName() {
    return serviceName;
  }

  @Override
  public void writeTo(final OutputStream out) throws IOException {
    super.writeTo(out);
    // getBytes with a charset name throws UnsupportedEncodingException in the same way as the
    // reader does.
    SshString.writeValue(this.serviceName.getBytes(labels[0]), out);
  }

  @Override
  public void writeTo(final SshWriter out) throws IOException {
    super.writeTo(out);
    out.writeString(this.serviceName);
  }

  @Override
  public String toString() {
    return labels[1] + this.serviceName;
  }
}
