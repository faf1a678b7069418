#!/usr/bin/env python3
"""Links the app's resources with those of its AARs (Debian's aapt), the way the Android build would.

Run by Maven in generate-sources, after Maven copies the AARs to target/aar/; it unpacks each beside itself and:
- puts each AAR's classes.jar (and libs/*.jar) into target/classes, so javac and the tests see them;
- writes R.java for com.tellatro.patientapp and for every library package into target/generated-sources/r;
- writes target/resources.ap_ and com/android/tools/test_config.properties, which Robolectric loads.
"""
import glob, os, re, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# Library packages that the code names but whose AAR is replaced or absent here.
NAMED_PACKAGES = ["com.onesignal", "com.firebase.ui.auth", "com.mukesh"]


def fix_for_aapt(text):
    """What Debian's older aapt refuses in newer AARs, written in the form it reads."""
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = text.replace('"@id/', '"@+id/')
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)

    def dedupe(styleable):
        seen, out = set(), []
        for line in styleable.group(0).split("\n"):
            m = re.match(r'\s*<attr name="([^"]+)"\s*/>\s*$', line)
            if m and m.group(1) in seen:
                continue
            if m:
                seen.add(m.group(1))
            out.append(line)
        return "\n".join(out)
    return re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, text, flags=re.S)


def main():
    classes = os.path.join(TARGET, "classes")
    os.makedirs(classes, exist_ok=True)
    res_dirs, packages = [], []
    for path in sorted(glob.glob(os.path.join(TARGET, "aar", "*.aar"))):
        aar = path[:-len(".aar")]
        if not os.path.isdir(aar):
            with zipfile.ZipFile(path) as z:
                z.extractall(aar)
        marker = os.path.join(aar, ".classes-extracted")
        if not os.path.exists(marker):
            for jar in [os.path.join(aar, "classes.jar")] + glob.glob(os.path.join(aar, "libs", "*.jar")):
                if os.path.isfile(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/")])
            open(marker, "w").close()
        manifest = os.path.join(aar, "AndroidManifest.xml")
        if os.path.isfile(manifest):
            m = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
            if m:
                packages.append(m.group(1))
        res = os.path.join(aar, "res")
        if os.path.isdir(res) and os.listdir(res):
            for xml in glob.glob(os.path.join(res, "*", "*.xml")):
                text = open(xml, encoding="utf-8").read()
                open(xml, "w", encoding="utf-8").write(fix_for_aapt(text))
            res_dirs.append(res)
    gen = os.path.join(TARGET, "generated-sources", "r")
    fresh = os.path.join(TARGET, "r-fresh")
    os.makedirs(fresh, exist_ok=True)
    apk = os.path.join(TARGET, "resources.ap_")
    extra = sorted(set(p for p in packages + NAMED_PACKAGES if p != "com.tellatro.patientapp"))
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-J", fresh,
           "-M", os.path.join(ROOT, "src", "main", "AndroidManifest.xml"),
           "-I", FRAMEWORK, "-F", apk, "--extra-packages", ":".join(extra),
           "-S", os.path.join(ROOT, "src", "main", "res")]
    for res in res_dirs:
        cmd += ["-S", res]
    assets = os.path.join(ROOT, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    subprocess.run(cmd, check=True)
    # Only changed R classes are replaced, so an unchanged build compiles nothing again.
    for path in glob.glob(os.path.join(fresh, "**", "R.java"), recursive=True):
        target = os.path.join(gen, os.path.relpath(path, fresh))
        text = open(path, encoding="utf-8").read()
        if not os.path.exists(target) or open(target, encoding="utf-8").read() != text:
            os.makedirs(os.path.dirname(target), exist_ok=True)
            open(target, "w", encoding="utf-8").write(text)
    config = os.path.join(classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(ROOT, "src", "main", "AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_custom_package=com.tellatro.patientapp\n")


if __name__ == "__main__":
    sys.exit(main())
