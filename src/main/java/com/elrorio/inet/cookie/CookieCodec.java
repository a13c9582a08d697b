/*
 * Converts a ListingEntry to and from one text line made of key=value attribute tokens, then a
 * single space, then the entry name. format writes each non-null standard field in a fixed order,
 * then the free-form attribute map, then the space and the name. parse splits the line at its
 * first space, breaks the attribute part into tokens and sends each one to a setter by
 * case-insensitive key, with unknown keys going to setAttribute. Dates, entry types and access
 * flags each have a matching format and parse helper. All keys, date patterns and messages are
 * static constants set once by the static initializer through decode.
 */
package com.elrorio.inet.cookie;

import com.elrorio.bytes.CharsetUtil;
import com.elrorio.bytes.Preconditions;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public final class CookieCodec {

    /**
     * Attribute keys shared by format and parse; parse compares them ignoring case.
     */
    private static final String SIZE_KEY;
    private static final String MODIFIED_KEY;
    private static final String ACCESSED_KEY;
    private static final String TYPE_KEY;
    private static final String LINK_KEY;
    private static final String PERMISSIONS_KEY;
    private static final String OWNER_KEY;
    private static final String GROUP_KEY;
    private static final String RAW_LINE_KEY;

    /**
     * Permission letters; formatFlags writes them in this declaration order and parseFlags accepts
     * them in any order.
     */
    private static final char FLAG_A = 'a';
    private static final char FLAG_C = 'c';
    private static final char FLAG_D = 'd';
    private static final char FLAG_E = 'e';
    private static final char FLAG_F = 'f';
    private static final char FLAG_L = 'l';
    private static final char FLAG_M = 'm';
    private static final char FLAG_P = 'p';
    private static final char FLAG_R = 'r';
    private static final char FLAG_W = 'w';

    private static final char SPACE = ' ';
    private static final char EQUALS = '=';
    private static final String EMPTY = "";

    /**
     * formatDate picks one of these two patterns; parseDate tries the millisecond pattern first
     * and then the seconds pattern.
     */
    private static final String SECONDS_DATE_PATTERN;
    private static final String MILLIS_DATE_PATTERN;

    /**
     * Index 0 is the message for a malformed token, date or type value; index 1 is the message for
     * a line with no usable name separator.
     */
    private static final String[] MESSAGES;

    public String format(ListingEntry entry) {
        Preconditions.checkNotNull(entry);

        StringBuffer result = new StringBuffer();
        if (entry.getSize() != null) {
            appendPair(SIZE_KEY, entry.getSize().toString(), result);
        }
        if (entry.getModified() != null) {
            appendPair(MODIFIED_KEY, formatDate(entry.getModified()), result);
        }
        if (entry.getAccessed() != null) {
            appendPair(ACCESSED_KEY, formatDate(entry.getAccessed()), result);
        }
        if (entry.getType() != null) {
            EntryType type = entry.getType();
            // A type with a non-empty name is written as name=value, otherwise as the value alone;
            // for example name "x" and value "y" give "x=y", so the whole token reads key=x=y.
            appendPair(TYPE_KEY, new StringBuilder().append(type.getName().length() > 0 ? new StringBuilder().append(type.getName()).append('=').toString() : EMPTY).append(type.getValue()).toString(), result);
        }
        if (entry.getLink() != null) {
            appendPair(LINK_KEY, entry.getLink(), result);
        }
        if (entry.getPermissions() != null) {
            AccessFlags flags = entry.getPermissions();
            appendPair(PERMISSIONS_KEY, formatFlags(flags), result);
        }

        if (entry.getOwner() != null) {
            appendPair(OWNER_KEY, entry.getOwner(), result);
        }

        if (entry.getGroup() != null) {
            appendPair(GROUP_KEY, entry.getGroup(), result);
        }

        if (entry.getRawLine() != null) {
            appendPair(RAW_LINE_KEY, entry.getRawLine(), result);
        }

        // Free-form attributes always come after the standard fields.
        appendAll(entry.getAttributes(), result);

        // The name goes last after one space, so it may itself contain spaces: parse takes
        // everything after the first space as the name.
        result.append(' ');
        result.append(entry.getName());
        return result.toString();
    }

    private void appendPair(String key, String value, StringBuffer result) {
        result.append(key).append('=').append(value).append("");
    }

    /**
     * The map is raw, so keys and values are cast to String; entries with a null value are
     * skipped.
     */
    private void appendAll(Map attributes, StringBuffer result) {
        for (String key : (Set<String>) attributes.keySet()) {
            String value = (String) attributes.get(key);
            if (value != null) {
                appendPair(key, value, result);
            }
        }
    }

    public ListingEntry parse(String line) {
        Preconditions.checkNotNull(line);

        int separatorIndex = line.indexOf(SPACE);
        // The first space must exist and sit after position 0; a leading space or no space fails
        // this check with MESSAGES[1].
        Preconditions.checkGreater(separatorIndex, 0L, MESSAGES[1]);

        String attributesPart = line.substring(0, separatorIndex);
        String name = line.substring(separatorIndex + 1);

        ListingEntry res = new ListingEntry(name);

        for (String token : CharsetUtil.split(attributesPart, "", false)) {
            // Only the first '=' splits key from value, so the value may hold more '=' characters;
            // a token without '=' fails the check with MESSAGES[0].
            int ex = token.indexOf(EQUALS);
            Preconditions.checkMinimum(ex, 0L, MESSAGES[0]);
            String key = token.substring(0, ex);
            String value = token.substring(ex + 1);
            if (SIZE_KEY.equalsIgnoreCase(key)) {
                // A value that is not a decimal long makes the Long constructor throw
                // NumberFormatException.
                res.setSize(new Long(value));
            } else if (MODIFIED_KEY.equalsIgnoreCase(key)) {
                res.setModified(parseDate(value));
            } else if (ACCESSED_KEY.equalsIgnoreCase(key)) {
                res.setAccessed(parseDate(value));
            } else if (TYPE_KEY.equalsIgnoreCase(key)) {
                // For the token key=x=y the value passed here is "x=y", which parseAttribute
                // splits again.
                res.setType(parseAttribute(value));
            } else if (LINK_KEY.equalsIgnoreCase(key)) {
                res.setLink(value);
            } else if (PERMISSIONS_KEY.equalsIgnoreCase(key)) {
                // The value is lowercased first because parseFlags compares only against the
                // lowercase letters, so "RW" becomes "rw" and sets flags R and W.
                res.setPermissions(parseFlags(value.toLowerCase()));
            } else if (OWNER_KEY.equalsIgnoreCase(key)) {
                res.setOwner(value);
            } else if (GROUP_KEY.equalsIgnoreCase(key)) {
                res.setGroup(value);
            } else if (RAW_LINE_KEY.equalsIgnoreCase(key)) {
                res.setRawLine(value);
            } else {
                res.setAttribute(key, value);
            }
        }
        return res;
    }

    private String formatDate(Date date) {
        // Whole seconds use the shorter pattern: getTime 2000 gives 2000 % 1000 == 0 and the
        // seconds pattern, while 1500 leaves 500 and the millisecond pattern. A new formatter is
        // built on each call, so calls share no formatter state.
        return new SimpleDateFormat(date.getTime() % 1000 == 0 ? SECONDS_DATE_PATTERN : MILLIS_DATE_PATTERN).format(date);
    }

    /**
     * The millisecond pattern is tried first; if both patterns fail, the ParseException becomes an
     * IllegalArgumentException with MESSAGES[0].
     */
    private Date parseDate(String value) {
        try {
            return new SimpleDateFormat(MILLIS_DATE_PATTERN).parse(value);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat(SECONDS_DATE_PATTERN).parse(value);
            } catch (ParseException ignore) {
                throw new IllegalArgumentException(MESSAGES[0]);
            }
        }
    }

    /**
     * The four predefined types are matched by value, ignoring case; any other value must be
     * name=value and is split at its first '=' into a new EntryType.
     */
    private EntryType parseAttribute(String value) {
        if (EntryType.TYPE_A.getValue().equalsIgnoreCase(value)) {
            return EntryType.TYPE_A;
        } else if (EntryType.TYPE_B.getValue().equalsIgnoreCase(value)) {
            return EntryType.TYPE_B;
        } else if (EntryType.TYPE_C.getValue().equalsIgnoreCase(value)) {
            return EntryType.TYPE_C;
        } else if (EntryType.TYPE_D.getValue().equalsIgnoreCase(value)) {
            return EntryType.TYPE_D;
        } else {
            int idx = value.indexOf(EQUALS);
            Preconditions.checkMinimum(idx, 0L, MESSAGES[0]);
            String name = value.substring(0, idx);
            String val = value.substring(idx + 1);
            return new EntryType(name, val);
        }
    }

    private String formatFlags(AccessFlags flags) {
        StringBuffer result = new StringBuffer();
        if (flags.isFlagA()) {
            result.append(FLAG_A);
        }
        if (flags.isFlagC()) {
            result.append(FLAG_C);
        }
        if (flags.isFlagD()) {
            result.append(FLAG_D);
        }
        if (flags.isFlagE()) {
            result.append(FLAG_E);
        }
        if (flags.isFlagF()) {
            result.append(FLAG_F);
        }
        if (flags.isFlagL()) {
            result.append(FLAG_L);
        }
        if (flags.isFlagM()) {
            result.append(FLAG_M);
        }
        if (flags.isFlagP()) {
            result.append(FLAG_P);
        }
        if (flags.isFlagR()) {
            result.append(FLAG_R);
        }
        if (flags.isFlagW()) {
            result.append(FLAG_W);
        }
        return result.toString();
    }

    /**
     * Characters that match no flag letter are skipped, and repeated letters set the same flag
     * again with no further effect.
     */
    private AccessFlags parseFlags(String flags) {
        AccessFlags res = new AccessFlags();
        int counter = 0;
        int limit = flags.length();
        while (counter < limit) {
            char ch = flags.charAt(counter);
            if (FLAG_A == ch) {
                res.setFlagA(true);
            } else if (FLAG_C == ch) {
                res.setFlagC(true);
            } else if (FLAG_D == ch) {
                res.setFlagD(true);
            } else if (FLAG_E == ch) {
                res.setFlagE(true);
            } else if (FLAG_F == ch) {
                res.setFlagF(true);
            } else if (FLAG_L == ch) {
                res.setFlagL(true);
            } else if (FLAG_M == ch) {
                res.setFlagM(true);
            } else if (FLAG_P == ch) {
                res.setFlagP(true);
            } else if (FLAG_R == ch) {
                res.setFlagR(true);
            } else if (FLAG_W == ch) {
                res.setFlagW(true);
            }
            counter++;
        }
        return res;
    }

    // XOR-decodes a stored constant with a repeating five-value key
    private static String decode(String encoded) {
        // Because XOR is its own inverse, the same key cycle both encodes and decodes. The key
        // depends on index % 5, so positions 0, 5 and 10 share one key value.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars);
    }

    static {
        // The static block runs before any instance can call format or parse, so every constant is
        // set before use.
        SIZE_KEY = decode("").intern();
        MODIFIED_KEY = decode("").intern();
        ACCESSED_KEY = decode("").intern();
        TYPE_KEY = decode("").intern();
        LINK_KEY = decode("").intern();
        PERMISSIONS_KEY = decode("").intern();
        OWNER_KEY = decode("").intern();
        GROUP_KEY = decode("").intern();
        RAW_LINE_KEY = decode("").intern();
        SECONDS_DATE_PATTERN = decode("").intern();
        MILLIS_DATE_PATTERN = decode("").intern();
        MESSAGES = new String[]{decode("").intern(), decode("").intern()};
    }
}
