/*
 * Covers this package's byte and timing helpers: ByteBuilder's editable buffer, ByteStream's
 * first-in-first-out queue, FileTreeEnumerator's wildcard matching and directory walk, and the
 * timer and counter classes. Each test builds its own objects. The file tests work inside JUnit
 * temporary folders, so every file they create is removed afterwards.
 */
package com.elrorio.bytes;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class BytesTest {

    @Test
    void byteBuilderBuildsSearchesAndEdits() {
        ByteBuilder builder = new ByteBuilder(16);
        builder.append(new byte[]{1, 2, 3}).append((byte) 4);
        // Inserting 9 at index 0 shifts the appended 1,2,3,4 right, giving 9,1,2,3,4. indexOf then
        // finds 2 at index 2, and a byte that is absent gives -1 from either end.
        builder.insert(0, new byte[]{9}, 0, 1);
        assertArrayEquals(new byte[]{9, 1, 2, 3, 4}, builder.toByteArray());
        assertEquals(-1, builder.indexOf((byte) 0));
        assertEquals(-1, builder.lastIndexOf((byte) 0));
        assertEquals(2, builder.indexOf((byte) 2));
        // delete(1, 3) removes indexes 1 and 2, leaving 9,3,4, and reverse turns that into 4,3,9.
        // This shows the end index is exclusive.
        builder.delete(1, 3);
        builder.reverse();
        assertArrayEquals(new byte[]{4, 3, 9}, builder.toByteArray());
        assertEquals("abc", new ByteBuilder(4).append("abc".getBytes()).toText("US-ASCII"));
        // Only three bytes remain after the edits, so index 3 must be out of range whatever room
        // the buffer has.
        assertThrows(IndexOutOfBoundsException.class, () -> builder.byteAt(3));
    }

    @Test
    void byteStreamIsFirstInFirstOut() {
        // The constructor argument 2 is smaller than the five bytes written next, yet the test
        // expects all five to be kept.
        ByteStream stream = new ByteStream(2);
        stream.write(new byte[]{1, 2, 3, 4, 5});
        assertEquals(1, stream.read());
        byte[] two = new byte[2];
        assertEquals(2, stream.read(two));
        assertArrayEquals(new byte[]{2, 3}, two);
        // Five bytes written, minus the three read, plus one more written leaves 3 available. A
        // read into an 8-byte array then returns only those 3, and the empty stream gives
        // endOfStream.
        stream.write(6);
        assertEquals(3, stream.available());
        assertEquals(3, stream.read(new byte[8]));
        assertEquals(ByteStream.endOfStream, stream.read());
    }

    @Test
    void fileTreeEnumeratorMatchesWildcards(@TempDir File root) throws Exception {
        new File(root, "sub").mkdir();
        // a.txt, b.log and ab sit at the top and c.txt sits in sub. With *.txt the recursive walk
        // finds a.txt and c.txt, and the flat walk finds only a.txt.
        for (String name : new String[]{"a.txt", "b.log", "sub/c.txt", "ab"}) {
            Files.write(new File(root, name).toPath(), new byte[0]);
        }
        assertEquals(List.of("a.txt", "c.txt"), names(new FileTreeEnumerator(root.getPath(), "*.txt", true, false, false)));
        assertEquals(List.of("a.txt"), names(new FileTreeEnumerator(root.getPath(), "*.txt", false, false, false)));
        // An empty pattern is enough when only matchesPattern is called.
        FileTreeEnumerator matcher = new FileTreeEnumerator(root.getPath(), "", false, false, false);
        // '|' separates alternatives, and each alternative is matched against the whole name. 'ab'
        // fails because it neither ends in x nor equals 'b'. '?' takes exactly one character, and
        // '*' may match nothing, as 'ab*' matching 'ab' shows.
        assertFalse(matcher.matchesPattern("a*x|b", "ab"));
        assertTrue(matcher.matchesPattern("a*x|b", "b"));
        assertTrue(matcher.matchesPattern("a?.*", "ab.log"));
        assertTrue(matcher.matchesPattern("ab*", "ab"));
    }

    @Test
    void fileTreeEnumeratorWalksMissingLinkedAndDeepFolders(@TempDir File dir) throws Exception {
        // A root that does not exist yields an empty enumeration instead of an exception.
        assertFalse(new FileTreeEnumerator(new File(dir, "missing").getPath(), "*", true, false, false).hasMoreElements());
        File root = new File(dir, "root");
        File target = new File(dir, "elsewhere/target");
        target.mkdirs();
        root.mkdir();
        for (String name : new String[]{"root/z.txt", "elsewhere/target/c.txt", "elsewhere/e1.txt", "elsewhere/e2.txt", "elsewhere/e3.txt"}) {
            Files.write(new File(dir, name).toPath(), new byte[0]);
        }
        // root/sub is a symbolic link to a folder outside root. With recursion on, c.txt behind
        // the link must be listed, while e1 to e3 beside the link's target must not be.
        Files.createSymbolicLink(new File(root, "sub").toPath(), target.toPath());
        assertEquals(List.of("c.txt", "z.txt"), names(new FileTreeEnumerator(root.getPath(), "*.txt", true, false, false)));
        File deep = new File(dir, "deep");
        // x.txt sits maxDepth - 1 folders below the root, with one more empty folder under it.
        // With maxDepth 3, for example, the file is deep/d/d/x.txt, and it must still be found.
        for (int i = 1; i < FileTreeEnumerator.maxDepth; i++) {
            deep = new File(deep, "d");
        }
        new File(deep, "d").mkdirs();
        Files.write(new File(deep, "x.txt").toPath(), new byte[0]);
        assertEquals(List.of("x.txt"), names(new FileTreeEnumerator(new File(dir, "deep").getPath(), "*.txt", true, false, false)));
    }

    /**
     * Keeps only file names and sorts them, so the assertions depend neither on walk order nor on
     * full paths.
     */
    private static List<String> names(Enumeration<?> files) {
        List<String> names = new ArrayList<>();
        while (files.hasMoreElements()) {
            names.add(((File) files.nextElement()).getName());
        }
        names.sort(null);
        return names;
    }

    @Test
    void timersAndCounters() throws Exception {
        // The clock starts before the 50 ms timer, so once await returns at least 50 ms must have
        // passed and the timer must report expired.
        ElapsedClock clock = new ElapsedClock();
        CountdownTimer timer = new CountdownTimer(50);
        timer.await();
        assertTrue(timer.isExpired());
        assertTrue(clock.getElapsed() >= 50);

        // Cancelling a 60 s timer from another thread after 50 ms must release await early without
        // the timer counting as expired.
        CountdownTimer cancelled = new CountdownTimer(60000);
        new Thread(() -> {
            sleep(50);
            cancelled.cancel();
        }).start();
        cancelled.await();
        assertFalse(cancelled.isExpired());

        // The test expects takeFirst to count up from 1 to 3 and then hold at 3, and takeSecond to
        // give 3.
        CountingPair pair = new CountingPair(1, 3);
        assertEquals(1, pair.takeFirst());
        assertEquals(2, pair.takeFirst());
        assertEquals(3, pair.takeFirst());
        assertEquals(3, pair.takeFirst());
        assertEquals(3, pair.takeSecond());
        assertThrows(IllegalArgumentException.class, () -> new CountdownTimer(-1));
    }

    @Test
    void countdownTimerKeepsInterruptsToTheirOwners() {
        // Cancelling a timer that has already finished must leave the caller's interrupt flag
        // clear. Thread.interrupted both reads and clears that flag.
        CountdownTimer done = new CountdownTimer(10);
        done.await();
        done.cancel();
        assertFalse(Thread.interrupted());
        CountdownTimer interrupted = new CountdownTimer(1000);
        // With the thread interrupted before await, await must return without expiring and must
        // leave the interrupt flag set for the caller.
        Thread.currentThread().interrupt();
        interrupted.await();
        assertTrue(Thread.interrupted());
        assertFalse(interrupted.isExpired());
    }

    /**
     * Wraps the checked InterruptedException so this helper can be called inside a Runnable
     * lambda.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
