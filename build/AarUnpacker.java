// Build helper (run by exec-maven-plugin in generate-sources): unpacks each AAR in target/aar
// (classes.jar into target/classes, res/ into target/aar-res/<name>/res) and runs Debian's aapt
// to make the R classes and target/resources.ap_.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AarUnpacker {
    public static void main(String[] args) throws Exception {
        // The project directory is the first argument, or the working directory when none is
        // given; every path below is resolved against it.
        Path base = Paths.get(args.length > 0 ? args[0] : ".");
        Path target = base.resolve("target");
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path resRoot = target.resolve("aar-res");
        // -f overwrites earlier outputs, -m makes package directories under the -J folder, and
        // --auto-add-overlay lets each later -S folder add resources the app's own res does not
        // declare. aapt gives the leftmost -S folder precedence, so the app's resources win over
        // any AAR's.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        // Manifest packages of the AARs, joined into --extra-packages so that an R class is also
        // generated in each library's package.
        List<String> packages = new ArrayList<>();
        // target/aar must exist: listFiles returns null otherwise, and the sort below then throws.
        File[] aars = target.resolve("aar").toFile().listFiles((d, n) -> n.endsWith(".aar"));
        // Sorting by file name fixes the order of the -S folders and packages across builds. An
        // earlier AAR's resource therefore takes precedence over a later one's, while a later
        // AAR's class file replaces an earlier one of the same path.
        Arrays.sort(aars);
        for (File aar : aars) {
            // Removes every ".aar" in the name, not only the suffix: "lib-1.0.aar" gives
            // "lib-1.0".
            String name = aar.getName().replace(".aar", "");
            Path res = resRoot.resolve(name).resolve("res");
            // Set once any res/ file is written, so an AAR without resources adds no -S folder.
            boolean hasRes = false;
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    if (entry.getName().equals("classes.jar")) {
                        unzip(zip.getInputStream(entry), classes);
                    } else if (entry.getName().equals("AndroidManifest.xml")) {
                        // Reads the manifest as text and keeps the first package="..." value; a
                        // manifest without one adds nothing.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(zip.getInputStream(entry)));
                        if (m.find()) packages.add(m.group(1));
                    } else if (entry.getName().startsWith("res/") && !entry.isDirectory()) {
                        // Drops the four-character "res/" prefix: "res/values/values.xml" is
                        // written to aar-res/<name>/res/values/values.xml.
                        Path out = res.resolve(entry.getName().substring(4));
                        Files.createDirectories(out.getParent());
                        byte[] bytes = zip.getInputStream(entry).readAllBytes();
                        // Also matches qualified folders such as res/values-v21.
                        if (entry.getName().startsWith("res/values")) {
                            // aapt 1 does not read aapt2's <id name="x"/>
                            bytes = new String(bytes, "UTF-8").replaceAll("<id name=\"([^\"]+)\"\\s*/>",
                                    "<item type=\"id\" name=\"$1\"/>").getBytes("UTF-8");
                        }
                        // Overwrites a file from an earlier run, but files the AAR no longer
                        // contains remain.
                        Files.write(out, bytes);
                        hasRes = true;
                    }
                }
            }
            if (hasRes) {
                command.add("-S");
                command.add(res.toString());
            }
        }
        // aapt writes the R sources here, in package subfolders because of -m.
        Path rDir = Files.createDirectories(target.resolve("generated-sources/r"));
        if (!packages.isEmpty()) {
            command.add("--extra-packages");
            command.add(String.join(":", packages));
        }
        if (Files.isDirectory(base.resolve("src/test/assets"))) {
            // Robolectric reads the assets from this apk (the host app's assets in the tests)
            command.addAll(List.of("-A", base.resolve("src/test/assets").toString()));
        }
        // -I links against the framework resources so android: references resolve; -F writes the
        // packaged resources to target/resources.ap_.
        command.addAll(List.of("-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString()));
        // inheritIO sends aapt's output to the build log; a non-zero exit fails the build and
        // reports the full command.
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + command);
    }

    static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), "UTF-8");
    }

    static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            // Files.copy reads the ZipInputStream only to the end of the current entry, so the
            // loop continues with the next entry.
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Only class files are extracted; META-INF and other resources in the jar are
                // skipped.
                if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
                Path out = dir.resolve(e.getName());
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
