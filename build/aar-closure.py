#!/usr/bin/env python3
"""Compute a Gradle-like (highest version wins) dependency closure of Android
artifacts from their POMs, because Maven's own collector chokes on the hard
version ranges ("[1.7.0]") that Google's Gradle-generated POMs carry.

usage: aar-closure.py G:A:V [G:A:V ...]   -> prints G:A:V:packaging lines
POMs are fetched with `mvn dependency:get ...:pom` into ~/.m2 when missing.
"""
import os, re, subprocess, sys, tempfile
import xml.etree.ElementTree as ET

M2 = os.path.expanduser("~/.m2/repository")
NS = "{http://maven.apache.org/POM/4.0.0}"


def pom_path(g, a, v):
    return os.path.join(M2, g.replace(".", "/"), a, v, f"{a}-{v}.pom")


def fetch_poms(gavs):
    missing = [x for x in gavs if not os.path.exists(pom_path(*x))]
    if not missing:
        return
    # one mvn call for the lot; fall back to one by one if any is missing
    with tempfile.TemporaryDirectory() as d:
        deps = "".join(
            f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
            f"<type>pom</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
            f"</exclusion></exclusions></dependency>" for g, a, v in missing)
        open(os.path.join(d, "pom.xml"), "w").write(
            '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
            '<groupId>x</groupId><artifactId>x</artifactId><version>1</version>'
            f'<dependencies>{deps}</dependencies></project>')
        r = subprocess.run(["mvn", "-B", "-q", "-f", os.path.join(d, "pom.xml"),
                            "org.apache.maven.plugins:maven-dependency-plugin:3.6.1:resolve"],
                           capture_output=True, text=True)
    if r.returncode != 0:
        for g, a, v in missing:
            if not os.path.exists(pom_path(g, a, v)):
                subprocess.run(["mvn", "-B", "-q", "org.apache.maven.plugins:maven-dependency-plugin:3.6.1:get",
                                f"-Dartifact={g}:{a}:{v}:pom", "-Dtransitive=false"], capture_output=True)


def vkey(v):
    return [(0, int(p), "") if p.isdigit() else (1, 0, p) for p in re.split(r"[.\-]", v)]


def clean_version(v):
    v = v.strip()
    m = re.match(r"^[\[(]\s*([^,\])]*)", v)
    return m.group(1).strip() if m else v


_pom_cache = {}


def read_pom(g, a, v):
    key = (g, a, v)
    if key in _pom_cache:
        return _pom_cache[key]
    p = pom_path(g, a, v)
    if not os.path.exists(p):
        fetch_poms([key])
    if not os.path.exists(p):
        _pom_cache[key] = None
        return None
    root = ET.parse(p).getroot()
    t = lambda e, n: (e.find(NS + n).text.strip() if e is not None and e.find(NS + n) is not None and e.find(NS + n).text else None)
    props = {"project.version": v, "project.groupId": g, "version": v}
    parent = root.find(NS + "parent")
    managed = {}
    if parent is not None:
        pp = read_pom(t(parent, "groupId"), t(parent, "artifactId"), t(parent, "version"))
        if pp:
            props.update(pp["props"]); managed.update(pp["managed"])
    pr = root.find(NS + "properties")
    if pr is not None:
        for e in pr:
            props[e.tag.replace(NS, "")] = (e.text or "").strip()
    sub = lambda s: re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s) if s else s
    dm = root.find(NS + "dependencyManagement/" + NS + "dependencies")
    if dm is not None:
        for d in dm.findall(NS + "dependency"):
            if t(d, "version"):
                managed[(sub(t(d, "groupId")), sub(t(d, "artifactId")))] = sub(t(d, "version"))
    deps = []
    ds = root.find(NS + "dependencies")
    if ds is not None:
        for d in ds.findall(NS + "dependency"):
            scope = t(d, "scope") or "compile"
            if scope not in ("compile", "runtime") or t(d, "optional") == "true":
                continue
            dg, da = sub(t(d, "groupId")), sub(t(d, "artifactId"))
            dv = sub(t(d, "version")) or managed.get((dg, da))
            if not dv:
                continue
            deps.append((dg, da, clean_version(dv)))
    info = {"packaging": t(root, "packaging") or "jar", "deps": deps, "props": props, "managed": managed}
    _pom_cache[key] = info
    return info


def closure(roots):
    chosen = {}
    for g, a, v in roots:
        chosen[(g, a)] = v
    while True:
        seen, frontier, changed = set(), [(g, a, chosen[(g, a)]) for g, a, _ in roots], False
        while frontier:
            fetch_poms([x for x in frontier])
            nxt = []
            for g, a, v in frontier:
                if (g, a) in seen:
                    continue
                seen.add((g, a))
                info = read_pom(g, a, chosen[(g, a)])
                if info is None:
                    print(f"# MISSING {g}:{a}:{chosen[(g, a)]}", file=sys.stderr)
                    continue
                for dg, da, dv in info["deps"]:
                    cur = chosen.get((dg, da))
                    if cur is None or vkey(dv) > vkey(cur):
                        if cur is not None and (dg, da) in seen:
                            changed = True
                        chosen[(dg, da)] = dv
                    nxt.append((dg, da, chosen[(dg, da)]))
            frontier = nxt
        if not changed:
            break
    out = []
    for (g, a) in sorted(seen):
        info = read_pom(g, a, chosen[(g, a)])
        out.append(f"{g}:{a}:{chosen[(g, a)]}:{info['packaging'] if info else 'MISSING'}")
    return out


if __name__ == "__main__":
    roots = [tuple(x.split(":")[:3]) for x in sys.argv[1:]]
    print("\n".join(closure(roots)))
