// Build-time program (run by app/pom.xml with the JDK's single-file launcher).
// Usage: java RunAapt.java <src/main> <libs/target/aar> <framework-res.apk> <app/target> <android-all.jar>
// Compiles the app's resources and manifest with Debian's aapt (v1), the AARs' res folders linked after the
// app's own, and writes the R classes of the app, of the code's other R packages and of every AAR.
// aapt v1 has no res/navigation type: the graphs are staged as xml/ and every R gets a `navigation` class
// with the same ids. Writes com/android/tools/test_config.properties so that Robolectric reads the same
// compiled resources and manifest. Styleable attributes newer than that framework, which PrepareAars drops,
// are put back into the R classes with their ids from android-all, where the AARs' code indexes them.
// The AARs' assets (threetenabp's time-zone rules among them) are packaged with the app's own.
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Runs aapt v1 once over the app's resources and the prepared AAR folders, then edits the R
 * sources it produced. main stages src/main/res, moves navigation/ files to xml/ and records their
 * names. It builds one aapt package command from the staged folder, the AAR folders, the merged
 * assets and the extra R packages, and exits with aapt's code if aapt fails. Only after aapt
 * succeeds, addNavigationClasses and, when a fifth argument is given, restoreStyleableAttrs
 * rewrite each generated R.java. Last, it writes the test config pointing at the compiled manifest
 * and resource package.
 */
public class RunAapt {
    /**
     * The manifest's package; it is removed from the extra packages so the same R is not requested
     * twice.
     */
    static final String APP_PACKAGE = "org.bralaren.android.phr";
    /**
     * R packages the app's code refers to, added to the extra packages even though no AAR lists
     * them.
     */
    static final String[] CODE_R_PACKAGES = {"org.bralaren.android.common", "org.bralaren.android.phr.data"};

