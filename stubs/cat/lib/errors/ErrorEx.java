// Stand-in for the maker's utility library cat.lib (not to be had): an error kept by the callee.
package cat.lib.errors;

public class ErrorEx {

	private String error = null;

	public void setError(String error, String... detalls){
		this.error = error + " " + String.join(" ", detalls);
	}

	public String getError(){
		return this.error;
	}
}
