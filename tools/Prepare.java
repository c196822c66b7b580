/*
 * Turns Android libraries and resources into inputs for a plain JVM build, using the JDK and the
 * aapt tool. It first collects the framework's known android: attributes into a static set,
 * because the resource rewriting done while unpacking reads that set. main then unpacks each
 * listed AAR, inlines macros, and gathers every @+id into a generated overlay. It runs aapt
 * package to get the app's R.java and a resource archive. That R.java is parsed into a kind,
 * field, declaration table, and each library package's R class is copied from it, so every R class
 * carries the same final ids.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The Android part of the Maven build, JDK only (run by exec-maven-plugin in generate-sources):
 * unzips each AAR's classes into target/classes (test-only AARs into target/test-classes), rewrites each AAR's
 * res for Debian's aapt v1, runs aapt over src/main/res with the AAR res as overlays (R with final ids and a
 * resources .ap_), writes one R class per AAR package and care.shp.library.R from the app's table, and
 * Robolectric's test_config.properties. Usage: java tools/Prepare.java TARGET_DIR FRAMEWORK_RES_APK
 */
public class Prepare {
    /**
     * Absolute build output directory, set once at the start of main and read only there.
     */
    static Path target;
    /**
     * Must be filled before any AAR is unpacked, since rewrite calls dropNewAttrs, which reads
     * this set.
     */
    static Set<String> frameworkAttrs;

