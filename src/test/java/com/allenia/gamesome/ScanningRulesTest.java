/*
 * Builds small ROM files, disc images and archives byte by byte in the app cache, then checks the
 * keys that each identifier returns for them, and drives the three scrapers' lookup, matching and
 * detail parsing against those files and names. Every identifier is fetched from ScraperRegistry
 * by its code through identify, so one helper serves vbas, vmam, vdis, vpsx and vpsp alike. The
 * image builders share the little-endian helper le and the sector size S. iso lays out the
 * descriptor and root directory that ps1Iso and pspIso fill with records, and raw2352 and cso
 * repackage those images. setUp has to run before any builder that writes, because write places
 * files under dir.
 */
package com.allenia.gamesome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.allenia.gamesome.v2.core.domain.ExtensionsLoader;
import com.allenia.gamesome.v2.core.domain.ScraperRegistry;
import com.allenia.gamesome.v2.core.domain.contentproviders.PlatformsContentProvider;
import com.allenia.gamesome.v2.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.v2.core.files.PathsManager;
import com.allenia.gamesome.v2.core.services.ScannerService;
import com.allenia.gamesome.v2.core.services.SearchService;
import com.allenia.gamesome.v2.core.metadata.providers.ArcadeHitsScraper;
import com.allenia.gamesome.v2.core.metadata.providers.OpenVgdbScraper;
import com.allenia.gamesome.v2.core.metadata.providers.TheGamesDbProvider;
import com.allenia.gamesome.v2.core.utils.MatchUtils;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The identifiers on small handmade files, and the scrapers' parsing and matching. */
@RunWith(RobolectricTestRunner.class)
public class ScanningRulesTest {

    /**
     * Logical sector size in bytes; iso, record, raw2352 and cso all measure offsets in multiples
     * of it, so sector 16 starts at byte 32768.
     */
    static final int S = 2048;
    /**
     * Cache folder that write puts every generated file into, created in setUp.
     */
    File dir;

    @Before
    public void setUp() throws Exception {
        // Runs before every test; later steps, such as reading platform_psx.xml from the platforms
        // folder, depend on the profiles being in place.
        AppRun.installProfiles();
        dir = new File(AppRun.app().getCacheDir(), "roms");
        dir.mkdirs();
    }

    /**
     * Checks that vbas keys an archive by the CRC of its first allowed entry and a plain file by
     * its MD5, that vmam keys by the bare name and that vdis gives nothing.
     */
    @Test
    public void basicMameAndDisableIdentifiersGiveTheirKeys() throws Exception {
        // The nes profile lists its own extension followed by two archive types; this list is what
        // vbas is given as the allowed extensions.
        ArrayList<String> nes = ExtensionsLoader.loadExtensions(AppRun.app(), "nes");
        assertEquals("[nes, zip, 7z]", nes.toString());
        // A zip gives the CRC of its first entry with an allowed extension, padded to eight digits.
        String rom = "x";
        // Picks ROM content whose CRC is below 0x10000000, so that its hex form has a leading
        // zero; the loop tries "x", then "x0", "x1" and so on, and stops at the first one that
        // qualifies.
        for (int i = 0; crc(rom) >= 0x10000000L; i++) rom = "x" + i;
        // readme.txt comes first but its extension is not allowed; GAME.NES is upper case and must
        // still be the entry chosen, and b.nes after it must be passed over.
        File zip = write("Game.ZIP", zip("readme.txt", "text", "GAME.NES", rom, "b.nes", "other"));
        HashMap<String, String> keys = identify("vbas", zip, nes);
        assertEquals(String.format("%08x", crc(rom)), keys.get("id_crc"));
        assertTrue(keys.get("id_crc").startsWith("0"));
        assertNull(keys.get("id_md5"));
        // The title key keeps the file name as given, with extension and case.
        assertEquals("Game.ZIP", keys.get("id_title"));
        // A plain file, and a 7z whose first entry is not allowed, give the file's MD5.
        File raw = write("Pixel Knight (USA).nes", "GAMESOME TEST ROM: Pixel Knight".getBytes("US-ASCII"));
        // The expected MD5 is the upper-case hex digest of the raw file bytes.
        assertEquals("AD384FE8718B7B34F58918B16E034106", identify("vbas", raw, nes).get("id_md5"));
        File sevenZ = sevenZ("Two.7z", "readme.txt", "two.nes");
        keys = identify("vbas", sevenZ, nes);
        assertNull(keys.get("id_crc"));
        // MatchUtils.md5Hash over the whole archive is the reference, so the fallback hashes the
        // file, not an entry.
        assertEquals(MatchUtils.md5Hash(sevenZ), keys.get("id_md5"));
        // With the same entries in the other order, the first entry is allowed; its CRC is the one
        // that sevenZ stores, the CRC of the entry's name, which is also its only content.
        assertEquals(String.format("%08x", crc("two.nes")), identify("vbas", sevenZ("One.7z", "two.nes", "readme.txt"), nes).get("id_crc"));

        // The file is never written: vmam works from the name alone and returns it without its
        // extension.
        assertEquals("starblst", identify("vmam", new File(dir, "starblst.zip"), nes).get("id_extless"));
        // vdis returns an empty map even for a real, readable file.
        assertTrue(identify("vdis", raw, nes).isEmpty());
    }

