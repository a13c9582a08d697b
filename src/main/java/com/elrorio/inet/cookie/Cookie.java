package com.elrorio.inet.cookie;

/**
 * An FTP command: it sends itself through a CommandClient and checks the reply.
 */
public class Cookie {

    private String command;
    private String response;

    protected Cookie() {
    }

    public Cookie(String command) {
        this.command = command;
    }

    public boolean hasValue() {
        return command != null;
    }

    public void accept(CommandClient client) throws CookieException {
        validate();
        client.sendCommand(command);
        response = client.readResponse();
        handleResponse(response);
    }

    public String getResponse() {
        return response;
    }

    protected void validate() throws CookieException {
        if (!hasValue()) {
            throw new InvalidCookieException(getClass().getName());
        }
    }

    // a reply that starts with 4 or 5 is a failure
    static void handleResponse(String response) throws CookieException {
        if (response.charAt(0) > '3') {
            throw new CookieException(response);
        }
    }
}
