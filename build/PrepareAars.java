// Build-time program (run by libs/pom.xml with the JDK's single-file launcher).
// Usage: java PrepareAars.java <aar-classpath-file> <classes-out-dir> <res-out-dir> <framework-res.apk>
// Merges the classes.jar (and libs/*.jar) of every AAR into <classes-out-dir>, and unpacks each AAR's res
// folder into <res-out-dir>/NNN-name/res, rewritten into forms that Debian's aapt (v1, API 29 framework)
// reads. Writes <res-out-dir>/res-dirs.txt (one folder a line, in class path order) and packages.txt
// (the packages of the AARs that have resources, for aapt's --extra-packages).
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Prepares the AAR libraries on a class path for a resource build with aapt v1. main walks the
 * class path once, in order. For each .aar it copies the jar entries into one classes tree,
 * unpacks the res files into a numbered folder, reads the manifest package and R.txt, and then
 * calls rewrite on that folder. rewrite reads the frameworkAttrs set, which main fills first from
 * the framework APK. It also adds to strippedStyleableAttrs, which main writes out with the folder
 * and package lists after the last AAR.
 */
public class PrepareAars {
    /**
     * Names of the android: attributes the framework APK declares. main must fill it before any
     * call to rewrite, which reads it to keep or drop each android: attribute.
     */
    static Set<String> frameworkAttrs;
    /** "Styleable attr" for each android: attribute dropped from a declare-styleable (written to stripped-styleable-attrs.txt). */
    static Set<String> strippedStyleableAttrs = new TreeSet<>();
    /**
     * Finds an API level qualifier in a res folder name: values-v31 yields 31, drawable-v21-ldrtl
     * yields 21, and values-night gives no match.
     */
    static final Pattern VERSION = Pattern.compile("-v(\\d+)(?:$|-)");

