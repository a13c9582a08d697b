/*
 * Parses a listing in which each line holds an owner, a size, a date, a time and a type field
 * before the filename. parseListing passes every line to parseLine and keeps only the non-null
 * results, dropping lines with fewer than six tokens or whose fifth token equals marker or prefix.
 * Each date method tries one pattern and falls back to a second, building fresh formatters in the
 * default locale on every call.
 */
package com.elrorio.inet.cookie;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class SimpleListingParser implements ListingParser {

    private static final String prefix;
    private static final String marker;
    private static final String[] formats;

    public Enumeration parseListing(BufferedReader reader) throws IOException {
        Vector files = new Vector();

        String line;
        while ((line = reader.readLine()) != null) {
            ListedFile listedFile = parseLine(line);
            if(listedFile != null) {
                files.add(listedFile);
            }
        }

        return files.elements();
    }


    private ListedFile parseLine(String line) {
        ListedFile listedFile = null;

        StringTokenizer tokenizer = new StringTokenizer(line);

        // there should be at least 6 tokens
        if(tokenizer.countTokens() < 6) return listedFile;

        listedFile = new ListedFile("", line, this);
        listedFile.setOwner(tokenizer.nextToken());
        listedFile.setSize(tokenizer.nextToken());
        listedFile.setDate(tokenizer.nextToken());
        listedFile.setTime(tokenizer.nextToken());
        String field = tokenizer.nextToken();
        // An ignored fifth token discards the whole line even though a ListedFile was already
        // built.
        if(isIgnored(field)) return null;

        // A fifth token not starting with prefix marks a directory.
        listedFile.setDirectory(lacksPrefix(field));
        field = joinRemaining(tokenizer);
        listedFile.setFilename(field);

        return listedFile;
    }

    /**
     * Tokens are rejoined with single spaces, so "a   b" becomes "a b"; trim removes the space
     * added before the first token.
     */
    private String joinRemaining(StringTokenizer tokenizer) {
        String base = "";
        while (tokenizer.hasMoreElements()) {
            base = base + " " + tokenizer.nextToken();
        }
        return base.trim();
    }

    private boolean lacksPrefix(String input) {
        return !input.startsWith(prefix);
    }

    private boolean isIgnored(String input) {
        boolean ignore = input.equals(marker);
        if(!ignore) {
            ignore = input.equals(prefix);
        }
        return ignore;
    }

    public Date parseDate(String input) throws ParseException {
        Date date;
        // try the first format, then fall back to the second one
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(formats[2]);
            date = formatter.parse(input);
        }
        catch (ParseException pe) {
            // If formats[3] also fails, its ParseException propagates to the caller.
            SimpleDateFormat formatter = new SimpleDateFormat(formats[3]);
            date = formatter.parse(input);
        }

        return date;
    }

    public Date parseListedDate(ListedFile listedFile)
        throws ParseException
    {
        Date date;
        try {
            // Date and time are joined by one space and tried against formats[1] first, then
            // formats[0].
            SimpleDateFormat formatter = new SimpleDateFormat(formats[1]);
            date = formatter.parse(listedFile.getDate() + " " + listedFile.getTime());
        }
        catch (ParseException pe) {
            SimpleDateFormat formatter =  new SimpleDateFormat(formats[0]);
            date = formatter.parse(listedFile.getDate() + " " + listedFile.getTime());
        }

        return date;
    }

    static {
        // formats must keep at least four entries for the indices 0 to 3 used above.
        prefix = "".intern();
        marker = "".intern();
        formats = new String[]{"", "", "", ""};
    }
}
