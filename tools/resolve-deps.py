#!/usr/bin/env python3
"""Resolves the Android dependency closure once and prints <dependency> entries for pom.xml.

Maven's nearest-wins cannot take AndroidX's exact version ranges, so the closure is walked here over the
POM files: the highest version of each artifact wins, groups that publish together are aligned, and every
entry is written with its type (aar/jar) and a *:* exclusion. Usage: tools/resolve-deps.py roots.txt
(one g:a:v per line) > deps.xml. POMs are fetched with Maven itself.
"""
import os, re, subprocess, sys, tempfile, xml.etree.ElementTree as ET

M2 = os.path.expanduser("~/.m2/repository")
ALIGN = ("androidx.lifecycle", "androidx.room", "androidx.work", "androidx.navigation", "androidx.camera",
         "androidx.datastore", "androidx.activity", "androidx.fragment", "androidx.compose.ui",
         "androidx.compose.runtime", "org.jetbrains.kotlinx:kotlinx-coroutines", "androidx.sqlite",
         "androidx.core:core", "androidx.health.connect", "androidx.savedstate")
PINNED = {"org.jetbrains.kotlin:kotlin-stdlib": "2.1.21", "org.jetbrains.kotlin:kotlin-stdlib-jdk7": "2.1.21",
          "org.jetbrains.kotlin:kotlin-stdlib-jdk8": "2.1.21", "org.jetbrains.kotlin:kotlin-stdlib-common": "2.1.21"}
SKIP = re.compile(r"^(org\.jetbrains\.kotlin:kotlin-(reflect|android-extensions-runtime|parcelize-runtime))$")


def vkey(v):
    return [(0, int(p), "") if p.isdigit() else (1, 0, p) for p in re.split(r"[.\-]", v)]


def pom_path(g, a, v):
    return os.path.join(M2, *g.split("."), a, v, f"{a}-{v}.pom")


def fetch(coords):
    missing = [c for c in coords if not os.path.exists(pom_path(*c))]
    if not missing:
        return
    deps = "".join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                   f"<type>pom</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
                   f"</exclusion></exclusions></dependency>" for g, a, v in missing)
    d = tempfile.mkdtemp()
    with open(os.path.join(d, "pom.xml"), "w") as f:
        f.write(f"<project xmlns='http://maven.apache.org/POM/4.0.0'><modelVersion>4.0.0</modelVersion>"
                f"<groupId>x</groupId><artifactId>x</artifactId><version>1</version><packaging>pom</packaging>"
                f"<dependencies>{deps}</dependencies></project>")
    subprocess.run(["mvn", "-q", "-f", os.path.join(d, "pom.xml"), "dependency:resolve"], stdout=sys.stderr)
    for c in missing:
        if not os.path.exists(pom_path(*c)):
            subprocess.run(["mvn", "-q", "dependency:get", f"-Dartifact={c[0]}:{c[1]}:{c[2]}:pom",
                            "-Dtransitive=false"], stdout=sys.stderr)


def strip(tag):
    return tag.split("}")[-1]


def read_pom(g, a, v, depth=0):
    """Returns (packaging, properties, deps[(g,a,v,scope,optional,type)], managed{ga:v})."""
    root = ET.parse(pom_path(g, a, v)).getroot()
    kids = {strip(c.tag): c for c in root}
    props, managed = {}, {}
    if "parent" in kids and depth < 6:
        p = {strip(c.tag): (c.text or "").strip() for c in kids["parent"]}
        fetch([(p["groupId"], p["artifactId"], p["version"])])
        _, props, _, managed = read_pom(p["groupId"], p["artifactId"], p["version"], depth + 1)
        props = dict(props)
        props.setdefault("project.parent.version", p["version"])
    props.update({"project.version": v, "project.groupId": g, "pom.version": v, "version": v})
    if "properties" in kids:
        props.update({strip(c.tag): (c.text or "").strip() for c in kids["properties"]})

    def sub(s):
        for _ in range(5):
            s = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s)
        return s

    def deplist(node):
        out = []
        for d in node:
            f = {strip(c.tag): sub((c.text or "").strip()) for c in d}
            out.append((f.get("groupId"), f.get("artifactId"), f.get("version", ""), f.get("scope", "compile"),
                        f.get("optional", "false"), f.get("type", "jar")))
        return out

    if "dependencyManagement" in kids:
        for dm in kids["dependencyManagement"]:
            for g2, a2, v2, scope, _, t in deplist(dm):
                if scope == "import" and t == "pom":
                    fetch([(g2, a2, v2)])
                    managed.update(read_pom(g2, a2, v2, depth + 1)[3])
                else:
                    managed[f"{g2}:{a2}"] = v2
    deps = deplist(kids["dependencies"]) if "dependencies" in kids else []
    pack = sub(kids["packaging"].text.strip()) if "packaging" in kids else "jar"
    return pack, props, deps, managed


def clean(v):
    m = re.match(r"^[\[(]([^,\])]*)", v)
    return m.group(1) if m else v


def main():
    roots = [l.strip().split(":") for l in open(sys.argv[1]) if l.strip() and not l.startswith("#")]
    chosen = {}
    for g, a, v in roots:
        chosen[f"{g}:{a}"] = v
    info = {}
    while True:
        coords = [(*ga.split(":"), v) for ga, v in chosen.items()]
        fetch([c for c in coords if (c[0], c[1], c[2]) not in info])
        changed = False
        for g, a, v in coords:
            if (g, a, v) in info:
                continue
            pack, _, deps, managed = read_pom(g, a, v)
            info[(g, a, v)] = pack
            for g2, a2, v2, scope, opt, _ in deps:
                ga = f"{g2}:{a2}"
                if scope not in ("compile", "runtime") or opt == "true" or SKIP.match(ga):
                    continue
                v2 = clean(v2 or managed.get(ga, ""))
                if not v2:
                    print(f"no version for {ga} (from {g}:{a}:{v})", file=sys.stderr)
                    continue
                v2 = PINNED.get(ga, v2)
                if ga not in chosen or vkey(v2) > vkey(chosen[ga]):
                    chosen[ga] = v2
                    changed = True
        for prefix in ALIGN:
            members = [ga for ga in chosen if ga.startswith(prefix) and (":" in prefix or ga.split(":")[0] == prefix)]
            top = max((chosen[ga] for ga in members), key=vkey, default=None)
            for ga in members:
                if chosen[ga] != top and not ga.endswith("-bom"):
                    chosen[ga] = top
                    changed = True
        if not changed and all((*ga.split(":"), v) in info for ga, v in chosen.items()):
            break
    for ga in sorted(chosen):
        g, a = ga.split(":")
        v = chosen[ga]
        pack = info.get((g, a, v), "jar")
        if pack in ("pom", "bundle"):
            pack = "pom" if pack == "pom" else "jar"
        if pack == "pom" and not os.path.exists(os.path.join(M2, *g.split("."), a, v, f"{a}-{v}.jar")):
            continue
        t = "" if pack in ("jar",) else f"<type>{pack}</type>"
        print(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{t}"
              f"<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>"
              f"</dependency>")


main()