    public static void main(String[] args) throws Exception {
        // The class path file is one line split by the platform path separator; trim drops a
        // trailing newline.
        String cp = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8).trim();
        Path classes = Paths.get(args[1]);
        Path resOut = Paths.get(args[2]);
        frameworkAttrs = frameworkAttrs(args[3]);
        Files.createDirectories(classes);
        // The resource output is cleared on each run so folders of AARs that left the class path
        // do not linger; the classes tree is not cleared, only added to.
        deleteTree(resOut);
        Files.createDirectories(resOut);
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        // Counts AARs only, not plain jars, so each AAR gets a distinct folder even when two AAR
        // file names match.
        int n = 0;
        for (String entry : cp.split(File.pathSeparator)) {
            if (!entry.endsWith(".aar")) continue;
            n++;
            String name = Paths.get(entry).getFileName().toString().replace(".aar", "");
            // For example, the third AAR, lib-1.0.aar, unpacks to <res-out>/003-lib-1.0/res.
            Path res = resOut.resolve(String.format("%03d-%s", n, name)).resolve("res");
            boolean hasRes = false;
            String pkg = null;
            boolean hasRTxt = false;
            try (ZipFile zip = new ZipFile(entry)) {
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    ZipEntry ze = e.nextElement();
                    String zn = ze.getName();
                    if (ze.isDirectory()) continue;
                    // Jars are merged in class path order with REPLACE_EXISTING, so when two AARs
                    // ship the same class file the later one wins.
                    if (zn.equals("classes.jar") || (zn.startsWith("libs/") && zn.endsWith(".jar"))) {
                        mergeJar(zip.getInputStream(ze), classes);
                    } else if (zn.startsWith("res/")) {
                        String[] parts = zn.split("/");
                        if (parts.length != 3) continue;
                        Matcher m = VERSION.matcher(parts[1]);
                        // A folder for an API level above 29 is left out, e.g. values-v31, while
                        // values-v29 and unqualified folders stay.
                        if (m.find() && Integer.parseInt(m.group(1)) > 29) continue;
                        Path target = res.resolve(parts[1]).resolve(parts[2]);
                        Files.createDirectories(target.getParent());
                        try (InputStream in = zip.getInputStream(ze)) {
                            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                        }
                        // Set only when at least one res file is copied, so an AAR whose folders
                        // were all skipped gets no entry in res-dirs.txt and is not rewritten.
                        hasRes = true;
                    } else if (zn.equals("AndroidManifest.xml")) {
                        String manifest = new String(zip.getInputStream(ze).readAllBytes(), StandardCharsets.UTF_8);
                        // The first package="..." in the manifest text is taken; with none, pkg
                        // stays null and the AAR adds no package.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                        if (m.find()) pkg = m.group(1);
                    } else if (zn.equals("R.txt")) {
                        // An R.txt of zero bytes declares no ids, so it does not by itself earn
                        // the package a place in packages.txt.
                        hasRTxt = zip.getInputStream(ze).readAllBytes().length > 0;
                    }
                }
            }
            // rewrite runs only after the whole AAR is unpacked, because it scans all of its files
            // together: a macro or percent dimen defined in one file may be used in another.
            if (hasRes) {
                rewrite(res);
                resDirs.add(res.toAbsolutePath().toString());
            }
            // The LinkedHashSet keeps first-seen order and drops a package that two AARs both
            // declare.
            if (pkg != null && (hasRes || hasRTxt)) packages.add(pkg);
        }
        // All three lists are written even when empty, so the build step that reads them finds
        // every file.
        Files.write(resOut.resolve("res-dirs.txt"), resDirs, StandardCharsets.UTF_8);
        Files.write(resOut.resolve("packages.txt"), packages, StandardCharsets.UTF_8);
        Files.write(resOut.resolve("stripped-styleable-attrs.txt"), strippedStyleableAttrs, StandardCharsets.UTF_8);
    }

    /**
     * Copies each entry of one nested jar into the classes tree, skipping folders, the META-INF
     * manifest and signature files (.SF, .RSA, .DSA), and any module-info.class.
     */
    static void mergeJar(InputStream jarStream, Path classes) throws IOException {
        ZipInputStream zin = new ZipInputStream(jarStream);
        for (ZipEntry ze; (ze = zin.getNextEntry()) != null; ) {
            String zn = ze.getName();
            // && binds tighter than ||: only the META-INF tests need the startsWith, while
            // module-info.class is skipped in any folder.
            if (ze.isDirectory() || zn.startsWith("META-INF/") && (zn.endsWith(".SF") || zn.endsWith(".RSA")
                    || zn.endsWith(".DSA") || zn.equals("META-INF/MANIFEST.MF")) || zn.endsWith("module-info.class")) {
                continue;
            }
            Path target = classes.resolve(zn);
            Files.createDirectories(target.getParent());
            // Files.copy reads only to the end of the current entry, and REPLACE_EXISTING lets a
            // later jar overwrite an earlier one's file.
            Files.copy(zin, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Rewrites the resource forms that aapt v1 rejects. */
    static void rewrite(Path res) throws IOException {
        // Longest name first, so @macro/foo_bar is replaced before @macro/foo, which would
        // otherwise match its prefix and leave _bar behind. Ties fall back to name order, because
        // a TreeMap treats a compare result of zero as the same key.
        Map<String, String> macros = new TreeMap<>(Comparator.comparing(String::length).reversed().thenComparing(Comparator.naturalOrder()));
        Set<String> ids = new TreeSet<>();
        List<Path> xmlFiles = new ArrayList<>();
        // Each child of res is a type folder, and only the .xml files directly inside it are
        // gathered.
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(res)) {
            for (Path dir : dirs) {
                try (DirectoryStream<Path> fs = Files.newDirectoryStream(dir, "*.xml")) {
                    for (Path f : fs) xmlFiles.add(f);
                }
            }
        }
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        // The first pass collects percent dimens, macros and id references from every file before
        // any file changes, so a use in one file sees a definition in another.
        Set<String> fractions = new HashSet<>();
        // A dimen whose value ends in %, e.g. <dimen name="w">50%</dimen>, is turned into a
        // fraction item below.
        Pattern pctDimen = Pattern.compile("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>");
        for (Path f : xmlFiles) {
            String s = read(f);
            Matcher pm = pctDimen.matcher(s);
            while (pm.find()) fractions.add(pm.group(1));
            Matcher m = macro.matcher(s);
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
            // Both @id/x and @+id/x references count; each name is declared once in the generated
            // ids file.
            Matcher idm = Pattern.compile("@\\+?id/([A-Za-z0-9_.]+)").matcher(s);
            while (idm.find()) ids.add(idm.group(1));
        }
        Pattern idTag = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>");
        Pattern styleable = Pattern.compile("(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
        Pattern fwAttrFormat = Pattern.compile("<attr (?:format=\"[^\"]*\"\\s+)?(name=\"android:[^\"]+\")(?:\\s+format=\"[^\"]*\")?");
        Pattern attrLine = Pattern.compile("\\s*<attr name=\"([^\"]+)\"[^>]*/>");
        for (Path f : xmlFiles) {
            String s = read(f);
            String o = s;
            // Only a reference that forms an element's whole text, followed by <, is retyped:
            // <item name="a">@dimen/w</item> gets @fraction/w, while attribute values keep @dimen.
            for (String fr : fractions) s = s.replace("@dimen/" + fr + "<", "@fraction/" + fr + "<");
            // Macro definitions are removed, and each @macro/name use is replaced by that macro's
            // trimmed text.
            s = macro.matcher(s).replaceAll("");
            for (Map.Entry<String, String> e : macros.entrySet()) {
                s = s.replace("@macro/" + e.getKey(), e.getValue());
            }
            s = idTag.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
            s = pctDimen.matcher(s).replaceAll("<item name=\"$1\" type=\"fraction\">$2</item>");
            Matcher sm = styleable.matcher(s);
            StringBuilder sb = new StringBuilder();
            while (sm.find()) {
                // Inside a styleable, an android: attr loses its format on either side of name:
                // <attr name="android:x" format="color"/> becomes <attr name="android:x"/>.
                String body = fwAttrFormat.matcher(sm.group(2)).replaceAll("<attr $1");
                Matcher nm = Pattern.compile("name=\"([^\"]+)\"").matcher(sm.group(1));
                Matcher fm = Pattern.compile("<attr name=\"android:(\\w+)\"").matcher(body);
                // Dots become underscores to match the R field names, e.g. Foo.Bar gives Foo_Bar;
                // a styleable without a name records nothing.
                String styleableName = nm.find() ? nm.group(1).replace('.', '_') : null;
                while (styleableName != null && fm.find()) {
                    // An android: attr the framework lacks is recorded as "Styleable attr" before
                    // the pass below removes it from the file.
                    if (!frameworkAttrs.contains(fm.group(1))) strippedStyleableAttrs.add(styleableName + " " + fm.group(1));
                }
                Set<String> seen = new HashSet<>();
                Matcher am = attrLine.matcher(body);
                StringBuilder b2 = new StringBuilder();
                while (am.find()) am.appendReplacement(b2, Matcher.quoteReplacement(seen.add(am.group(1)) ? am.group() : ""));
                am.appendTail(b2);
                sm.appendReplacement(sb, Matcher.quoteReplacement(sm.group(1) + b2 + sm.group(3)));
            }
            sm.appendTail(sb);
            s = sb.toString();
            // Across the whole file, three forms are kept only when the framework knows x: an
            // android:x attr declaration, an android:x="..." attribute with its leading space, and
            // a style item for android:x. xmlns:android is not matched, since a colon, not
            // whitespace, comes before its android.
            Matcher am = Pattern.compile("(<attr name=\"android:(\\w+)\"[^>]*/>)|\\s(android:(\\w+)=\"[^\"]*\")|(<item name=\"android:(\\w+)\">[^<]*</item>)").matcher(s);
            StringBuilder sb2 = new StringBuilder();
            while (am.find()) {
                String attr = am.group(2) != null ? am.group(2) : am.group(4) != null ? am.group(4) : am.group(6);
                am.appendReplacement(sb2, Matcher.quoteReplacement(frameworkAttrs.contains(attr) ? am.group() : ""));
            }
            am.appendTail(sb2);
            s = sb2.toString();
            // A file is written back only when a change was made.
            if (!s.equals(o)) Files.write(f, s.getBytes(StandardCharsets.UTF_8));
        }
        // Declares every referenced id in one extra values file; when no ids were found, nothing
        // is written.
        if (!ids.isEmpty()) {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
            sb.append("</resources>\n");
            Files.createDirectories(res.resolve("values"));
            Files.write(res.resolve("values").resolve("zz_generated_ids.xml"), sb.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The android: attributes that the framework aapt links against knows (API 29). */
    static Set<String> frameworkAttrs(String apk) throws Exception {
        // aapt's dump of the framework APK lists each attribute on a spec resource line; stderr is
        // merged into the same stream.
        Process p = new ProcessBuilder("aapt", "dump", "resources", apk).redirectErrorStream(true).start();
        Set<String> names = new HashSet<>();
        // The output is read to its end before waitFor, so aapt cannot stall on a full pipe.
        Matcher m = Pattern.compile("spec resource 0x\\w+ android:attr/(\\w+):").matcher(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        while (m.find()) names.add(m.group(1));
        p.waitFor();
        return names;
    }

    static String read(Path f) throws IOException {
        return new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (var walk = Files.walk(p)) {
            // Reverse path order puts children before their parents, so each folder is already
            // empty when its delete runs.
            walk.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete());
        }
    }
}
