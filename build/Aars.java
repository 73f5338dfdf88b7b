// Build step run by Maven (exec-maven-plugin, phase generate-sources) as a single-file program:
//   java build/Aars.java <runtime AAR list> <runtime+test AAR list>
// The lists are the files that maven-dependency-plugin's build-classpath wrote.
// It unzips each AAR under target/aars/, puts the classes of its classes.jar and libs/*.jar
// into target/classes (the test-only AARs into target/test-classes), rewrites the library
// resources that aapt 10 rejects, runs aapt once over the app's and the libraries' resources
// (R classes under target/generated-sources/r, resource apk target/resources.ap_) and writes
// the com/android/tools/test_config.properties that Robolectric reads.

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * All members are static and main runs every step in order; each AAR's directory is removed and
 * unpacked again before fixResources edits its res files, so the edits are applied to fresh copies
 * on each run.
 */
public class Aars {

    /**
     * Used three ways: as aapt's --custom-package, as the package left out of --extra-packages,
     * and as android_custom_package in the Robolectric config.
     */
    static final String APP_PACKAGE = "com.brirodor.videocompressor";
    // The app ships its own R for this package; aapt must not generate one.
    static final Set<String> NO_R = Set.of("com.google.android.play.core.client");
    /**
     * Passed to aapt with -I, so references to android: resources resolve against this framework
     * package.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    /**
     * Group 1 is the id name, and only whitespace may come between the tags, so <id name="a"/>,
     * <id name="a" /> and <id name="a"></id> all match. A tag with any other attribute after name
     * does not match and is left as it is.
     */
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]*)\"\\s*(/>|>\\s*</id>)");
    /**
     * Matches an <attr opening tag up to its first '>'. The required whitespace after "attr" keeps
     * <attrs> and bare <attr> out.
     */
    static final Pattern ATTR_TAG = Pattern.compile("<attr\\s[^>]*>");
    /**
     * The leading whitespace is removed along with the attribute, so <attr name="android:x"
     * format="dimension"/> becomes <attr name="android:x"/>.
     */
    static final Pattern FORMAT = Pattern.compile("\\s+format=\"[^\"]*\"");
    /**
     * The \b keeps a longer name ending in "package=" from matching, and group 1 is the package
     * value.
     */
    static final Pattern PACKAGE = Pattern.compile("\\bpackage=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        // Every input and output path below is resolved against the current working directory.
        Path base = Path.of("").toAbsolutePath();
        Path target = base.resolve("target");
        Set<String> runtime = readList(Path.of(args[0]));
        Set<String> test = readList(Path.of(args[1]));
        // The second list also holds the runtime AARs, so removing them leaves only the test-only
        // ones; for example, runtime {a, b} and test {a, b, c} leave test {c}.
        test.removeAll(runtime);

        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        List<Path> resDirs = new ArrayList<>();
        Set<String> extraPackages = new LinkedHashSet<>();
        // Runtime AARs are unpacked in list order. Only those with at least one file under res are
        // rewritten, passed to aapt as -S and asked about their package.
        for (String aar : runtime) {
            Path dir = unpack(Path.of(aar), target.resolve("aars"), classes);
            Path res = dir.resolve("res");
            if (hasFiles(res)) {
                fixResources(res);
                resDirs.add(res);
                String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
                // The LinkedHashSet drops a package that two AARs share and keeps first-seen order
                // for the --extra-packages argument.
                if (pkg != null && !NO_R.contains(pkg) && !pkg.equals(APP_PACKAGE)) {
                    extraPackages.add(pkg);
                }
            }
        }
        // Test-only AARs contribute only classes; their resources are neither rewritten nor given
        // to aapt.
        for (String aar : test) {
            unpack(Path.of(aar), target.resolve("aars"), testClasses);
        }

        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path appRes = base.resolve("src/main/res");
        Path assets = base.resolve("src/main/assets");
        Path rDir = target.resolve("generated-sources/r");
        Path apk = target.resolve("resources.ap_");
        // Created beforehand so that the -J output directory exists.
        Files.createDirectories(rDir);

        // -f overwrites earlier outputs, -m writes R.java under package directories inside -J, and
        // --auto-add-overlay lets the later -S directories add resources that the first one does
        // not declare.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-J", rDir.toString(), "-F", apk.toString(),
                "--custom-package", APP_PACKAGE));
        if (!extraPackages.isEmpty()) {
            cmd.add("--extra-packages");
            // aapt also writes an R class for each library package listed here, colon-separated.
            cmd.add(String.join(":", extraPackages));
        }
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        // The app's res comes first among the -S directories, and aapt gives the earlier directory
        // precedence, so app resources override library resources of the same name.
        cmd.add("-S");
        cmd.add(appRes.toString());
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        // inheritIO sends aapt's output to this process's console, and waitFor blocks until aapt
        // exits.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        int rc = aapt.waitFor();
        if (rc != 0) {
            System.err.println("aapt failed (" + rc + "): " + String.join(" ", cmd));
            // Exits with aapt's own non-zero code, so the calling build step fails and no config
            // is written.
            System.exit(rc);
        }

        Properties config = new Properties();
        config.setProperty("android_merged_manifest", manifest.toString());
        config.setProperty("android_resource_apk", apk.toString());
        // Only the app's res is named as the merged resources. The assets path is written even
        // when that directory does not exist.
        config.setProperty("android_merged_resources", appRes.toString());
        config.setProperty("android_merged_assets", assets.toString());
        config.setProperty("android_custom_package", APP_PACKAGE);
        // Written under test-classes, so the file sits on the test classpath at
        // com/android/tools/test_config.properties.
        Path configFile = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(configFile.getParent());
        try (var out = Files.newOutputStream(configFile)) {
            config.store(out, "written by build/Aars.java");
        }
        System.out.println("AARs: " + runtime.size() + " runtime, " + test.size() + " test; R for "
                + APP_PACKAGE + " and " + extraPackages.size() + " library packages");
    }

    static Set<String> readList(Path file) throws IOException {
        Set<String> list = new LinkedHashSet<>();
        // trim removes the trailing newline; the separator is ':' on Unix and ';' on Windows.
        // Blank pieces are skipped, duplicates are dropped, and an empty file yields an empty set.
        String text = Files.readString(file).trim();
        for (String path : text.split(File.pathSeparator)) {
            if (!path.isBlank()) {
                list.add(path.trim());
            }
        }
        return list;
    }

    // target/aars/<group's last part>.<file name>/: the AAR's files; its jars go into classesDir.
    static Path unpack(Path aar, Path aarsDir, Path classesDir) throws IOException {
        Path versionDir = aar.getParent();
        // Assumes a Maven repository layout .../group/artifact/version/file.aar. For
        // .../androidx/core/core/<version>/core-<version>.aar, group is "core" and the directory
        // is core.core-<version>.
        String group = versionDir.getParent().getParent().getFileName().toString();
        String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
        Path dir = aarsDir.resolve(group + "." + name);
        // Removes files left by an earlier run before unpacking again.
        deleteTree(dir);
        unzip(Files.newInputStream(aar), dir);
        // classes.jar goes first, then libs jars in sorted order. Because copies overwrite, a
        // class found in two jars ends up as the copy from the later jar.
        List<Path> jars = new ArrayList<>();
        jars.add(dir.resolve("classes.jar"));
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (Stream<Path> s = Files.list(libs)) {
                s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            // An AAR without classes.jar, or without a given jar, is skipped here without error.
            if (Files.isRegularFile(jar)) {
                unzip(Files.newInputStream(jar), classesDir);
            }
        }
        return dir;
    }

    static void unzip(InputStream in, Path into) throws IOException {
        // Closing the ZipInputStream also closes the stream passed in.
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry e;
            while ((e = zip.getNextEntry()) != null) {
                String name = e.getName();
                // Each jar has its own manifest and module descriptor; these are skipped so the
                // shared classes directory does not receive them.
                if (name.equals("META-INF/MANIFEST.MF") || name.equals("module-info.class")) {
                    continue;
                }
                // Entries whose normalized path leaves the target directory, such as "../x", are
                // skipped.
                Path out = into.resolve(name).normalize();
                if (!out.startsWith(into)) {
                    continue;
                }
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parent directories are created because a zip need not contain entries for
                    // its directories.
                    Files.createDirectories(out.getParent());
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Returns false for a missing directory or one that holds only empty subdirectories.
     */
    static boolean hasFiles(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return false;
        }
        try (Stream<Path> s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    /**
     * Returns null when there is no manifest or no package attribute. Only the first package="..."
     * in the raw text is taken.
     */
    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.isRegularFile(manifest)) {
            return null;
        }
        Matcher m = PACKAGE.matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    // What aapt 10 rejects in these libraries: <id name=.../> in values files (savedstate,
    // lifecycle), format= on <attr name="android:..."> (constraintlayout), and forward
    // references written @id/ in layouts and other XML (material).
    static void fixResources(Path res) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            // Only .xml files are rewritten; images and other resources are untouched.
            files = s.filter(p -> Files.isRegularFile(p) && p.toString().endsWith(".xml")).toList();
        }
        for (Path file : files) {
            String text = Files.readString(file, StandardCharsets.UTF_8);
            String fixed;
            // The startsWith check also covers qualified folders such as values-v21 or
            // values-night.
            if (file.getParent().getFileName().toString().startsWith("values")) {
                // For example, <id name="foo"/> becomes <item type="id" name="foo"/>.
                fixed = ID_TAG.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
                Matcher m = ATTR_TAG.matcher(fixed);
                StringBuilder sb = new StringBuilder();
                // Rebuilds the text tag by tag. format= is removed only from tags whose name
                // starts with android:, and other attr tags are copied unchanged.
                while (m.find()) {
                    String tag = m.group();
                    if (tag.contains("name=\"android:")) {
                        tag = FORMAT.matcher(tag).replaceAll("");
                    }
                    // quoteReplacement is needed because appendReplacement would otherwise read
                    // '$' or '\' in the tag as group references.
                    m.appendReplacement(sb, Matcher.quoteReplacement(tag));
                }
                m.appendTail(sb);
                fixed = sb.toString();
            } else {
                // For example, layout_below="@id/title" becomes "@+id/title", which also declares
                // the id. Values already written "@+id/ are not matched.
                fixed = text.replace("\"@id/", "\"@+id/");
            }
            // Unchanged files are not rewritten, so their timestamps stay the same.
            if (!fixed.equals(text)) {
                Files.writeString(file, fixed, StandardCharsets.UTF_8);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> s = Files.walk(dir)) {
            // A child path always compares greater than its parent, so reverse order deletes
            // contents before their directory; Files.delete fails on a non-empty directory.
            for (Path p : s.sorted((a, b) -> b.compareTo(a)).toList()) {
                Files.delete(p);
            }
        }
    }
}