    public static void main(String[] args) throws Exception {
        Path main = Paths.get(args[0]).toAbsolutePath().normalize();
        Path aar = Paths.get(args[1]).toAbsolutePath().normalize();
        String framework = args[2];
        Path target = Paths.get(args[3]).toAbsolutePath().normalize();
        Path staged = target.resolve("res-staged");
        Path rDir = target.resolve("generated-sources/r");
        Path apk = target.resolve("resources.ap_");
        // The staging and R folders are cleared first, so files from an earlier run, such as a
        // deleted layout, cannot reach aapt or the compiler.
        deleteTree(staged);
        deleteTree(rDir);
        Files.createDirectories(rDir);
        List<String> navigation = new ArrayList<>();
        Path res = main.resolve("res");
        if (Files.isDirectory(res)) {
            try (Stream<Path> walk = Files.walk(res)) {
                for (Path p : walk.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    Path rel = res.relativize(p);
                    // The first path element is the type folder, e.g. navigation in
                    // navigation/main_graph.xml.
                    String dir = rel.getName(0).toString();
                    // Only a folder named exactly navigation is moved; a qualified one such as
                    // navigation-land keeps its name.
                    if (dir.equals("navigation")) {
                        // The base name, e.g. main_graph, later becomes a field of the added
                        // navigation class.
                        navigation.add(p.getFileName().toString().replaceFirst("\\.xml$", ""));
                        // navigation/main_graph.xml is staged as xml/main_graph.xml.
                        rel = Paths.get("xml").resolve(rel.subpath(1, rel.getNameCount()));
                    }
                    Path to = staged.resolve(rel);
                    Files.createDirectories(to.getParent());
                    Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // A values folder always exists, even for an app with no res folder.
        Files.createDirectories(staged.resolve("values"));
        List<String> libDirs = Files.readAllLines(aar.resolve("res-dirs.txt"), StandardCharsets.UTF_8);
        // Code packages come first, then the AAR packages in class path order; the set drops
        // repeats.
        Set<String> extra = new LinkedHashSet<>(Arrays.asList(CODE_R_PACKAGES));
        extra.addAll(Files.readAllLines(aar.resolve("packages.txt"), StandardCharsets.UTF_8));
        // The app package is left out, and blank lines are dropped so that the colon-joined list
        // has no empty item.
        extra.remove(APP_PACKAGE);
        extra.removeIf(String::isBlank);

        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", main.resolve("AndroidManifest.xml").toString(), "-I", framework,
                "-S", staged.toString()));
        // Each AAR folder is its own -S, in res-dirs.txt order after the app's staged folder.
        for (String d : libDirs) {
            if (d.isBlank()) continue;
            cmd.add("-S");
            cmd.add(d);
        }
        // aar-classpath.txt is looked for beside the AAR output folder.
        Path assets = stageAssets(main.resolve("assets"), aar.resolveSibling("aar-classpath.txt"), target.resolve("assets-staged"));
        if (assets != null) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        cmd.addAll(Arrays.asList("--extra-packages", String.join(":", extra), "-J", rDir.toString(),
                "-F", apk.toString()));
        // inheritIO sends aapt's output to this program's console.
        Process proc = new ProcessBuilder(cmd).inheritIO().start();
        int rc = proc.waitFor();
        // On failure, the full command is printed and the program exits with aapt's code, so the
        // build stops.
        if (rc != 0) {
            System.err.println("aapt failed: " + String.join(" ", cmd));
            System.exit(rc);
        }
        // These edits must follow aapt, which has just written the R files they change.
        if (!navigation.isEmpty()) addNavigationClasses(rDir, navigation);
        // The android-all jar argument is optional; without it, the dropped styleable attributes
        // stay out of the R classes.
        if (args.length > 4) restoreStyleableAttrs(rDir, aar.resolve("stripped-styleable-attrs.txt"), Paths.get(args[4]));

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // The paths are absolute, since main normalized them, so the config works from any working
        // folder.
        Files.write(config, Arrays.asList(
                "android_merged_manifest=" + main.resolve("AndroidManifest.xml"),
                "android_resource_apk=" + apk,
                "android_custom_package=" + APP_PACKAGE), StandardCharsets.UTF_8);
    }

    /** Adds each dropped android: attribute back to its styleable array (kept sorted by id) and index fields. */
    static void restoreStyleableAttrs(Path rDir, Path list, Path androidAll) throws Exception {
        // Without the list there is nothing to restore.
        if (!Files.exists(list)) return;
        Map<String, Integer> ids = new HashMap<>();
        Map<String, List<String>> byStyleable = new TreeMap<>();
        // A loader with no parent reads android.R$attr only from android-all, not from this
        // program's class path; each attr's id is its static int field.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            Class<?> attr = loader.loadClass("android.R$attr");
            for (String line : Files.readAllLines(list, StandardCharsets.UTF_8)) {
                // Each line is "Styleable attr", as the list is written; malformed lines are
                // skipped.
                String[] p = line.trim().split(" ");
                if (p.length != 2) continue;
                try {
                    ids.put(p[1], attr.getField(p[1]).getInt(null));
                    byStyleable.computeIfAbsent(p[0], k -> new ArrayList<>()).add(p[1]);
                } catch (NoSuchFieldException e) {
                    // not in this framework either: the AAR's code cannot reach it here
                }
            }
        }
        List<Path> rFiles;
        try (Stream<Path> walk = Files.walk(rDir)) {
            rFiles = walk.filter(p -> p.getFileName().toString().equals("R.java")).collect(Collectors.toList());
        }
        for (Path r : rFiles) {
            String s = new String(Files.readAllBytes(r), StandardCharsets.UTF_8);
            for (Map.Entry<String, List<String>> e : byStyleable.entrySet()) {
                // Quoting makes regex characters in the styleable name match literally.
                String name = Pattern.quote(e.getKey());
                // Finds the styleable's int[] field, final or not, capturing the head, the id list
                // and the closing brace.
                Matcher am = Pattern.compile("(public static (?:final )?int\\[\\] " + name + " = \\{)([^}]*)(\\};)").matcher(s);
                if (!am.find()) continue;
                List<Integer> old = new ArrayList<>();
                // Integer.decode reads the 0x hex ids in the array.
                for (String v : am.group(2).split(",")) if (!v.isBlank()) old.add(Integer.decode(v.trim()));
                List<Integer> now = new ArrayList<>(old);
                // An id already in the array is not added twice.
                for (String a : e.getValue()) if (!now.contains(ids.get(a))) now.add(ids.get(a));
                // When nothing is new for this styleable in this R, the file is left as it is.
                if (now.size() == old.size()) continue;
                // Sorted ascending, so each index field must then point to its id's new place: old
                // {0x7f010003, 0x7f010009} plus 0x01010500 gives {0x01010500, 0x7f010003,
                // 0x7f010009}, and Foo_bar = 1 becomes 2.
                Collections.sort(now);
                Set<String> longer = new HashSet<>();
                // Arrays named Foo_X also match Foo_\w+ below; their prefixes Foo_X_ mark index
                // fields that belong to those arrays, and these are left alone.
                Matcher nm = Pattern.compile("int\\[\\] (" + name + "_\\w+) = \\{").matcher(s);
                while (nm.find()) longer.add(nm.group(1) + "_");
                Matcher fm = Pattern.compile("(public static (?:final )?int " + name + "_\\w+\\s*=\\s*)(\\d+);").matcher(s);
                StringBuilder out = new StringBuilder();
                while (fm.find()) {
                    int index = Integer.parseInt(fm.group(2));
                    // The last word before = is the field name.
                    String[] w = fm.group(1).trim().split("[\\s=]+");
                    String field = w[w.length - 1];
                    boolean other = longer.stream().anyMatch(field::startsWith);
                    // An index at or past the old length has no old id to map and is kept as it
                    // was.
                    fm.appendReplacement(out, Matcher.quoteReplacement(!other && index < old.size() ? fm.group(1) + now.indexOf(old.get(index)) + ";" : fm.group()));
                }
                fm.appendTail(out);
                s = out.toString();
                StringBuilder fields = new StringBuilder();
                // Each restored attr gets an index field named Styleable_android_attr, e.g.
                // Foo_android_x, set to its place in the sorted array.
                for (String a : e.getValue()) if (!old.contains(ids.get(a))) {
                    fields.append("\n        public static final int ").append(e.getKey()).append("_android_").append(a)
                        .append(" = ").append(now.indexOf(ids.get(a))).append(";");
                }
                // Matched again, because the index edits shifted the text and the earlier offsets
                // no longer hold.
                am = Pattern.compile("(public static (?:final )?int\\[\\] " + name + " = \\{)([^}]*)(\\};)").matcher(s);
                am.find();
                // The ids are written back as eight-digit hex, with the new index fields right
                // after the array.
                String array = now.stream().map(i -> String.format("0x%08x", i)).collect(Collectors.joining(", "));
                s = s.substring(0, am.start()) + am.group(1) + " " + array + " " + am.group(3) + fields + s.substring(am.end());
            }
            Files.write(r, s.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Gives every generated R a `navigation` class holding the ids of the graphs staged as xml/. */
    static void addNavigationClasses(Path rDir, List<String> names) throws IOException {
        // The xml class body ends at the first newline followed by four spaces and a brace, which
        // is the indent of R's inner classes.
        Pattern xmlClass = Pattern.compile("public static final class xml \\{(.*?)\\n    \\}", Pattern.DOTALL);
        List<Path> rFiles;
        try (Stream<Path> walk = Files.walk(rDir)) {
            rFiles = walk.filter(p -> p.getFileName().toString().equals("R.java")).collect(Collectors.toList());
        }
        for (Path r : rFiles) {
            String s = new String(Files.readAllBytes(r), StandardCharsets.UTF_8);
            Matcher m = xmlClass.matcher(s);
            // An R with no xml class is left unchanged.
            if (!m.find()) continue;
            StringBuilder nav = new StringBuilder("    public static final class navigation {\n");
            for (String name : names) {
                // Each graph's id is copied from the xml class and keeps final only when the
                // source field has it, so the two classes agree.
                Matcher f = Pattern.compile("public static (final )?int " + name + "\\s*=\\s*(0x[0-9a-fA-F]+);").matcher(m.group(1));
                if (f.find()) nav.append("        public static ").append(f.group(1) == null ? "" : f.group(1))
                        .append("int ").append(name).append("=").append(f.group(2)).append(";\n");
            }
            nav.append("    }\n");
            // The class goes before the file's last brace, the one that closes the outer R class.
            int end = s.lastIndexOf('}');
            s = s.substring(0, end) + nav + "}\n";
            Files.write(r, s.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The app's assets and, beside them, every AAR's (as the Android build merges them); null when there are none. */
    static Path stageAssets(Path own, Path aarClasspath, Path staged) throws IOException {
        // Cleared first, since Files.copy without replace would fail on files left from an earlier
        // run.
        deleteTree(staged);
        if (Files.isDirectory(own)) {
            try (Stream<Path> walk = Files.walk(own)) {
                for (Path p : walk.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    Path to = staged.resolve(own.relativize(p).toString());
                    Files.createDirectories(to.getParent());
                    Files.copy(p, to);
                }
            }
        }
        // App assets are copied first, and an AAR file whose path already exists is skipped, so on
        // a clash the app wins, then the earlier AAR.
        for (String lib : Files.readString(aarClasspath).trim().split(File.pathSeparator)) {
            if (!lib.endsWith(".aar")) continue;
            try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(lib)) {
                for (java.util.zip.ZipEntry e : Collections.list(zip.entries())) {
                    if (e.isDirectory() || !e.getName().startsWith("assets/")) continue;
                    Path to = staged.resolve(e.getName().substring("assets/".length()));
                    if (Files.exists(to)) continue;
                    Files.createDirectories(to.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, to);
                    }
                }
            }
        }
        // The staged folder exists only if some file was copied, since folders are made only for
        // files; otherwise no -A is passed.
        return Files.isDirectory(staged) ? staged : null;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> walk = Files.walk(p)) {
            // Reverse path order deletes children before their parents.
            walk.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete());
        }
    }
}
