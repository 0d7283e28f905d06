import java.nio.file.Path;
import ru.cyvovex.slauncher.resources.util.FileUtils;
import ru.cyvovex.slauncher.resources.util.FileVerifier;

/** Prints a file's size and whether it matches an expected MD5, as a launcher checks a resource. */
public final class VerifyFile {

    public static void main(final String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java -cp target/classes example/VerifyFile.java FILE MD5");
            System.exit(2);
        }
        Path file = Path.of(args[0]);
        System.out.println(file + ": " + FileUtils.humanSize(FileUtils.size(file)));
        System.out.println(FileVerifier.equalsHash(file, args[1]) ? "MD5 matches" : "MD5 does not match");
    }
}
