/*
 * Static helpers for file handling: formatting sizes for display, reading a size that counts a
 * missing file as zero, waiting for a file to appear, retrying a deletion, deleting a tree under a
 * filter, and replacing a file's content through a temp file. Waiting and deleting pause one
 * second longer on each attempt. On interruption they restore the interrupt flag and throw an
 * IOException. atomicSwap writes a sibling temp file and passes it to replace, which tries an
 * atomic move first.
 */
package ru.cyvovex.slauncher.resources.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class FileUtils {

    private FileUtils() {
        throw new UnsupportedOperationException("Utility class cannot be instantiated");
    }

    /**
     * Integer division to kilobytes drops any remainder below 1 KB. For example, 5,000,000 bytes
     * gives 4882 KB, which is above 1024, so 4882/1024 prints as 4.8 МБ. The thresholds are
     * strict, so exactly 1024 KB stays in КБ, and String.format uses the default locale's decimal
     * separator.
     */
    public static String humanSize(final long sizeBytes) {
        long sizeKilobytes = sizeBytes / 1024L;
        if (sizeKilobytes > 1048576L) {
            return String.format("%.2f", sizeKilobytes / (1024.0f * 1024.0f)) + " ГБ";
        } else if (sizeKilobytes > 1024L) {
            return String.format("%.1f", sizeKilobytes / 1024.0f) + " МБ";
        }
        return sizeKilobytes + " КБ";
    }

    public static long size(final Path path) throws IOException {
        // A missing path reports 0 rather than throwing, so callers cannot tell an absent file
        // from an empty one.
        return Files.exists(path) ? Files.size(path) : 0L;
    }

    public static void waitForAppears(final Path path, final int attempts) throws IOException {
        if (attempts <= 0) {
            throw new IllegalArgumentException("Attempts must be greater than 0");
        }
        for (int attempt = 0; attempt < attempts; attempt++) {
            if (Files.exists(path)) {
                return;
            }
            try {
                // The pause grows by one second each round: with 3 attempts the method sleeps 1, 2
                // and 3 seconds, at most 6 in all.
                TimeUnit.SECONDS.sleep(attempt + 1);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                throw new IOException("Interruption while waiting: " + path, ie);
            }
        }
        // One last check after the final sleep.
        if (!Files.exists(path)) {
            throw new FileNotFoundException(path.toString());
        }
    }

    public static void deleteFile(final Path file) throws IOException {
        deleteFile(file, 5);
    }

    public static void deleteFile(final Path file, final int attempts) throws IOException {
        if (attempts <= 0) {
            throw new IllegalArgumentException("Attempts must be greater than 0");
        }
        if (!Files.isRegularFile(file)) {
            throw new IOException("Is a not regular file: " + file);
        }
        IOException last = null;
        for (int attempt = 0; attempt < attempts; attempt++) {
            try {
                Files.deleteIfExists(file);
                return;
            } catch (IOException ex) {
                last = ex;
                try {
                    // The sleep also runs after the final failed attempt, so the default 5
                    // attempts can pause 1+2+3+4+5 = 15 seconds before the last exception is
                    // rethrown.
                    TimeUnit.SECONDS.sleep(attempt + 1);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("Interruption while delete: " + file);
                }
            }
        }
        throw last;
    }

    public static void deleteRecursively(final Path path) throws IOException {
        deleteRecursively(path, p -> true);
    }

    public static void deleteRecursively(final Path path, final Predicate<Path> filter) throws IOException {
        if (Files.notExists(path)) {
            return;
        }
        // The filter applies to every walked entry, the root included, but a plain file at path is
        // deleted without consulting it. Any IOException other than a non-empty directory stops
        // the loop, and earlier deletions stay done.
        if (Files.isDirectory(path)) {
            // reverse order so children are deleted before their directories
            try (Stream<Path> stream = Files.walk(path).filter(filter).sorted(Comparator.reverseOrder())) {
                List<Path> files = stream.collect(Collectors.toList());
                for (Path file : files) {
                    try {
                        Files.delete(file);
                    } catch (DirectoryNotEmptyException e) {
                        // A directory that still holds paths the filter keeps stays.
                    }
                }
            }
        } else {
            Files.delete(path);
        }
    }

    public static void atomicSwap(final Path target, final String value) throws IOException {
        Objects.requireNonNull(value, "value must not be null");
        atomicSwap(target, value.getBytes(StandardCharsets.UTF_8));
    }

    public static void atomicSwap(final Path target, final byte[] bytes) throws IOException {
        Objects.requireNonNull(target, "target is null");
        Objects.requireNonNull(bytes, "bytes is null");

        // A bare file name such as "a.txt" has no parent and fails here with a
        // NullPointerException.
        Path parent = Objects.requireNonNull(target.getParent(), "target parent is null");
        Files.createDirectories(parent);

        // The temp file sits beside the target so the move stays on one file system, where an
        // atomic rename is possible.
        Path temp = Files.createTempFile(parent, target.getFileName().toString(), ".tmp");
        try {
            Files.write(temp, bytes, StandardOpenOption.WRITE, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
            replace(temp, target);
        } finally {
            // After a successful move the temp path no longer exists and this does nothing; after
            // a failed write or move it removes the leftover file.
            Files.deleteIfExists(temp);
        }
    }

    public static Path replace(final Path source, final Path destination) throws IOException {
        Objects.requireNonNull(source, "source is null");
        Objects.requireNonNull(destination, "destination is null");
        try {
            return Files.move(source, destination,
                    StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (AtomicMoveNotSupportedException e) {
            // The fallback keeps REPLACE_EXISTING but drops atomicity, so the swap still succeeds
            // where ATOMIC_MOVE is rejected.
            return Files.move(source, destination,
                    StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