    @Test
    public void playStationIdentifiersReadSerialsFromImagesAndPbp() throws Exception {
        // The boot path holds SLUS_123.45, and the expected serial SLUS-12345 has the underscore
        // turned into a dash and the dot dropped.
        byte[] ps1 = ps1Iso("SLUS_123.45");
        assertEquals("SLUS-12345", serial("vpsx", write("ps1.iso", ps1)));
        // The same image spread over 2352-byte raw sectors has to give the same serial.
        assertEquals("SLUS-12345", serial("vpsx", write("ps1.bin", raw2352(ps1))));
        byte[] psp = pspIso(sfo("CATEGORY", "UG", "DISC_ID", "ULUS10041", "TITLE", "Handmade PSP"));
        assertEquals("ULUS-10041", serial("vpsp", write("psp.iso", psp)));
        assertEquals("ULUS-10041", serial("vpsp", write("psp.cso", cso(psp, 0))));
        // A shift of 2 makes cso pad every block to a four-byte boundary, so the reader has to
        // scale the index entries to find the blocks.
        assertEquals("ULUS-10041", serial("vpsp", write("psp2.cso", cso(psp, 2))));
        // Both PlayStation identifiers read DISC_ID from the PBP's SFO and put a dash after the
        // four-letter prefix.
        File pbp = write("EBOOT.PBP", pbp(sfo("CATEGORY", "ME", "DISC_ID", "SLUS00594", "TITLE", "Handmade PBP")));
        assertEquals("SLUS-00594", serial("vpsx", pbp));
        assertEquals("SLUS-00594", serial("vpsp", pbp));
        // Files that are no image or no PBP give no keys.
        assertTrue(identify("vpsp", write("not.pbp", "plain text, no PBP".getBytes("US-ASCII")), null).isEmpty());
        // A PSP image has no SYSTEM.CNF, so vpsx finds nothing in it.
        assertTrue(identify("vpsx", write("psp-as-ps1.iso", psp), null).isEmpty());
        // Four zeroed raw sectors never reach sector 16, where the volume descriptor would be.
        assertTrue(identify("vpsx", write("short.bin", new byte[2352 * 4]), null).isEmpty());
    }

