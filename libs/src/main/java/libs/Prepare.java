package libs;

import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step: turns the copied AARs and jars into what a Maven build can use. The libraries built on
 * the old support library are jetified to AndroidX first (what Gradle's enableJetifier does). Every
 * class goes to the classes folder; each AAR's res/ goes to resDir/NAME/res and its assets/ to
 * resDir/assets (aapt's -A); resDir/aapt-args gets the -S folders and the --extra-packages list for aapt.
 * Arguments: libsDir classesDir resDir.
 */
public class Prepare {
    private static final List<String> SUPPORT_BASED = Arrays.asList(
            "com.afollestad", "me.zhanghai", "com.wdullaer", "com.github.bumptech");
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws IOException {
        File libs = new File(args[0]), classes = new File(args[1]), resDir = new File(args[2]);
        File jetified = new File(resDir, "jetified");
        jetified.mkdirs();
        File[] files = libs.listFiles();
        Arrays.sort(files);
        List<String> sArgs = new ArrayList<>(), packages = new ArrayList<>();
        for (File file : files) {
            String name = file.getName();
            if (SUPPORT_BASED.stream().anyMatch(name::startsWith)) file = jetify(file, new File(jetified, name));
            if (name.endsWith(".jar")) {
                try (InputStream in = Files.newInputStream(file.toPath())) { unzipClasses(in, classes); }
                continue;
            }
            try (ZipFile aar = new ZipFile(file)) {
                File res = new File(resDir, name.replace(".aar", "") + "/res");
                boolean hasRes = false;
                for (ZipEntry e : Collections.list(aar.entries())) {
                    if (e.getName().equals("classes.jar") || e.getName().matches("libs/.*\\.jar")) {
                        try (InputStream in = aar.getInputStream(e)) { unzipClasses(in, classes); }
                    } else if (e.getName().startsWith("res/") && !e.isDirectory()) {
                        File out = new File(res.getParentFile(), e.getName());
                        out.getParentFile().mkdirs();
                        try (InputStream in = aar.getInputStream(e)) { Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING); }
                        hasRes = true;
                    } else if (e.getName().startsWith("assets/") && !e.isDirectory()) {
                        File out = new File(resDir, e.getName());
                        out.getParentFile().mkdirs();
                        try (InputStream in = aar.getInputStream(e)) { Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING); }
                    }
                }
                ZipEntry manifest = aar.getEntry("AndroidManifest.xml");
                if (!hasRes || manifest == null) continue;
                sArgs.add("-S " + res.getAbsolutePath());
                try (InputStream in = aar.getInputStream(manifest)) {
                    Matcher m = PACKAGE.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    // androidx.core's R is the project's own src/main/java/androidx/core/R.java
                    if (m.find() && !m.group(1).equals("androidx.core") && !packages.contains(m.group(1))) packages.add(m.group(1));
                }
            }
        }
        String aaptArgs = String.join(" ", sArgs) + " --extra-packages " + String.join(":", packages) + "\n";
        Files.write(new File(resDir, "aapt-args").toPath(), aaptArgs.getBytes(StandardCharsets.UTF_8));
    }

    private static File jetify(File from, File to) {
        if (to.exists()) return to;
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        processor.transform(Collections.singleton(new FileMapping(from, to)), true);
        return to;
    }

    private static void unzipClasses(InputStream jar, File classes) throws IOException {
        ZipInputStream zip = new ZipInputStream(jar);
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            File out = new File(classes, e.getName());
            out.getParentFile().mkdirs();
            Files.copy(new ByteArrayInputStream(zip.readAllBytes()), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
