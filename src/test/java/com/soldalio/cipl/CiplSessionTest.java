/*
 * Drives one CiplSession, named "s1", over a CiplStub: each test calls one group of session
 * methods and checks the result codes and the values read back. The later tests check the rules
 * CiplSession keeps: scans refused without a cache path, zero or null from failed reads, and empty
 * output. The stub keeps its state per session name, so a second session on the same stub starts
 * empty.
 */
package com.soldalio.cipl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * @brief Each job of CiplSession, over the stand-in engine, then the rules that CiplSession holds.
 **/
public class CiplSessionTest {

	private static final CiplError OK = CiplError.CI_SUCCESS;

	/**
	 * Gives each test a new folder, used as the cache path and for snapshot files.
	 */
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	/**
	 * JUnit builds a new test object for each test method, so every test starts with a new stub
	 * and session; both use '\\' as the escape character, so values split and unescape as they
	 * were sent.
	 */
	private CiplStub m_cipl = new CiplStub('\\');
	private CiplSession m_session = new CiplSession("s1", m_cipl, '\\');

	/**
	 * Copies the parts into an array so that assertArrayEquals can compare them all in one call.
	 */
	private String[] services(CSplitBlob blob) {
		String[] parts = new String[blob.getCount()];
		for (int i = 0; i < parts.length; i++)
			parts[i] = blob.getPart(i);
		return parts;
	}

	@Test
	public void openAndCloseSource() {
		assertEquals(OK, m_session.openSource("ginga NCLua", "/media/a b.lua"));
		assertEquals(OK, m_session.closeSource());
		// The stub fails a close when no source is open, so the second close answers CI_EFAIL.
		assertEquals(CiplError.CI_EFAIL, m_session.closeSource());
	}

	@Test
	public void surfaceAndGingaDisplayWindow() {
		assertEquals(OK, m_session.setSurface(new Object()));
		assertEquals(OK, m_session.setObject("ginga display window", new Object()));
	}

	@Test
	public void playback() {
		m_session.openSource("video", "a.ts");
		assertEquals(OK, m_session.play());
		assertEquals(OK, m_session.pause());
		assertEquals(OK, m_session.resume());
		assertEquals(OK, m_session.stop());
	}

	@Test
	public void startAndStopById() {
		// The stub's stop by id removes the id, so the second start and stop of "record" also
		// succeed.
		assertEquals(OK, m_session.start("record", "1 2"));
		assertEquals(OK, m_session.stop("record"));
		assertEquals(OK, m_session.start("record"));
		assertEquals(OK, m_session.stop("record"));
	}

	@Test
	public void frequencyScanAndRescan() {
		m_session.setCachePath(m_folder.getRoot().getPath());
		// The stub steps from 100 to 112 by 6, which finds 100, 106 and 112.
		assertEquals(OK, m_session.startScanFrequency(100, 112, 6));
		assertEquals(OK, m_session.startReScanFrequency(109, 115, 3));
		// The rescan finds 109, 112 and 115; 112 is already in the list, so only 109 and 115 are
		// added after it.
		assertArrayEquals(new String[] { "100", "106", "112", "109", "115" }, services(m_session.show("tssi")));
	}

	@Test
	public void regionScanAndRescan() {
		m_session.setCachePath(m_folder.getRoot().getPath());
		assertEquals(OK, m_session.startScanRegion(3, 1));
		assertEquals(OK, m_session.startReScanRegion(4, 2));
		assertArrayEquals(new String[] { "region 3 1", "region 4 2" }, services(m_session.show("tssi")));
	}

	@Test
	public void fileScanAndStopScan() {
		m_session.openSource("video", "a.ts");
		assertEquals(OK, m_session.startScanFile());
		assertArrayEquals(new String[] { "a.ts" }, services(m_session.show("tssi")));
		assertEquals(OK, m_session.stopScan());
	}

	@Test
	public void storeAndRestoreScan() {
		m_session.setCachePath(m_folder.getRoot().getPath());
		m_session.startScanRegion(3, 1);
		assertEquals(OK, m_session.storeScan());
		// "s2" has its own empty state in the same stub; it gets the services only by reading the
		// file that storeScan wrote in the shared folder.
		CiplSession other = new CiplSession("s2", m_cipl, '\\');
		other.setCachePath(m_folder.getRoot().getPath());
		assertEquals(OK, other.restoreScan());
		assertArrayEquals(new String[] { "region 3 1" }, services(other.show("tssi")));
	}