    @Test
    public void theGamesDbParsesItsCatalogueAndMatchesTitles() throws Exception {
        AppRun.startServer();
        TheGamesDbProvider tgdb = new TheGamesDbProvider(AppRun.app());
        // Platforms are keyed by display name; init below takes the id read here, "7" for the NES,
        // as a string.
        assertEquals("10", tgdb.getPlatforms().get("Sony Playstation").get("id"));
        assertTrue(tgdb.init("7"));
        File rom = new File(dir, "01 - Pixel Knight (USA) [!].nes");
        // The file name carries a track number, a region and a dump tag, and findBestMatch still
        // has to pick entry 1001 from the lookup's candidates.
        String key = MatchUtils.findBestMatch(rom, tgdb.lookup(rom, null));
        assertEquals("1001", key);
        HashMap<String, String> game = tgdb.getGameDetails(key);
        // join separates values with bars, so a missing field would show up as null inside the
        // expected string.
        assertEquals("Pixel Knight|06/12/1987|Bitwise Works|Northlight|1|Action|Platform", join(game, "name", "release_date", "developer", "publisher", "num_players", "genres"));
        assertEquals("http://images.romcatalog.example/banners/boxart/original/front/1001-1.png", game.get("cover_url"));
        game = tgdb.getGameDetails("1002");
        assertEquals("Racing|http://images.romcatalog.example/banners/boxart/original/front/1002-1.png", join(game, "genres", "cover_url"));
        // An unknown id gives an empty map, not null.
        assertTrue(tgdb.getGameDetails("9999").isEmpty());
        // Half the words in common is not a match.
        File partial = new File(dir, "Harbor.nes");
        // lookup still returns one candidate; the rejection comes from findBestMatch, not from
        // lookup.
        assertEquals(1, tgdb.lookup(partial, null).size());
        assertNull(MatchUtils.findBestMatch(partial, tgdb.lookup(partial, null)));
    }

    @Test
    public void arcadeHitsReadsTheGameAndHistoryPages() throws Exception {
        AppRun.startServer();
        ArcadeHitsScraper hits = new ArcadeHitsScraper(AppRun.app());
        File rom = new File(dir, "starblst.zip");
        // For this scraper the match key is the romset name itself.
        assertEquals("starblst", MatchUtils.findBestMatch(rom, hits.lookup(rom, null)));
        HashMap<String, String> game = hits.getGameDetails("starblst");
        assertEquals("Star Blaster|1983|Shooter|Vertical|Orbit Works|http://www.arcadehits.net/mmedia/titles/starblst.png",
                join(game, "name", "release_date", "genres", "developer", "cover_url"));
        assertEquals("Waves of invaders descend on a lone starfighter. Released in upright and cocktail cabinets.", game.get("description"));
        // An unknown romset gets the site's list of latest games: only the key comes back.
        assertEquals("{name=nothere}", hits.getGameDetails("nothere").toString());
        // Platform listing is not offered and returns null; platform id 0 is also the one stored
        // for mame in the manual-search test.
        assertNull(hits.getGamesByPlatform("0"));
    }

    @Test
    public void openVgdbMatchesBySerialCrcFileNameAndTitle() throws Exception {
        OpenVgdbScraper ovdb = new OpenVgdbScraper(AppRun.app());
        // Platforms are keyed by full name, and init takes that same name rather than a numeric
        // id.
        assertTrue(ovdb.getPlatforms().containsKey("Sony PlayStation"));
        assertTrue(ovdb.init("Sony PlayStation"));
        File iso = write("Neon.iso", ps1Iso("SLUS_900.01"));
        // The serial SLUS-90001 read from the image is the key that leads to entry 4.
        assertEquals("[4]", ovdb.lookup(iso, identify("vpsx", iso, null)).keySet().toString());
        HashMap<String, String> game = ovdb.getGameDetails("4");
        assertEquals("Neon Drift|1997|Lumen Studio|Arcturus|Racing|Arcade|http://images.romcatalog.example/ovdb/front/4.png",
                join(game, "name", "release_date", "developer", "publisher", "genres", "cover_url"));

        assertTrue(ovdb.init("Nintendo Entertainment System"));
        ArrayList<String> nes = ExtensionsLoader.loadExtensions(AppRun.app(), "nes");
        File zip = write("hr.zip", zip("Harbor Racer (Europe).nes", "GAMESOME TEST ROM: Harbor Racer"));
        // Here the key is the CRC of the zipped ROM that vbas returns, which leads to entry 2.
        assertEquals("[2]", ovdb.lookup(zip, identify("vbas", zip, nes)).keySet().toString());
        File named = new File(dir, "Pixel Knight (USA).zip");
        // The file is never written; vmam keys it by name, and that name leads to entry 1.
        assertEquals("[1]", ovdb.lookup(named, identify("vmam", named, nes)).keySet().toString());
        // No key matches: the words of the file name are matched against the titles.
        File other = write("The Lost Caverns (Beta).nes", "other bytes".getBytes());
        // The file's bytes match no stored key, so the title words decide, and findBestMatch picks
        // entry 3.
        assertEquals("3", MatchUtils.findBestMatch(other, ovdb.lookup(other, identify("vbas", other, nes))));
    }

