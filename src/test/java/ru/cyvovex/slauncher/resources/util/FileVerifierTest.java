/*
 * JUnit tests pin FileVerifier's size and MD5 comparisons. Each comparison checks a file either
 * against an expected value or against a second file written into the injected temporary
 * directory, and the fixed digest of "hello" serves as the known expected hash.
 */
package ru.cyvovex.slauncher.resources.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileVerifierTest {

    // The well-known MD5 of the ASCII string "hello".
    private static final String HELLO_MD5 = "5d41402abc4b2a76b9719d911017c592";

    @TempDir
    Path dir;

    @Test
    void equalsSizeAgainstSizeAndOtherFile() throws IOException {
        Path file = Files.writeString(dir.resolve("a"), "hello");
        assertTrue(FileVerifier.equalsSize(file, 5L));
        assertFalse(FileVerifier.equalsSize(file, 4L));
        // A missing file compares as size 0, so it matches an expected 0 rather than throwing.
        assertTrue(FileVerifier.equalsSize(dir.resolve("missing"), 0L));
        // "hello" and "world" are both 5 bytes, so their sizes match despite different contents,
        // while "hi" at 2 bytes does not.
        assertTrue(FileVerifier.equalsSize(file, Files.writeString(dir.resolve("b"), "world")));
        assertFalse(FileVerifier.equalsSize(file, Files.writeString(dir.resolve("c"), "hi")));
    }

    @Test
    void equalsHashAgainstKnownMd5() throws IOException {
        Path file = Files.writeString(dir.resolve("a"), "hello");
        assertTrue(FileVerifier.equalsHash(file, HELLO_MD5));
        // The hash comparison is case-sensitive: the same digest written in upper-case hex does
        // not match.
        assertFalse(FileVerifier.equalsHash(file, HELLO_MD5.toUpperCase()));
        // Unlike the size check, hashing a missing file throws NoSuchFileException instead of
        // returning false.
        assertThrows(NoSuchFileException.class, () -> FileVerifier.equalsHash(dir.resolve("missing"), HELLO_MD5));
    }

    @Test
    void equalsHashOfTwoFiles() throws IOException {
        Path file = Files.writeString(dir.resolve("a"), "hello");
        assertTrue(FileVerifier.equalsHash(file, Files.writeString(dir.resolve("same"), "hello")));
        // "hello!" contains every byte of "hello" plus one more, yet its digest differs, as does
        // that of the same-length "world".
        assertFalse(FileVerifier.equalsHash(file, Files.writeString(dir.resolve("longer"), "hello!")));
        assertFalse(FileVerifier.equalsHash(file, Files.writeString(dir.resolve("other"), "world")));
    }
}
