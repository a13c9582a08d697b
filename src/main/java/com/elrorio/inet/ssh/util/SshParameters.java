/*
 * Holds the connection settings that TransportStack reads while connecting. The port is 22 unless
 * the port constructor or the setter changes it. The key file is fixed at construction; the
 * three-argument constructor and the port constructor leave it null, and then authentication uses
 * the password.
 */
package com.elrorio.inet.ssh.util;

import java.io.File;

/**
 * Where and as whom an SSH connection logs in: host, port, user, and a password or a private key file.
 */
public class SshParameters {

    private String sshHostname;
    private int sshPort = 22;
    private String sshUsername;
    /**
     * When privateKey is set, TransportStack uses this password as the key file's passphrase
     * instead, passing an empty passphrase for null.
     */
    private String sshPassword;
    private final File privateKey;

    public SshParameters(String host, String user, String password) {
        this(host, user, password, null);
    }

    public SshParameters(String host, int port, String user, String password) {
        this(host, user, password, null);
        this.sshPort = port;
    }

    public SshParameters(String host, String user, String password, File privateKey) {
        this.sshHostname = host;
        this.sshUsername = user;
        this.sshPassword = password;
        this.privateKey = privateKey;
    }

    public String getSshHostname() {
        return sshHostname;
    }

    public void setSshHostname(String sshHostname) {
        this.sshHostname = sshHostname;
    }

    public int getSshPort() {
        return sshPort;
    }

    public void setSshPort(int sshPort) {
        this.sshPort = sshPort;
    }

    public String getSshUsername() {
        return sshUsername;
    }

    public void setSshUsername(String sshUsername) {
        this.sshUsername = sshUsername;
    }

    public String getSshPassword() {
        return sshPassword;
    }

    public void setSshPassword(String sshPassword) {
        this.sshPassword = sshPassword;
    }

    public File getPrivateKey() {
        return privateKey;
    }
}
