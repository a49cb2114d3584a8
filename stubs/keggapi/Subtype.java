/*
 * Stand-in for the Subtype type of the KEGG SOAP API client (keggapi): a subtype of a KGML
 * relation.
 */
package keggapi;

public class Subtype {
	private final String relation;

	public Subtype(String relation) {
		this.relation = relation;
	}

	public String getRelation() {
		return this.relation;
	}
}
