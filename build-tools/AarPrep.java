/*
 * Unpacks Android AAR dependencies so their classes sit on the plain Java class path, and can also
 * run aapt to generate R classes and a resource package. The list file gives the AARs; main turns
 * each one into a directory name with coordinates and unpacks the archive with unzip. It then
 * unpacks each jar that jarsOf finds into the shared classes directory, rewrites each non-empty
 * res tree with aapt2ToAapt1, and records each manifest package. Those res directories and
 * packages then feed one aapt command. Property lookups go through req, which throws
 * IllegalArgumentException when a property is unset.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build helper run as a single-file Java program (java AarPrep.java, JDK 11+).
 *
 * 1. Reads the AAR paths that maven-dependency-plugin:build-classpath wrote (one path-separated line).
 * 2. Unpacks each AAR to aarDir/NAME, and the classes of its classes.jar and libs/*.jar to classesDir,
 *    so that they land on Maven's compile and test class path with the module's own classes.
 * 3. If -Daapt is set: runs aapt package over the app's res and every AAR's res, writing R.java for the
 *    app and (with --extra-packages) for every AAR's manifest package, and the resource apk.
 *
 * System properties: list, aarDir, classesDir; optional repo (local repository, to name AARs by
 * groupId:artifactId) and skipRes (groupId:artifactId list whose res/ is left out, for libraries whose
 * resources clash with another's under aapt v1); for aapt: aapt, framework, manifest, res, gen, apk,
 * optional assets.
 */
