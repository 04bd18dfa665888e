/*
 * Prepares an app module's sources and resources before compiling. main first writes argument
 * files listing the sources. It then reads the framework's attribute names from aapt's dump of the
 * framework apk into frameworkAttrs, which the res rewriting depends on, so that dump must come
 * before rewriteLibraryRes. Each unpacked library's res is copied and rewritten, and then one aapt
 * package run compiles the app's res with every rewritten library folder as an extra -S source.
 * readSymbols turns the merged R.txt from that run into a lookup, from which writeR builds one R
 * class per package holding only that package's symbols.
 */
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Build step run before compiling (java AndroidBuild.java ROOT TARGET UNPACKED_AARS FRAMEWORK_APK PACKAGES):
 * 1. lists the sources to compile: src/main/java and stubs/, less the files that not-built.txt
 *    names (argument files for kotlinc and javac);
 * 2. rewrites each library's res so that Debian's aapt (API 29) accepts it, runs aapt on the
 *    app's manifest and res with the libraries' res, and writes R.java for each library package
 *    (its own symbols) and for each of the project's R packages (the app's own symbols);
 * 3. writes the resource apk and com/android/tools/test_config.properties for Robolectric.
 */
public class AndroidBuild {
    /**
     * Filled by main from the framework apk before any rewriting. rewriteValues and
     * dropUnknownAttributes keep an android: name only when it is in this set, so while the set is
     * empty every android: attribute they see is dropped.
     */
    static Set<String> frameworkAttrs = new HashSet<>();

