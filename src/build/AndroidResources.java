import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Run by exec-maven-plugin in generate-sources as a single-file Java program ("java File.java"),
 * so it needs nothing but the JDK and Debian's aapt. It does for a Maven build what the Android
 * Gradle plugin does before unit tests:
 *
 * 1. unpacks every AAR that Maven resolved (the lists come from dependency:build-classpath):
 *    classes.jar and libs/*.jar of main AARs go into target/classes, those of test-only AARs
 *    (androidx.test:monitor, ...) into target/test-classes; res/ into target/android/res/NNN-name;
 * 2. rewrites what aapt 1 does not read in aapt 2-era resources (see sanitize, writeIds);
 * 3. links the app's res and every AAR's res with aapt against framework-res.apk (API 29) into
 *    target/android/resources.ap_ (the compiled resources Robolectric reads) and R.txt;
 * 4. writes target/generated-sources/r: the app's R (all symbols, final ids, so Java switch works),
 *    the same R again for each package in -Dandroid.rPackages=a,b (the app's other code namespaces)
 *    and one R per AAR package with that AAR's own R.txt symbols (non-final ids, like AGP's
 *    library R; -Dandroid.finalLibraryIds=true makes them final), values from the linked R.txt;
 * 5. writes com/android/tools/test_config.properties for Robolectric's binary resources mode.
 *
 * Arguments: basedir targetDir mainAarList testAarList aaptExecutable frameworkResApk [aapt args...]
 */
public class AndroidResources {

