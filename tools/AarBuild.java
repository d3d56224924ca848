/*
 * Readies Android libraries for a JVM-only test build. Every main AAR is unpacked and its jars are
 * merged into target/classes. Each main AAR whose res holds files also adds a -S overlay and its
 * manifest package to --extra-packages, so aapt generates an R class for that package as well.
 * Test AARs that main lacks go only to target/test-classes. The properties file then ties
 * Robolectric to the manifest, the packaged resources and PACKAGE.
 */
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build step run by exec-maven-plugin: expands the AARs that maven-dependency-plugin copied into
 * target/aar (their classes into target/classes, test-only ones into target/test-classes), runs
 * aapt over src/main/res and the AARs' resources, and writes Robolectric's test_config.properties.
 */
public class AarBuild {
    static final String PACKAGE = "com.zennora.password.all";

    public static void main(String[] args) throws Exception {
        File target = new File("target").getAbsoluteFile();
        // With several -S folders aapt gives the leftmost match precedence, so src/main/res, added
        // first, overrides AAR resources; --auto-add-overlay lets later folders add resources the
        // first lacks, and -m creates package folders under -J.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml",
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", target + "/generated-sources/aapt", "-F", target + "/resources.ap_", "-S", "src/main/res"));
        // This package always heads the list, whatever AARs are found; each further package is
        // joined with a colon, the separator aapt takes for --extra-packages.
        StringBuilder packages = new StringBuilder("com.gappshot.ads");
        for (File aar : new File(target, "aar/main").listFiles((dir, name) -> name.endsWith(".aar"))) {
            File dir = expand(aar, new File(target, "classes"));
            File res = new File(dir, "res");
            // Only a res tree holding at least one regular file counts; an AAR with empty or
            // absent res adds neither a -S folder nor a package.
            if (res.isDirectory() && Files.walk(res.toPath()).anyMatch(Files::isRegularFile)) {
                command.add("-S");
                command.add(res.getPath());
                String manifest = Files.readString(new File(dir, "AndroidManifest.xml").toPath());
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                m.find();
                packages.append(':').append(m.group(1));
            }
        }
        for (File aar : new File(target, "aar/test").listFiles((dir, name) -> name.endsWith(".aar"))) {
            // A test AAR that main already has is skipped, so its classes land only in
            // target/classes.
            if (!new File(target, "aar/main/" + aar.getName()).exists()) {
                expand(aar, new File(target, "test-classes"));
            }
        }
        command.add("--extra-packages");
        command.add(packages.toString());
        new File(target, "generated-sources/aapt").mkdirs();
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // inheritIO sends aapt's output to this process's console; a non-zero exit stops the build
        // with the whole command in the message.
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + command);
        }
        // Robolectric looks for this resource at com/android/tools/test_config.properties on the
        // test classpath.
        File config = new File(target, "test-classes/com/android/tools/test_config.properties");
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(), "android_merged_manifest=" + new File("src/main/AndroidManifest.xml").getAbsolutePath()
                + "\nandroid_resource_apk=" + target + "/resources.ap_\nandroid_custom_package=" + PACKAGE + "\n",
                StandardCharsets.UTF_8);
    }

    /** Unzips the AAR beside itself and expands its classes.jar and libs/*.jar into classes. */
    static File expand(File aar, File classes) throws Exception {
        // Example: target/aar/main/foo-1.0.aar unpacks into target/aar/main/foo-1.0; replace drops
        // every ".aar" in the name, not only the suffix.
        File dir = new File(aar.getParentFile(), aar.getName().replace(".aar", ""));
        unzip(aar, dir);
        List<File> jars = new ArrayList<>(List.of(new File(dir, "classes.jar")));
        // listFiles gives null when the AAR has no libs folder, hence the check before adding.
        File[] libs = new File(dir, "libs").listFiles();
        if (libs != null) {
            jars.addAll(List.of(libs));
        }
        for (File jar : jars) {
            // The filter skips non-jar files in libs and a classes.jar the AAR does not contain.
            if (jar.getName().endsWith(".jar") && jar.isFile()) {
                unzip(jar, classes);
            }
        }
        return dir;
    }

    static void unzip(File zip, File into) throws Exception {
        try (ZipFile file = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                Path out = into.toPath().resolve(entry.getName());
                // Directory entries need no copy because createDirectories makes parents as
                // needed; top-level META-INF entries are not copied into the merged folder.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF")) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                try (InputStream in = file.getInputStream(entry)) {
                    // REPLACE_EXISTING means a path found in several jars keeps the copy from the
                    // jar unzipped last.
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
