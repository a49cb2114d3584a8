/*
 * Ties an identifier to one of four outside databases. The constructor is private, so instances
 * come only from the four static factories. Each Database constant carries a display name that
 * toString returns, such as "ChEBI" for CHEBI, while Entity.hasUniProtId compares the constant
 * itself.
 */
package pathsource.domain;

/**
 * An identifier of an entity in an outside database.
 */
public class Reference {

	public enum Database {
		CAS("CAS"), CHEBI("ChEBI"), REFSEQ("RefSeq"), UNIPROT("UniProt");

		private final String name;

		private Database(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return this.name;
		}
	}

	public static Reference newCAS(String id) {
		return new Reference(Database.CAS, id);
	}

	public static Reference newChEBI(String id) {
		return new Reference(Database.CHEBI, id);
	}

	public static Reference newRefSeq(String id) {
		return new Reference(Database.REFSEQ, id);
	}

	public static Reference newUniProt(String id) {
		return new Reference(Database.UNIPROT, id);
	}

	private final Database database;

	private final String id;

	private Reference(Database database, String id) {
		this.database = database;
		this.id = id;
	}

	public Database getDatabase() {
		return this.database;
	}

	public String getId() {
		return this.id;
	}
}
