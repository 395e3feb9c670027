#!/usr/bin/env python3
"""Rebuilds the sample content zips from the loose files under content/.

content/ is the document root of the local content server (see the calvaza_* URL
strings in src/main/res/values/bundledata.xml):
  collection/<profile>/tourset.xml        tour set          (calvaza_collection_url)
  collection/<profile>/<collection->.zip  tour-set zip      (calvaza_app_zip)
  tour/<id->/<id->-<profile>.xml          tour XML          (TourMLRef uri, calvaza_scenario_url;
                                          the zip game tour's is under object/asset, where
                                          GameActivity takes it to lie: the tour zip's root)
  tourzip/<profile>/<id->.zip             tour zip          (calvaza_scenario_zip)
  object/asset/<file>                     every asset       (Source uri, calvaza_scenario_url)
(<id-> is the id with ':' replaced by '-').

Checks that every Source size/md5 matches its file (--fix rewrites them in the XML),
that references point at existing assets/stops, then writes, byte for byte the same
on every run (fixed dates, sorted entries, explicit directory entries):
  content/collection/<profile>/<collection->.zip  tourset.xml + object/asset/<tour-set assets>
  content/tourzip/<profile>/<id->.zip             <id->-<profile>.xml + object/asset/<tour assets>
  src/main/assets/tourml-data/<collection->.zip   copy of the tour-set zip (unpacked on first run)
  src/main/assets/tourml-data/tourml.<id->.xml    copy of each tour XML (read by AllStopProvider)
  src/main/assets/tourml-data/<id->.zip           copy of the BUNDLED tour's zip (the new ride
                                                  detail unpacks it instead of downloading it)

Usage: python3 stubs/server/make_content.py [--fix]
"""
import hashlib
import os
import re
import sys
import xml.etree.ElementTree as ET
import zipfile

COLLECTION = "collection:demo"   # bundledata_contentapp
PROFILE = "smartphone"           # bundledata_assetprofile
BUNDLED = "wzobj:scenario_2"               # tour whose zip ships in the app's assets

HERE = os.path.dirname(os.path.abspath(__file__))
CONTENT = os.path.join(HERE, "content")
APK_ASSETS = os.path.join(HERE, "..", "..", "src", "main", "assets", "tourml-data")
DATE = (2023, 11, 14, 10, 0, 0)
SOURCE_TAG = re.compile(r"<Source\b[^>]*>")
STREAM = re.compile(r'\bformat="video/stream"')   # online videos (YouTube): no file, as in WZData


def local(uri):
    return os.path.join(CONTENT, uri.lstrip("/"))


def read(path):
    with open(path, "rb") as f:
        return f.read()


def check_sums(xml_path, fix):
    """Returns the mismatches of the Source size/md5 attributes; rewrites them with fix."""
    text = read(xml_path).decode("utf-8")
    errors = []

    def repl(m):
        tag = m.group(0)
        if STREAM.search(tag):
            return tag
        uri = re.search(r'\buri="([^"]*)"', tag).group(1)
        if not os.path.isfile(local(uri)):
            errors.append("%s: missing file for %s" % (xml_path, uri))
            return tag
        data = read(local(uri))
        want = {"size": str(len(data)), "md5": hashlib.md5(data).hexdigest()}
        for name, value in want.items():
            cur = re.search(r'\b%s="([^"]*)"' % name, tag)
            if cur is None or cur.group(1) != value:
                errors.append("%s: %s %s=%s, file has %s" % (xml_path, uri, name, cur and cur.group(1), value))
                if cur is None:
                    tag = tag.replace(' uri="%s"' % uri, ' uri="%s" %s="%s"' % (uri, name, value), 1)
                else:
                    tag = tag[:cur.start(1)] + value + tag[cur.end(1):]
        return tag

    new = SOURCE_TAG.sub(repl, text)
    if fix and new != text:
        with open(xml_path, "wb") as f:
            f.write(new.encode("utf-8"))
    return errors


