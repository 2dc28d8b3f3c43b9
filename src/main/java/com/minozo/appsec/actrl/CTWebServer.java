package com.minozo.appsec.actrl;

/**
 * The identifier becomes the Resource target and the uri becomes its name.
 */
public class CTWebServer extends Resource  {

	/** Constructor
	 * 
	 * @param identifier
	 * @param uri
	 */
	public CTWebServer(String identifier, String uri) {
		super(identifier, uri);
	}
	
}
