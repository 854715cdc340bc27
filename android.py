#!/usr/bin/env python3
"""The Android part of the Maven build: AAR classes, one resource APK, R classes, Robolectric's config."""
import io, os, re, subprocess, zipfile

# Their POMs name AARs without a type, which Maven cannot resolve: this is the closure the app needs.
AARS = """activity:activity:1.9.0 appcompat:appcompat:1.7.0 appcompat:appcompat-resources:1.7.0
arch.core:core-runtime:2.2.0 cardview:cardview:1.0.0 constraintlayout:constraintlayout:2.0.1
coordinatorlayout:coordinatorlayout:1.1.0 core:core:1.13.1 customview:customview:1.1.0
drawerlayout:drawerlayout:1.1.1 emoji2:emoji2:1.3.0 emoji2:emoji2-views-helper:1.3.0 fragment:fragment:1.5.4
lifecycle:lifecycle-livedata-core:2.6.2 lifecycle:lifecycle-runtime:2.6.2 lifecycle:lifecycle-viewmodel:2.6.2
lifecycle:lifecycle-viewmodel-savedstate:2.6.2 recyclerview:recyclerview:1.1.0 savedstate:savedstate:1.2.1
vectordrawable:vectordrawable:1.1.0 vectordrawable:vectordrawable-animated:1.1.0 test:monitor:1.8.0"""
DEPS = ["androidx." + a + ":aar" for a in AARS.split()] + ["com.google.android.material:material:1.6.0:aar"] + [
    "androidx." + j + ":jar" for j in "arch.core:core-common:2.2.0 collection:collection:1.1.0 lifecycle:lifecycle-common:2.6.2".split()]
# Debian's aapt2 cannot read android-all 15's resource table, and its own framework-res.apk (API 29)
# lacks the API 31 attributes and colours that core and material use: link against android-all 14.
DEPS.append("org.robolectric:android-all:14-robolectric-10818077:jar")
PACKAGE = "com.company.smsgateway"
T = os.path.abspath("target")
A, FLAT = T + "/android", T + "/android/flat"
APK, MANIFEST = A + "/resources.apk", os.path.abspath("src/main/AndroidManifest.xml")


def run(*cmd):
    subprocess.run(cmd, check=True)


def unpack(z, dest):
    z.extractall(dest, [n for n in z.namelist() if n.endswith(".class") and "META-INF" not in n])


if not os.path.isdir(A + "/deps"):  # one Maven call copies them all, with no transitive resolution
    os.makedirs(A, exist_ok=True)
    with open(A + "/pom.xml", "w") as f:
        f.write('<project><modelVersion>4.0.0</modelVersion><groupId>f</groupId><artifactId>f</artifactId><version>1</version>'
                "<dependencies>%s</dependencies></project>" % "".join(
                    "<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>%s</type><exclusions>"
                    "<exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
                    % tuple(d.split(":")) for d in DEPS))
    run("mvn", "-B", "-q", "-f", A + "/pom.xml", "dependency:copy-dependencies", "-Dmdep.prependGroupId", "-DoutputDirectory=deps")
os.makedirs(FLAT, exist_ok=True)
flats, libs = [], {}
for f in sorted(os.listdir(A + "/deps")):
    dest, z = T + ("/test-classes" if f.startswith("androidx.test") else "/classes"), zipfile.ZipFile(A + "/deps/" + f)
    if f.startswith("org.robolectric"):
        with zipfile.ZipFile(A + "/platform.apk", "w") as p:
            for n in ("AndroidManifest.xml", "resources.arsc"):
                p.writestr(n, z.read(n))
    elif f.endswith(".jar"):
        unpack(z, dest)
    else:
        for n in z.namelist():
            if n == "classes.jar" or n.startswith("libs/") and n.endswith(".jar"):
                unpack(zipfile.ZipFile(io.BytesIO(z.read(n))), dest)
        libs[re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1)] = z.read("R.txt").decode()
        res = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
        flat = FLAT + "/" + f + ".flata"
        if res and not os.path.exists(flat):
            z.extractall(A + "/x/" + f, res)
            run("aapt2", "compile", "--dir", A + "/x/" + f + "/res", "-o", flat)
        if res:  # material overrides appcompat and core, so it is linked after them (a later -R wins)
            flats.append((f.startswith("com.google"), flat))

# The committed R.java keeps its ids; a field's "_" is "." in a style's name.
with open(A + "/stable-ids.txt", "w") as out:
    for t, body in re.findall(r"class (\w+) \{(.*?)\}", open("src/main/java/com/company/smsgateway/R.java").read(), re.S):
        for n, v in re.findall(r"int (\w+) = (\d+);", body):
            out.write("%s:%s/%s = 0x%08x\n" % (PACKAGE, t, n.replace("_", ".") if t == "style" else n, int(v)))
run("aapt2", "compile", "--dir", "src/main/res", "-o", FLAT + "/app.flata")
run("aapt2", "link", "-I", A + "/platform.apk", "--manifest", MANIFEST, "--auto-add-overlay", "--custom-package", PACKAGE,
    "--stable-ids", A + "/stable-ids.txt", "--output-text-symbols", A + "/R.txt", "-o", APK,
    *[x for _, flat in sorted(flats) for x in ("-R", flat)], "-R", FLAT + "/app.flata")

# An R class for each library package: its own symbols, at their linked values.
final = {(t, n): (jt, v) for jt, t, n, v in re.findall(r"^(int\S*) (\w+) (\w+) (.*)$", open(A + "/R.txt").read(), re.M)}
sources = []
for pkg, rtxt in libs.items():
    syms = sorted(set(re.findall(r"^int\S* (\w+) (\w+) ", rtxt, re.M)) & set(final))
    src = "%s/r/%s/R.java" % (A, pkg.replace(".", "/"))
    os.makedirs(os.path.dirname(src), exist_ok=True)
    open(src, "w").write("package %s;\npublic final class R {\n%s}\n" % (pkg, "".join(
        "public static final class %s {%s}\n" % (t, "".join("public static %s %s = %s;" % (final[s][0], s[1], final[s][1])
                                                           for s in syms if s[0] == t)) for t in sorted({t for t, _ in syms}))))
    sources.append(src)
run("javac", "-nowarn", "-d", T + "/classes", *sources)

os.makedirs(T + "/test-classes/com/android/tools", exist_ok=True)
with open(T + "/test-classes/com/android/tools/test_config.properties", "w") as f:
    f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n" % (MANIFEST, APK, PACKAGE))
