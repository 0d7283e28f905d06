/*
 * JUnit tests pin FileUtils behaviour on files in a per-test temporary directory that JUnit
 * injects into dir. They cover size formatting, size lookup, polling for a file to appear, single
 * and recursive deletion, whole-file writes through atomicSwap, and moving one file over another.
 * Each test builds its own files, so tests share no state beyond the helper that lists a
 * directory.
 */
package ru.cyvovex.slauncher.resources.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {

    @TempDir
    Path dir;

    @Test
    void humanSizePicksUnitWithStrictThresholds() {
        // The expected humanSize strings use dot separators, so the default locale is pinned to
        // ROOT for the checks and restored in finally so later tests keep the host locale.
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.ROOT);
        try {
            // Thresholds are strict: exactly 1024 × 1024 bytes stays as 1024 of the lower unit
            // rather than 1 of the next, and the same holds one step up.
            assertEquals("1024 КБ", FileUtils.humanSize(1024L * 1024L));
            assertEquals("1024.0 МБ", FileUtils.humanSize(1024L * 1024L * 1024L));
            // 3221225472 is 3 × 1024³, so it crosses the top threshold and shows as 3.00 with two
            // decimals.
            assertEquals("3.00 ГБ", FileUtils.humanSize(3221225472L));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    void sizeOfFileAndOfMissingFile() throws IOException {
        Path file = Files.write(dir.resolve("a"), new byte[10]);
        assertEquals(10L, FileUtils.size(file));
        // A missing file reports size 0 instead of throwing.
        assertEquals(0L, FileUtils.size(dir.resolve("missing")));
    }

    @Test
    void waitForAppearsReturnsOnceAnotherThreadCreatesTheFile() throws Exception {
        Path file = dir.resolve("late");
        // The creator sleeps 300 ms first, so the wait below passes only if its three attempts
        // last beyond that delay.
        CompletableFuture<Path> creator = CompletableFuture.supplyAsync(() -> {
            try {
                Thread.sleep(300);
                return Files.createFile(file);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        FileUtils.waitForAppears(file, 3);
        assertTrue(Files.exists(file));
        // get rethrows any failure inside the creator, so a failed createFile still fails the
        // test.
        creator.get();
    }

    @Test
    void waitForAppearsFailsWhenAttemptsRunOutOrAreNotPositive() {
        Path missing = dir.resolve("missing");
        assertThrows(FileNotFoundException.class, () -> FileUtils.waitForAppears(missing, 1));
        // Zero attempts is rejected as an argument error, unlike one attempt, which runs out with
        // FileNotFoundException.
        assertThrows(IllegalArgumentException.class, () -> FileUtils.waitForAppears(missing, 0));
    }

    @Test
    void deleteFileDeletesRegularFile() throws IOException {
        Path file = Files.createFile(dir.resolve("a"));
        FileUtils.deleteFile(file);
        assertFalse(Files.exists(file));
    }

    @Test
    void deleteFileRejectsDirectoryMissingPathAndNoAttempts() throws IOException {
        Path file = Files.createFile(dir.resolve("a"));
        // A directory, a missing path and a zero attempt count each throw, and the asserts after
        // them check that nothing was deleted along the way.
        assertThrows(IOException.class, () -> FileUtils.deleteFile(dir));
        assertThrows(IOException.class, () -> FileUtils.deleteFile(dir.resolve("missing")));
        assertThrows(IllegalArgumentException.class, () -> FileUtils.deleteFile(file, 0));
        assertTrue(Files.exists(dir));
        assertTrue(Files.exists(file));
    }

    @Test
    void deleteRecursivelyRemovesWholeTree() throws IOException {
        Path root = Files.createDirectories(dir.resolve("root/sub/deeper"));
        Files.createFile(root.resolve("f"));
        Files.createFile(dir.resolve("root/sub/g"));
        FileUtils.deleteRecursively(dir.resolve("root"));
        assertFalse(Files.exists(dir.resolve("root")));
    }

    @Test
    void deleteRecursivelyHandlesMissingPathPlainFileAndFilter() throws IOException {
        FileUtils.deleteRecursively(dir.resolve("missing"));
        Path plain = Files.createFile(dir.resolve("plain"));
        // The plain file is deleted even though the filter refuses everything, so the filter does
        // not guard a non-directory root.
        FileUtils.deleteRecursively(plain, p -> false);
        assertFalse(Files.exists(plain));

        // The filter takes both directories but keeps b.txt, so keep and root stay.
        Path root = Files.createDirectories(dir.resolve("root/keep")).getParent();
        Files.createFile(root.resolve("a.tmp"));
        Path kept = Files.createFile(root.resolve("keep/b.txt"));
        FileUtils.deleteRecursively(root, p -> !p.equals(kept));
        // Listing root shows that a.tmp is gone and only keep remains.
        assertEquals(List.of(root.resolve("keep")), list(root));
        assertTrue(Files.exists(kept));
    }

    @Test
    void atomicSwapWritesThroughTempFileIntoNewParents() throws IOException {
        Path target = dir.resolve("new/parent/target.txt");
        FileUtils.atomicSwap(target, "первая");
        FileUtils.atomicSwap(target, "вторая строка");
        assertEquals("вторая строка", Files.readString(target, StandardCharsets.UTF_8));
        // After two swaps the parent directory holds only the target, so no temporary file is left
        // behind.
        assertEquals(List.of(target), list(target.getParent()));

        FileUtils.atomicSwap(target, new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(target));
    }

    @Test
    void atomicSwapRejectsTargetWithoutParent() {
        // A bare name has no parent directory, and the call is expected to throw
        // NullPointerException for it.
        assertThrows(NullPointerException.class, () -> FileUtils.atomicSwap(Path.of("bare"), "x"));
    }

    @Test
    void replaceMovesSourceOverDestination() throws IOException {
        Path source = Files.writeString(dir.resolve("source"), "new");
        Path destination = Files.writeString(dir.resolve("destination"), "old");
        // replace returns the destination path, and the source is moved rather than copied.
        assertEquals(destination, FileUtils.replace(source, destination));
        assertFalse(Files.exists(source));
        assertEquals("new", Files.readString(destination));
    }

    /**
     * Files.list keeps the directory open, so the stream is closed by try-with-resources.
     */
    private static List<Path> list(final Path directory) throws IOException {
        try (Stream<Path> stream = Files.list(directory)) {
            return stream.collect(Collectors.toList());
        }
    }
}
