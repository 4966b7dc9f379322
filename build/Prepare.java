import androidx.navigation.safe.args.generator.GeneratorOutput;
import androidx.navigation.safe.args.generator.NavSafeArgsGeneratorKt;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step that stands in for the Android Gradle plugin: it puts the classes of the unpacked AARs
 * on the class path (target/classes), compiles the app's and the AARs' resources with aapt 1 (the
 * AAR resources rewritten where aapt 1 reads them differently from aapt 2), generates the
 * navigation Args/Directions classes with the safe-args generator, and writes Robolectric's
 * test_config.properties.
 * Arguments: basedir, aapt executable, framework-res.apk.
 */
public class Prepare {
    private static final String APP_PACKAGE = "com.dalnevia";

    /**
     * Arguments in order: basedir, the aapt executable, then the framework-res.apk passed to aapt
     * as -I.
     */
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = base.resolve("target");
        Path aars = target.resolve("aar");
        try (Stream<Path> files = Files.list(target.resolve("aar-files"))) {
            for (Path file : files.toList()) {
                // An archive "name.aar" is unpacked into target/aar/name. A folder that already
                // exists is not unpacked again, so a changed AAR needs its folder removed first.
                Path dir = aars.resolve(file.getFileName().toString().replaceAll("\\.aar$", ""));
                if (!Files.isDirectory(dir)) unzipJar(file, dir, true);
            }
        }
        Path classes = target.resolve("classes");
        Path aarRes = target.resolve("aar-res");
        Path rDir = target.resolve("generated-sources/aapt");
        Path navDir = target.resolve("generated-sources/safeargs");
        Files.createDirectories(classes);
        Files.createDirectories(rDir);
        Files.createDirectories(navDir);

        // With -m, aapt writes R.java under package folders in the -J directory.
        // --auto-add-overlay lets the AAR res folders added below bring resources that the app's
        // res does not define.
        List<String> command = new ArrayList<>(List.of(args[1], "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        List<String> packages = new ArrayList<>();
        try (Stream<Path> dirs = Files.list(aars)) {
            // Sorted, so the -S order and the order in which classes overwrite each other are the
            // same on every run.
            for (Path aar : dirs.sorted().toList()) {
                String manifest = Files.readString(aar.resolve("AndroidManifest.xml"));
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                // An old support library (Auth0 1.x needs Custom Tabs) adds only the classes that
                // AndroidX does not hold, and no resources: AndroidX's stand in for them.
                boolean support = m.find() && m.group(1).startsWith("android.support.");
                // With replace off, a support library class never overwrites one already in
                // target/classes. AndroidX AARs unpacked after it still overwrite its classes.
                unzipJar(aar.resolve("classes.jar"), classes, !support);
                Path libs = aar.resolve("libs");
                if (Files.isDirectory(libs)) {
                    try (Stream<Path> jars = Files.list(libs)) {
                        // Jars under libs always overwrite what is already there.
                        for (Path jar : jars.toList()) unzipJar(jar, classes, true);
                    }
                }
                Path res = aar.resolve("res");
                // A res folder that holds only empty folders adds no -S folder and no extra
                // package.
                if (!support && Files.isDirectory(res) && hasFiles(res)) {
                    Path copy = aarRes.resolve(aar.getFileName().toString());
                    copyRewritten(res, copy);
                    command.add("-S");
                    command.add(copy.toString());
                    // Each package is listed once. Through --extra-packages, aapt also writes an R
                    // class for it into rDir.
                    if (!packages.contains(m.group(1))) packages.add(m.group(1));
                }
            }
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            command.add("-A");
            command.add(assets.toString());
        }
        // Packages are joined with ':', e.g. "a.b" and "c.d" become "a.b:c.d". resources.ap_ is
        // the resource APK that test_config.properties points Robolectric to.
        command.addAll(List.of("-I", args[2], "-J", rDir.toString(),
                "-F", target.resolve("resources.ap_").toString(), "--extra-packages", String.join(":", packages)));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // A failed aapt run stops the build before safe-args generation and the test config.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path xml = base.resolve("src/main/res/xml");
        if (Files.isDirectory(xml)) {
            try (Stream<Path> files = Files.list(xml)) {
                for (Path graph : files.sorted().toList()) {
                    // Only files that contain "<navigation" anywhere are treated as graphs; other
                    // XML files are skipped.
                    if (!Files.readString(graph).contains("<navigation")) continue;
                    GeneratorOutput output = NavSafeArgsGeneratorKt.SafeArgsGenerator(APP_PACKAGE, APP_PACKAGE,
                            graph.toFile(), navDir.toFile(), true, false).generate();
                    // Any generator error stops the build, naming the graph file.
                    if (!output.getErrors().isEmpty()) {
                        throw new IllegalStateException(graph + ": " + output.getErrors());
                    }
                }
            }
        }

        // Under test-classes, the file is on the test class path as
        // com/android/tools/test_config.properties.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // The app's own manifest stands in as the merged manifest, since no manifest merging is
        // done.
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    private static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> walk = Files.walk(dir)) {
            // True when any regular file exists at any depth.
            return walk.anyMatch(Files::isRegularFile);
        }
    }

    private static void unzipJar(Path jar, Path into, boolean replace) throws IOException {
        // An AAR without classes.jar, or a missing jar, adds nothing.
        if (!Files.isRegularFile(jar)) return;
        try (InputStream in = Files.newInputStream(jar); ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // Each jar's manifest is dropped so that jars do not overwrite one another's in
                // target/classes.
                if (entry.isDirectory() || entry.getName().equals("META-INF/MANIFEST.MF")) continue;
                Path out = into.resolve(entry.getName()).normalize();
                // Entries whose normalised path falls outside the target folder are skipped, e.g.
                // "../x".
                if (!out.startsWith(into) || (!replace && Files.exists(out))) continue;
                Files.createDirectories(out.getParent());
                // ZipInputStream reads only the current entry here, so each file gets exactly its
                // own bytes.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Copies an AAR's res folder, rewriting what aapt 1 does not accept. */
    private static void copyRewritten(Path res, Path copy) throws IOException {
        try (Stream<Path> walk = Files.walk(res)) {
            for (Path file : walk.filter(Files::isRegularFile).toList()) {
                Path out = copy.resolve(res.relativize(file).toString());
                Files.createDirectories(out.getParent());
                String folder = file.getParent().getFileName().toString();
                // Files other than XML, such as images, are copied unchanged.
                if (!file.toString().endsWith(".xml")) {
                    Files.copy(file, out, StandardCopyOption.REPLACE_EXISTING);
                    continue;
                }
                String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                // For example, <dimen name="a">0.5</dimen> becomes <item name="a" type="dimen"
                // format="float">0.5</item>. A value with a unit, such as 16dp, does not match and
                // stays a dimen.
                if (folder.startsWith("values")) {
                    text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                            .replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>")
                            .replaceAll("<attr name=\"android:lStar\"\\s*/>", "<attr format=\"float\" name=\"android_lStar\"/>")
                            .replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"")
                            .replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", "<attr name=\"$1\"")
                            .replaceAll("<dimen name=\"([^\"]+)\">(-?[0-9.]+)</dimen>",
                                    "<item name=\"$1\" type=\"dimen\" format=\"float\">$2</item>");
                } else if (folder.startsWith("layout")) {
                    // Every "@id/ reference becomes "@+id/", which declares the id where it is
                    // used.
                    text = text.replace("\"@id/", "\"@+id/");
                }
                Files.writeString(out, text);
            }
        }
    }
}