    public static void main(String[] args) throws Exception {
        Path root = Path.of(args[0]), target = Path.of(args[1]), unpacked = Path.of(args[2]);
        Path frameworkApk = Path.of(args[3]);
        // Comma-separated: "a.b,c.d" gives two packages, and each gets an R class with the app's
        // own symbols.
        List<String> projectPackages = List.of(args[4].split(","));
        listSources(root, target);

        // Only lines declaring an android:attr spec are matched; any other output, stderr
        // included, is ignored.
        Process dump = new ProcessBuilder("aapt", "dump", "resources", frameworkApk.toString())
                .redirectErrorStream(true).start();
        Matcher m = Pattern.compile("spec resource 0x\\w+ android:attr/(\\w+)")
                .matcher(new String(dump.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        while (m.find()) frameworkAttrs.add(m.group(1));
        // The output is read to its end before waiting, so the child cannot stall on a full pipe.
        dump.waitFor();

        Path libRes = target.resolve("lib-res");
        // --auto-add-overlay lets a later -S folder add resources that earlier folders lack,
        // instead of being rejected.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay",
                "--no-version-vectors", "-I", frameworkApk.toString(),
                "-M", root.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", root.resolve("src/main/res").toString()));
        // A TreeMap keyed by folder name, so libraries are visited in name order; only folders
        // that hold an R.txt get an R class.
        Map<String, Path> libraries = new TreeMap<>();
        try (Stream<Path> list = Files.list(unpacked)) {
            for (Path lib : list.sorted().toList()) {
                // A folder may have res without R.txt or the reverse, so the two checks are
                // independent.
                if (Files.isDirectory(lib.resolve("res"))) {
                    Path out = libRes.resolve(lib.getFileName());
                    rewriteLibraryRes(lib.resolve("res"), out);
                    command.add("-S");
                    command.add(out.toString());
                }
                if (Files.exists(lib.resolve("R.txt"))) libraries.put(lib.getFileName().toString(), lib);
            }
        }
        // The R classes are generated from the R.txt that aapt writes into symbols, not from the
        // R.java it writes into scratch.
        Path symbols = target.resolve("aapt-symbols"), scratch = target.resolve("aapt-r");
        Files.createDirectories(symbols);
        Files.createDirectories(scratch);
        Path apk = target.resolve("resources.ap_");
        command.addAll(List.of("-F", apk.toString(), "-J", scratch.toString(),
                "--output-text-symbols", symbols.toString()));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // A nonzero exit stops the build before any R class is written.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Merged ids keyed "type name": the row "int string app_name 0x7f0b0001" becomes "string
        // app_name" → {"int", "0x7f0b0001"}.
        Map<String, String[]> merged = readSymbols(symbols.resolve("R.txt"));
        Path gen = target.resolve("generated-sources/r");
        // Old R classes are removed, so a package that no longer appears leaves no stale R.java
        // behind.
        deleteTree(gen);
        Map<String, Set<String>> packages = new TreeMap<>();
        for (Path lib : libraries.values()) {
            // Two libraries with the same package share one name set and one R class. A manifest
            // without a package attribute gives null, which the TreeMap rejects with
            // NullPointerException.
            String pkg = manifestPackage(lib.resolve("AndroidManifest.xml"));
            Set<String> names = packages.computeIfAbsent(pkg, k -> new java.util.TreeSet<>());
            for (String line : Files.readAllLines(lib.resolve("R.txt"))) {
                // Rows read "javaType type name value". The limit of 4 keeps an int[] value with
                // spaces in the last field, and shorter lines are skipped. Only the names are kept
                // here; writeR takes the values from the merged table.
                String[] f = line.split(" ", 4);
                if (f.length == 4) names.add(f[1] + " " + f[2]);
            }
        }
        // The app's own symbols go into every project package and into the manifest's package, but
        // library symbols do not.
        Set<String> own = appSymbols(root.resolve("src/main/res"), merged);
        for (String pkg : projectPackages) packages.computeIfAbsent(pkg, k -> new java.util.TreeSet<>()).addAll(own);
        String appPackage = manifestPackage(root.resolve("src/main/AndroidManifest.xml"));
        packages.computeIfAbsent(appPackage, k -> new java.util.TreeSet<>()).addAll(own);
        StringBuilder rSources = new StringBuilder();
        for (Map.Entry<String, Set<String>> e : packages.entrySet()) {
            Path r = writeR(gen, e.getKey(), e.getValue(), merged);
            // Each path is quoted with its backslashes doubled, the form that javac and kotlinc
            // argument files read.
            rSources.append('"').append(r.toAbsolutePath().toString().replace("\\", "\\\\")).append("\"\n");
        }
        // APPEND adds the R files after the sources that listSources wrote, so listSources must
        // run first.
        Files.writeString(target.resolve("java-sources.args"), rSources, java.nio.file.StandardOpenOption.APPEND);
        // kotlin-maven-plugin runs only where its source root holds a .kt file.
        Files.writeString(gen.resolve("KotlinSources.kt"), "// The Kotlin sources come in kotlin-sources.args.\n");

        // Under test-classes, so the properties file sits on the test classpath at that resource
        // path.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + root.resolve("src/main/AndroidManifest.xml").toAbsolutePath().normalize()
                + "\nandroid_resource_apk=" + apk.toAbsolutePath().normalize() + "\nandroid_custom_package=" + appPackage + "\n");
    }

    /** Writes kotlin-sources.args and java-sources.args: every source but those not-built.txt names. */
    static void listSources(Path root, Path target) throws IOException {
        List<String> excluded = new ArrayList<>();
        Path list = root.resolve("not-built.txt");
        if (Files.exists(list)) {
            for (String line : Files.readAllLines(list)) {
                line = line.strip();
                if (!line.isEmpty() && !line.startsWith("#")) excluded.add(line);
            }
        }
        StringBuilder kotlin = new StringBuilder(), java = new StringBuilder();
        for (String dir : List.of("src/main/java", "stubs")) {
            if (!Files.isDirectory(root.resolve(dir))) continue;
            try (Stream<Path> files = Files.walk(root.resolve(dir))) {
                for (Path p : files.filter(Files::isRegularFile).sorted().toList()) {
                    String rel = root.relativize(p).toString().replace('\\', '/');
                    if (excluded.stream().anyMatch(x -> rel.equals(x) || rel.startsWith(x.endsWith("/") ? x : x + "/"))) continue;
                    String quoted = "\"" + p.toAbsolutePath().toString().replace("\\", "\\\\") + "\"\n";
                    if (rel.endsWith(".kt")) kotlin.append(quoted);
                    // Java files go into both lists, so kotlinc sees the Java that Kotlin calls.
                    // .kt files go only to kotlinc, and any other file goes to neither.
                    if (rel.endsWith(".java")) { kotlin.append(quoted); java.append(quoted); }
                }
            }
        }
        Files.createDirectories(target);
        Files.writeString(target.resolve("kotlin-sources.args"), kotlin);
        Files.writeString(target.resolve("java-sources.args"), java);
    }

    /**
     * Finds an API qualifier in a folder name: drawable-v31 gives 31 and values-v30-night gives
     * 30. The (-|$) requires the number to end the qualifier.
     */
    static final Pattern VERSION = Pattern.compile("-v(\\d+)(-|$)");
    /**
     * Matches one android:name="value" attribute together with the whitespace before it, so
     * removing a match leaves no stray space.
     */
    static final Pattern ANDROID_ATTRIBUTE = Pattern.compile("\\s+android:(\\w+)\\s*=\\s*\"[^\"]*\"");

    /** Copies a library's res, mending what aapt 1 (API 29) refuses. */
    static void rewriteLibraryRes(Path res, Path out) throws Exception {
        // The output is rebuilt from nothing on each run, which also lets Files.copy below run
        // without a replace option.
        deleteTree(out);
        var factory = DocumentBuilderFactory.newInstance();
        // Macros from every values folder are gathered before any file is written, because a file
        // may use a macro defined in another folder.
        Map<String, String> macros = new HashMap<>();
        Map<Path, Path> files = new LinkedHashMap<>();
        try (Stream<Path> dirs = Files.list(res)) {
            for (Path dir : dirs.sorted().toList()) {
                String name = dir.getFileName().toString();
                Matcher v = VERSION.matcher(name);
                // Folders qualified above API 29, such as values-v31, are skipped whole;
                // values-v29 and unqualified folders are kept.
                if (v.find() && Integer.parseInt(v.group(1)) > 29) continue;
                try (Stream<Path> list = Files.list(dir)) {
                    for (Path file : list.sorted().toList()) {
                        // A LinkedHashMap keeps the sorted walk order for the writing pass.
                        files.put(file, out.resolve(name).resolve(file.getFileName()));
                        if (!name.startsWith("values")) continue;
                        // Only direct children of the root element are searched for <macro>, and a
                        // later macro with the same name replaces an earlier one.
                        for (Element e : children(factory.newDocumentBuilder().parse(file.toFile()).getDocumentElement())) {
                            if (e.getTagName().equals("macro")) macros.put(e.getAttribute("name"), e.getTextContent().trim());
                        }
                    }
                }
            }
        }
        for (Map.Entry<Path, Path> f : files.entrySet()) {
            Path file = f.getKey(), target = f.getValue();
            Files.createDirectories(target.getParent());
            if (!file.toString().endsWith(".xml")) {
                // Non-XML files such as PNGs are copied unchanged.
                Files.copy(file, target);
            } else if (!target.getParent().getFileName().toString().startsWith("values")) {
                // In layouts and other non-values XML, every @id/ reference becomes @+id/, so an
                // id used before its declaration is created instead of being reported as missing.
                String text = inlineMacros(Files.readString(file), macros).replace("\"@id/", "\"@+id/");
                Files.writeString(target, dropUnknownAttributes(text));
            } else {
                // Values files are parsed into a DOM so that whole elements can be removed or
                // renamed before macros are inlined into the serialized text.
                Document doc = factory.newDocumentBuilder().parse(file.toFile());
                rewriteValues(doc);
                Files.writeString(target, dropUnknownAttributes(inlineMacros(serialize(doc), macros)));
            }
        }
    }

    /**
     * Edits the DOM in place, one top-level element at a time. children() returns a snapshot list,
     * so removing an element does not disturb the loop.
     */
    static void rewriteValues(Document doc) {
        for (Element e : children(doc.getDocumentElement())) {
            String tag = e.getTagName();
            switch (tag) {
                case "macro", "public", "public-group", "staging-public-group", "staging-public-group-final", "overlayable" -> {
                    // These elements are removed with their contents, and continue skips the style
                    // check below.
                    e.getParentNode().removeChild(e);
                    continue;
                }
                case "id" -> {
                    // <id name="x"/> becomes <item type="id" name="x"/>. renameNode returns the
                    // node that later code must use.
                    e = (Element) doc.renameNode(e, null, "item");
                    e.setAttribute("type", "id");
                }
                case "dimen" -> {
                    // Only a value ending in %, such as 50%, is rewritten as <item type="dimen">;
                    // other dimens stay as they are.
                    if (e.getTextContent().trim().endsWith("%")) {
                        e = (Element) doc.renameNode(e, null, "item");
                        e.setAttribute("type", "dimen");
                    }
                }
                case "declare-styleable" -> {
                    Set<String> seen = new HashSet<>();
                    for (Element attr : children(e)) {
                        String name = attr.getAttribute("name");
                        // A repeated attr name in one styleable is removed, and the first one is
                        // kept.
                        if (!seen.add(name)) {
                            e.removeChild(attr);
                        } else if (name.startsWith("android:")) {
                            // An android: attr loses its format. If the framework lacks it, it
                            // also loses the prefix: android:foo becomes a local attr foo, which
                            // writeR's _android_ fallback relies on.
                            attr.removeAttribute("format");
                            if (!frameworkAttrs.contains(name.substring(8))) attr.setAttribute("name", name.substring(8));
                        }
                    }
                }
                default -> { }
            }
            // Only style items are filtered: an item named android:foo is removed when foo is not
            // in frameworkAttrs.
            for (Element item : children(e)) {
                String name = item.getAttribute("name");
                if (tag.equals("style") && name.startsWith("android:") && !frameworkAttrs.contains(name.substring(8))) {
                    e.removeChild(item);
                }
            }
        }
    }

    static final Pattern MACRO = Pattern.compile("@macro/(\\w+)");

    /**
     * Runs up to five passes, so a macro whose value names another macro is still expanded. An
     * undefined macro is left as written, and a cycle ends after the fifth pass.
     */
    static String inlineMacros(String xml, Map<String, String> macros) {
        for (int depth = 0; depth < 5 && xml.contains("@macro/"); depth++) {
            Matcher m = MACRO.matcher(xml);
            StringBuilder out = new StringBuilder();
            while (m.find()) m.appendReplacement(out, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
            xml = m.appendTail(out).toString();
        }
        return xml;
    }

    /**
     * Each android: attribute missing from frameworkAttrs is removed along with its leading
     * whitespace. quoteReplacement keeps any $ or \ in a kept value literal.
     */
    static String dropUnknownAttributes(String xml) {
        Matcher m = ANDROID_ATTRIBUTE.matcher(xml);
        StringBuilder out = new StringBuilder();
        while (m.find()) m.appendReplacement(out, frameworkAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
        return m.appendTail(out).toString();
    }

    /**
     * Only element children, in document order, are collected into a list, so callers can remove
     * nodes while looping.
     */
    static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element e) list.add(e);
        }
        return list;
    }

