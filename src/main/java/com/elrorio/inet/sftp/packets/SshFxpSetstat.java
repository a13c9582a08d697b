/*
 * Models an SFTP setstat request: a request id, a path and a set of file attributes. readFrom
 * parses the id, path and attributes, builds the packet with the public constructor and then
 * applies the id with setId. writeTo emits the path and then the attributes after the base
 * packet's fields, delegating the attribute encoding to SftpFileAttributes. accept sends the
 * packet to a PacketDispatcher's onSshFxpSetstat and returns its result.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.bytes.Preconditions;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpSetstat extends SftpPacket implements Dispatchable
{
    public static final int TYPE = 9;

    /**
     * The reads run in the order id, path, attributes, which must stay in step with writeTo; an
     * IOException from any of them means no packet is built, and the same charset is passed to the
     * attribute parser.
     */
    public static SftpPacket readFrom(InputStream in, String charset)
        throws IOException
    {
        long id = SshUint32.readLongFrom(in);
        String path = SshString.readValue(in, charset);
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, charset);

        SftpPacket copy = new SshFxpSetstat(path, attrs);
        copy.setId(id);

        return copy;
    }

    /**
     * Both arguments are checked before any field is set, so a packet never holds a null path or
     * attributes; the id is left to setId, as readFrom does.
     */
    public SshFxpSetstat(String path, SftpFileAttributes attrs)
    {
        super(TYPE);
        Preconditions.checkNotNull(path);
        Preconditions.checkNotNull(attrs);

        this.path = path;
        this.attrs = attrs;
    }

    public String getPath()
    {
        return path;
    }

    public SftpFileAttributes getAttrs()
    {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String charset)
        throws IOException
    {
        // The path must go out before the attributes, because readFrom reads them in that order.
        super.writeTo(out, charset);

        SshString.writeValue(path, charset, out);
        attrs.writeTo(out, charset);
    }

    public SftpPacket accept(PacketDispatcher dispatcher)
        throws IOException
    {
        Preconditions.checkNotNull(dispatcher);
        return dispatcher.onSshFxpSetstat(this);
    }

    @Override
    public String toString()
    {
        // Joins the label strings with the path and the attributes; the attribute text comes from
        // SftpFileAttributes.toString.
        StringBuffer out = new StringBuffer();

        out.append(strings[1]);
        out.append(strings[0]).append(path);
        out.append(strings[2]).append(attrs);

        return out.toString();
    }

    private final String path;
    private final SftpFileAttributes attrs;
    private static final String[] strings = new String[3];

    // decodes the XOR-masked strings
    static
    {
        char[] ac = "".toCharArray();
        for (int j = 0; j < ac.length; j++)
        {
            int k;
            switch (j % 5)
            {
            case 0: k = 0x72; break;
            case 1: k = 0x6d; break;
            case 2: k = 0x7a; break;
            case 3: k = 0x1d; break;
            default: k = 0x51; break;
            }
            ac[j] = (char)(ac[j] ^ k);
        }
        strings[0] = new String(ac).intern();

        ac = "".toCharArray();
        for (int j = 0; j < ac.length; j++)
        {
            int k;
            switch (j % 5)
            {
            case 0: k = 0x72; break;
            case 1: k = 0x6d; break;
            case 2: k = 0x7a; break;
            case 3: k = 0x1d; break;
            default: k = 0x51; break;
            }
            ac[j] = (char)(ac[j] ^ k);
        }
        strings[1] = new String(ac).intern();

        ac = "".toCharArray();
        for (int j = 0; j < ac.length; j++)
        {
            int k;
            switch (j % 5)
            {
            case 0: k = 0x72; break;
            case 1: k = 0x6d; break;
            case 2: k = 0x7a; break;
            case 3: k = 0x1d; break;
            default: k = 0x51; break;
            }
            ac[j] = (char)(ac[j] ^ k);
        }
        strings[2] = new String(ac).intern();
    }
}
