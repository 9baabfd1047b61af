// Stand-in for the maker's utility library cat.lib (not to be had): MD5 and the score encoding
// that the records server reads back (recordsweb2.ServidorRecords has the other side).
package cat.lib.cript;

import cat.lib.errors.ErrorEx;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CriptUtils {

	/** Cada caracter es desplaça dins el llibre segons la seva posicio. */
	public static final String LLIBRE = "q7w0e3r9t1y8u2i6o4p5";

	public static String md5Cript(String text){
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, md5));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String bookCript(String text, ErrorEx error){
		StringBuilder res = new StringBuilder();
		for (int cont = 0; cont < text.length(); cont++) {
			int pos = LLIBRE.indexOf(text.charAt(cont));
			if (pos < 0) {
				error.setError("CRIPT_ERROR", "CHAR: " + text.charAt(cont));
				return null;
			}
			res.append(LLIBRE.charAt((pos + cont + 1) % LLIBRE.length()));
		}
		return res.toString();
	}
}