    /**
     * An identity transform back to text, declared as utf-8 to match the UTF-8 that
     * Files.writeString uses.
     */
    static String serialize(Document doc) throws Exception {
        var transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(doc), new StreamResult(writer));
        return writer.toString();
    }

    /** R.txt rows by "type name": {java type, value}. */
    static Map<String, String[]> readSymbols(Path file) throws IOException {
        Map<String, String[]> symbols = new LinkedHashMap<>();
        for (String line : Files.readAllLines(file)) {
            String[] f = line.split(" ", 4);
            // A later row with the same key replaces an earlier one.
            if (f.length == 4) symbols.put(f[1] + " " + f[2], new String[] {f[0], f[3]});
        }
        return symbols;
    }

    /** The symbols that the app's own res defines (with their styleable index entries). */
    static Set<String> appSymbols(Path res, Map<String, String[]> merged) throws Exception {
        Set<String> own = new HashSet<>();
        // A module with no res folder has no own symbols.
        if (!Files.isDirectory(res)) return own;
        Set<String> styleables = new HashSet<>();
        Pattern newId = Pattern.compile("@\\+id/(\\w+)");
        try (Stream<Path> files = Files.walk(res)) {
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                // The type comes from the folder name before its first dash: drawable-hdpi gives
                // drawable, and values-night gives values.
                String dir = file.getParent().getFileName().toString().split("-")[0];
                // The base name is everything before the first dot, so icon.9.png gives icon.
                String base = file.getFileName().toString().replaceAll("\\..*$", "");
                if (file.toString().endsWith(".xml")) {
                    // Any @+id/ in any XML file, values files included, counts as an own id.
                    Matcher m = newId.matcher(Files.readString(file));
                    while (m.find()) own.add("id " + m.group(1));
                }
                if (!dir.equals("values")) {
                    // Each file outside values defines one resource: layout/main.xml gives "layout
                    // main".
                    own.add(dir + " " + base);
                    continue;
                }
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile());
                for (Element e : children(doc.getDocumentElement())) {
                    // Dots become underscores to match the R field names, so Theme.App gives
                    // Theme_App.
                    String tag = e.getTagName(), name = e.getAttribute("name").replace('.', '_');
                    String type = switch (tag) {
                        // <item> takes its type from its type attribute; other tags such as string
                        // or style name the type themselves.
                        case "item" -> e.getAttribute("type");
                        case "string-array", "integer-array" -> "array";
                        case "declare-styleable" -> "styleable";
                        default -> tag;
                    };
                    own.add(type + " " + name);
                    if (tag.equals("declare-styleable")) {
                        styleables.add(name);
                        for (Element attr : children(e)) {
                            if (!attr.getAttribute("name").startsWith("android:")) own.add("attr " + attr.getAttribute("name"));
                        }
                    }
                }
            }
        }
        for (String key : merged.keySet()) {
            // Index fields such as "styleable Foo_bar" are not declared in res, so they are found
            // in the merged table by the styleable's name plus _.
            for (String s : styleables) if (key.startsWith("styleable " + s + "_")) own.add(key);
        }
        return own;
    }

    static Path writeR(Path gen, String pkg, Set<String> names, Map<String, String[]> merged) throws IOException {
        // A TreeMap, so the inner classes come out sorted by type name.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String key : names) {
            String[] symbol = merged.get(key);
            // For a styleable field of an android: attr the framework lacks: "styleable
            // View_android_foo" is looked up as "styleable View_foo", the name aapt gives it after
            // rewriteValues dropped the prefix.
            if (symbol == null && key.contains("_android_")) symbol = merged.get(key.replace("_android_", "_"));
            // A name with no merged entry gets no field.
            if (symbol == null) continue;
            String[] tn = key.split(" ");
            types.computeIfAbsent(tn[0], k -> new StringBuilder()).append("        public static final ")
                    .append(symbol[0]).append(' ').append(tn[1]).append(" = ")
                    .append(symbol[1]).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\n/** Generated by AndroidBuild.java. */\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            src.append("    public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("    }\n");
        }
        src.append("}\n");
        // Package a.b.c is written to gen/a/b/c/R.java.
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, src);
        return file;
    }

    static String manifestPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
        // Gives null when no package attribute is found.
        return m.find() ? m.group(1) : null;
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each folder is already empty
            // when it is deleted.
            for (Path p : walk.sorted(java.util.Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }
}
