/*
 * Models a directed link between two entities, with an optional name and description and with sets
 * of publication and source labels. Equality and hashing use only the two endpoints, in order. A
 * link from A to B therefore equals any other link from A to B, whatever their names or sources,
 * but differs from a link from B to A.
 */
package pathsource.domain;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Relationship {
	private final Entity entityA;

	private final Entity entityB;

	private String name;

	private String description;

	private final Set<String> publications;

	/**
	 * Labels of the services that reported this link; being a set, a repeated source is kept once.
	 */
	private final Set<String> sources;

	public Relationship(Entity entityA, Entity entityB) {
		this.entityA = entityA;
		this.entityB = entityB;

		this.publications = new HashSet<String>();
		this.sources = new HashSet<String>();
	}

	public void addPublication(String publication) {
		this.publications.add(publication);
	}

	public void addPublications(Collection<String> publications) {
		this.publications.addAll(publications);
	}

	public void addSource(String source) {
		this.sources.add(source);
	}

	public void addSources(Collection<String> sources) {
		this.sources.addAll(sources);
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
		Relationship other = (Relationship)obj;

		// TODO: consider reverse order as well

		if (!this.entityA.equals(other.entityA)) {
			return false;
		}
		if (!this.entityB.equals(other.entityB)) {
			return false;
		}

		return true;
	}

	public String getDescription() {
		return this.description;
	}

	public Entity getEntityA() {
		return this.entityA;
	}

	public Entity getEntityB() {
		return this.entityB;
	}

	public String getName() {
		return this.name;
	}

	public Collection<String> getPublications() {
		return this.publications;
	}

	public Collection<String> getSources() {
		return this.sources;
	}

	@Override
	public int hashCode() {
		final int prime = 31;

		int result = 1;
		// Order matters here as it does in equals: the first endpoint is multiplied by 31 once
		// more than the second, so swapping endpoints generally changes the hash.
		result = prime * result + this.entityA.hashCode();
		result = prime * result + this.entityB.hashCode();

		return result;
	}

	public boolean isUniProtPPI() {
		// Both endpoints must be present and each must carry a UniProt identifier; if either is
		// missing on either side, the result is false.
		if (this.entityA != null && this.entityB != null
				&& this.entityA.hasUniProtId() && this.entityB.hasUniProtId()) {
			return true;
		}
		return false;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return this.entityA + "->" + this.entityB;
	}
}
