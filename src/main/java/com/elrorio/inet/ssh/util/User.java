package com.elrorio.inet.ssh.util;

import java.security.KeyPair;

/**
 * Who logs in: the user name, and a password or a key pair.
 */
public class User {

    private final String name;
    private final String password;
    private final KeyPair keyPair;

    public User(String name, String password, KeyPair keyPair) {
        this.name = name;
        this.password = password;
        this.keyPair = keyPair;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }
}
