/*
 * Parses a directory listing in which each line starts with a date, a time, and either a directory
 * marker or a size, followed by a filename that may contain spaces. parseListing checks only the
 * first line: if it is non-empty and does not begin with a digit, the whole listing is rebuilt
 * into one string and parsed by a new AlternateListingParser stored in delegate. From then on,
 * both date methods route to that delegate instead of using this class's own patterns.
 */
package com.elrorio.inet.cookie;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class FallbackListingParser implements ListingParser {

    /**
     * Null until parseListing switches strategy; no method here resets it, so once assigned it
     * keeps steering parseDate and parseListedDate.
     */
    private AlternateListingParser delegate = null;
    private static final String[] formats;

    public Enumeration parseListing(BufferedReader reader) throws IOException {
        Vector files = new Vector();

        String line = reader.readLine();
        // An empty first line, or one starting with a digit, stays with this parser; a null first
        // line skips both branches and yields an empty enumeration.
        if (line != null && !line.isEmpty() && !Character.isDigit(line.charAt(0))) {
            // if this code realizes that it needs a new parser strategy, it
            // actually reads through the entire listing and passes one big
            // synthesized listing to a new instance of AlternateListingParser
            StringBuffer buffer = new StringBuffer();
            buffer.append(line);
            // formats[4] follows the first line and every later line, so the delegate sees each
            // original line followed by it.
            buffer.append(formats[4]);
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
                buffer.append(formats[4]);
            }
            StringReader stringReader = new StringReader(buffer.toString());
            delegate = new AlternateListingParser();
            return delegate.parseListing(new BufferedReader(stringReader));
        }

        // The first line is already read, so the loop parses it before reading the next; lines
        // with fewer than three tokens give null and are dropped.
        while (line != null) {
            ListedFile listedFile = parseLine(line);
            if(listedFile != null) {
                files.addElement(listedFile);
            }

            line = reader.readLine();
        }

        return files.elements();
    }


    public Date parseListedDate(ListedFile listedFile, TimeZone timeZone, Locale locale)
        throws ParseException
    {
        if (delegate == null) {
            // Without a locale the pattern formats[3] is applied with Locale.US; without a time
            // zone the formatter keeps the JVM default zone.
            SimpleDateFormat formatter = locale != null ?
                new SimpleDateFormat(formats[3], locale) :
                new SimpleDateFormat(formats[3], Locale.US);

            if (timeZone != null) formatter.setTimeZone(timeZone);

            return formatter.parse(listedFile.getDate() + " " + listedFile.getTime());
        }
        else {
            return delegate.parseListedDate(listedFile, timeZone, locale);
        }
    }

    public Date parseListedDate(ListedFile listedFile) throws ParseException {
        return parseListedDate(listedFile, null, null);
    }

    private ListedFile parseLine(String line) {
        ListedFile listedFile = null;

        StringTokenizer tokenizer = new StringTokenizer(line);
        if (tokenizer.countTokens() < 3) {
            return null;
        }
        listedFile = new ListedFile("", line, this);
        listedFile.setDate(tokenizer.nextToken());
        listedFile.setTime(tokenizer.nextToken());
        String field = tokenizer.nextToken();
        // A case-insensitive match of the third token with formats[0] marks a directory and leaves
        // size unset; any other token becomes the size.
        if (field.equalsIgnoreCase(formats[0])) {
            listedFile.setDirectory(true);
        }
        else {
            listedFile.setSize(field);
        }
        // The filename is cut from the raw line rather than taken from the tokenizer, so spaces
        // inside it survive.
        listedFile.setFilename(remainder(line));

        return listedFile;
    }

    private String remainder(String line) {
        return line.substring(offset(line));
    }

    // returns the index at which the fourth space separated field starts
    private int offset(String line) {
        // Spaces come back as tokens, so each adds 1 to position, and the first three fields add
        // their lengths; the fourth field stops the loop before its length is added. For "01-02-03
        // 10:00 512 my file" position reaches 19, so remainder gives "my file". With only three
        // fields the result is the line's length and the filename is empty.
        StringTokenizer tokenizer = new StringTokenizer(line, " ", true);
        int position = 0;
        int fields = 0;
        while(tokenizer.hasMoreElements()) {
            String field = tokenizer.nextToken();
            boolean isSpace = field.equals(" ");
            if (isSpace) {
                position++;
            }
            else {
                fields++;
                if (fields == 4) {
                    break;
                }
                position += field.length();
            }
        }

        return position;
    }

    public Date parseDate(String input) throws ParseException {
        if (delegate != null) {
            return delegate.parseDate(input);
        }
        Date date;
        // try the first format, then fall back to the second one
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(formats[2]);
            date = formatter.parse(input);
        }
        catch (ParseException pe) {
            // A failure with formats[1] is not caught, so its ParseException reaches the caller.
            SimpleDateFormat formatter = new SimpleDateFormat(formats[1]);
            date = formatter.parse(input);
        }

        return date;
    }

    static {
        // All five entries are set only here; index 4 is the highest used above, so a shorter
        // array would throw ArrayIndexOutOfBoundsException.
        String d = "".intern();
        formats = new String[]{d, d, d, d, d};
    }
}
