/*
 * Stand-in for the PathwayElementRelation type of the KEGG SOAP API client (keggapi): a relation
 * of a pathway's KGML.
 */
package keggapi;

public class PathwayElementRelation {
	private final int element_id1;

	private final int element_id2;

	private final String type;

	private final Subtype[] subtypes;

	public PathwayElementRelation(int element_id1, int element_id2, String type, Subtype[] subtypes) {
		this.element_id1 = element_id1;
		this.element_id2 = element_id2;
		this.type = type;
		this.subtypes = subtypes;
	}

	public int getElement_id1() {
		return this.element_id1;
	}

	public int getElement_id2() {
		return this.element_id2;
	}

	public Subtype[] getSubtypes() {
		return this.subtypes;
	}

	public String getType() {
		return this.type;
	}
}
