// Stand-in for the maker's utility library cat.lib (not to be had): paths and URLs.
package cat.lib.files;

public class FileUtils {

	public static String concatFolder(String folder, String name){
		return folder.endsWith("/") ? folder + name : folder + "/" + name;
	}
}