	@Test
	public void waitForEvents() {
		m_session.openSource("video", "a.ts");
		assertEquals(OK, m_session.waitFor("open"));
		// The first wait used up the only "open" event, so this wait finds none.
		assertEquals(CiplError.CI_ETIMEOUT, m_session.waitFor("open", 1));
	}

	@Test
	public void select() {
		assertEquals(OK, m_session.select("tuner", 2));
	}

	@Test
	public void integerProperties() {
		assertEquals(OK, m_session.setValue("volume", 5));
		assertEquals(OK, m_session.adjustValue("volume", -2));
		assertEquals(Integer.valueOf(3), m_session.getValue("volume"));
		assertArrayEquals(new int[] { 1, 0, 16 }, m_session.getRange("criteria"));
	}

	@Test
	public void stringPropertiesComeBackWhole() {
		assertEquals(OK, m_session.setString("name", "a\tb\\c"));
		assertEquals("a\tb\\c", m_session.getString("name"));
	}

	@Test
	public void arrayProperties() {
		assertEquals(OK, m_session.setArray("list", "1 2\t3"));
		assertEquals("1 2\t3", m_session.getArray("list"));
	}

	@Test
	public void snapshotWritesTheFile() throws Exception {
		File image = new File(m_folder.getRoot(), "shot.png");
		m_session.openSource("video", "a.ts");
		assertEquals(OK, m_session.snapshot(image.getPath(), "main"));
		// ImageIO.read returns null when it finds no readable image, so a non-null result shows a
		// PNG was written.
		assertTrue(ImageIO.read(image) != null);
		assertEquals(OK, m_session.snapshot(image.getPath()));
	}

	@Test
	public void showBothForms() {
		m_session.setString("name", "a\tb");
		assertArrayEquals(new String[] { "set name a\tb" }, services(m_session.show("output")));
		// The "show output" part is the earlier call, which the stub recorded after answering it.
		assertArrayEquals(new String[] { "set name a\tb", "show output" }, services(m_session.show("output", "all")));
	}

	@Test
	public void signalTest() {
		assertEquals(OK, m_session.startSignalTest(1, 22));
		assertEquals(OK, m_session.stopSignalTest());
	}

	@Test
	public void executePassesRawCommand() {
		// The raw reply holds the result code as text and an empty value.
		assertArrayEquals(new String[] { "0", "" }, m_session.execute("set name b c"));
		assertEquals("b c", m_session.getString("name"));
	}

	private void assertScansRefused() {
		assertEquals(CiplError.CI_EACCESSDENIED, m_session.startScanFrequency(100, 112, 6));
		assertEquals(CiplError.CI_EACCESSDENIED, m_session.startReScanFrequency(100, 112, 6));
		assertEquals(CiplError.CI_EACCESSDENIED, m_session.startScanRegion(3, 1));
		assertEquals(CiplError.CI_EACCESSDENIED, m_session.startReScanRegion(3, 1));
		assertEquals(CiplError.CI_EACCESSDENIED, m_session.storeScan());
		assertEquals(CiplError.CI_EACCESSDENIED, m_session.restoreScan());
	}

	@Test
	public void scansNeedCachePathUntilCloseSource() {
		assertScansRefused();
		// A refused command is not recorded, so the output is empty, and show then answers null.
		assertNull(m_session.show("output"));
		m_session.setCachePath(m_folder.getRoot().getPath());
		m_session.openSource("video", "a.ts");
		m_session.closeSource();
		assertScansRefused();
	}

	@Test
	public void failedReadsAnswerZeroOrNull() {
		// A failed integer read answers 0, whereas failed range and string reads answer null.
		assertEquals(Integer.valueOf(0), m_session.getValue("missing"));
		assertNull(m_session.getRange("missing"));
		assertNull(m_session.getString("missing"));
	}

	@Test
	public void showEmptyOutput() {
		assertNull(m_session.show("tssi"));
		// Unlike the one-argument form, the "all" form answers an empty blob with no parts.
		assertEquals(0, m_session.show("tssi", "all").getCount());
	}

	@Test
	public void setObjectOtherPropertyAnswersNull() {
		// Only the "ginga display window" property is tested to succeed; another name answers null
		// rather than an error code.
		assertNull(m_session.setObject("other", new Object()));
	}

	@Test
	public void getErrorUnknownCode() {
		// 99 matches no code and "x" is not a number; both give CI_EFAIL.
		assertEquals(CiplError.CI_EFAIL, CiplError.getError("99"));
		assertEquals(CiplError.CI_EFAIL, CiplError.getError("x"));
	}
}
