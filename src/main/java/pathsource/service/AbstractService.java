/*
 * Gives services shared defaults. Browsing is on. Search is off and throws
 * UnsupportedOperationException. Fetching by id wraps the id in fresh metadata. A guard rejects
 * calls made before isConnected reports true.
 */
package pathsource.service;

import java.util.Collection;
import java.util.List;

import pathsource.domain.Pathway;
import pathsource.domain.PathwayMetadata;

public abstract class AbstractService implements Service {

	@Override
	public Pathway getPathway(String id) throws Exception {
		return this.getPathway(new PathwayMetadata(id));
	}

	@Override
	public boolean hasBrowse() {
		return true;
	}

	@Override
	public boolean hasSearch() {
		return false;
	}

	@Override
	public List<PathwayMetadata> search(Collection<String> identifiers) throws Exception {
		throw new UnsupportedOperationException();
	}

	protected void assertConnection() {
		if (!this.isConnected()) {
			throw new IllegalStateException("Service has not been connected.");
		}
	}

}
