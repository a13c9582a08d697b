/*
 * Models an SFTP rmdir request made of a request id and a directory path. readFrom parses the id
 * and path and builds the packet through the private constructor, and writeTo sends the path after
 * the base packet's fields. accept routes the packet to a PacketDispatcher's onSshFxpRmdir and
 * returns the packet it produces.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.bytes.Preconditions;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRmdir extends SftpPacket implements Dispatchable
{
    public static final int TYPE = 15;

    /**
     * The id is read before the path, matching how writeTo places the path after the base fields;
     * the charset turns the path bytes into a String.
     */
    public static SftpPacket readFrom(InputStream in, String charset)
        throws IOException
    {
        long id = SshUint32.readLongFrom(in);
        String path = SshString.readValue(in, charset);

        return new SshFxpRmdir(id, path);
    }

    /**
     * Runs the public constructor first, so a parsed path is null-checked like any other, then
     * applies the id read from the stream.
     */
    private SshFxpRmdir(long id, String path)
    {
        this(path);
        setId(id);
    }

    /**
     * A null path is refused here, so later writing and printing need no checks; the id is set
     * separately through setId.
     */
    public SshFxpRmdir(String path)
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
     * Fails on a null dispatcher before dispatching; the dispatcher's return value is passed
     * straight back.
     */
    public SftpPacket accept(PacketDispatcher dispatcher)
        throws IOException
    {
        Preconditions.checkNotNull(dispatcher);
        return dispatcher.onSshFxpRmdir(this);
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
            case 0: k = 82; break;
            case 1: k = 27; break;
            case 2: k = 60; break;
            case 3: k = 109; break;
            default: k = 1; break;
            }
            ac[j] = (char)(ac[j] ^ k);
        }
        prefix = new String(ac).intern();
    }
}