  public static void main(String[] args) throws Exception {
    Path basedir = Paths.get(args[0]).toAbsolutePath();
    Path target = Paths.get(args[1]).toAbsolutePath();
    List<Path> mainAars = aars(Paths.get(args[2]));
    List<Path> testAars = aars(Paths.get(args[3]));
    String aapt = args[4];
    Path framework = Paths.get(args[5]);
    // library R fields: non-final by default, like an Android library module's R
    boolean finalLibraryIds = Boolean.getBoolean("android.finalLibraryIds");
    List<String> extraAaptArgs = new ArrayList<>();
    for (int i = 6; i < args.length; i++) if (!args[i].isBlank()) extraAaptArgs.add(args[i]);

    if (!Files.isRegularFile(framework)) {
      fail(framework + " is missing: apt-get install aapt android-framework-res");
    }
    Path manifest = basedir.resolve("src/main/AndroidManifest.xml");
    Path appRes = basedir.resolve("src/main/res");
    Path appAssets = basedir.resolve("src/main/assets");
    Path work = target.resolve("android");
    Path gen = target.resolve("generated-sources/r");
    Path testRes = target.resolve("generated-test-resources/robolectric");
    Path classes = target.resolve("classes");
    Path testClasses = target.resolve("test-classes");
    Path apk = work.resolve("resources.ap_");
    deleteTree(work);
    deleteTree(gen);
    deleteTree(testRes);
    Files.createDirectories(gen);
    Files.createDirectories(work.resolve("aapt-r"));
    Files.createDirectories(classes);
    Files.createDirectories(testClasses);

    List<String> resDirs = new ArrayList<>();
    java.util.Map<String, List<Path>> libraryRTxt = new java.util.TreeMap<>();
    if (Files.isDirectory(appRes)) {
      Path copy = work.resolve("res/000-app");
      copyTree(appRes, copy);
      sanitize(copy);
      resDirs.add(copy.toString());
    }
    int n = 0;
    // Maven's order puts each AAR before its own dependencies; aapt 1 lets the first -S win,
    // so the app overrides every library and a library overrides those it depends on.
    for (Path aar : mainAars) {
      n++;
      String name = String.format("%03d-%s", n, stripExtension(aar.getFileName().toString()));
      Path res = work.resolve("res").resolve(name);
      String pkg = unpackAar(aar, classes, res);
      Path rTxt = res.resolveSibling(name + ".R.txt");
      if (pkg != null && Files.isRegularFile(rTxt) && Files.size(rTxt) > 0) {
        libraryRTxt.computeIfAbsent(pkg, k -> new ArrayList<>()).add(rTxt);
      } else if (pkg != null && Files.isDirectory(res)) {
        libraryRTxt.computeIfAbsent(pkg, k -> new ArrayList<>()).add(null); // old AAR without R.txt: all symbols
      }
      if (Files.isDirectory(res)) {
        sanitize(res);
        resDirs.add(res.toString());
      }
    }
    for (Path aar : testAars) {
      unpackAar(aar, testClasses, null);
    }
    // aapt 2 lets a layout name @id/x before x is defined (or defined only in another file);
    // aapt 1 does not: declare every id named anywhere in one values file, as the base (last -S)
    Path ids = work.resolve("res/999-ids");
    writeIds(resDirs, ids.resolve("values/ids.xml"));
    resDirs.add(ids.toString());

    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m",
        "--auto-add-overlay", "--no-version-vectors", "--no-crunch",
        "-M", manifest.toString(),
        "-I", framework.toString(),
        "-J", work.resolve("aapt-r").toString(),
        "--output-text-symbols", work.toString(),
        "-F", apk.toString()));
    for (String dir : resDirs) {
      cmd.add("-S");
      cmd.add(dir);
    }
    if (Files.isDirectory(appAssets)) {
      cmd.add("-A");
      cmd.add(appAssets.toString());
    }
    cmd.addAll(extraAaptArgs);
    Process p;
    try {
      p = new ProcessBuilder(cmd).inheritIO().start();
    } catch (IOException e) {
      fail("cannot run " + aapt + ": apt-get install aapt android-framework-res (" + e.getMessage() + ")");
      return;
    }
    int rc = p.waitFor();
    if (rc != 0) fail("aapt failed (" + rc + "): " + String.join(" ", cmd));

    String appPackage = manifestPackage(Files.readString(manifest));
    RSymbols all = RSymbols.read(work.resolve("R.txt"));
    all.writeJava(gen, appPackage, null, true);
    // the app's own code also names its resources through these packages' R: same symbols, same ids
    for (String pkg : System.getProperty("android.rPackages", "").split(",")) {
      if (!pkg.isBlank()) all.writeJava(gen, pkg.trim(), null, true);
    }
    int missing = 0;
    for (java.util.Map.Entry<String, List<Path>> lib : libraryRTxt.entrySet()) {
      if (lib.getKey().equals(appPackage)) continue;
      java.util.Set<String> wanted = new java.util.HashSet<>();
      for (Path rTxt : lib.getValue()) {
        if (rTxt == null) { wanted = null; break; }
        wanted.addAll(RSymbols.read(rTxt).keys());
      }
      missing += all.writeJava(gen, lib.getKey(), wanted, finalLibraryIds);
    }
    if (missing > 0) System.out.println("[android-resources] warning: " + missing + " library R symbols not in the linked resources (left out)");
    Path props = testRes.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(props.getParent());
    Files.writeString(props, String.join("\n",
        "android_merged_manifest=" + manifest,
        "android_merged_resources=" + appRes,
        "android_merged_assets=" + appAssets,
        "android_resource_apk=" + apk,
        "android_custom_package=" + appPackage,
        ""));
    System.out.println("[android-resources] " + mainAars.size() + " main AARs, " + testAars.size()
        + " test AARs, " + resDirs.size() + " res dirs, R for " + (libraryRTxt.size() + 1) + " packages -> " + apk);
  }

  /** The .aar paths in a file written by dependency:build-classpath (path-separator separated). */
  static List<Path> aars(Path list) throws IOException {
    if (!Files.exists(list)) return List.of();
    String text = Files.readString(list).trim();
    if (text.isEmpty()) return List.of();
    List<Path> out = new ArrayList<>();
    for (String s : text.split(Pattern.quote(java.io.File.pathSeparator))) {
      if (s.endsWith(".aar")) out.add(Paths.get(s));
    }
    return out;
  }

  /** Unpacks classes.jar and libs/*.jar into classesDir, res/ into resDir (if not null); returns the manifest package. */
  static String unpackAar(Path aar, Path classesDir, Path resDir) throws IOException {
    String pkg = null;
    try (ZipFile zip = new ZipFile(aar.toFile())) {
      for (ZipEntry e : zip.stream().collect(Collectors.toList())) {
        String name = e.getName();
        if (e.isDirectory()) continue;
        if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
          try (InputStream in = zip.getInputStream(e)) {
            unjar(in, classesDir);
          }
        } else if (resDir != null && name.startsWith("res/")) {
          Path out = safeResolve(resDir, name.substring(4));
          Files.createDirectories(out.getParent());
          try (InputStream in = zip.getInputStream(e)) {
            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
          }
        } else if (resDir != null && name.equals("R.txt")) {
          Files.createDirectories(resDir.getParent());
          try (InputStream in = zip.getInputStream(e)) {
            Files.copy(in, resDir.resolveSibling(resDir.getFileName() + ".R.txt"), StandardCopyOption.REPLACE_EXISTING);
          }
        } else if (name.equals("AndroidManifest.xml")) {
          try (InputStream in = zip.getInputStream(e)) {
            pkg = manifestPackage(new String(in.readAllBytes(), StandardCharsets.UTF_8));
          }
        }
      }
    }
    return pkg;
  }

  static void unjar(InputStream jar, Path dir) throws IOException {
    ZipInputStream zin = new ZipInputStream(jar);
    for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
      String name = e.getName();
      if (e.isDirectory()
          || name.equals("META-INF/MANIFEST.MF")
          || name.endsWith("module-info.class")
          || name.startsWith("META-INF/versions/")
          || name.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) {
        continue;
      }
      Path out = safeResolve(dir, name);
      Files.createDirectories(out.getParent());
      Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  static Path safeResolve(Path dir, String name) throws IOException {
    Path out = dir.resolve(name).normalize();
    if (!out.startsWith(dir)) throw new IOException("bad zip entry " + name);
    return out;
  }

  static final Pattern PACKAGE = Pattern.compile("<manifest\\b[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);

  static String manifestPackage(String manifest) {
    Matcher m = PACKAGE.matcher(manifest);
    return m.find() ? m.group(1) : null;
  }

  // aapt 1 reads no <id name="x"/> (aapt 2 form): write <item type="id" name="x"/>
  static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
  // a framework attribute named in a <declare-styleable> with a format is a redefinition to aapt 1
  static final Pattern ANDROID_ATTR = Pattern.compile("<attr\\b[^>]*\\bname=\"android:[^\"]+\"[^>]*>");
  static final Pattern FORMAT = Pattern.compile("\\s+format=\"[^\"]*\"");

  // framework-res.apk is API 29: a library's res/*-v30 ... -v36 dirs name framework resources that
  // aapt cannot find (@android:color/system_*, android:lStar, ...). Drop them: the tests then see
  // the resources of the next lower qualifier, as an API 29 device would.
  static final int MAX_API = Integer.getInteger("android.maxResourceApi", 29);
  static final Pattern API_QUALIFIER = Pattern.compile("-v(\\d+)(?:-|$)");

  /** Rewrites value resources under dir so that aapt 1 reads them. */
  static void sanitize(Path resDir) throws IOException {
    try (Stream<Path> dirs = Files.list(resDir)) {
      for (Path d : dirs.collect(Collectors.toList())) {
        Matcher v = API_QUALIFIER.matcher(d.getFileName().toString());
        if (v.find() && Integer.parseInt(v.group(1)) > MAX_API) deleteTree(d);
      }
    }
    List<Path> files;
    try (Stream<Path> s = Files.walk(resDir)) {
      files = s.filter(f -> f.getParent().getFileName().toString().startsWith("values")
          && f.toString().endsWith(".xml")).collect(Collectors.toList());
    }
    for (Path f : files) {
      String text = Files.readString(f);
      String out = ID_TAG.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
      Matcher m = ANDROID_ATTR.matcher(out);
      StringBuilder sb = new StringBuilder();
      while (m.find()) {
        m.appendReplacement(sb, Matcher.quoteReplacement(FORMAT.matcher(m.group()).replaceAll("")));
      }
      m.appendTail(sb);
      out = sb.toString();
      if (!out.equals(text)) Files.writeString(f, out);
    }
  }

  static final Pattern ID_REF = Pattern.compile("@\\+?id/([A-Za-z0-9_.]+)");

  static void writeIds(List<String> resDirs, Path out) throws IOException {
    TreeSet<String> names = new TreeSet<>();
    for (String dir : resDirs) {
      try (Stream<Path> s = Files.walk(Paths.get(dir))) {
        for (Path f : s.filter(x -> x.toString().endsWith(".xml")).collect(Collectors.toList())) {
          Matcher m = ID_REF.matcher(Files.readString(f));
          while (m.find()) names.add(m.group(1));
        }
      }
    }
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
    for (String name : names) sb.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
    sb.append("</resources>\n");
    Files.createDirectories(out.getParent());
    Files.writeString(out, sb.toString());
  }

  static String stripExtension(String s) {
    int dot = s.lastIndexOf('.');
    return dot < 0 ? s : s.substring(0, dot);
  }

  static void copyTree(Path from, Path to) throws IOException {
    try (Stream<Path> s = Files.walk(from)) {
      for (Path f : s.collect(Collectors.toList())) {
        Path out = to.resolve(from.relativize(f).toString());
        if (Files.isDirectory(f)) {
          Files.createDirectories(out);
        } else {
          Files.createDirectories(out.getParent());
          Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }

  static void deleteTree(Path dir) throws IOException {
    if (!Files.exists(dir)) return;
    try (Stream<Path> s = Files.walk(dir)) {
      for (Path f : s.sorted((a, b) -> b.getNameCount() - a.getNameCount()).collect(Collectors.toList())) {
        Files.delete(f);
      }
    }
  }

  /** The symbols of an R.txt ("int[] styleable Foo { 0x7f010001, ... }", "int id bar 0x7f080001"). */
  static final class RSymbols {
    // key "type name" -> line in R.txt, in order
    final java.util.LinkedHashMap<String, String[]> entries = new java.util.LinkedHashMap<>();

    static RSymbols read(Path rTxt) throws IOException {
      RSymbols r = new RSymbols();
      for (String line : Files.readAllLines(rTxt)) {
        String[] f = line.trim().split(" ", 4);
        if (f.length == 4) r.entries.put(f[1] + " " + f[2], f);
      }
      return r;
    }

    java.util.Set<String> keys() {
      return entries.keySet();
    }

    /** Writes pkg/R.java with the symbols in wanted (all if null); returns how many wanted were missing. */
    int writeJava(Path genDir, String pkg, java.util.Set<String> wanted, boolean constants) throws IOException {
      java.util.Map<String, StringBuilder> byType = new java.util.TreeMap<>();
      int found = 0;
      for (String[] f : entries.values()) {
        if (wanted != null && !wanted.contains(f[1] + " " + f[2])) continue;
        found++;
        StringBuilder sb = byType.computeIfAbsent(f[1], k -> new StringBuilder());
        boolean array = f[0].equals("int[]");
        sb.append("    public static ").append(constants || array ? "final " : "").append(f[0]).append(' ')
            .append(f[2]).append(" = ").append(f[3]).append(";\n");
      }
      StringBuilder java = new StringBuilder("/* Generated from aapt's R.txt by src/build/AndroidResources.java */\n");
      java.append("package ").append(pkg).append(";\n\npublic final class R {\n  private R() {}\n");
      for (java.util.Map.Entry<String, StringBuilder> e : byType.entrySet()) {
        java.append("  public static final class ").append(e.getKey()).append(" {\n    private ")
            .append(e.getKey()).append("() {}\n").append(e.getValue()).append("  }\n");
      }
      java.append("}\n");
      Path out = genDir.resolve(pkg.replace('.', '/')).resolve("R.java");
      Files.createDirectories(out.getParent());
      Files.writeString(out, java.toString());
      return wanted == null ? 0 : wanted.size() - found;
    }
  }

  static void fail(String message) {
    System.err.println("[android-resources] " + message);
    System.exit(1);
  }
}
