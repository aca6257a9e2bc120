#!/usr/bin/env python3
"""Builds the stand-in data files from the plain-text data beside this script.

- profiles/platforms/icons/icon_<slug>.png: a filled circle in a light tint of the colour of
  platform_<slug>.xml, so that it shows on the platform's card of that colour
- src/main/assets/databases/openvgdb.sqlite: the OpenVGDB asset that OpenVgdbHelper
  (SQLiteAssetHelper, version 22) copies, from the ovdb rows of catalogue.tsv; only the tables
  and columns OpenVGDBContentProvider / OpenVgdbScraper query.

Run from anywhere: python3 stubs/server/build_assets.py
"""
import glob
import hashlib
import os
import re
import sqlite3
import struct
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
ASSET = os.path.join(HERE, "..", "..", "src", "main", "assets", "databases", "openvgdb.sqlite")
VERSION = 22


def png(width, height, pixel):
    """PNG bytes (8-bit RGBA) with pixel(x, y) -> (r, g, b, a)."""
    raw = b"".join(b"\0" + b"".join(bytes(pixel(x, y)) for x in range(width)) for y in range(height))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def build_icons():
    for xml in sorted(glob.glob(os.path.join(HERE, "profiles", "platforms", "platform_*.xml"))):
        slug = os.path.basename(xml)[len("platform_"):-len(".xml")]
        colour = re.search(r"<color>#([0-9A-Fa-f]{6})</color>", open(xml).read()).group(1)
        rgb = tuple((int(colour[i:i + 2], 16) + 2 * 255) // 3 for i in (0, 2, 4))
        size = 48
        inside = lambda x, y: (x - 23.5) ** 2 + (y - 23.5) ** 2 <= 22 ** 2
        data = png(size, size, lambda x, y: rgb + (255,) if inside(x, y) else (0, 0, 0, 0))
        with open(os.path.join(HERE, "profiles", "platforms", "icons", "icon_%s.png" % slug), "wb") as f:
            f.write(data)


def ovdb_rows():
    for line in open(os.path.join(HERE, "catalogue.tsv"), encoding="utf-8"):
        line = line.rstrip("\n")
        if line and not line.startswith("#") and line.split("\t")[0] == "ovdb":
            yield line.split("\t")[1:]


def build_openvgdb():
    os.makedirs(os.path.dirname(ASSET), exist_ok=True)
    if os.path.exists(ASSET):
        os.remove(ASSET)
    db = sqlite3.connect(ASSET)
    db.executescript("""
        CREATE TABLE SYSTEMS (systemID INTEGER PRIMARY KEY, systemName TEXT);
        CREATE TABLE ROMs (romID INTEGER PRIMARY KEY, romHashCRC TEXT, romHashMD5 TEXT,
                           romExtensionlessFileName TEXT, romSerial TEXT);
        CREATE TABLE RELEASES (releaseID INTEGER PRIMARY KEY, romID INTEGER, releaseTitleName TEXT,
                               TEMPsystemName TEXT, releaseCoverFront TEXT, releaseDescription TEXT,
                               releaseDeveloper TEXT, releasePublisher TEXT, releaseGenre TEXT,
                               releaseDate TEXT);
    """)
    for (release_id, rom_id, system_id, system, title, date, developer, publisher, genres,
         description, file_name, content, serial, cover) in ovdb_rows():
        data = content.encode("ascii")
        crc = "%08X" % (zlib.crc32(data) & 0xFFFFFFFF)
        md5 = hashlib.md5(data).hexdigest().upper()
        db.execute("INSERT OR IGNORE INTO SYSTEMS VALUES (?, ?)", (int(system_id), system))
        db.execute("INSERT INTO ROMs VALUES (?, ?, ?, ?, ?)",
                   (int(rom_id), crc, md5, os.path.splitext(file_name)[0], serial or None))
        db.execute("INSERT INTO RELEASES VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                   (int(release_id), int(rom_id), title, system, cover, description, developer,
                    publisher, genres, date))
        print("%-36s CRC %s  MD5 %s  content %r" % (file_name, crc, md5, content))
    db.execute("PRAGMA user_version = %d" % VERSION)
    db.commit()
    db.execute("VACUUM")
    db.close()


if __name__ == "__main__":
    build_icons()
    build_openvgdb()