    @Test
    public void scanModeOneQueuesOnlyArchivesAndTakesTheGameTheirCrcFinds() throws Exception {
        // The PlayStation profile scans in mode 0; here it is given mode 1.
        File profile = new File(PathsManager.getPlatformsDir(), "platform_psx.xml");
        // Rewrites the profile in place before the scan reads it; the replace only hits the exact
        // scanmode element with value 0.
        FileUtils.writeStringToFile(profile, FileUtils.readFileToString(profile, "UTF-8").replace("<scanmode>0<", "<scanmode>1<"), "UTF-8");
        // The plain .bin file is left in the folder; in mode 1 it is not queued, so the single row
        // comes from the zip.
        File folder = ScanningTest.romFolder("psx", "Castle of Echoes (USA).bin");
        FileUtils.writeByteArrayToFile(new File(folder, "nd.zip"), zip("Neon Drift (USA).bin", "GAMESOME TEST ROM: Neon Drift"));
        // The scraper and identifier rows are inserted directly, so the scan starts without any
        // dialog.
        AppRun.insert(PlatformsContentProvider.scrapersUri, "slug", "psx", "scraper_source", "ovdb", "scraper_platform_id", "Sony PlayStation");
        AppRun.insert(PlatformsContentProvider.identifiersUri, "slug", "psx", "default_identifier", "vbas");
        AppRun.app().startService(new Intent(AppRun.app(), ScannerService.class).putExtra("slug", "psx"));
        // The counts are read only after idle, once the started service has run.
        AppRun.idle();
        assertEquals(1, AppRun.count(RomsContentProvider.romsUri, "system = ?", "psx"));
        // The title comes from the CRC of the zipped .bin, not from the zip's name nd.
        assertEquals(1, AppRun.count(RomsContentProvider.romsUri, "title = ? AND path = ?", "Neon Drift", new File(folder, "nd.zip").getAbsolutePath()));
        // Both genres of the matched entry are stored as separate rows.
        assertEquals(2, AppRun.count(RomsContentProvider.genresUri, "genre IN (?, ?)", "Racing", "Arcade"));
    }

    @Test
    public void manualSearchIsRefusedForAnOnlineScraper() throws Exception {
        AppRun.insert(PlatformsContentProvider.scrapersUri, "slug", "mame", "scraper_source", "ahit", "scraper_platform_id", "0");
        AppRun.app().startService(new Intent(AppRun.app(), SearchService.class).putExtra("slug", "mame").putExtra("query", "star"));
        AppRun.idle();
        List<Intent> sent = shadowOf(AppRun.app()).getBroadcastIntents();
        assertEquals(1, sent.size());
        // Exactly one broadcast is sent, and its resultCode -1 marks the refusal.
        assertEquals(-1, sent.get(0).getIntExtra("resultCode", 0));
    }

    /**
     * Joins the values for the keys in argument order, separated by bars; a missing key appears as
     * the text null, and an empty leading value leaves the builder empty, so the next value gets
     * no bar before it.
     */
    static String join(HashMap<String, String> map, String... keys) {
        StringBuilder b = new StringBuilder();
        for (String k : keys) b.append(b.length() > 0 ? "|" : "").append(map.get(k));
        return b.toString();
    }

