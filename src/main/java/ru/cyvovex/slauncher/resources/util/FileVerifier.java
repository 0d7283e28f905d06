/*
 * Compares a file against an expected size or hash string, or against a reference file, building
 * on FileUtils.size and DigestUtils.md5Hex.
 */
package ru.cyvovex.slauncher.resources.util;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;

public final class FileVerifier {

    private FileVerifier() {
        throw new UnsupportedOperationException("Utility class cannot be instantiated");
    }

    public static boolean equalsSize(final Path path, final long sizeBytes) throws IOException {
        Objects.requireNonNull(path, "path must not be null");
        // Because size reports 0 for a missing path, a missing file matches an expected size of 0,
        // and two missing files compare equal.
        return FileUtils.size(path) == sizeBytes;
    }

    public static boolean equalsSize(final Path file1, final Path file2) throws IOException {
        Objects.requireNonNull(file1, "first path must not be null");
        Objects.requireNonNull(file2, "second path must not be null");
        return FileUtils.size(file1) == FileUtils.size(file2);
    }

    public static boolean equalsHash(final Path path, final String hash) throws IOException {
        // String.equals is case-sensitive and returns false for a null hash.
        return DigestUtils.md5Hex(path).equals(hash);
    }

    public static boolean equalsHash(final Path check, final Path correct) throws IOException {
        // The size check runs first and short-circuits, so the files are hashed only when their
        // sizes match.
        return equalsSize(check, correct) && DigestUtils.md5Hex(check).equals(DigestUtils.md5Hex(correct));
    }
}
