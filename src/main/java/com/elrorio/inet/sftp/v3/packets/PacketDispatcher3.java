package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.PacketDispatcher;

import java.io.IOException;

/**
 * A dispatcher that also answers the requests that SFTP version 3 adds.
 */
public interface PacketDispatcher3 extends PacketDispatcher {

    SftpPacket onSshFxpReadlink(SshFxpReadlink packet) throws IOException;

    SftpPacket onSshFxpSymlink(SshFxpSymlink packet) throws IOException;
}