    /**
     * A 7z made by hand: one stored (copy) folder per entry holding its name, CRCs in the sub-streams info, and the
     * header itself stored as a packed stream behind an encoded header, as 7z writes it by default.
     */
    File sevenZ(String name, String... entries) throws Exception {
        // data collects the entry bytes followed by the packed header, head is the header itself,
        // and names is the UTF-16LE name list.
        ByteArrayOutputStream data = new ByteArrayOutputStream(), head = new ByteArrayOutputStream(), names = new ByteArrayOutputStream();
        int n = entries.length;
        // Counts and sizes are written as one byte each, so the builder only holds for a few
        // entries with short names.
        head.write(new byte[]{1, 4, 6, 0, (byte) n, 9});
        // Each entry's packed size is its name length, since the name is also its content.
        for (String e : entries) head.write(e.length());
        head.write(new byte[]{0, 7, 11, (byte) n, 0});
        for (String e : entries) head.write(new byte[]{1, 1, 0});
        head.write(12);
        for (String e : entries) head.write(e.length());
        head.write(new byte[]{0, 8, 10, 1});
        for (String e : entries) {
            data.write(e.getBytes());
            // Each entry's CRC is stored little-endian in the header; the One.7z check expects
            // vbas to report this stored value.
            head.write(le(4).putInt((int) crc(e)).array());
            // Each name ends with a UTF-16 zero character, added before encoding.
            names.write((e + "\0").getBytes("UTF-16LE"));
        }
        // The size byte counts the names plus the one byte written before them.
        head.write(new byte[]{0, 0, 5, (byte) n, 17, (byte) (names.size() + 1), 0});
        head.write(names.toByteArray());
        head.write(new byte[]{0, 0});
        byte[] packed = head.toByteArray();
        // The header lands in the data area behind the entries, so its offset there is data.size()
        // minus its length.
        data.write(packed);
        // A 29-byte buffer of which only the first position() bytes are used, both for its CRC and
        // in the output.
        ByteBuffer encoded = le(29).put(new byte[]{0x17, 6, (byte) (data.size() - packed.length), 1, 9, (byte) packed.length, 0});
        encoded.put(new byte[]{7, 11, 1, 0, 1, 1, 0, 12, (byte) packed.length, 10, 1}).putInt((int) crc(packed)).put(new byte[]{0, 0});
        // The start header gives the offset of the trailing header after the 32-byte signature
        // block, its length, and the CRC of its used bytes.
        ByteBuffer start = le(20).putLong(data.size()).putLong(encoded.position()).putInt((int) crc(Arrays.copyOf(encoded.array(), encoded.position())));
        ByteBuffer all = le(32 + data.size() + encoded.position()).put(new byte[]{'7', 'z', (byte) 0xBC, (byte) 0xAF, 0x27, 0x1C, 0, 4});
        // The CRC over the 20-byte start header goes before it, then the data area, then the
        // trailing header.
        all.putInt((int) crc(start.array())).put(start.array()).put(data.toByteArray()).put(encoded.array(), 0, encoded.position());
        return write(name, all.array());
    }

    /**
     * Fetches the identifier by code from the app's ScraperRegistry and passes it the allowed
     * extensions; the PlayStation cases pass null.
     */
    HashMap<String, String> identify(String code, File f, ArrayList<String> exts) {
        return ScraperRegistry.getInstance(AppRun.app()).getScraper(code).identify(f, exts);
    }

    /**
     * Returns only the serial key, or null when the identifier gives none.
     */
    String serial(String code, File f) {
        return identify(code, f, null).get("id_serial");
    }

    File write(String name, byte[] bytes) throws Exception {
        File f = new File(dir, name);
        FileUtils.writeByteArrayToFile(f, bytes);
        return f;
    }

    /**
     * Uses the platform default charset, the same bytes that zip and sevenZ write for these
     * strings.
     */
    static long crc(String s) {
        return crc(s.getBytes());
    }

