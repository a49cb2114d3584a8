/*
 * Pairs a source's organism id with its display name, which toString returns; neither can change.
 */
package pathsource.domain;

public class Organism {
	private final String id;

	private final String name;

	public Organism(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	@Override
	public String toString() {
		return this.name;
	}
}
