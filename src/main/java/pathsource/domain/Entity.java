/*
 * Holds one node of a pathway: an id fixed at construction, plus a name, description, aliases and
 * outside-database reference that may be set later, and a set of component entities for groups.
 * Equality and hash depend on the id alone, so an entity with the same id as one already in a set
 * or map counts as that one, whatever its name. A component added twice with the same id is kept
 * once. A null id makes equals and hashCode throw NullPointerException.
 */
package pathsource.domain;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Entity {
	private final String id;

	private String name;

	private String description;

	private String aliases;

	private Reference reference;

	private final Set<Entity> components;

	public Entity(String id) {
		this.id = id;

		this.components = new HashSet<Entity>();
	}

	public void addComponent(Entity component) {
		this.components.add(component);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		Entity other = (Entity)obj;

		if (!this.id.equals(other.id)) {
			return false;
		}

		return true;
	}

	public String getAliases() {
		return this.aliases;
	}

	public Collection<Entity> getComponents() {
		return this.components;
	}

	public String getDescription() {
		return this.description;
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public Reference getReference() {
		return this.reference;
	}

	@Override
	public int hashCode() {
		final int prime = 31;

		int result = 1;
		result = prime * result + this.id.hashCode();

		return result;
	}

	/**
	 * False when no reference has been set, and also when the reference points at any database
	 * other than UniProt.
	 */
	public boolean hasUniProtId() {
		return this.reference != null && this.reference.getDatabase() == Reference.Database.UNIPROT;
	}

	public void setAliases(String aliases) {
		this.aliases = aliases;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setReference(Reference reference) {
		this.reference = reference;
	}

	/**
	 * The id stands in for a missing name, so printing an entity never yields "null".
	 */
	@Override
	public String toString() {
		return (this.name == null) ? this.id : this.name;
	}
}
