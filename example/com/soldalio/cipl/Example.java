package com.soldalio.cipl;

/**
 * @brief Example of a caller: scans a frequency range over a media file and prints the services.
 * 
 * Arguments: a media file and a cache folder. The engine here is the stand-in CiplStub.
 **/
public class Example {

	public static void main(String[] args) {
		CiplSession session = new CiplSession("example", new CiplStub('\\'), '\\');
		session.openSource("video", args[0]);
		// Scans are refused with CI_EACCESSDENIED until a cache path is set.
		session.setCachePath(args[1]);
		// With CiplStub, 473 to 491 in steps of 6 finds four services: 473, 479, 485 and 491.
		session.startScanFrequency(473, 491, 6);
		session.storeScan();
		CSplitBlob services = session.show("tssi");
		for (int i = 0; i < services.getCount(); i++)
			System.out.println(services.getPart(i));
	}
}