    /**
     * An unsigned CRC32 held in a long, from 0 to 0xFFFFFFFF; callers cast it to int to store the
     * low four bytes.
     */
    static long crc(byte[] b) {
        CRC32 c = new CRC32();
        c.update(b);
        return c.getValue();
    }

    /**
     * Arguments alternate name and text, and entries are written in argument order, which decides
     * which one is first; an odd count throws at the last name.
     */
    static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(b);
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            z.putNextEntry(new ZipEntry(namesAndTexts[i]));
            z.write(namesAndTexts[i + 1].getBytes());
        }
        z.close();
        return b.toByteArray();
    }

    /** PARAM.SFO with string values (format 0x0204). */
    static byte[] sfo(String... kv) {
        // A trailing key without a value is dropped by the integer division.
        int n = kv.length / 2;
        ByteArrayOutputStream keys = new ByteArrayOutputStream(), data = new ByteArrayOutputStream();
        ByteBuffer index = le(16 * n);
        for (int i = 0; i < n; i++) {
            byte[] k = kv[2 * i].getBytes(), v = (kv[2 * i + 1] + "\0").getBytes();
            // Each 16-byte index entry holds the key offset, the format, the used and maximum
            // lengths (equal, both counting the terminating zero) and the data offset.
            index.putShort((short) keys.size()).putShort((short) 0x0204).putInt(v.length).putInt(v.length).putInt(data.size());
            keys.write(k, 0, k.length);
            keys.write(0);
            data.write(v, 0, v.length);
        }
        // The 20-byte header comes before the index, the keys follow it and then the data; for
        // example, three pairs give keyStart 20 + 48 = 68.
        int keyStart = 20 + 16 * n, dataStart = keyStart + keys.size();
        return le(dataStart + data.size()).put(new byte[]{0, 'P', 'S', 'F'}).putInt(0x0101).putInt(keyStart)
                .putInt(dataStart).putInt(n).put(index.array()).put(keys.toByteArray()).put(data.toByteArray()).array();
    }

    /**
     * Every builder writes through this helper, so all multi-byte fields are low byte first.
     */
    static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** An ISO9660 image: volume descriptor at sector 16, root directory at sector 18. */
    static ByteBuffer iso(int sectors) {
        // Absolute puts leave the position alone, so the position is set explicitly before each
        // relative put.
        ByteBuffer img = le(sectors * S);
        img.put(16 * S, (byte) 1).position(16 * S + 1);
        img.put("CD001".getBytes()).put((byte) 1);
        // The volume size in sectors goes at offset 80 and the root directory's extent at 158
        // within the descriptor.
        img.putInt(16 * S + 80, sectors).putInt(16 * S + 158, 18);
        return img;
    }

    /** A directory record at pos: extent at +2, size at +10, name at +33. */
    static int record(ByteBuffer img, int pos, String name, int sector, int size) {
        // Returns the offset just past the record so that calls chain; for example, README.TXT;1
        // has 12 characters, so its record is 46 bytes long and the next one starts at 18 * S +
        // 46.
        img.put(pos, (byte) (34 + name.length())).putInt(pos + 2, sector).putInt(pos + 10, size).put(pos + 32, (byte) name.length());
        img.position(pos + 33);
        img.put(name.getBytes());
        return pos + 34 + name.length();
    }

    static byte[] ps1Iso(String boot) {
        // The serial sits in the BOOT line between the backslash and ;1.
        byte[] cnf = ("BOOT = cdrom:\\" + boot + ";1\r\nTCB = 4\r\nEVENT = 10\r\nSTACK = 801FFFF0\r\n").getBytes();
        ByteBuffer img = iso(24);
        // SYSTEM.CNF;1 is the second root record, behind README.TXT;1, and points to sector 20,
        // where the text is written.
        record(img, record(img, 18 * S, "README.TXT;1", 21, 5), "SYSTEM.CNF;1", 20, cnf.length);
        img.position(20 * S);
        return img.put(cnf).array();
    }

    static byte[] pspIso(byte[] sfo) {
        ByteBuffer img = iso(32);
        // The root holds UMD_DATA.BIN and the PSP_GAME directory, whose own records at sector 23
        // point to PARAM.SFO at sector 24.
        record(img, record(img, 18 * S, "UMD_DATA.BIN", 25, 16), "PSP_GAME", 23, S);
        record(img, record(img, 23 * S, "ICON0.PNG", 26, 8), "PARAM.SFO", 24, sfo.length);
        img.position(24 * S);
        return img.put(sfo).array();
    }

    /** Raw MODE2/FORM1 sectors: 24 bytes of sync, header and subheader before each 2048 bytes. */
    static byte[] raw2352(byte[] iso) {
        // Trailing bytes short of a full sector are dropped. Each raw sector gets the 12-byte sync
        // pattern (a zero, ten 0xFF, a zero), mode 2 at byte 15, then eight zero subheader bytes.
        byte[] raw = new byte[iso.length / S * 2352];
        for (int s = 0; s < iso.length / S; s++) {
            for (int i = 1; i <= 10; i++) raw[s * 2352 + i] = (byte) 0xFF;
            raw[s * 2352 + 15] = 2;
            System.arraycopy(iso, s * S, raw, s * 2352 + 24, S);
        }
        return raw;
    }

    /** CSO v1 with 2048-byte blocks: odd blocks stored plain (high index bit), even ones raw deflate. */
    static byte[] cso(byte[] iso, int align) {
        int blocks = iso.length / S;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // A 24-byte header (magic, header size, total size, block size, version, shift), then one
        // offset per block plus an end offset.
        ByteBuffer head = le(24 + 4 * (blocks + 1)).put("CISO".getBytes()).putInt(24).putLong(iso.length).putInt(S);
        head.put((byte) 1).put((byte) align).putShort((short) 0);
        for (int b = 0; b <= blocks; b++) {
            while ((head.capacity() + body.size()) % (1 << align) != 0) body.write(0);
            // The index stores positions shifted right by align; for example, with align 2 a block
            // at byte 160 is stored as 40.
            int offset = (head.capacity() + body.size()) >> align;
            // The extra entry after the last block marks where that block ends.
            if (b == blocks) {
                head.putInt(offset);
                break;
            }
            // Twice the block size gives the deflater room even when a block does not shrink.
            byte[] packed = new byte[2 * S];
            int n = S;
            if (b % 2 == 0) {
                // nowrap true gives raw deflate without a zlib header, at level 9.
                Deflater d = new Deflater(9, true);
                d.setInput(iso, b * S, S);
                d.finish();
                n = d.deflate(packed);
                d.end();
            } else {
                System.arraycopy(iso, b * S, packed, 0, S);
                // Plain blocks mark their index entry with the top bit; the offsets of these small
                // images stay below it.
                offset |= 0x80000000;
            }
            head.putInt(offset);
            body.write(packed, 0, n);
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(head.array(), 0, head.capacity());
        all.write(body.toByteArray(), 0, body.size());
        return all.toByteArray();
    }

    /** A PBP: magic, version, eight sub-file offsets, PARAM.SFO first. */
    static byte[] pbp(byte[] sfo) {
        byte[] icon = "icon".getBytes();
        // The header is 0x28 bytes: magic, version and eight offsets, the first of which,
        // PARAM.SFO, is 0x28 itself.
        ByteBuffer b = le(0x28 + sfo.length + icon.length).put(new byte[]{0, 'P', 'B', 'P'}).putInt(0x10000).putInt(0x28);
        // The second offset points to the icon right after the SFO, and offsets three to eight all
        // point to the end, so those sub-files are empty.
        for (int i = 1; i < 8; i++) b.putInt(0x28 + sfo.length + (i == 1 ? 0 : icon.length));
        return b.put(sfo).put(icon).array();
    }
}
