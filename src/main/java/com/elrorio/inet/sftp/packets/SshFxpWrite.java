/*
 * Models an SFTP write request: a request id, a handle, a 64-bit offset and a block of data.
 * readFrom reads them in that order, builds the packet with the public constructor and sets the id
 * afterwards; writeTo emits handle, offset and data after the base packet's fields. accept routes
 * the packet to a PacketDispatcher's onSshFxpWrite. The handle and data arrays are stored and
 * returned as the same objects, not copies.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.bytes.Preconditions;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpWrite extends SftpPacket implements Dispatchable
{
    public static final int TYPE = 6;

    /**
     * The order id, handle, offset, data must mirror writeTo; the handle and data are read as raw
     * byte strings, so the charset is not used.
     */
    public static SftpPacket readFrom(InputStream in, String charset)
        throws IOException
    {
        long id = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readValue(in);
        long offset = SshUint64.readLongFrom(in);
        byte[] data = SshString.readValue(in);

        SftpPacket copy = new SshFxpWrite(handle, offset, data);
        copy.setId(id);

        return copy;
    }

    /**
     * A null handle or null data is rejected, but any long offset is accepted, including a
     * negative one. The arrays are kept as given, so a caller's later changes show up in writeTo.
     */
    public SshFxpWrite(byte[] handle, long offset, byte[] data)
    {
        super(TYPE);
        Preconditions.checkNotNull(handle);
        Preconditions.checkNotNull(data);

        this.handle = handle;
        this.offset = offset;
        this.data = data;
    }

    /**
     * Returns the stored array itself; changing it changes what writeTo sends.
     */
    public byte[] getHandle()
    {
        return handle;
    }

    public long getOffset()
    {
        return offset;
    }

    public byte[] getData()
    {
        return data;
    }

    @Override
    public void writeTo(OutputStream out, String charset)
        throws IOException
    {
        super.writeTo(out, charset);

        SshString.writeValue(handle, out);
        // The offset sits between the handle and the data, where readFrom expects it.
        SshUint64.writeLongTo(offset, out);
        SshString.writeValue(data, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher)
        throws IOException
    {
        Preconditions.checkNotNull(dispatcher);
        return dispatcher.onSshFxpWrite(this);
    }

    @Override
    public String toString()
    {
        // Lists the handle bytes as signed decimals separated by spaces, then the offset, and
        // leaves the data out: handle {0, 5, -2} with offset 4096 gives "0 5 -2", a label, then
        // 4096. A nonzero controlFlag returns after the first byte.
        int controlFlag = SftpFileAttributes.controlFlag;
        StringBuffer out = new StringBuffer();
        out.append(strings[2]);
        out.append(strings[1]);

        for (int i = 0; i < handle.length; i++)
        {
            out.append(handle[i]);
            if (controlFlag != 0)
                return out.toString();

            if (i < handle.length - 1)
                out.append(' ');

        }

        out.append(strings[0]).append(offset);
        return out.toString();
    }

    private final byte[] handle;
    private final long offset;
    private final byte[] data;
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
            case 0: k = 0x63; break;
            case 1: k = 0x65; break;
            case 2: k = 0x48; break;
            case 3: k = 0x52; break;
            default: k = 0x42; break;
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
            case 0: k = 0x63; break;
            case 1: k = 0x65; break;
            case 2: k = 0x48; break;
            case 3: k = 0x52; break;
            default: k = 0x42; break;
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
            case 0: k = 0x63; break;
            case 1: k = 0x65; break;
            case 2: k = 0x48; break;
            case 3: k = 0x52; break;
            default: k = 0x42; break;
            }
            ac[j] = (char)(ac[j] ^ k);
        }
        strings[2] = new String(ac).intern();
    }
}
