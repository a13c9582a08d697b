/*
 * Models an SFTP version packet: a protocol version number followed by extension pairs, each a
 * name and a raw byte value. readFrom reads the version and then pairs until the stream reports no
 * bytes left, and the constructor copies the pairs into the packet's own HashMap. writeTo writes
 * the type byte, the version and each pair, while toString shows each value's bytes as signed
 * decimals. In each of these loops a nonzero SftpFileAttributes.controlFlag ends the work after
 * the first pair.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.bytes.Preconditions;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SshFxpVersion extends SftpPacket
{
    public static final int TYPE = 2;

    /**
     * No id is read: the version comes first. The loop needs a stream whose available() reports
     * exactly the bytes left in this packet; keys are decoded with the charset, values stay raw
     * bytes, and a repeated key replaces the earlier value.
     */
    public static SftpPacket readFrom(InputStream in, String charset)
        throws IOException
    {
        int controlFlag = SftpFileAttributes.controlFlag;
        int version = SshUint32.readIntFrom(in);
        Map extensions = new HashMap();

        while (in.available() > 0)
        {
            String key = SshString.readValue(in, charset);
            byte value[] = SshString.readValue(in);
            extensions.put(key, value);
            if (controlFlag != 0)
                break;
        }

        return new SshFxpVersion(version, extensions);
    }

    /**
     * putAll copies the entries, so later changes to the caller's map do not reach the packet,
     * though the byte arrays are shared; an empty map gives a packet with only a version.
     */
    public SshFxpVersion(int version, Map extensions)
    {
        super(TYPE);
        Preconditions.checkNotNull(extensions);

        this.version = version;
        this.extensions.putAll(extensions);
    }

    public int getVersion()
    {
        return version;
    }

    /**
     * A read-only view of the packet's own map; the byte arrays inside it can still be changed.
     */
    public Map getExtensions()
    {
        return Collections.unmodifiableMap(extensions);
    }

    @Override
    public void writeTo(OutputStream out, String charset)
        throws IOException
    {
        // Writes the type byte itself instead of calling super.writeTo, so no id precedes the
        // version, matching readFrom.
        int controlFlag = SftpFileAttributes.controlFlag;
        Preconditions.checkNotNull(out);

        SshByte.writeIntTo(type, out);
        SshUint32.writeIntTo(version, out);

        // HashMap iteration order is not defined, so pairs can go out in a different order from
        // the one they were read in.
        for (Iterator iterator = extensions.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            SshString.writeValue((String)entry.getKey(), charset, out);
            SshString.writeValue((byte[])entry.getValue(), out);
            if (controlFlag != 0)
                break;
        }

    }

    @Override
    public String toString()
    {
        int controlFlag = SftpFileAttributes.controlFlag;
        // For a key "a" with value {1, -1}, the output has the labels, the key and then "1 -1";
        // each byte is widened to int, so 0xFF prints as -1.
        StringBuffer out = new StringBuffer();
        out.append(strings[3]);
        out.append(strings[1]).append(version);

         for (Iterator iterator = extensions.entrySet().iterator(); iterator.hasNext();)
         {

            Map.Entry entry = (Map.Entry)iterator.next();
            out.append(strings[0]).append(entry.getKey());
            out.append(strings[2]);

            // A nonzero controlFlag returns after the first key, before its bytes are printed.
            if (controlFlag != 0)
                return out.toString();

            byte buff[] = (byte[])entry.getValue();
            for (int i = 0; i < buff.length; i++)
            {
                out.append(buff[i]);
                if (controlFlag != 0)
                    break;

                if (i < buff.length - 1)
                    out.append(' ');
            }
        }

        return out.toString();
    }

    private final int version;
    /**
     * Filled only by the constructor; getExtensions exposes it read-only.
     */
    private final Map extensions = new HashMap();
    private static final String[] strings = new String[4];

    // decodes the XOR-masked strings
    static
    {
        char[] ac = "".toCharArray();
        for (int j = 0; j < ac.length; j++)
        {
            int k;
            switch (j % 5)
            {
            case 0: k = 0x12; break;
            case 1: k = 0x32; break;
            case 2: k = 0x36; break;
            case 3: k = 0x66; break;
            default: k = 0x63; break;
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
            case 0: k = 0x12; break;
            case 1: k = 0x32; break;
            case 2: k = 0x36; break;
            case 3: k = 0x66; break;
            default: k = 0x63; break;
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
            case 0: k = 0x12; break;
            case 1: k = 0x32; break;
            case 2: k = 0x36; break;
            case 3: k = 0x66; break;
            default: k = 0x63; break;
            }
            ac[j] = (char)(ac[j] ^ k);
        }
        strings[2] = new String(ac).intern();

        ac = "".toCharArray();
        for (int j = 0; j < ac.length; j++)
        {
            int k;
            switch (j % 5)
            {
            case 0: k = 0x12; break;
            case 1: k = 0x32; break;
            case 2: k = 0x36; break;
            case 3: k = 0x66; break;
            default: k = 0x63; break;
            }
            ac[j] = (char)(ac[j] ^ k);
        }
        strings[3] = new String(ac).intern();
    }

}
