#!/usr/bin/env python3
"""Stand-in for the app's remote server: builds sample content from the plain files in sample/
into content/, then serves it as static files on 127.0.0.1 (Python's http.server).

    python3 stubs/server/serve.py [port]        # default port 8931, the app's config_url
    python3 stubs/server/serve.py [port] --build-only
"""
import http.server, os, shutil, struct, sys, zipfile, zlib
from functools import partial

HERE = os.path.dirname(os.path.abspath(__file__))
SAMPLE, CONTENT = os.path.join(HERE, "sample"), os.path.join(HERE, "content")


def zip_dir(name, folder):
    with zipfile.ZipFile(os.path.join(CONTENT, name), "w") as z:
        root = os.path.join(SAMPLE, folder)
        for base, _, files in os.walk(root):
            for f in files:
                path = os.path.join(base, f)
                z.write(path, os.path.relpath(path, root))


def zip_files(name, *files):
    with zipfile.ZipFile(os.path.join(CONTENT, name), "w") as z:
        for f in files:
            z.write(os.path.join(SAMPLE, f), os.path.basename(f))


def solid_png(path, rgb, size=16):
    row = b"\0" + bytes(rgb) * size
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(row * size)) + chunk(b"IEND", b""))


def build(port):
    base = "http://127.0.0.1:%d/" % port
    shutil.rmtree(CONTENT, ignore_errors=True)
    os.makedirs(CONTENT)
    for name in ("config.properties", "apps.xml"):
        with open(os.path.join(SAMPLE, name)) as src, open(os.path.join(CONTENT, name), "w") as dst:
            dst.write(src.read().replace("{base}", base))
    zip_files("kodi.zip", "kodi.apk")
    zip_files("spmc.zip", "spmc.apk")
    zip_dir("kodidata.zip", "build")
    zip_dir("SPMCdata.zip", "build")
    zip_dir("update.zip", "update")
    zip_dir("SPMCupdate.zip", "update")
    zip_files("legacymedia.zip", "LegacyMedia.apk")
    for f in ("app.apk", "quickSupport.apk"):
        shutil.copy(os.path.join(SAMPLE, f), CONTENT)
    solid_png(os.path.join(CONTENT, "icon.png"), (30, 110, 200))
    solid_png(os.path.join(CONTENT, "icon2.png"), (220, 120, 20))


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 and sys.argv[1].isdigit() else 8931
    build(port)
    if "--build-only" not in sys.argv:
        handler = partial(http.server.SimpleHTTPRequestHandler, directory=CONTENT)
        http.server.ThreadingHTTPServer(("127.0.0.1", port), handler).serve_forever()
