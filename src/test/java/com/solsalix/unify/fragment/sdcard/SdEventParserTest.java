package com.solsalix.unify.fragment.sdcard;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdEventParserTest {

	/** The camera's sd_list_file payload: Base64 of compressed JSON whose "data" list holds the events. */
	@Test
	public void unzipEventsReadsCompressedEventList() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(bytes);
		gz.write("{\"data\":[{\"type\":\"motion\",\"num\":2},{\"type\":\"sound\",\"num\":1}]}".getBytes("UTF-8"));
		gz.close();
		ArrayList<HashMap<String, Object>> events = EventParser.unzipEvents(Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
		assertEquals(2, events.size());
		assertEquals("sound", events.get(1).get("type"));
	}

	@Test
	public void unzipEventsGivesEmptyListForBrokenPayload() {
		assertEquals(0, EventParser.unzipEvents("not-compressed").size());
	}
}
