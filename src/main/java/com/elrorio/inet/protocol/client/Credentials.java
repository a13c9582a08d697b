/*
 * Holds the user and password that ClientSession's LOGIN message carries.
 */
package com.elrorio.inet.protocol.client;

public class Credentials {

    public final String user;
    public final String password;

    public Credentials(String user, String password) {
        this.user = user;
        this.password = password;
    }
}