public class AarPrep {
    public static void main(String[] args) throws Exception {
        Path list = Paths.get(req("list"));
        Path aarDir = Paths.get(req("aarDir"));
        Path classesDir = Paths.get(req("classesDir"));
        // A missing list file is read as an empty line, so no AAR is unpacked and the printed
        // count is 0.
        String line = Files.exists(list) ? new String(Files.readAllBytes(list), StandardCharsets.UTF_8).trim() : "";
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        String repoProp = System.getProperty("repo", "");
        // Made absolute and normalized so that the startsWith test in coordinates compares like
        // with like.
        Path repo = repoProp.isEmpty() ? null : Paths.get(repoProp).toAbsolutePath().normalize();
        // Splits on commas and whitespace, e.g. "com.a:x, com.b:y" gives the two entries "com.a:x"
        // and "com.b:y", each matched exactly against coordinates.
        Set<String> skipRes = new java.util.HashSet<>(java.util.Arrays.asList(System.getProperty("skipRes", "").split("[,\\s]+")));
        // Captures the value of the manifest's package attribute and allows spaces around the
        // equals sign. Only the first match is used.
        Pattern pkg = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");
        for (String p : line.isEmpty() ? new String[0] : line.split(Pattern.quote(File.pathSeparator))) {
            Path aar = Paths.get(p.trim());
            String coords = coordinates(aar, repo);      // groupId:artifactId, or the file name
            // Colons become underscores, so "com.example:lib" unpacks to aarDir/com.example_lib.
            // Two AARs with the same coordinates share a directory.
            String name = coords.replace(':', '_');
            Path dest = aarDir.resolve(name);
            unzip(aar, dest);
            // All jars unpack into the one classesDir, so a class file written by a later jar
            // replaces one with the same path from an earlier jar.
            for (Path jar : jarsOf(dest)) {
                unzip(jar, classesDir);
            }
            Path res = dest.resolve("res");
            // A res tree that holds only directories is not given to aapt.
            if (Files.isDirectory(res) && hasFiles(res)) {
                if (skipRes.contains(coords)) {
                    System.out.println("[AarPrep] leaving out the resources of " + coords);
                } else {
                    // The rewrite happens in place in the unpacked copy before the directory is
                    // added to the aapt inputs.
                    aapt2ToAapt1(res);
                    resDirs.add(res);
                }
            }
            Path manifest = dest.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                Matcher m = pkg.matcher(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
                if (m.find()) {
                    // The LinkedHashSet keeps first-seen order and drops a package that several
                    // AARs declare.
                    packages.add(m.group(1));
                }
            }
        }
        System.out.println("[AarPrep] " + (line.isEmpty() ? 0 : line.split(Pattern.quote(File.pathSeparator)).length)
                + " AARs unpacked into " + aarDir + ", classes into " + classesDir);

        String aapt = System.getProperty("aapt");
        // Without -Daapt the run ends here, and gen, apk, manifest, framework and res are never
        // required.
        if (aapt == null || aapt.isEmpty()) {
            return;
        }
        Path gen = Paths.get(req("gen"));
        Files.createDirectories(gen);
        Path apk = Paths.get(req("apk"));
        Files.createDirectories(apk.getParent());
        List<String> cmd = new ArrayList<>();
        cmd.add(aapt);
        cmd.add("package");
        cmd.add("-f");
        cmd.add("-m");
        cmd.add("--auto-add-overlay");
        cmd.add("-M");
        cmd.add(req("manifest"));
        cmd.add("-I");
        cmd.add(req("framework"));
        cmd.add("-S");
        cmd.add(req("res"));
        for (Path r : resDirs) {
            cmd.add("-S");
            cmd.add(r.toString());
        }
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            // Joined with colons, e.g. {a.b, c.d} gives "a.b:c.d", so R.java is also written for
            // each library package besides the manifest's own.
            cmd.add(String.join(":", packages));
        }
        String assets = System.getProperty("assets");
        if (assets != null && Files.isDirectory(Paths.get(assets))) {
            cmd.add("-A");
            cmd.add(assets);
        }
        cmd.add("-J");
        cmd.add(gen.toString());
        cmd.add("-F");
        cmd.add(apk.toString());
        // inheritIO sends aapt's output to this process's console, and waitFor blocks until aapt
        // ends.
        Process proc = new ProcessBuilder(cmd).inheritIO().start();
        int rc = proc.waitFor();
        if (rc != 0) {
            System.err.println("[AarPrep] failed: " + String.join(" ", cmd));
            // Exits with aapt's own status so the calling build stops with it.
            System.exit(rc);
        }
        System.out.println("[AarPrep] aapt: R for " + (packages.size() + 1) + " packages, " + resDirs.size()
                + " library res dirs, apk " + apk);
    }

    /** groupId:artifactId from the local-repository layout (.../g/r/o/u/p/artifactId/version/file.aar). */
    private static String coordinates(Path aar, Path repo) {
        // Example: repo /r and /r/com/example/lib/1.0/lib-1.0.aar give the relative path
        // com/example/lib/1.0/lib-1.0.aar with n = 5. That yields group "com.example" and artifact
        // "lib", so the result is "com.example:lib". At least four parts are needed: group,
        // artifact, version and file.
        Path abs = aar.toAbsolutePath().normalize();
        if (repo != null && abs.startsWith(repo) && repo.relativize(abs).getNameCount() >= 4) {
            Path rel = repo.relativize(abs);
            int n = rel.getNameCount();
            StringBuilder group = new StringBuilder();
            for (int i = 0; i < n - 3; i++) {
                group.append(i == 0 ? "" : ".").append(rel.getName(i));
            }
            return group + ":" + rel.getName(n - 3);
        }
        // Outside the repository, or for a path too short, the file name without ".aar" is used,
        // e.g. "lib-1.0".
        return aar.getFileName().toString().replaceFirst("\\.aar$", "");
    }

    /** AARs built for aapt2 may declare ids as <id name="x"/>, which aapt (v1) rejects. */
    private static void aapt2ToAapt1(Path res) throws IOException {
        // Turns <id name="foo"/> into <item type="id" name="foo"/>. Only XML files directly under
        // a directory whose name starts with "values" are read, and a file is rewritten only when
        // something changed.
        Pattern id = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
        try (java.util.stream.Stream<Path> s = Files.walk(res)) {
            for (Path f : (Iterable<Path>) s.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                    && p.toString().endsWith(".xml"))::iterator) {
                String xml = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
                String fixed = id.matcher(xml).replaceAll("<item type=\"id\" name=\"$1\"/>");
                if (!fixed.equals(xml)) {
                    Files.write(f, fixed.getBytes(StandardCharsets.UTF_8));
                }
            }
        }
    }

    /**
     * Only an unset property is rejected; an empty value is returned as is.
     */
    private static String req(String key) {
        String v = System.getProperty(key);
        if (v == null) {
            throw new IllegalArgumentException("missing -D" + key);
        }
        return v;
    }

    private static boolean hasFiles(Path dir) throws IOException {
        try (java.util.stream.Stream<Path> s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    /**
     * classes.jar comes first, then the libs jars in sorted path order.
     */
    private static List<Path> jarsOf(Path aarRoot) throws IOException {
        List<Path> jars = new ArrayList<>();
        Path classes = aarRoot.resolve("classes.jar");
        if (Files.exists(classes)) {
            jars.add(classes);
        }
        Path libs = aarRoot.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (java.util.stream.Stream<Path> s = Files.list(libs)) {
                s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
            }
        }
        return jars;
    }

    /**
     * Entries under META-INF/ are skipped. An entry such as "../x" that normalizes to a path
     * outside dest aborts with IOException. Existing files are overwritten.
     */
    private static void unzip(Path zip, Path dest) throws IOException {
        Path root = dest.toAbsolutePath().normalize();
        try (ZipFile zf = new ZipFile(zip.toFile())) {
            Enumeration<? extends ZipEntry> en = zf.entries();
            while (en.hasMoreElements()) {
                ZipEntry e = en.nextElement();
                if (e.getName().startsWith("META-INF/")) {
                    continue;
                }
                Path out = root.resolve(e.getName()).normalize();
                if (!out.startsWith(root)) {
                    throw new IOException("bad entry " + e.getName() + " in " + zip);
                }
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parent directories are created for each file because an archive need not
                    // list directory entries.
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zf.getInputStream(e)) {
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }
}
