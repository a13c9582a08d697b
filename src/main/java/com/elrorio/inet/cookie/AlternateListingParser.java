/*
 * Reads a long-format LIST reply line by line into ListedFile entries, keeping the raw date and
 * time text, and later turns that text back into a Date when an entry asks for it; lines that
 * don't fit the pattern are dropped.
 */
package com.elrorio.inet.cookie;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a Unix style LIST listing: permissions, links, owner, group, size, month and day, time or year, name.
 */
public class AlternateListingParser implements ListingParser {

    /**
     * Groups: 1 permissions, 2 owner, 3 size, 4 month and day, 5 time or year, 6 the name after a
     * single space; the link count and group are matched but not kept.
     */
    private static final Pattern LINE = Pattern.compile("(\\S+)\\s+\\S+\\s+(\\S+)\\s+\\S+\\s+(\\d+)\\s+(\\S+\\s+\\d+)\\s+(\\S+) (.*)");

    public Enumeration parseListing(BufferedReader reader) throws IOException {
        Vector files = new Vector();
        String line;
        while ((line = reader.readLine()) != null) {
            Matcher matcher = LINE.matcher(line);
            // Lines such as a leading total count don't match and are skipped.
            if (!matcher.matches()) {
                continue;
            }
            String permissions = matcher.group(1);
            String name = matcher.group(6);
            ListedFile file = new ListedFile(name, line, this);
            file.setPermissions(permissions);
            file.setOwner(matcher.group(2));
            file.setSize(matcher.group(3));
            file.setDate(matcher.group(4));
            file.setTime(matcher.group(5));
            if (permissions.startsWith("l")) {
                file.setLinked(true);
                // For a link the name also holds the target after " -> ", which is cut off, so "a
                // -> b" gives filename a.
                int arrow = name.indexOf(" -> ");
                file.setFilename(arrow < 0 ? name : name.substring(0, arrow));
            }
            files.add(file);
        }
        return files.elements();
    }

    public Date parseDate(String input) throws ParseException {
        return parse(input, null, null);
    }

    public Date parseListedDate(ListedFile file) throws ParseException {
        return parseListedDate(file, null, null);
    }

    public Date parseListedDate(ListedFile file, TimeZone timeZone, Locale locale) throws ParseException {
        return parse(file.getDate() + " " + file.getTime(), timeZone, locale);
    }

    // a time of day stands for a date within the last year, a year for an older one
    private Date parse(String input, TimeZone timeZone, Locale locale) throws ParseException {
        boolean recent = input.indexOf(':') > 0;
        Calendar now = Calendar.getInstance(timeZone != null ? timeZone : TimeZone.getDefault());
        // Month names are read in the US locale unless another locale is passed.
        SimpleDateFormat format = new SimpleDateFormat(recent ? "MMM d HH:mm yyyy" : "MMM d yyyy", locale != null ? locale : Locale.US);
        format.setTimeZone(now.getTimeZone());
        int year = now.get(Calendar.YEAR);
        // The listing omits the year for recent entries, so this year is appended first; in a
        // March listing "Dec 5 10:00" reads as December of this year, more than a day ahead of
        // now, so December of last year is taken instead.
        Date date = format.parse(recent ? input + " " + year : input);
        if (recent && date.getTime() > now.getTimeInMillis() + 86400000L) {
            date = format.parse(input + " " + (year - 1));
        }
        return date;
    }
}
