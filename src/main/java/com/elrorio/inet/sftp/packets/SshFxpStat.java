/*
 * Models an SFTP stat request holding a request id and a path. readFrom reads the id and path,
 * builds the packet with the public constructor and sets the id afterwards. writeTo emits the path
 * after the base packet's fields, and accept passes the packet to a PacketDispatcher's
 * onSshFxpStat, returning its reply.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.bytes.Preconditions;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStat extends SftpPacket implements Dispatchable
{
    public static final int TYPE = 17;

    /**
     * Reads the id and then the path, the order writeTo relies on; the packet is created with the
     * public constructor, so the id must be applied afterwards with setId.
     */
    public static SftpPacket readFrom(InputStream in, String charset)
        throws IOException
    {
        long id = SshUint32.readLongFrom(in);
        String path = SshString.readValue(in, charset);

        SftpPacket copy = new SshFxpStat(path);
        copy.setId(id);

        return copy;
    }

    /**
     * Only the path is checked; a null path is rejected before it is stored.
     */
    public SshFxpStat(String path)
    {
        super(TYPE);
        Preconditions.checkNotNull(path);

        this.path = path;
    }

    public String getPath()
    {
        return path;
    }

    @Override
    public void writeTo(OutputStream out, String charset)
        throws IOException
    {
        super.writeTo(out, charset);
        SshString.writeValue(path, charset, out);
    }

    /**
     * A null dispatcher is refused before dispatching, and the dispatcher's result is returned
     * unchanged.
     */
    public SftpPacket accept(PacketDispatcher dispatcher)
        throws IOException
    {
        Preconditions.checkNotNull(dispatcher);
        return dispatcher.onSshFxpStat(this);
    }

    @Override
    public String toString()
    {
        return prefix + path;
    }

    private final String path;
    private static final String prefix;

    // decodes the XOR-masked string
    static
    {
        char[] ac = "".toCharArray();
        for (int j = 0; j < ac.length; j++)
        {
            int k;
            switch (j % 5)
            {
            case 0: k = 93; break;
            case 1: k = 23; break;
            case 2: k = 124; break;
            case 3: k = 13; break;
            default: k = 108; break;
            }
            ac[j] = (char)(ac[j] ^ k);
        }
        prefix = new String(ac).intern();
    }
}
