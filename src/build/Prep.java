/*
 * Build step, run by maven-antrun-plugin at generate-sources: opens the AARs that
 * maven-dependency-plugin copied to target/aars (jetifying the ones that use the old support
 * library), puts their classes in target/classes, makes R with aapt from src/main/res and the AARs'
 * res, and writes the test_config.properties from which Robolectric reads the manifest and resources.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build helper with no instance state: main does all the work in order (AARs, then aapt, then
 * javac, then the config file), and unzip and run are its only helpers.
 */
public class Prep {
    /**
     * Every output path is relative, so the step must run with the project root as working
     * directory.
     */
    static final Path TARGET = Path.of("target");
    static final Path CLASSES = TARGET.resolve("classes");
    /**
     * Captures the value of the first package="..." found in a manifest's text.
     */
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        // Base aapt command: -M, -I and -S name the app manifest, the framework resources and the
        // app's res; -J receives R.java and -F the packaged resources that the test config points
        // to. Each AAR that has res appends its own -S below.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-J", "target/generated-sources/r",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", "target/res.ap_",
                "-S", "src/main/res"));
        // Package of every AAR manifest, later joined into --extra-packages so aapt writes an R
        // class for each library package too.
        List<String> packages = new ArrayList<>();
        Files.createDirectories(CLASSES);
        Files.createDirectories(TARGET.resolve("generated-sources/r"));
        // listFiles returns null when target/aars is absent; the loop then treats that as no AARs.
        File[] aars = TARGET.resolve("aars").toFile().listFiles();
        for (File aar : aars == null ? new File[0] : aars) {
            // Doubles as the folder name under aar-res; String.replace removes every ".aar" in the
            // name, not only a suffix.
            String name = aar.getName().replace(".aar", "");
            File in = aar;
            // AARs whose file name does not start with androidx. are rewritten into
            // target/jetified and the rewritten copy is read instead; androidx ones are read as
            // copied.
            if (!name.startsWith("androidx.")) {
                in = TARGET.resolve("jetified/" + aar.getName()).toFile();
                // The transform writes this file, so its folder must exist first.
                in.getParentFile().mkdirs();
                Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false,
                        true, false, true, null).transform2(Set.of(new FileMapping(aar, in)), true, false);
            }
            // Entry names keep their res/ prefix, so files land in target/aar-res/<name>/res.
            Path res = TARGET.resolve("aar-res/" + name);
            try (ZipFile zip = new ZipFile(in)) {
                // Entries are handled by name: code jars are unpacked into classes, the manifest
                // gives the package, res files are copied, and anything else is skipped.
                for (ZipEntry e : zip.stream().toList()) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unzip(zip.getInputStream(e));
                    } else if (n.equals("AndroidManifest.xml")) {
                        // A manifest without a package attribute adds nothing to the list.
                        Matcher m = PACKAGE.matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                        if (m.find()) packages.add(m.group(1));
                    } else if (n.startsWith("res/") && !e.isDirectory()) {
                        Path out = res.resolve(n);
                        Files.createDirectories(out.getParent());
                        byte[] bytes = zip.getInputStream(e).readAllBytes();
                        // Only values files are rewritten; the pattern has no regex
                        // metacharacters, so <id name="X"/> becomes <item type="id" name="X"/>.
                        if (n.startsWith("res/values")) {
                            // aapt v1 rejects the short form <id name="X"/>
                            bytes = new String(bytes, StandardCharsets.UTF_8).replaceAll("<id name=", "<item type=\"id\" name=")
                                    .getBytes(StandardCharsets.UTF_8);
                        }
                        // Files.write replaces an existing file, so a rerun overwrites earlier
                        // output instead of failing.
                        Files.write(out, bytes);
                    }
                }
            }
            // Only AARs that had res entries add a -S, so aapt is never handed a missing
            // directory.
            if (Files.isDirectory(res.resolve("res"))) {
                aapt.add("-S");
                aapt.add(res.resolve("res").toString());
            }
        }
        aapt.add("--extra-packages");
        // Packages a and b give "a:b"; with no AARs the argument is an empty string.
        aapt.add(String.join(":", packages));
        // run throws on a non-zero exit, so javac never runs after a failed aapt.
        run(aapt);

        // R classes compile straight into target/classes, beside the unpacked AAR classes.
        List<String> javac = new ArrayList<>(List.of("javac", "-nowarn", "-d", CLASSES.toString()));
        // Files.walk keeps directory handles open until the stream is closed, hence the try block.
        try (Stream<Path> r = Files.walk(TARGET.resolve("generated-sources/r"))) {
            r.filter(p -> p.toString().endsWith(".java")).forEach(p -> javac.add(p.toString()));
        }
        run(javac);

        // Under test-classes the file sits on the test classpath as
        // com/android/tools/test_config.properties.
        Path config = TARGET.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Absolute paths keep the config valid whatever directory the tests run from;
        // android_custom_package names the package of the app's own R.
        Files.writeString(config, "android_merged_manifest=" + Path.of("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_resource_apk=" + TARGET.resolve("res.ap_").toAbsolutePath()
                + "\nandroid_custom_package=br.com.zalridex.meuniver15\n");
    }

    /**
     * Closing the ZipInputStream also closes the entry stream passed in.
     */
    static void unzip(InputStream jar) throws Exception {
        try (ZipInputStream zip = new ZipInputStream(jar)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path out = CLASSES.resolve(e.getName());
                // Directory entries and everything under META-INF/ are skipped; folders are
                // created from each file's parent instead.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Files.createDirectories(out.getParent());
                // On a ZipInputStream readAllBytes reads only the current entry's data.
                Files.write(out, zip.readAllBytes());
            }
        }
    }

    static void run(List<String> command) throws Exception {
        // inheritIO sends the tool's output to the build log; waitFor blocks until it exits.
        int code = new ProcessBuilder(command).inheritIO().start().waitFor();
        // The message carries the whole command line and the exit code.
        if (code != 0) throw new IllegalStateException(String.join(" ", command) + " exited " + code);
    }
}
