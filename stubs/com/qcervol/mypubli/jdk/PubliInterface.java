// Plain stand-in for the ad library com.qcervol.mypubli (not to be had; it shows no ads):
// what the library asks of the app that holds it.
package com.qcervol.mypubli.jdk;

public interface PubliInterface {

	void onHandle(AppParams sender, String action, String value);

	boolean needUpgrade();

	boolean upgradeAvailable();

	boolean newPackage(String packageName);

	boolean promoteApp(String packageName);
}
