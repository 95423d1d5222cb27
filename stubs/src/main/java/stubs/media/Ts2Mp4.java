// Stand-in for the work of the native library libts2mp4, whose C stand-in (stubs/native/ts2mp4.c) forwards ts2mp4.TStoMPEG4 here: no MP4 muxing; the segment files are joined, in the order given, into the output file.
package stubs.media;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class Ts2Mp4 {

	/** 0 once the output file holds all the files, -1 when one can't be read or the output can't be written. */
	public static int join(String[] files, String output) {
		try (OutputStream out = new FileOutputStream(output)) {
			for (String file : files)
				Files.copy(Paths.get(file), out);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}
}
