/*
 * Builds in memory everything an LmsStub is given to serve: categories and units with their zips,
 * PNG images, per-unit string files per language, and a unit-names file. addTo() registers all of
 * it on the stub. Each unit gets a fresh zip from unitZip() with the same entries. The videos in
 * it are passed through the app's AES-CTR decryptor, so the app's own decryption gives the plain
 * bytes back. The PNGs are encoded by hand from raw pixel rows with java.util.zip, without an
 * image library.
 */
package com.velbetec.speechtrainer.sp_new_client;

import com.velbetec.encrypt.AesCtrDecryptor;

import lms.stub.LmsStub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The catalogue the LMS stand-in serves to the app's runs: two categories of lesson units, the
 * first unit of each free and the others behind the licence. Each unit zip holds the files its
 * builder reads and its videos stored encrypted ("listen.mp4.enc" for the preview, "o1.mp4.enc"
 * for the model speaker's first answer, ...). The remote strings give each unit's sentences in the
 * example's languages, and the units' names.
 */
public final class ExampleCatalog {

    /** The preview video's plain bytes, as the local file server must hand them out. */
    public static final byte[] LISTEN_VIDEO = "listen video of a unit".getBytes(StandardCharsets.UTF_8);

    /**
     * Category ids. The unit ids below are 1xx for units under EVERYDAY and 2xx for units under
     * TRAVEL.
     */
    public static final long EVERYDAY = 1, TRAVEL = 2;
    public static final long GREETINGS = 101, SMALL_TALK = 102, AIRPORT = 201, HOTEL = 202;

    private ExampleCatalog() {
    }

    public static void addTo(LmsStub lms) throws IOException {
        lms.addCategory(EVERYDAY, "Everyday English", 1);
        lms.addUnit(EVERYDAY, GREETINGS, "Greetings", "SpeakV3", unitZip());
        lms.addUnit(EVERYDAY, SMALL_TALK, "Small talk", "SpeakV3", unitZip());
        lms.addCategory(TRAVEL, "Travel", 1);
        lms.addUnit(TRAVEL, AIRPORT, "At the airport", "SpeakV3", unitZip());
        lms.addUnit(TRAVEL, HOTEL, "At the hotel", "SpeakV3", unitZip());
        // Image paths are built from the ids, e.g. category 1 gets images/category-1.png.
        lms.putFile("images/category-" + EVERYDAY + ".png", png(0x2E75B6));
        lms.putFile("images/category-" + TRAVEL + ".png", png(0x70AD47));
        for (long unit : new long[] {GREETINGS, SMALL_TALK, AIRPORT, HOTEL}) {
            lms.putFile("images/unit-" + unit + ".png", png(0xF28C28));
            for (String[] language : TRANSLATIONS) {
                // Twelve slots hold six id/text pairs. For German, slot 0 gets "1" and slot 1 gets
                // language[1], "Hallo, wie geht es dir?", up to slot 10 "6" and slot 11 "Müde".
                String[] idsAndTexts = new String[12];
                for (int i = 0; i < 6; i++) {
                    idsAndTexts[2 * i] = Integer.toString(i + 1);
                    idsAndTexts[2 * i + 1] = language[i + 1];
                }
                // For example, unit 101 in German gives strings/101/Strings-de.xml.
                lms.putFile("strings/" + unit + "/Strings-" + language[0] + ".xml", strings(idsAndTexts));
            }
        }
        lms.putFile("strings/UnitNames-vi.xml", strings("101", "Greetings", "102", "Small talk", "201", "At the airport",
                "202", "At the hotel"));
    }

    /** The unit strings (ids 1 to 6) in the example's languages, as the LMS serves them. */
    private static final String[][] TRANSLATIONS = {
        {"de", "Hallo, wie geht es dir?", "Gut, danke.", "Nicht schlecht.", "Was antwortet sie?", "Gut", "Müde"},
        {"fr", "Bonjour, comment ça va ?", "Bien, merci.", "Pas mal.", "Que répond-elle ?", "Bien", "Fatiguée"},
        {"es", "Hola, ¿cómo estás?", "Bien, gracias.", "No está mal.", "¿Qué responde ella?", "Bien", "Cansada"},
    };

    /** A strings file: each id followed by its text. */
    static byte[] strings(String... idsAndTexts) {
        // Ids and texts go in as they are, with no XML escaping, so a text must not contain < or
        // &. The arguments must come in pairs; an odd count runs past the array's end.
        StringBuilder xml = new StringBuilder("<Strings>");
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            xml.append("<String id=\"").append(idsAndTexts[i]).append("\">").append(idsAndTexts[i + 1]).append("</String>");
        }
        return xml.append("</Strings>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The XML files point into Strings.xml by id. For example, the quiz question uses string 4 and
     * its answers use 5 and 6, and the dialog root uses 1 with options 2 and 3.
     */
    static byte[] unitZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "InteractiveDialog.xml", ("<InteractiveDialog>\n"
                    + "  <DeviceRootNode video=\"d1.mp4\" startSnapshot=\"d1.png\" sentenceStringId=\"1\">\n"
                    + "    <UserOption optionNodeId=\"1\" sentenceStringId=\"2\" video=\"o1.mp4\"/>\n"
                    + "    <UserOption optionNodeId=\"2\" sentenceStringId=\"3\" video=\"o2.mp4\"/>\n"
                    + "  </DeviceRootNode>\n"
                    + "</InteractiveDialog>\n").getBytes(StandardCharsets.UTF_8));
            put(zip, "Listen.xml", ("<Listen video=\"listen.mp4\">\n"
                    + "  <Subtitle speakerIndex=\"1\" subtitleMilisecondsOffset=\"0\" subtitleStringId=\"1\"/>\n"
                    + "  <Subtitle speakerIndex=\"2\" subtitleMilisecondsOffset=\"1500\" subtitleStringId=\"2\"/>\n"
                    + "</Listen>\n").getBytes(StandardCharsets.UTF_8));
            put(zip, "Quiz.xml", ("<Quiz>\n  <Question questionId=\"1\" questionStringId=\"4\" aboutSentenceId=\"2\">\n"
                    + "    <Answer answerTextId=\"5\"/>\n    <Answer answerTextId=\"6\"/>\n  </Question>\n</Quiz>\n")
                    .getBytes(StandardCharsets.UTF_8));
            put(zip, "Vocabulary.xml", ("<Vocabulary>\n  <Word id=\"1\" text=\"hello\">\n"
                    + "    <ReferredSentence sentenceId=\"2\" wordIndexes=\"0\"/>\n  </Word>\n</Vocabulary>\n")
                    .getBytes(StandardCharsets.UTF_8));
            put(zip, "Strings.xml", ("<Strings>\n  <String id=\"1\">Hello, how are you?</String>\n"
                    + "  <String id=\"2\">Fine, thank you.</String>\n  <String id=\"3\">Not bad.</String>\n"
                    + "  <String id=\"4\">What does she answer?</String>\n  <String id=\"5\">Fine</String>\n"
                    + "  <String id=\"6\">Tired</String>\n</Strings>\n").getBytes(StandardCharsets.UTF_8));
            put(zip, "d1.png", png(0x7F7F7F));
            // The preview is encrypted from LISTEN_VIDEO, so a test can compare what is served
            // with those bytes. Each other video holds its own name plus " of a unit".
            put(zip, "listen.mp4.enc", encrypted("listen.mp4", LISTEN_VIDEO));
            for (String video : new String[] {"d1.mp4", "o1.mp4", "o2.mp4"}) {
                put(zip, video + ".enc", encrypted(video, (video + " of a unit").getBytes(StandardCharsets.UTF_8)));
            }
        }
        return bytes.toByteArray();
    }

    /** AES-CTR is its own inverse: the app's decryptor, run over plain bytes, gives the stored ones. */
    private static byte[] encrypted(String name, byte[] plain) {
        // update() changes the array in place and that array is returned, so a clone keeps the
        // caller's array, LISTEN_VIDEO included, unchanged.
        byte[] stored = plain.clone();
        AesCtrDecryptor cipher = new AesCtrDecryptor();
        // The cipher is set up with the video's name, without the .enc suffix, before update()
        // runs over the bytes.
        cipher.decrypt(new File(name));
        cipher.update(stored, 0, stored.length);
        return stored;
    }

    /** A 64x48 picture of one colour. */
    private static byte[] png(int rgb) throws IOException {
        // Raw image rows: each of the 48 rows starts with filter byte 0 (none), followed by 64
        // pixels of 3 bytes. That makes 48 × (1 + 192) = 9264 bytes.
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        for (int y = 0; y < 48; y++) {
            rows.write(0);
            for (int x = 0; x < 64; x++) {
                // write(int) keeps only the low 8 bits, so the three shifts give red, green and
                // blue in turn.
                rows.write(rgb >> 16);
                rows.write(rgb >> 8);
                rows.write(rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The eight-byte PNG signature every file must start with.
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // IHDR is 13 bytes: width 64 and height 48 as big-endian ints, bit depth 8, colour type 2
        // (RGB), then the compression, filter and interlace methods, all 0.
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(64).putInt(48).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // DeflaterOutputStream writes zlib-wrapped data, the form IDAT needs. Closing it in the
        // try finishes the stream before data is read.
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(data)) {
            deflate.write(rows.toByteArray());
        }
        chunk(png, "IDAT", data.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    /**
     * A chunk is its data length, its type, its data, then a CRC-32 over type and data but not the
     * length. ByteBuffer writes both ints big-endian by default.
     */
    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(type.getBytes(StandardCharsets.US_ASCII));
        png.write(data);
        // The CRC's unsigned 32-bit value is cast to int; putInt still writes the same four bytes.
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static void put(ZipOutputStream zip, String name, byte[] content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content);
        zip.closeEntry();
    }
}
