#!/usr/bin/env python3
"""Stand-in for the kotlinx.android.synthetic compiler plugin (kotlin-android-extensions), which
cannot run with the Kotlin compiler used here. For each layout that a source file imports as
`kotlinx.android.synthetic.main.<layout>.*` (or `.view.*`) it writes one extension property per
view id of that layout, typed by the view's tag, each a findViewById(R.id.<id>).

usage: generate.py <kotlin source dir> <res dir> <output dir>
"""
import os, re, shutil, sys
import xml.etree.ElementTree as ET

ANDROID = "{http://schemas.android.com/apk/res/android}"
VIEW_PACKAGE = {"View", "ViewStub", "SurfaceView", "TextureView", "ViewGroup"}
RECEIVERS = ["android.app.Activity", "android.app.Dialog", "androidx.fragment.app.Fragment"]


def view_type(tag, node):
    if tag == "view":
        tag = node.get("class", "android.view.View")
    if tag in ("include", "merge", "fragment", "requestFocus", "tag"):
        return "android.view.View"
    if "." in tag:
        return tag
    if tag == "WebView":
        return "android.webkit.WebView"
    return ("android.view." if tag in VIEW_PACKAGE else "android.widget.") + tag


def layout_ids(path):
    ids = {}
    for node in ET.parse(path).iter():
        ref = node.get(ANDROID + "id", "")
        if ref.startswith("@+id/") or ref.startswith("@id/"):
            name = ref.split("/", 1)[1]
            ids.setdefault(name, view_type(node.tag, node))
    return ids


def main(src, res, out):
    wanted = set()
    pattern = re.compile(r"^import kotlinx\.android\.synthetic\.main\.(\w+)(\.view)?\.\*", re.M)
    for root, _, files in os.walk(src):
        for f in files:
            if f.endswith(".kt"):
                with open(os.path.join(root, f), encoding="utf-8") as fh:
                    for m in pattern.finditer(fh.read()):
                        wanted.add((m.group(1), bool(m.group(2))))
    shutil.rmtree(out, ignore_errors=True)
    for layout, as_view in sorted(wanted):
        ids = {}
        for folder in sorted(os.listdir(res)):
            path = os.path.join(res, folder, layout + ".xml")
            if folder.startswith("layout") and os.path.exists(path):
                for k, v in layout_ids(path).items():
                    ids.setdefault(k, v)
        package = "kotlinx.android.synthetic.main." + layout + (".view" if as_view else "")
        lines = ["// Written by stubs/synthetic/generate.py: kotlinx.android.synthetic stand-in.",
                 "@file:Suppress(\"UNCHECKED_CAST\")", "package " + package, "",
                 "import com.norvirex.stpl.R", ""]
        for name, typ in sorted(ids.items()):
            if as_view:
                lines.append(f"val android.view.View.{name}: {typ} get() = findViewById(R.id.{name})")
                continue
            for receiver in RECEIVERS:
                finder = "requireView().findViewById" if receiver.endswith("Fragment") else "findViewById"
                lines.append(f"val {receiver}.{name}: {typ} get() = {finder}(R.id.{name})")
        folder = os.path.join(out, *package.split("."))
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, "Synthetic.kt"), "w", encoding="utf-8") as fh:
            fh.write("\n".join(lines) + "\n")


if __name__ == "__main__":
    main(*sys.argv[1:4])
