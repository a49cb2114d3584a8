/*
 * Stand-in for the service locator of the KEGG SOAP API client (keggapi). The KEGG SOAP API was
 * shut down; the port it hands out answers from the folder of KEGG data that the system property
 * keggapi.data names.
 */
package keggapi;

import java.io.File;

public class KEGGLocator {

	public KEGGPortType getKEGGPort() {
		String data = System.getProperty("keggapi.data");
		if (data == null) {
			throw new IllegalStateException("The system property keggapi.data names no folder of KEGG data.");
		}
		return new KEGGPortType(new File(data));
	}
}
