// Stand-in for the maker's utility library cat.lib (not to be had): streams.
package cat.lib.utils;

import cat.lib.errors.ErrorEx;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

	public static String inputStreamToString(InputStream in, String charset, ErrorEx error){
		try {
			return new String(in.readAllBytes(), charset);
		} catch (IOException e) {
			error.setError("STREAM_ERROR", "EXCEPTION: " + e.getMessage());
			return null;
		}
	}
}
