/*
 * Unpacks each AAR once into target/aar, merges its class files into target/classes, and keeps its
 * R.txt, its manifest and its filtered res, with values patched for aapt v1; macros are then
 * inlined across all library res. The app's res is copied to target/res-app with a generated
 * values/public.xml that pins R.java's ids. aapt then runs over the app's res and every library
 * res, and types 1 and 2 are flipped back in the produced .ap_ and R.txt. Every pinned id is
 * checked against that result before library R classes are built from the app's final ids and the
 * Robolectric config is written.
 */
import java.io.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step (run by exec-maven-plugin in generate-sources): takes each AAR's classes and res,
 * compiles the app's and the AARs' resources with Debian's aapt v1 so that every resource of
 * src/main/java/in/lanmenia/wgt/R.java gets exactly the id written there, and writes the
 * libraries' R classes and Robolectric's test_config.properties.
 *
 * Args: basedir, file with the AAR paths, framework-res.apk.
 */
public class Resources {
    /**
     * Both are set by main before any other method runs; writeLibraryRs and swap's callers rely on
     * target being set.
     */
    static Path base, target;
    /**
     * A library whose manifest declares this package gets no generated R class, and Robolectric
     * receives it as the custom package.
     */
    static final String APP = "in.lanmenia.wgt";

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        // args[1] holds one path-separated classpath string; only its .aar entries are kept, so
        // plain jars and an empty leftover entry are dropped.
        List<String> aars = Arrays.stream(Files.readString(Paths.get(args[1])).trim().split(File.pathSeparator))
                .filter(s -> s.endsWith(".aar")).collect(Collectors.toList());
        Path classes = Files.createDirectories(target.resolve("classes"));
        List<Path> resDirs = new ArrayList<>();
        Map<String, Path> rTxts = new LinkedHashMap<>();
        for (String aar : aars) {
            // The directory name is the AAR's file name without .aar, e.g. core-1.2.aar unpacks to
            // target/aar/core-1.2.
            String name = Paths.get(aar).getFileName().toString().replace(".aar", "");
            Path dir = target.resolve("aar").resolve(name);
            // The done marker is written last by unpackAar, so an interrupted unpack has none and
            // is redone from scratch; a changed AAR with an unchanged name is not unpacked again
            // while its marker exists.
            if (!Files.exists(dir.resolve("done"))) unpackAar(Paths.get(aar), dir, classes);
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
            // A library needs both files to get an R class: the manifest gives the package, R.txt
            // the names. The map is keyed by package, so of two AARs with one package only the
            // later R.txt is kept.
            if (Files.exists(dir.resolve("R.txt")) && Files.exists(dir.resolve("AndroidManifest.xml"))) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) rTxts.put(m.group(1), dir.resolve("R.txt"));
            }
        }
        // Runs after all unpacking, since a macro defined in one library may be used in another.
        fixMacros(resDirs);

        // The app's res, with public.xml pinning R.java's ids (anim at type 2 until the swap below).
        Path appRes = target.resolve("res-app");
        // Rebuilt each run so files removed from src/main/res don't linger.
        deleteTree(appRes);
        copyTree(base.resolve("src/main/res"), appRes);
        // Holds type/name keys of everything the merge will define; only R.java entries found here
        // are pinned.
        Set<String> existing = new HashSet<>();
        try (Stream<Path> s = Files.walk(appRes)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) existing.addAll(resourcesIn(appRes, p));
        }
        for (Path r : rTxts.values())
            for (String line : Files.readAllLines(r)) {
                // R.txt lines read like "int color accent 0x7f040001". Styleable entries are left
                // out because they are arrays and indices, not resources, so R.java's styleables
                // are never pinned.
                String[] f = line.split(" ");
                if (f.length >= 3 && !f[1].equals("styleable")) existing.add(f[1] + "/" + f[2]);
            }
        // aapt v1 resolves @id/ only after its @+id/, so every id of the libraries' files is declared first.
        Set<String> libraryIds = new TreeSet<>();
        for (Path r : resDirs) try (Stream<Path> s = Files.walk(r)) {
            for (Path f : s.filter(x -> x.toString().endsWith(".xml")).collect(Collectors.toList())) {
                Matcher m = Pattern.compile("@\\+id/(\\w+)").matcher(Files.readString(f));
                while (m.find()) libraryIds.add(m.group(1));
            }
        }
        // Keeps R.java's order, so public.xml lists the pins in that order; each value is the id
        // as written in R.java, before any swap.
        Map<String, Integer> pinned = new LinkedHashMap<>();
        // Set from the last inner class line seen, so each field is taken as belonging to the
        // class line above it.
        String type = null;
        for (String line : Files.readAllLines(base.resolve("src/main/java/in/lanmenia/wgt/R.java"))) {
            Matcher c = Pattern.compile("static final class (\\w+)").matcher(line);
            if (c.find()) type = c.group(1);
            // Only fields with decimal int values match, so int[] arrays and ids written in hex
            // are not pinned.
            Matcher f = Pattern.compile("static int (\\w+) = (\\d+);").matcher(line);
            if (f.find()) {
                String name = f.group(1);
                // R.java writes style names with '_' where res uses '.', e.g. Theme_App becomes
                // Theme.App, so the name matches the key from resourcesIn.
                if (type.equals("style")) name = name.replace('_', '.');
                // parseUnsignedInt accepts any 32-bit id written in decimal, including values
                // above Integer.MAX_VALUE.
                if (existing.contains(type + "/" + name)) pinned.put(type + "/" + name, Integer.parseUnsignedInt(f.group(2)));
            }
        }
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : libraryIds) pub.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        for (Map.Entry<String, Integer> e : pinned.entrySet()) {
            String[] tn = e.getKey().split("/");
            // A pinned id gets an item declaring it ahead of its public line, as the library ids
            // above do.
            if (tn[0].equals("id")) pub.append("  <item type=\"id\" name=\"").append(tn[1]).append("\"/>\n");
            // Example: anim/fade pinned in R.java at 0x7f010003 is written as 0x7f020003, and an
            // attr at 0x7f02000a as 0x7f01000a; other types keep their ids.
            pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", tn[0], tn[1], swap(e.getValue())));
        }
        // Overwrites any public.xml copied over from src/main/res/values.
        Files.writeString(appRes.resolve("values/public.xml"), pub.append("</resources>\n"));

        Path out = Files.createDirectories(target.resolve("aapt"));
        // -m places gen's R.java under package directories, -I links against the framework apk
        // from args[2], and the R.txt symbol file lands in out.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[2],
                "-F", out.resolve("app.ap_").toString(), "-J", out.resolve("gen").toString(),
                "--output-text-symbols", out.toString(), "-S", appRes.toString()));
        // Library res dirs follow the app's res, in AAR order.
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        // aapt is given -J gen, so the directory has to exist before it runs.
        Files.createDirectories(out.resolve("gen"));
        // inheritIO sends aapt's output to the build log, and only the exit code decides failure.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // After this the .ap_ carries R.java's numbering, with anim at type 1 and attr at type 2.
        swapApk(out.resolve("app.ap_"));
        Path rTxt = out.resolve("R.txt");
        Map<String, String> ids = new HashMap<>();
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(rTxt)) {
            // R.txt still holds the pre-swap ids, so the same 1/2 flip is applied as text:
            // 0x7f010005 becomes 0x7f020005 and 0x7f020001 becomes 0x7f010001. replaceAll also
            // flips each id inside int[] styleable arrays.
            Matcher m = Pattern.compile("0x7f0([12])").matcher(line);
            line = m.replaceAll(r -> "0x7f0" + (r.group(1).equals("1") ? "2" : "1"));
            lines.add(line);
            // A limit of 4 keeps an int[] value such as "{ 0x7f010001, 0x7f010002 }" whole in the
            // fourth field.
            String[] f = line.split(" ", 4);
            // Keys use R.txt's underscore names, and values are the swapped text; writeLibraryRs
            // reuses this map.
            if (f.length == 4) ids.put(f[1] + "/" + f[2], f[3]);
        }
        Files.write(rTxt, lines);
        for (Map.Entry<String, Integer> e : pinned.entrySet()) {
            String[] tn = e.getKey().split("/");
            // R.txt names styles with '_', so the dotted pinned key is turned back before the
            // lookup.
            String got = ids.get(tn[0] + "/" + tn[1].replace('.', '_'));
            // substring(2) drops the 0x. The build fails if any pinned resource is missing or got
            // a different id, so R.java and the apk can't silently disagree.
            if (got == null || Integer.parseUnsignedInt(got.substring(2), 16) != e.getValue())
                throw new IllegalStateException(e.getKey() + " got " + got + ", R.java has " + Integer.toHexString(e.getValue()));
        }
        // Library R classes take their values from the app's final ids, not from the AAR's own
        // R.txt values.
        writeLibraryRs(rTxts, ids);

        // Written under test-classes so that it sits on the test classpath as
        // com/android/tools/test_config.properties.
        Path cfg = Files.createDirectories(target.resolve("test-classes/com/android/tools"));
        Files.writeString(cfg.resolve("test_config.properties"),
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                        + "android_resource_apk=" + out.resolve("app.ap_") + "\n"
                        + "android_custom_package=" + APP + "\n");
    }

    /** R.java's anim (type 1) is pinned at type 2, as aapt v1 wants attr first; swapped back afterwards. */
    static int swap(int id) {
        // Only app ids, with package byte 0x7f and type byte 1 or 2, change, and 3 - t maps 1 to 2
        // and 2 to 1. Example: 0x7f020004 has t = 2 and becomes 0x7f010004, while 0x01010000 and
        // 0x7f030000 come back unchanged. Applying it twice returns the input, so one function
        // both pins and restores.
        int t = (id >> 16) & 0xff;
        if ((id >>> 24) == 0x7f && (t == 1 || t == 2)) return (id & 0xff00ffff) | ((3 - t) << 16);
        return id;
    }

    static void unpackAar(Path aar, Path dir, Path classes) throws IOException {
        deleteTree(dir);
        Files.createDirectories(dir);
        try (ZipFile z = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    // Nested jars are read as streams from inside the AAR without being extracted,
                    // and only their .class entries are copied.
                    try (ZipInputStream in = new ZipInputStream(z.getInputStream(e))) {
                        for (ZipEntry c; (c = in.getNextEntry()) != null; ) {
                            if (c.isDirectory() || !c.getName().endsWith(".class")) continue;
                            Path dest = classes.resolve(c.getName());
                            Files.createDirectories(dest.getParent());
                            // Files.copy reads the current nested entry to its end and leaves the
                            // stream at the next entry.
                            Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                } else if (n.equals("R.txt") || n.equals("AndroidManifest.xml") || (n.startsWith("res/") && keepFolder(n.split("/")[1]))) {
                    Path dest = dir.resolve(n);
                    Files.createDirectories(dest.getParent());
                    byte[] b = z.getInputStream(e).readAllBytes();
                    // Only XML under values folders is rewritten by fixValues; layouts, drawables
                    // and other files are copied byte for byte.
                    if (n.startsWith("res/values") && n.endsWith(".xml")) b = fixValues(new String(b, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    Files.write(dest, b);
                }
            }
        }
        // Written last, so its presence means the whole AAR was read through.
        Files.writeString(dir.resolve("done"), "");
    }

    /** Leaves out translations and the API 30+ folders, which use what API 29's framework lacks. */
    static boolean keepFolder(String folder) {
        // Examples: values-fr, values-b+sr+Latn and values-v31 are dropped, while values-v21,
        // layout-land, values-night and values-tv are kept. The first piece is the type name, such
        // as values or drawable, which matches neither rule.
        for (String q : folder.split("-")) {
            // && binds tighter than ||, so this reads as (two letters and not tv) or a b+ locale.
            if (q.matches("[a-z]{2}") && !q.equals("tv") || q.startsWith("b+")) return false;
            if (q.matches("v\\d+") && Integer.parseInt(q.substring(1)) >= 30) return false;
        }
        return true;
    }

    /** Rewrites what aapt v1 rejects in library values. */
    static String fixValues(String s) {
        // Bare <id> elements become equivalent <item type="id"> entries, in the self-closing form
        // here and the empty-pair form below.
        s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        s = s.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // A format on an android: attribute reference is removed, whichever of name and format
        // comes first.
        s = s.replaceAll("(<attr name=\"android:[^\"]+\") format=\"[^\"]*\"", "$1");
        s = s.replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1");
        // The android:lStar reference is removed outright; writeLibraryRs then gives its styleable
        // index from an unprefixed lStar in the same styleable, if there is one.
        s = s.replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
        // Inside each declare-styleable, an attr listed twice keeps only its first occurrence.
        // seen is new for each block, so one attr may still appear in different styleables.
        Matcher styleable = Pattern.compile("(?s)<declare-styleable.*?</declare-styleable>").matcher(s);
        StringBuilder deduped = new StringBuilder();
        while (styleable.find()) {
            Set<String> seen = new HashSet<>();
            // An attr is either self-closing or a pair holding enum or flag children, and DOTALL
            // lets the pair span lines.
            String block = Pattern.compile("<attr name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL).matcher(styleable.group())
                    .replaceAll(r -> seen.add(r.group(1)) ? Matcher.quoteReplacement(r.group()) : "");
            // quoteReplacement keeps any $ or backslash in the block literal.
            styleable.appendReplacement(deduped, Matcher.quoteReplacement(block));
        }
        s = styleable.appendTail(deduped).toString();
        // A dimen whose text ends in %, e.g. 50%, is rewritten as a fraction item with the same
        // name and text.
        s = s.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
        return s;
    }

    /** aapt v1 has no macros: each @macro/ reference is replaced by the macro's value. */
    static void fixMacros(List<Path> resDirs) throws IOException {
        // Macros from all library res dirs share one map, so when a name is defined twice the last
        // file read wins.
        Map<String, String> macros = new HashMap<>();
        // The pattern also takes trailing whitespace, so removing a definition leaves no blank
        // line behind.
        Pattern def = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
        List<Path> files = new ArrayList<>();
        for (Path r : resDirs) try (Stream<Path> s = Files.walk(r)) {
            files.addAll(s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList()));
        }
        for (Path f : files) {
            String t = Files.readString(f);
            // Only files that define a macro are rewritten in this pass, with every definition
            // removed.
            if (!t.contains("<macro")) continue;
            Matcher m = def.matcher(t);
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
            Files.writeString(f, def.matcher(t).replaceAll(""));
        }
        // Unpacked dirs are reused across builds, so once the definitions are gone the map stays
        // empty and nothing more is rewritten.
        if (macros.isEmpty()) return;
        Pattern ref = Pattern.compile("@macro/([\\w.]+)");
        for (Path f : files) {
            String t = Files.readString(f);
            if (!t.contains("@macro/")) continue;
            String u = t;
            // Up to five passes resolve macros whose values name other macros. getOrDefault puts
            // an undefined macro's reference back as written, and a chain deeper than five stays
            // partly unresolved.
            for (int i = 0; i < 5 && u.contains("@macro/"); i++)
                u = ref.matcher(u).replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group(0))));
            Files.writeString(f, u);
        }
    }

    /** type/name of each resource that a file of the app's res defines. */
    static List<String> resourcesIn(Path res, Path f) throws IOException {
        // The first path component under res is the folder, and its text before the first '-' is
        // the type, e.g. drawable-hdpi gives drawable and values-night gives values.
        String folder = res.relativize(f).getName(0).toString(), type = folder.split("-")[0];
        List<String> out = new ArrayList<>();
        if (!type.equals("values")) {
            String n = f.getFileName().toString();
            // The name ends at the first dot, so icon.9.png gives drawable/icon.
            out.add(type + "/" + n.substring(0, n.indexOf('.')));
            // A non-XML file defines only itself; XML files go on to be scanned for @+id
            // declarations.
            if (!n.endsWith(".xml")) return out;
        }
        String t = Files.readString(f);
        // Matches each start tag carrying a name attribute, capturing the tag and the name.
        Matcher m = Pattern.compile("<(\\w+)[^>]*?\\bname=\"([^\"]+)\"").matcher(t);
        if (type.equals("values")) while (m.find()) {
            String tag = m.group(1);
            // The type is searched only in the matched text, which ends at name; style items have
            // no type and add nothing.
            if (tag.equals("item")) {
                Matcher it = Pattern.compile("type=\"(\\w+)\"").matcher(m.group(0));
                if (it.find()) out.add(it.group(1) + "/" + m.group(2));
            } else if (!tag.equals("attr") || !m.group(2).startsWith("android:")) {
                // Tags naming android: attrs only refer to framework attributes and are skipped;
                // any other tag becomes the type, with both array tags mapped to array.
                out.add((tag.equals("string-array") || tag.equals("integer-array") ? "array" : tag) + "/" + m.group(2));
            }
        }
        // Each @+id in any XML file, values files included, adds an id entry; repeats are
        // collapsed by the set in main.
        Matcher ids = Pattern.compile("@\\+id/(\\w+)").matcher(t);
        while (ids.find()) out.add("id/" + ids.group(1));
        return out;
    }

    /**
     * Builds one R class per library package from that library's R.txt, keeping only entries the
     * app's final ids contain and giving each the app's value. The output directory is wiped
     * first, so a removed library leaves no R behind.
     */
    static void writeLibraryRs(Map<String, Path> rTxts, Map<String, String> ids) throws IOException {
        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        for (Map.Entry<String, Path> e : rTxts.entrySet()) {
            // The app's own R is src/main/java's R.java, so an AAR declaring the app package gets
            // none here.
            if (e.getKey().equals(APP)) continue;
            // The TreeMap sorts the inner classes by type name, which keeps the output stable.
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String line : Files.readAllLines(e.getValue())) {
                String[] f = line.split(" ", 4);
                // Lines with fewer than four fields are skipped.
                if (f.length < 4) continue;
                String v = ids.get(f[1] + "/" + f[2]);
                // An android: attribute newer than API 29 was left out; its index reads the app attribute of that name.
                if (v == null && f[1].equals("styleable")) v = ids.get(f[1] + "/" + f[2].replace("_android_", "_"));
                // Entries missing from the app's R.txt are left out of the generated class.
                if (v == null) continue;
                // int[] values arrive as text like "{ 0x7f020001, 0x7f020002 }" and become array
                // initializers; the others become hex int literals.
                String decl = f[0].equals("int[]") ? "int[] " + f[2] + " = " + v.trim() : "int " + f[2] + " = " + v;
                // The fields are public static but not final.
                types.computeIfAbsent(f[1], k -> new StringBuilder()).append("    public static ").append(decl).append(";\n");
            }
            StringBuilder src = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> t : types.entrySet())
                src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
            Path file = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, src.append("}\n"));
        }
    }

    // ---- swapping resource type ids 1 and 2 in the compiled resources ----

    static void swapApk(Path apk) throws IOException {
        // Written to a sibling file and moved over the original only after every entry is copied,
        // so an exception leaves the original .ap_ in place.
        Path tmp = apk.resolveSibling("swapped.ap_");
        try (ZipFile z = new ZipFile(apk.toFile()); ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (ZipEntry e : Collections.list(z.entries())) {
                byte[] b = z.getInputStream(e).readAllBytes();
                // Android's compiled resource formats are little-endian, and the buffer wraps b,
                // so each swap writes straight into the bytes that get stored.
                ByteBuffer buf = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
                // resources.arsc goes to swapTable, and other entries starting with the binary XML
                // chunk type 0x0003 go to swapXml. Images and other files pass through unchanged,
                // and entries of 8 bytes or less are never parsed.
                if (e.getName().equals("resources.arsc")) swapTable(buf);
                else if (b.length > 8 && buf.getShort(0) == 0x0003) swapXml(buf);
                ZipEntry n = new ZipEntry(e.getName());
                // Each entry keeps its compression method.
                n.setMethod(e.getMethod());
                // ZipOutputStream needs the size, compressed size and CRC before a STORED entry is
                // written, while DEFLATED entries get theirs computed during the write.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(b);
                    n.setSize(b.length);
                    n.setCompressedSize(b.length);
                    n.setCrc(crc.getValue());
                }
                out.putNextEntry(n);
                out.write(b);
                out.closeEntry();
            }
        }
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Swaps the id held in the 4 bytes at offset at; framework ids and other types are left alone
     * by swap.
     */
    static void ref(ByteBuffer b, int at) {
        b.putInt(at, swap(b.getInt(at)));
    }

    static void value(ByteBuffer b, int at) {
        // at is the start of an 8-byte Res_value, with its data type in byte 3 and its data from
        // byte 4. Types 1, 2, 7 and 8 are the reference and attribute kinds, whose data is a
        // resource id; colours, strings and other data are never touched.
        int type = b.get(at + 3) & 0xff;
        if (type == 1 || type == 2 || type == 7 || type == 8) ref(b, at + 4);
    }

    static void swapTable(ByteBuffer b) {
        // Walks the chunks after the table header, stepping by each chunk's size. The global
        // string pool is skipped, and each package chunk (0x0200) goes to swapPackage.
        int pos = b.getShort(2) & 0xffff;
        while (pos < b.limit()) {
            int type = b.getShort(pos) & 0xffff, size = b.getInt(pos + 4);
            if (type == 0x0200) swapPackage(b, pos);
            pos += size;
        }
    }

    static void swapPackage(ByteBuffer b, int pkg) {
        // The type string pool's offset sits at byte 268 of the package chunk, after the 8-byte
        // chunk header, the 4-byte id and the 256-byte name.
        int typeStrings = pkg + b.getInt(pkg + 268);
        int strHeader = b.getShort(typeStrings + 2) & 0xffff;
        // The first two entries of the pool's offset table name types 1 and 2, so swapping them
        // gives type 1 the name type 2 had, and the reverse.
        int o0 = b.getInt(typeStrings + strHeader), o1 = b.getInt(typeStrings + strHeader + 4);
        b.putInt(typeStrings + strHeader, o1);
        b.putInt(typeStrings + strHeader + 4, o0);
        int end = pkg + b.getInt(pkg + 4);
        // Walks the chunks inside the package after its header; only type spec (0x0202) and type
        // (0x0201) chunks are changed.
        int pos = pkg + (b.getShort(pkg + 2) & 0xffff);
        while (pos < end) {
            int type = b.getShort(pos) & 0xffff, header = b.getShort(pos + 2) & 0xffff, size = b.getInt(pos + 4);
            if (type == 0x0201 || type == 0x0202) {
                int id = b.get(pos + 8) & 0xff;
                // Renumbers the chunk's type id, so the anim chunk at 2 becomes 1 and the attr
                // chunk at 1 becomes 2.
                if (id == 1 || id == 2) b.put(pos + 8, (byte) (3 - id));
            }
            if (type == 0x0201) {
                // count is the entry count and entries the absolute start of the entry data; the
                // offset table follows the chunk header.
                int count = b.getInt(pos + 12), entries = pos + b.getInt(pos + 16);
                for (int i = 0; i < count; i++) {
                    int off = b.getInt(pos + header + 4 * i);
                    // An offset of -1 marks an entry with no value in this configuration.
                    if (off == -1) continue;
                    int e = entries + off, esize = b.getShort(e) & 0xffff, flags = b.getShort(e + 2) & 0xffff;
                    // Flag bit 1 marks a map entry such as a style: a parent reference at e+8, the
                    // item count at e+12, then 12-byte items of an attribute id and a Res_value.
                    if ((flags & 1) != 0) {
                        ref(b, e + 8);
                        int n = b.getInt(e + 12), m = e + esize;
                        for (int j = 0; j < n; j++, m += 12) {
                            ref(b, m);
                            value(b, m + 4);
                        }
                    } else {
                        // A simple entry's Res_value follows its header, whose size is esize.
                        value(b, e + esize);
                    }
                }
            }
            pos += size;
        }
    }

    static void swapXml(ByteBuffer b) {
        // Walks the chunks of a compiled XML file after its header, stepping by each chunk's size.
        int pos = b.getShort(2) & 0xffff;
        while (pos < b.limit()) {
            int type = b.getShort(pos) & 0xffff, header = b.getShort(pos + 2) & 0xffff, size = b.getInt(pos + 4);
            if (type == 0x0180) {
                // The resource map holds one attribute id per attribute name string, and every
                // 4-byte id after its header is swapped.
                for (int i = pos + header; i < pos + size; i += 4) ref(b, i);
            } else if (type == 0x0102) {
                // ext is the element's attribute extension after the chunk header, with attribute
                // start, size and count at ext+8, +10 and +12.
                int ext = pos + header;
                int start = b.getShort(ext + 8) & 0xffff, asize = b.getShort(ext + 10) & 0xffff, count = b.getShort(ext + 12) & 0xffff;
                // Each attribute's typed Res_value sits at byte 12, after its namespace, name and
                // raw value.
                for (int i = 0; i < count; i++) value(b, ext + start + i * asize + 12);
            }
            pos += size;
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        // Files.walk lists a directory before its contents, so each target directory exists before
        // its files are copied.
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.collect(Collectors.toList())) {
                // The relative part is resolved as a string, which works even when the two paths
                // belong to different file systems.
                Path d = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(d);
                else Files.copy(p, d, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        // A missing path is a no-op.
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // A parent path sorts before every path beneath it, so reverse order deletes children
            // before their directories.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
