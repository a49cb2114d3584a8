/*
 * Holds one pathway as sets of entities, relationships between them and publication identifiers,
 * plus its metadata and the time the object was built. Callers create it from metadata and then
 * fill it through the add methods. The getters hand back the live sets, so later additions show up
 * in results fetched earlier. Identity rests on the metadata alone: equals, hashCode and toString
 * all defer to it, so two pathways with equal metadata are equal whatever their contents.
 */
package pathsource.domain;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Pathway {
	private final PathwayMetadata metadata;

	private final Set<Entity> entities;

	private final Set<Relationship> relationships;

	private final Set<String> publications;

	/**
	 * Set once in the constructor to the current time, so it records when this object was
	 * constructed.
	 */
	private final Date retrievalDate;

	public Pathway(PathwayMetadata metadata) {
		this.metadata = metadata;
		this.retrievalDate = new Date();

		// Hash sets collapse duplicates by the element types' equals; when an equal relationship
		// is added later, the one already held is kept and the new one is dropped.
		this.entities = new HashSet<Entity>();
		this.relationships = new HashSet<Relationship>();
		this.publications = new HashSet<String>();
	}

	public void addEntities(Collection<? extends Entity> entities) {
		this.entities.addAll(entities);
	}

	public void addEntity(Entity entity) {
		this.entities.add(entity);
	}

	public void addPublication(String publication) {
		this.publications.add(publication);
	}

	public void addPublications(Collection<String> publications) {
		this.publications.addAll(publications);
	}

	public void addRelationship(Relationship relationship) {
		this.relationships.add(relationship);
	}

	public void addRelationships(Collection<? extends Relationship> relationships) {
		this.relationships.addAll(relationships);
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
		Pathway other = (Pathway)obj;

		if (!this.metadata.equals(other.metadata)) {
			return false;
		}

		return true;
	}

	public Collection<Entity> getEntities() {
		return this.entities;
	}

	/**
	 * @return entities which have no relationships with others
	 */
	public Collection<Entity> getFreeEntities() {
		// Gathers every entity found at either end of any relationship, then removes them from a
		// copy of all entities. With no relationships, every entity is returned. The result is a
		// new set, detached from this pathway.
		Set<Entity> connectedEntities = new HashSet<Entity>();
		for (Relationship r : this.relationships) {
			connectedEntities.add(r.getEntityA());
			connectedEntities.add(r.getEntityB());
		}

		Set<Entity> freeEntities = new HashSet<Entity>();
		freeEntities.addAll(this.entities);
		freeEntities.removeAll(connectedEntities);

		return freeEntities;
	}

	public PathwayMetadata getMetadata() {
		return this.metadata;
	}

	public Collection<String> getPublications() {
		return this.publications;
	}

	public Collection<Relationship> getRelationships() {
		return this.relationships;
	}

	public Date getRetrievalDate() {
		return this.retrievalDate;
	}

	@Override
	public int hashCode() {
		final int prime = 31;

		int result = 1;
		result = prime * result + this.metadata.hashCode();

		return result;
	}

	@Override
	public String toString() {
		return this.metadata.toString();
	}

}
