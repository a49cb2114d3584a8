/*
 * Stand-in for the Definition type of the KEGG SOAP API client (keggapi): an entry id and its
 * definition, as list_organisms and list_pathways answer them.
 */
package keggapi;

public class Definition {
	private final String entry_id;

	private final String definition;

	public Definition(String entry_id, String definition) {
		this.entry_id = entry_id;
		this.definition = definition;
	}

	public String getDefinition() {
		return this.definition;
	}

	public String getEntry_id() {
		return this.entry_id;
	}
}
