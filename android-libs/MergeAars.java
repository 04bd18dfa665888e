import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step: merges the classes of every AAR in a folder into a class folder, and unpacks each
 * AAR's res/, R.txt and AndroidManifest.xml for the app's resource step.
 * Usage: java MergeAars.java AAR_DIR CLASSES_DIR UNPACK_DIR
 */
public class MergeAars {
    public static void main(String[] args) throws IOException {
        Path aars = Path.of(args[0]), classes = Path.of(args[1]), unpacked = Path.of(args[2]);
        Files.createDirectories(classes);
        try (var list = Files.list(aars)) {
            // Sorted so that when two archives hold a class at the same path, the copy from the
            // archive later in name order wins, because copies replace existing files; b.aar's
            // class overwrites a.aar's.
            for (Path aar : list.filter(p -> p.toString().endsWith(".aar")).sorted().toList()) {
                // Strips only a trailing .aar, so lib.aar gives lib, which names both the unpack
                // folder and the marker .aar-lib.
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                Path out = unpacked.resolve(name);
                Path stamp = out.resolve(".merged");
                // Both markers are needed: clearing only the class folder removes .aar-NAME, and
                // the archive is merged again even though its unpacked resources are still there.
                if (Files.exists(stamp) && Files.exists(classes.resolve(".aar-" + name))) continue;
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                        String n = e.getName();
                        if (e.isDirectory()) continue;
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            // The inner jar is read whole into memory and unpacked by unjar into
                            // the same shared folder as every other archive's classes.
                            unjar(zip.getInputStream(e).readAllBytes(), classes);
                        } else if (n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                            Path target = out.resolve(n).normalize();
                            // Normalizing and then checking the prefix stops an entry name
                            // containing ../ from writing outside this archive's folder.
                            if (!target.startsWith(out.normalize())) throw new IOException("Bad entry name: " + n);
                            Files.createDirectories(target.getParent());
                            try (InputStream in = zip.getInputStream(e)) {
                                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                            }
                        }
                    }
                }
                // Created even when the archive had no resources, so the marker below has a folder
                // to go in.
                Files.createDirectories(out);
                // The markers are written only after every entry was copied, so an exception
                // partway through leaves the archive to be redone on the next run.
                Files.writeString(stamp, "");
                Files.writeString(classes.resolve(".aar-" + name), "");
            }
        }
    }

    private static void unjar(byte[] jar, Path classes) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // Kotlin finds top-level functions through META-INF/*.kotlin_module: keep those.
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]*\\.(SF|RSA|DSA)")
                        || n.endsWith("module-info.class")) continue;
                // The same ../ check as in main, made here against the shared class folder.
                Path target = classes.resolve(n).normalize();
                if (!target.startsWith(classes.normalize())) throw new IOException("Bad entry name: " + n);
                Files.createDirectories(target.getParent());
                // Files.copy reads the ZipInputStream only to the end of the current entry, so the
                // loop goes on with the next one.
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
