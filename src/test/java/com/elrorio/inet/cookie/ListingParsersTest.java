/*
 * Feeds sample directory listings to three ListingParser implementations and checks the ListedFile
 * fields they produce. DefaultListingParser reads fact lines, key=value pairs followed by a space
 * and the name; AlternateListingParser reads a long Unix listing; and FallbackListingParser reads
 * a DOS-style listing, including lines it has to drop.
 */
package com.elrorio.inet.cookie;

import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ListingParsersTest {

    /**
     * parseListing returns an Enumeration, which is drained into a list and cast entry by entry to
     * ListedFile.
     */
    static List<ListedFile> parse(ListingParser parser, String listing) throws Exception {
        List<ListedFile> files = new ArrayList<ListedFile>();
        for (Object file : Collections.list(parser.parseListing(new BufferedReader(new StringReader(listing))))) {
            files.add((ListedFile) file);
        }
        return files;
    }

    @Test
    void readsAnMlsxLineAndAnMlsdListing() throws Exception {
        DefaultListingParser parser = new DefaultListingParser();
        // The name is everything after the facts and the following space, so its inner space is
        // kept.
        assertEquals("my file.txt", parser.parseLine(" size=12;modify=20200102030405;type=file; my file.txt").getFilename());
        List<ListedFile> files = parse(parser, "type=dir;modify=20200102030405; docs\r\ntype=file;size=3; a b\r\n");
        assertEquals(2, files.size());
        assertEquals("docs", files.get(0).getFilename());
        assertEquals("a b", files.get(1).getFilename());
    }

    @Test
    void readsAUnixListing() throws Exception {
        // The "total 3" header is not an entry, so three lines give three files.
        List<ListedFile> files = parse(new AlternateListingParser(), "total 3\n"
                + "drwxr-xr-x   3 user group   4096 Jan  2  2020 docs\n"
                + "-rw-r--r--   1 user group   1234 Mar 14 05:06 my  file.txt\n"
                + "lrwxrwxrwx   1 user group      4 Jan  2  2020 link -> docs\n");
        assertEquals(3, files.size());
        ListedFile docs = files.get(0);
        assertTrue(docs.isDirectory());
        assertEquals("4096", docs.getSize());
        Calendar date = Calendar.getInstance();
        date.setTime(docs.getModified());
        assertEquals(2020, date.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, date.get(Calendar.MONTH));
        ListedFile file = files.get(1);
        // The two spaces inside the name must survive, so the name cannot be split on whitespace.
        assertEquals("my  file.txt", file.getFilename());
        assertFalse(file.isDirectory());
        assertEquals("1234", file.getSize());
        date.setTime(file.getModified());
        assertEquals(14, date.get(Calendar.DAY_OF_MONTH));
        assertEquals(5, date.get(Calendar.HOUR_OF_DAY));
        // A line with a time but no year must not produce a date more than a day in the future,
        // which checks the year the parser chooses.
        assertTrue(file.getModified().getTime() <= System.currentTimeMillis() + 86400000L);
        // For a symbolic link, the name stops before " -> docs".
        assertEquals("link", files.get(2).getFilename());
        assertTrue(files.get(2).isLinked());
    }

    @Test
    void readsADosListing() throws Exception {
        List<ListedFile> files = parse(new FallbackListingParser(), "01-02-20  03:04PM       <DIR>          docs\r\n"
                + "01-03-20  11:05AM                 1234 my file.txt\r\n");
        assertEquals(2, files.size());
        assertEquals("docs", files.get(0).getFilename());
        ListedFile file = files.get(1);
        assertEquals("my file.txt", file.getFilename());
        assertEquals("1234", file.getSize());
        // The date and time keep their raw text, such as "01-03-20" and "11:05AM".
        assertEquals("01-03-20", file.getDate());
        assertEquals("11:05AM", file.getTime());
    }

    @Test
    void skipsBlankAndShortLinesOfADosListing() throws Exception {
        // The empty line and the two-field line "01-03-20 x" are both dropped, leaving only a.txt.
        List<ListedFile> files = parse(new FallbackListingParser(), "01-03-20  11:05AM  1234 a.txt\r\n\r\n01-03-20 x\r\n");
        assertEquals(1, files.size());
        assertEquals("a.txt", files.get(0).getFilename());
        assertEquals(0, parse(new FallbackListingParser(), "\n").size());
    }
}
