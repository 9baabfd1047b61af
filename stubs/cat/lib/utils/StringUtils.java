// Stand-in for the maker's utility library cat.lib (not to be had): text helpers.
package cat.lib.utils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	public static final byte SUBST_ALL = 1;

	public static boolean isEmpty(String str){
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str){
		return !isEmpty(str);
	}

	public static String toLowerCase(String str){
		return str == null ? null : str.toLowerCase(Locale.ROOT);
	}

	/** Els primers caracters de str, fins a len. */
	public static String copy(String str, int len){
		return str.length() <= len ? str : str.substring(0, len);
	}

	/** Substitueix find per replace a partir de from: la primera vegada o totes (mode). */
	public static String substString(String str, String find, String replace, byte mode, int from, boolean caseSensitive){
		if (str == null || isEmpty(find)) return str;
		Matcher m = Pattern.compile(Pattern.quote(find), caseSensitive ? 0 : Pattern.CASE_INSENSITIVE).matcher(str.substring(from));
		String rep = Matcher.quoteReplacement(replace);
		return str.substring(0, from) + (mode == SUBST_ALL ? m.replaceAll(rep) : m.replaceFirst(rep));
	}
}
