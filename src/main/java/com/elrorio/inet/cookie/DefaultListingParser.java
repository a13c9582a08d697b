/*
 * Turns directory listing text into ListedFile objects. parseListing reads a reader to its end and
 * passes each line to parseLine. parseLine trims the line, lets the shared codec split it into a
 * ListingEntry, and copies the name, size, a link flag, a permission string and a formatted date
 * and time into the result. parseDate and parseListedDate turn text back into a Date with the
 * combined pattern and yield null when it does not match.
 */
package com.elrorio.inet.cookie;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public final class DefaultListingParser implements ListingParser {

    /**
     * Shared by all instances and calls. parseLine dereferences its result without a null check.
     */
    private static final CookieCodec formats = new CookieCodec();

    private static final String setgidChar = decode("");
    private static final String execChar = decode("");
    private static final String setuidChar = decode("");
    private static final String noExecChar = decode("");

    /**
     * The date and time patterns format the two halves of a modification date in parseLine, and
     * the combined pattern parses such text back.
     */
    private static final String datePattern = decode("");
    private static final String timePattern = decode("");
    private static final String dateTimePattern = decode("");
    private static final String linkMarker = decode("");

    public DefaultListingParser() {

    }

    public ListedFile parseLine(String line) {

        line = line.trim();

        ListedFile file;
        ListingEntry entry;
        entry = formats.parse(line);

        file = new ListedFile(entry.getName(), line, this);

        if (entry.getSize() != null) {
            file.setSize(entry.getSize().toString());
        }

        if (entry.getType() != null) {
            // An entry counts as linked when its type label contains linkMarker. The type constant
            // itself is not compared here.
            if (entry.getType().getLabel().indexOf(linkMarker) != -1) {
                file.setLinked(true);
            }
        }

        if (entry.getPermissions() != null) {
            file.setPermissions(formatPermissions(entry));
        }

        Date modified = entry.getModified();

        // Without a modification date, the file gets no date or time at all.
        if (modified == null) return file;

        modified = entry.getModified();
        // SimpleDateFormat is not thread-safe, so a new instance is built on each call instead of
        // being kept in a shared field.
        DateFormat sdf = new SimpleDateFormat(datePattern);

        file.setDate(sdf.format(modified));

        DateFormat stf = new SimpleDateFormat(timePattern);

        file.setTime(stf.format(modified));

        return file;
    }

    public Enumeration parseListing(BufferedReader reader) throws IOException {

        // Every line read becomes one ListedFile, blank ones included. The reader is read to its
        // end but is not closed here.
        Vector vector = new Vector();

        String line;
        while (true) {

            line = reader.readLine();
            if (line == null) break;
            ListedFile file = parseLine(line);

            vector.add(file);
        }

        return vector.elements();
    }

    private String formatPermissions(ListingEntry e) {

        // The result is a type letter, 'd' for directory-like entries and 'c' otherwise, followed
        // by one of four suffixes picked by two flags that each branch computes differently. For
        // example, a non-directory where isAnyExecute holds but the other-access test fails gets
        // 'c' plus setgidChar.
        AccessFlags flags = e.getPermissions();
        StringBuffer buffer = new StringBuffer();

        boolean suid;
        boolean sgid;

        if (hasDirectoryType(e)) {
            buffer.append('d');
            suid = flags.isReadable() && flags.isWritable();
            sgid = flags.isReadable() && flags.isExecutable() && flags.isSetUid() && flags.isSetGid()
                    && flags.isSticky();
        } else {
            buffer.append('c');
            suid = flags.isAnyExecute();
            sgid = flags.isOtherRead() && flags.isOtherWrite() && flags.isSticky() && flags.isOtherExecute();
        }

        if (suid && sgid) {
            buffer.append(setuidChar);
        } else if (suid) {
            buffer.append(setgidChar);
        } else if (sgid) {
            buffer.append(execChar);
        } else {
            buffer.append(noExecChar);
        }

        return buffer.toString();
    }

    private boolean hasDirectoryType(ListingEntry e) {

        EntryType type = e.getType();
        if (EntryType.DIRECTORY == type || EntryType.LINK == type || EntryType.SPECIAL == type) {
            return true;
        }
        return false;
    }

    public Date parseDate(String str) {

        DateFormat format = new SimpleDateFormat(dateTimePattern);
        try {
            return format.parse(str);
        } catch (ParseException e) {

            return null;
        }
    }

    public Date parseListedDate(ListedFile f) throws ParseException {

        // Joins the two strings with a space to match the combined pattern.
        String date = f.getDate() + " " + f.getTime();
        DateFormat format = new SimpleDateFormat(dateTimePattern);
        try {
            return format.parse(date);
        } catch (ParseException e) {

            return null;
        }
    }

    // Reverses the XOR obfuscation applied to string constants.
    private static String decode(String s) {

        // Each character is XORed with a key that cycles every five positions, so index 7 uses key
        // 108 (7 % 5 = 2). Interning lets all equal decoded constants share one instance.
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 36;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
