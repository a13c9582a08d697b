package com.elrorio.inet.cookie;

import com.elrorio.bytes.Preconditions;
import java.io.BufferedReader;
import java.io.StringReader;

/**
 * ListCookie allows for the retrieval of the listing for a specific file.
 */
public final class ListCookie extends Cookie {

    private static final DefaultListingParser parser;

    private static final String defaultValue;

    private static final String prefix;


    private ListedFile file;

    private String value;


    /**
     * Returns the remote object whose listing to return.
     *
     * @return the remote object whose listing to return.
     */
    public String getValue() {
        return this.value;
    }

    /**
     * Sets the remote object whose listing to return. If the value is empty
     * then the default command is sent.
     *
     * @param value the remote object whose listing to return
     */
    public void setValue(String value) {
        Preconditions.checkNotNull(value);
        this.value = value;
    }

    /**
     * Returns the file retrieved by this cookie.
     *
     * @return the file retrieved by this cookie
     */
    public ListedFile getFile() {
        return this.file;
    }


    @Override
    public boolean hasValue() {
        return value != null;
    }


    @Override
    public void accept(CommandClient client) throws CookieException {
        Preconditions.checkNotNull(client);
        validate();

        String command = value;
        if (command.length() > 0) {
            command = prefix + value;
        }
        else {
            command = defaultValue;
        }

        client.sendCommand(command);
        String response = client.readResponse();
        handleResponse(response);

        BufferedReader reader = new BufferedReader(new StringReader(response));
        try {
            reader.readLine();
            String line = reader.readLine();

            file = parser.parseLine(line);
        }
        catch (Exception e) {
            throw new CookieException(e.getMessage(), e);
        }
    }


    static {
        defaultValue = "".intern();
        prefix = "".intern();
        parser = new DefaultListingParser();
    }
}
