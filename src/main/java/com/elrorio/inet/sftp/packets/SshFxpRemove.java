/*
 * Models an SFTP remove request that carries a request id and a file name. readFrom parses the id
 * and name from a stream and builds the packet through the private constructor, and writeTo emits
 * the name after the base packet's own fields. accept hands the packet to a PacketDispatcher's
 * onSshFxpRemove and passes back whatever packet the dispatcher returns.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.bytes.Preconditions;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRemove extends SftpPacket implements Dispatchable
{
    public static final int TYPE = 13;

    /**
     * Reads the id first and then the name, the order writeTo puts the name after the base fields;
     * the charset decodes the name bytes into a String.
     */
    public static SftpPacket readFrom(InputStream in, String charset)
        throws IOException
    {
        long id = SshUint32.readLongFrom(in);
        String fileName = SshString.readValue(in, charset);

        return new SshFxpRemove(id, fileName);
    }

    /**
     * Chains to the public constructor so that parsed packets get the same null check, then sets
     * the id the stream carried.
     */
    private SshFxpRemove(long id, String fileName)
    {
        this(fileName);
        setId(id);
    }

    /**
     * Rejects a null name here, so writeTo and toString can use it without checks; the id is left
     * to setId.
     */
    public SshFxpRemove(String fileName)
    {
        super(TYPE);
        Preconditions.checkNotNull(fileName);

        this.fileName = fileName;
    }

    public String getFileName()
    {
        return fileName;
    }

    @Override
    public void writeTo(OutputStream out, String charset)
        throws IOException
    {
        super.writeTo(out, charset);
        SshString.writeValue(fileName, charset, out);
    }

    /**
     * A null dispatcher fails before any call is made; the return value is the dispatcher's answer
     * to this remove request.
     */
    public SftpPacket accept(PacketDispatcher dispatcher)
        throws IOException
    {
        Preconditions.checkNotNull(dispatcher);
        return dispatcher.onSshFxpRemove(this);
    }

    @Override
    public String toString()
    {
        return prefix + fileName;
    }

    private final String fileName;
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
            case 0: k = 25; break;
            case 1: k = 46; break;
            case 2: k = 23; break;
            case 3: k = 18; break;
            default: k = 52; break;
            }
            ac[j] = (char)(ac[j] ^ k);
        }
        prefix = new String(ac).intern();
    }
}
