package com.elrorio.inet.cookie;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;

/**
 * Turns listing text into ListedFile entries and reads the date text of an entry or of a plain
 * string.
 */
public interface ListingParser {

    Enumeration parseListing(BufferedReader reader) throws IOException;

    Date parseDate(String input) throws ParseException;

    Date parseListedDate(ListedFile file) throws ParseException;
}
