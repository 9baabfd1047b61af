// Stand-in for the maker's utility library cat.lib (not to be had): numbers as text.
package cat.lib.utils;

public class NumberToString {

	public static String toString(long numero){
		return String.valueOf(numero);
	}
}
