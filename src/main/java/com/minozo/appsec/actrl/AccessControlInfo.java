package com.minozo.appsec.actrl;

/**
 * AppSec Access Control Information
 *
 */
public class AccessControlInfo  {

  public static final String NL = System.getProperty("line.separator");

  /**
   * The values come from the manifest of the enclosing jar; they are null when the manifest does
   * not set them.
   */
  private static Package p = AccessControlInfo.class.getPackage();

  /**
   *  Print some details about the version of this tool
   */
  public static void main(String[] args) {
	System.out.println(getTitle());
	System.out.println(getVendor());
	System.out.println(getVersion());
  }

  /**
   * @return Application name
   */
  public static String getTitle() {
	return p.getImplementationTitle();
  }

  /**
   * @return Application vendor
   */
  public static String getVendor() {
	return p.getImplementationVendor();
  }

  /**
   * @return Application version
   */
  public static String getVersion() {
	return p.getImplementationVersion();
  }
}
