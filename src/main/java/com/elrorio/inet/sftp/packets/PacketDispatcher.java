/*
 * Declares one handler per request packet type. An implementation takes the decoded request and
 * returns the response packet to send back, and any handler may throw IOException instead of
 * returning a reply.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;

import java.io.IOException;

/**
 * Answers each kind of request packet with its response packet.
 */
public interface PacketDispatcher {

    /**
     * Answers the version handshake request; the returned packet is the implementation's reply to
     * the client's opening message.
     */
    SftpPacket onSshFxpInit(SshFxpInit packet) throws IOException;

    SftpPacket onSshFxpStat(SshFxpStat packet) throws IOException;

    SftpPacket onSshFxpLstat(SshFxpLstat packet) throws IOException;

    SftpPacket onSshFxpFstat(SshFxpFstat packet) throws IOException;

    SftpPacket onSshFxpSetstat(SshFxpSetstat packet) throws IOException;

    SftpPacket onSshFxpFsetstat(SshFxpFsetstat packet) throws IOException;

    SftpPacket onSshFxpMkdir(SshFxpMkdir packet) throws IOException;

    SftpPacket onSshFxpRmdir(SshFxpRmdir packet) throws IOException;

    SftpPacket onSshFxpRemove(SshFxpRemove packet) throws IOException;

    SftpPacket onSshFxpWrite(SshFxpWrite packet) throws IOException;
}
