/*
 * Models an SFTP status reply made of a request id and an integer status code. readFrom reads the
 * id and code and builds the packet through the private constructor; writeTo appends the code
 * after the base packet's fields. Unlike the request packets, this class has no accept method and
 * is not Dispatchable, so it is never routed to a PacketDispatcher.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatus extends SftpPacket
{
    public static final int TYPE = 101;

    /**
     * The charset goes unused because a status here holds only numbers; the id is read before the
     * code, matching writeTo.
     */
    public static SftpPacket readFrom(InputStream in, String charset)
        throws IOException
    {
        long id = SshUint32.readLongFrom(in);
        int code = SshUint32.readIntFrom(in);

        return new SshFxpStatus(id, code);
    }

    /**
     * Chains to the public constructor and then stores the id parsed from the stream.
     */
    private SshFxpStatus(long id, int code)
    {
        this(code);
        setId(id);
    }

    /**
     * No check is needed because an int cannot be null; any int value is accepted as the code.
     */
    public SshFxpStatus(int code)
    {
        super(TYPE);
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    @Override
    public void writeTo(OutputStream out, String charset)
        throws IOException
    {
        super.writeTo(out, charset);
        // The code goes out with SshUint32.writeIntTo, the counterpart of the readIntFrom call in
        // readFrom.
        SshUint32.writeIntTo(code, out);
    }

    @Override
    public String toString()
    {
        // Produces the label strings followed by the code in decimal.
        StringBuffer out = new StringBuffer();

        out.append(strings[1]);
        out.append(strings[0]).append(code);

        return out.toString();
    }

    /**
     * Protected so that subclasses can read the code directly.
     */
    protected final int code;
    private static final String[] strings = new String[2];

    // decodes the XOR-masked strings
    static
    {
        char[] ac = "".toCharArray();
        for (int j = 0; j < ac.length; j++)
        {
            int k;
            switch (j % 5)
            {
            case 0: k = 0x40; break;
            case 1: k = 0x52; break;
            case 2: k = 0x6c; break;
            case 3: k = 3; break;
            default: k = 0x55; break;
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
            case 0: k = 0x40; break;
            case 1: k = 0x52; break;
            case 2: k = 0x6c; break;
            case 3: k = 3; break;
            default: k = 0x55; break;
            }
            ac[j] = (char)(ac[j] ^ k);
        }
        strings[1] = new String(ac).intern();
    }
}
