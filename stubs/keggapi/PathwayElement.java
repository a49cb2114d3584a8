/*
 * Stand-in for the PathwayElement type of the KEGG SOAP API client (keggapi): an entry of a
 * pathway's KGML.
 */
package keggapi;

public class PathwayElement {
	private final int element_id;

	private final String type;

	private final String[] names;

	private final int[] components;

	public PathwayElement(int element_id, String type, String[] names, int[] components) {
		this.element_id = element_id;
		this.type = type;
		this.names = names;
		this.components = components;
	}

	public int[] getComponents() {
		return this.components;
	}

	public int getElement_id() {
		return this.element_id;
	}

	public String[] getNames() {
		return this.names;
	}

	public String getType() {
		return this.type;
	}
}