    /** The android: attributes that the framework aapt links against knows. */
    static Set<String> frameworkAttrs(Path framework) throws Exception {
        // Stdout is read fully before waitFor, so a large dump cannot fill the pipe and stall
        // aapt; stderr goes straight to the console.
        Process p = new ProcessBuilder("aapt", "dump", "resources", framework.toString())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Set<String> attrs = new HashSet<>();
        // Only spec lines for android:attr entries match, so a line ending in
        // android:attr/textColor adds textColor.
        Matcher m = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/(\\w+)")
                .matcher(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        while (m.find()) attrs.add(m.group(1));
        if (p.waitFor() != 0) throw new IllegalStateException("aapt dump failed");
        return attrs;
    }

    /** Drops the uses of android: attributes newer than the framework's (lStar and the like). */
    static String dropNewAttrs(String s) {
        // Gathers every android:NAME token the framework set lacks, so each unknown name is
        // stripped once however often it occurs.
        Matcher m = Pattern.compile("android:(\\w+)").matcher(s);
        Set<String> unknown = new HashSet<>();
        while (m.find()) if (!frameworkAttrs.contains(m.group(1))) unknown.add(m.group(1));
        for (String a : unknown) {
            String q = Pattern.quote("android:" + a);
            // Removes, in order, attr references in declare-styleable (with or without a leading
            // format), style items naming it, and inline XML attributes of that name, e.g.
            // android:lStar="0.5".
            s = s.replaceAll("<attr\\s+(format=\"[^\"]*\"\\s+)?name=\"" + q + "\"[^>]*/>", "")
                    .replaceAll("<item name=\"" + q + "\">[^<]*</item>", "")
                    .replaceAll("\\s" + q + "=\"[^\"]*\"", "");
        }
        return s;
    }

    public static void main(String[] args) throws Exception {
        target = Paths.get(args[0]).toAbsolutePath();
        Path framework = Paths.get(args[1]);
        // Runs before the unpack loops because rewrite depends on this set.
        frameworkAttrs = frameworkAttrs(framework);
        List<String> mainAars = readList(target.resolve("aars.txt"));
        // Copied into an ArrayList because readList can return a fixed-size list, which removeAll
        // cannot shrink.
        List<String> testAars = new ArrayList<>(readList(target.resolve("test-aars.txt")));
        // An AAR on both lists is unpacked only into the main classes.
        testAars.removeAll(mainAars);
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Path work = target.resolve("aar");
        Files.createDirectories(work);
        List<Path> resDirs = new ArrayList<>();
        Map<String, List<Path>> rTxt = new LinkedHashMap<>();
        for (String aar : mainAars) {
            Path dir = unpack(Paths.get(aar), work, classes);
            // Requires at least one regular file, since rewrite can drop every file of a versioned
            // directory and leave empty folders.
            if (Files.isDirectory(dir.resolve("res")) && hasFiles(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
            String pkg = packageOf(dir.resolve("AndroidManifest.xml"));
            // AARs sharing one manifest package pool their R.txt files under a single key, in
            // first-seen order.
            if (pkg != null && Files.exists(dir.resolve("R.txt"))) rTxt.computeIfAbsent(pkg, k -> new ArrayList<>()).add(dir.resolve("R.txt"));
        }
        // Test AARs contribute classes only; their res and R.txt are never passed to aapt or
        // writeR.
        for (String aar : testAars) unpack(Paths.get(aar), work, testClasses);

        Path project = target.getParent();
        Path gen = target.resolve("generated-sources/r");
        // Cleared so R classes for AARs no longer listed do not linger.
        deleteTree(gen);
        Files.createDirectories(gen);
        Path ids = work.resolve("_ids/res");
        // Must run before aapt, since it both creates the ids directory and rewrites macro uses in
        // the AAR res in place.
        writeIdsOverlay(resDirs, ids, project.resolve("src/main/res"));
        // --auto-add-overlay lets the later -S directories add new resources, not just override
        // existing ones; the app's res comes first, so aapt prefers its definitions over the
        // AARs'.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", project.resolve("src/main/AndroidManifest.xml").toString(), "-I", framework.toString(),
                "-S", project.resolve("src/main/res").toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        cmd.add("-S"); cmd.add(ids.toString());
        if (Files.isDirectory(project.resolve("src/main/assets"))) {
            cmd.add("-A"); cmd.add(project.resolve("src/main/assets").toString());
        }
        cmd.addAll(List.of("-J", gen.toString(), "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // The watch app (src/wear/AndroidManifest.xml) over the same resources: Robolectric reads the program's
        // components from the manifest inside its resources .ap_, so the watch has its own .ap_ (same resource ids).
        Path wearManifest = project.resolve("src/wear/AndroidManifest.xml");
        if (Files.exists(wearManifest)) {
            // The watch command is the main one with the same -S list and order, which keeps
            // resource ids identical.
            List<String> wear = new ArrayList<>(cmd);
            int j = wear.indexOf("-J");
            // Removes -J and its path, so no second R.java is written; -m, which only serves -J,
            // goes too.
            wear.subList(j, j + 2).clear();
            wear.set(wear.indexOf("-M") + 1, wearManifest.toString());
            wear.set(wear.indexOf("-F") + 1, target.resolve("resources-wear.ap_").toString());
            wear.remove("-m");
            Process w = new ProcessBuilder(wear).inheritIO().start();
            if (w.waitFor() != 0) throw new IllegalStateException("aapt (wear) failed");
        }

        Path appR = gen.resolve("care/shp/R.java");
        String rJava = Files.readString(appR);
        Map<String, Map<String, String>> table = parseR(rJava);
        // A null R.txt list copies every field of the table.
        writeR(gen, "care.shp.library", table, null);
        for (Map.Entry<String, List<Path>> e : rTxt.entrySet()) {
            // The app's own package already has aapt's full R.java, which a filtered copy would
            // overwrite.
            if (e.getKey().equals("care.shp")) continue;
            writeR(gen, e.getKey(), table, e.getValue());
        }
        // Written under test-classes so the test runtime finds it on the classpath.
        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + project.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_")
                + "\nandroid_custom_package=care.shp\n");
    }

    static List<String> readList(Path f) throws IOException {
        if (!Files.exists(f)) return List.of();
        String s = Files.readString(f).trim();
        // Entries are split on the platform path separator; a missing or blank file gives an empty
        // immutable list.
        return s.isEmpty() ? List.of() : Arrays.asList(s.split(File.pathSeparator));
    }

    static boolean hasFiles(Path dir) throws IOException {
        // Directories alone do not count; one regular file anywhere below is enough.
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    /** Unzips an AAR into work/NAME once; its jars' classes go to classesDir. */
    static Path unpack(Path aar, Path work, Path classesDir) throws IOException {
        // The work directory is keyed by file name alone, so a.aar becomes work/a.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = work.resolve(name);
        Path stamp = dir.resolve(".unpacked");
        // The stamp is written only after a full extraction, so an interrupted run redoes it; a
        // missing classesDir also forces it, since classes live outside dir.
        if (!Files.exists(stamp) || !Files.exists(classesDir)) {
            deleteTree(dir);
            Files.createDirectories(dir);
            try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(aar))) {
                for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                    if (e.isDirectory()) continue;
                    String n = e.getName();
                    // Each entry is read fully even when not kept, leaving the stream at the next
                    // entry.
                    byte[] data = zin.readAllBytes();
                    // Only classes.jar and jars under libs/ are unpacked; other jars are ignored.
                    if (n.endsWith(".jar") && (n.equals("classes.jar") || n.startsWith("libs/"))) {
                        unjar(data, classesDir);
                    } else if (n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                        Path out = dir.resolve(n);
                        Files.createDirectories(out.getParent());
                        // Only XML under res/ is rewritten; a null result leaves the file
                        // unwritten.
                        if (n.startsWith("res/") && n.endsWith(".xml")) data = rewrite(n, data);
                        if (data != null) Files.write(out, data);
                    }
                }
            }
            Files.writeString(stamp, "");
        }
        return dir;
    }

    static void unjar(byte[] jar, Path dest) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                String n = e.getName();
                // Since && binds tighter than ||, META-INF/MANIFEST.MF is skipped, but
                // META-INF/services/x and META-INF/a.kotlin_module are kept; module-info.class is
                // skipped anywhere.
                if (e.isDirectory() || n.startsWith("META-INF/") && !n.startsWith("META-INF/services/")
                        && !n.endsWith(".kotlin_module") || n.endsWith("module-info.class")) continue;
                Path out = dest.resolve(n);
                Files.createDirectories(out.getParent());
                // A class already written by an earlier jar is overwritten.
                Files.write(out, zin.readAllBytes());
            }
        }
    }

    /**
     * Group 2 is the API level of a -vNN qualifier, e.g. 31 for res/values-v31/values.xml and 33
     * for res/layout-land-v33/a.xml.
     */
    static final Pattern VERSIONED = Pattern.compile("res/[a-z]+(-[^/]*)?-v(\\d+)(-[^/]*)?/.*");

    /** aapt2 res -> aapt v1: returns null to drop a file. */
    static byte[] rewrite(String name, byte[] data) {
        Matcher m = VERSIONED.matcher(name);
        // A file in a directory above API 29 is dropped whole; res/values-v31/x.xml returns null.
        if (m.matches() && Integer.parseInt(m.group(2)) > 29) return null;
        String s = new String(data, StandardCharsets.UTF_8);
        // Both forms of an id element become generic id items.
        s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        s = s.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // A percentage dimen such as 50% becomes a fraction-formatted dimen item.
        s = s.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>",
                "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
        // Strips format from android: attr references, whichever order name and format come in.
        s = s.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
        s = s.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1");
        s = dropNewAttrs(s);
        // Drops style items whose value is a system_ framework color, with their leading
        // whitespace.
        s = s.replaceAll("\\s*<item[^>]*>@android:color/system_[^<]*</item>", "");
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
    static final Pattern NEW_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");

    /** Inlines macros and declares every @+id of the AAR res (and the app's) up front. */
    static void writeIdsOverlay(List<Path> resDirs, Path ids, Path appRes) throws IOException {
        Map<String, String> macros = new HashMap<>();
        List<Path> files = new ArrayList<>();
        for (Path r : resDirs) try (Stream<Path> s = Files.walk(r)) {
            s.filter(f -> f.toString().endsWith(".xml")).forEach(files::add);
        }
        // All macro definitions are collected before substitution so a use can be resolved from
        // another file; a repeated name keeps the last value read.
        for (Path f : files) {
            Matcher m = MACRO.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        Set<String> idNames = new TreeSet<>();
        for (Path f : files) {
            String s = Files.readString(f), t = s;
            // Definitions are removed, and uses are replaced only before a closing quote or
            // between > and <, e.g. @macro/m" becomes its value followed by ".
            t = MACRO.matcher(t).replaceAll("");
            for (Map.Entry<String, String> e : macros.entrySet())
                t = t.replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"")
                        .replace(">@macro/" + e.getKey() + "<", ">" + e.getValue() + "<");
            // Ids are gathered after substitution, so ids inside macro values count too.
            Matcher m = NEW_ID.matcher(t);
            while (m.find()) idNames.add(m.group(1));
            // Only changed files are written back; the TreeSet keeps id names sorted and unique,
            // so ids.xml is stable between runs.
            if (!t.equals(s)) Files.writeString(f, t);
        }
        Path values = ids.resolve("values");
        Files.createDirectories(values);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : idNames) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(values.resolve("ids.xml"), sb.append("</resources>\n").toString());
    }

    static String packageOf(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        // Takes the first package attribute found; a missing file or attribute gives null.
        return m.find() ? m.group(1) : null;
    }

    static final Pattern CLASS = Pattern.compile("public static final class (\\w+) \\{");
    static final Pattern FIELD = Pattern.compile("public static final (int(?:\\[\\])?) (\\w+)\\s*=");

    /** kind -> field name -> its declaration, from aapt's R.java. */
    static Map<String, Map<String, String>> parseR(String rJava) {
        Map<String, Map<String, String>> table = new LinkedHashMap<>();
        Map<String, String> cur = null;
        StringBuilder decl = null;
        String field = null;
        for (String line : rJava.split("\n")) {
            Matcher c = CLASS.matcher(line);
            if (c.find()) { cur = new LinkedHashMap<>(); table.put(c.group(1), cur); continue; }
            if (cur == null) continue;
            if (decl == null) {
                Matcher f = FIELD.matcher(line);
                if (f.find()) { field = f.group(2); decl = new StringBuilder(); }
            }
            if (decl != null) {
                decl.append(line.trim()).append(' ');
                if (line.trim().endsWith(";")) { cur.put(field, decl.toString().trim()); decl = null; }
            }
        }
        return table;
    }

    /** An R class for pkg: every field of the app's table, or those that pkg's R.txt names. */
    static void writeR(Path gen, String pkg, Map<String, Map<String, String>> table, List<Path> rTxts) throws IOException {
        Map<String, Set<String>> wanted = null;
        if (rTxts != null) {
            wanted = new HashMap<>();
            for (Path rTxt : rTxts) for (String line : Files.readAllLines(rTxt)) {
                String[] p = line.split(" ");
                // R.txt lines look like "int id foo 0x…", so p[1] is the kind and p[2] the name;
                // shorter lines are ignored.
                if (p.length >= 3) wanted.computeIfAbsent(p[1], k -> new HashSet<>()).add(p[2]);
            }
        }
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, Map<String, String>> kind : table.entrySet()) {
            Set<String> names = wanted == null ? null : wanted.get(kind.getKey());
            // With a filter, kinds the R.txt never names are left out entirely.
            if (wanted != null && names == null) continue;
            sb.append("  public static final class ").append(kind.getKey()).append(" {\n");
            for (Map.Entry<String, String> f : kind.getValue().entrySet())
                if (names == null || names.contains(f.getKey())) sb.append("    ").append(f.getValue()).append('\n');
            // For Foo_android_lStar, missing from the table, the declaration of Foo_lStar is
            // copied with its name changed to Foo_android_lStar.
            if (names != null && kind.getKey().equals("styleable")) for (String n : names) {
                // An android: attribute newer than the framework was dropped from its styleable: its index
                // is that of the library's own attribute of the same name, which such platforms read instead.
                Matcher m = Pattern.compile("(\\w+)_android_(\\w+)").matcher(n);
                String own = m.matches() ? kind.getValue().get(m.group(1) + "_" + m.group(2)) : null;
                if (!kind.getValue().containsKey(n) && own != null)
                    sb.append("    ").append(own.replaceFirst(" int \\w+\\s*=", " int " + n + "=")).append('\n');
            }
            sb.append("  }\n");
        }
        Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, sb.append("}\n").toString());
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts children before their parents, so each directory is empty when
            // deleted; a missing path is a no-op.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
