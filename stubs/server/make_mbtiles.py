#!/usr/bin/env python3
"""Writes content/object/asset/t2-park.mbtiles, the offline map of the gardens tour: an MBTiles
file (SQLite) whose tiles around the park, zoom 14 to 16, are one plain placeholder PNG.
Byte for byte the same on every run. Then run make_content.py --fix.
"""
import math
import os
import sqlite3
import struct
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
DEST = os.path.join(HERE, "content", "object", "asset", "t2-park.mbtiles")
LAT, LON = 43.2805, 5.39075
METADATA = [("name", "Park"), ("description", "Sample offline map of the gardens"), ("version", "1.0"),
            ("format", "png"), ("minzoom", "14"), ("maxzoom", "16"),
            ("bounds", "5.3850,43.2770,5.3960,43.2840"), ("center", "%s,%s,15" % (LON, LAT))]


def png(width, height, rgb):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    raw = b"".join(b"\0" + bytes(rgb) * width for _ in range(height))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def tile(zoom):
    n = 2 ** zoom
    x = int((LON + 180) / 360 * n)
    y = int((1 - math.asinh(math.tan(math.radians(LAT))) / math.pi) / 2 * n)
    return x, n - 1 - y  # MBTiles rows count from the south


def main():
    if os.path.exists(DEST):
        os.remove(DEST)
    db = sqlite3.connect(DEST)
    db.execute("CREATE TABLE metadata (name text, value text)")
    db.execute("CREATE TABLE tiles (zoom_level integer, tile_column integer, tile_row integer, tile_data blob)")
    db.executemany("INSERT INTO metadata VALUES (?, ?)", METADATA)
    data = png(256, 256, (0x9C, 0xCC, 0x65))
    for zoom in range(14, 17):
        x, y = tile(zoom)
        db.execute("INSERT INTO tiles VALUES (?, ?, ?, ?)", (zoom, x, y, data))
    db.commit()
    db.execute("VACUUM")
    db.close()
    print("wrote %s (%d bytes)" % (os.path.relpath(DEST), os.path.getsize(DEST)))


if __name__ == "__main__":
    main()
