/*
 * Identifies a pathway at a source by a fixed id, with a name and description that may be filled
 * in later. Equality and hash use the id only, so two lists of metadata are equal when their ids
 * match in order, which the Reactome test relies on when it compares browse and search results.
 * toString shows the name, or the id when no name is set.
 */
package pathsource.domain;

public class PathwayMetadata {
	private final String id;

	private String name;

	private String description;

	public PathwayMetadata(String id) {
		this.id = id;
	}

	public PathwayMetadata(String id, String name) {
		this.id = id;
		this.name = name;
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
		PathwayMetadata other = (PathwayMetadata)obj;

		if (!this.id.equals(other.id)) {
			return false;
		}

		return true;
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

	@Override
	public int hashCode() {
		final int prime = 31;

		int result = 1;
		result = prime * result + this.id.hashCode();

		return result;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return (this.name == null) ? this.id : this.name;
	}
}