def check_refs(xml_path):
    root = ET.parse(xml_path).getroot()
    assets = {a.get("id") for a in root.iter("Asset")}
    stops = {s.get("id") for s in root.iter("Stop")}
    errors = []
    for el in list(root.iter("AssetRef")) + list(root.iter("AppResource")):
        if el.get("id") not in assets:
            errors.append("%s: %s %s has no Asset" % (xml_path, el.tag, el.get("id")))
    for el in root.iter("StopRef"):
        if el.get("id") not in stops:
            errors.append("%s: StopRef %s has no Stop" % (xml_path, el.get("id")))
    for el in root.iter("Property"):
        if el.get("name", "").startswith("imageref/") and el.text not in assets:
            errors.append("%s: imageref %s has no Asset" % (xml_path, el.text))
    return root, errors


def write_zip(dest, entries):
    """entries: {name in zip: bytes}; adds directory entries for every parent folder."""
    dirs = set()
    for name in entries:
        parts = name.split("/")[:-1]
        for i in range(1, len(parts) + 1):
            dirs.add("/".join(parts[:i]) + "/")
    os.makedirs(os.path.dirname(dest), exist_ok=True)
    with zipfile.ZipFile(dest, "w", zipfile.ZIP_DEFLATED) as z:
        for name in sorted(dirs | set(entries)):
            info = zipfile.ZipInfo(name, DATE)
            if name.endswith("/"):
                info.external_attr = (0o40755 << 16) | 0x10
                z.writestr(info, b"")
            else:
                info.external_attr = 0o644 << 16
                info.compress_type = zipfile.ZIP_DEFLATED
                z.writestr(info, entries[name])
    print("wrote %s (%d bytes)" % (os.path.relpath(dest), os.path.getsize(dest)))


def source_files(root):
    return {s.get("uri").lstrip("/"): read(local(s.get("uri"))) for s in root.iter("Source")
            if s.get("format") != "video/stream"}


def main():
    fix = "--fix" in sys.argv[1:]
    tourset_path = os.path.join(CONTENT, "collection", PROFILE, "tourset.xml")
    tourset, errors = check_refs(tourset_path)
    tour_paths = []
    for ref in tourset.iter("TourMLRef"):
        path = local(ref.get("uri"))
        if path not in tour_paths:
            tour_paths.append(path)
    errors += check_sums(tourset_path, fix)
    for path in tour_paths:
        errors += check_sums(path, fix)
        errors += check_refs(path)[1]
    if errors:
        print("\n".join(errors))
        if not fix or any("has no" in e or "missing file" in e for e in errors):
            sys.exit("content is inconsistent" + ("" if fix else " (run with --fix to rewrite size/md5)"))

    zip_name = COLLECTION.replace(":", "-") + ".zip"
    app = source_files(ET.parse(tourset_path).getroot())
    app["tourset.xml"] = read(tourset_path)
    app_zip = os.path.join(CONTENT, "collection", PROFILE, zip_name)
    write_zip(app_zip, app)
    os.makedirs(APK_ASSETS, exist_ok=True)
    with open(os.path.join(APK_ASSETS, zip_name), "wb") as f:
        f.write(read(app_zip))
    print("wrote %s" % os.path.relpath(os.path.join(APK_ASSETS, zip_name)))

    for path in tour_paths:
        root = ET.parse(path).getroot()
        folder = root.get("id").replace(":", "-")
        files = source_files(root)
        files["%s-%s.xml" % (folder, PROFILE)] = read(path)
        write_zip(os.path.join(CONTENT, "tourzip", PROFILE, folder + ".zip"), files)
        # The bundled copy that AllStopProvider reads for a tour not downloaded yet.
        with open(os.path.join(APK_ASSETS, "tourml.%s.xml" % folder), "wb") as f:
            f.write(read(path))
        if root.get("id") == BUNDLED:
            with open(os.path.join(APK_ASSETS, folder + ".zip"), "wb") as f:
                f.write(read(os.path.join(CONTENT, "tourzip", PROFILE, folder + ".zip")))
            print("wrote %s" % os.path.relpath(os.path.join(APK_ASSETS, folder + ".zip")))


if __name__ == "__main__":
    main()
