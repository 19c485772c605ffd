// Build-time program (run by app/pom.xml with the JDK's single-file launcher).
// Usage: java RunAapt.java <src/main> <libs/target/aar> <framework-res.apk> <app/target>
// Compiles the app's resources and manifest with Debian's aapt (v1), the AARs' res folders linked after the
// app's own, and writes the R classes of the app, of the code's other R packages and of every AAR.
// aapt v1 has no res/navigation type: the graphs are staged as xml/ and every R gets a `navigation` class
// with the same ids. Writes com/android/tools/test_config.properties so that Robolectric reads the same
// compiled resources and manifest.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

public class RunAapt {
    static final String APP_PACKAGE = "org.bralaren.android.phr";
    static final String[] CODE_R_PACKAGES = {"org.bralaren.android.common", "org.bralaren.android.phr.data"};

    public static void main(String[] args) throws Exception {
        Path main = Paths.get(args[0]).toAbsolutePath().normalize();
        Path aar = Paths.get(args[1]).toAbsolutePath().normalize();
        String framework = args[2];
        Path target = Paths.get(args[3]).toAbsolutePath().normalize();
        Path staged = target.resolve("res-staged");
        Path rDir = target.resolve("generated-sources/r");
        Path apk = target.resolve("resources.ap_");
        deleteTree(staged);
        deleteTree(rDir);
        Files.createDirectories(rDir);
        List<String> navigation = new ArrayList<>();
        Path res = main.resolve("res");
        if (Files.isDirectory(res)) {
            try (Stream<Path> walk = Files.walk(res)) {
                for (Path p : walk.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    Path rel = res.relativize(p);
                    String dir = rel.getName(0).toString();
                    if (dir.equals("navigation")) {
                        navigation.add(p.getFileName().toString().replaceFirst("\\.xml$", ""));
                        rel = Paths.get("xml").resolve(rel.subpath(1, rel.getNameCount()));
                    }
                    Path to = staged.resolve(rel);
                    Files.createDirectories(to.getParent());
                    Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        Files.createDirectories(staged.resolve("values"));
        List<String> libDirs = Files.readAllLines(aar.resolve("res-dirs.txt"), StandardCharsets.UTF_8);
        Set<String> extra = new LinkedHashSet<>(Arrays.asList(CODE_R_PACKAGES));
        extra.addAll(Files.readAllLines(aar.resolve("packages.txt"), StandardCharsets.UTF_8));
        extra.remove(APP_PACKAGE);
        extra.removeIf(String::isBlank);

        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", main.resolve("AndroidManifest.xml").toString(), "-I", framework,
                "-S", staged.toString()));
        for (String d : libDirs) {
            if (d.isBlank()) continue;
            cmd.add("-S");
            cmd.add(d);
        }
        if (Files.isDirectory(main.resolve("assets"))) {
            cmd.add("-A");
            cmd.add(main.resolve("assets").toString());
        }
        cmd.addAll(Arrays.asList("--extra-packages", String.join(":", extra), "-J", rDir.toString(),
                "-F", apk.toString()));
        Process proc = new ProcessBuilder(cmd).inheritIO().start();
        int rc = proc.waitFor();
        if (rc != 0) {
            System.err.println("aapt failed: " + String.join(" ", cmd));
            System.exit(rc);
        }
        if (!navigation.isEmpty()) addNavigationClasses(rDir, navigation);

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, Arrays.asList(
                "android_merged_manifest=" + main.resolve("AndroidManifest.xml"),
                "android_resource_apk=" + apk,
                "android_custom_package=" + APP_PACKAGE), StandardCharsets.UTF_8);
    }

    /** Gives every generated R a `navigation` class holding the ids of the graphs staged as xml/. */
    static void addNavigationClasses(Path rDir, List<String> names) throws IOException {
        Pattern xmlClass = Pattern.compile("public static final class xml \\{(.*?)\\n    \\}", Pattern.DOTALL);
        List<Path> rFiles;
        try (Stream<Path> walk = Files.walk(rDir)) {
            rFiles = walk.filter(p -> p.getFileName().toString().equals("R.java")).collect(Collectors.toList());
        }
        for (Path r : rFiles) {
            String s = new String(Files.readAllBytes(r), StandardCharsets.UTF_8);
            Matcher m = xmlClass.matcher(s);
            if (!m.find()) continue;
            StringBuilder nav = new StringBuilder("    public static final class navigation {\n");
            for (String name : names) {
                Matcher f = Pattern.compile("public static (final )?int " + name + "\\s*=\\s*(0x[0-9a-fA-F]+);").matcher(m.group(1));
                if (f.find()) nav.append("        public static ").append(f.group(1) == null ? "" : f.group(1))
                        .append("int ").append(name).append("=").append(f.group(2)).append(";\n");
            }
            nav.append("    }\n");
            int end = s.lastIndexOf('}');
            s = s.substring(0, end) + nav + "}\n";
            Files.write(r, s.getBytes(StandardCharsets.UTF_8));
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> walk = Files.walk(p)) {
            walk.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete());
        }
    }
}
