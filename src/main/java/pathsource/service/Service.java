/*
 * Contract for a pathway source: connect first, then browse organisms and their pathways, or fetch
 * a pathway by metadata or id; search is meant for sources whose hasSearch returns true.
 */
package pathsource.service;

import java.util.Collection;
import java.util.List;

import pathsource.domain.Organism;
import pathsource.domain.Pathway;
import pathsource.domain.PathwayMetadata;

public interface Service {

	void connect() throws Exception;

	Pathway getPathway(PathwayMetadata metadata) throws Exception;

	Pathway getPathway(String id) throws Exception;

	boolean hasBrowse();

	boolean hasSearch();

	boolean isConnected();

	List<Organism> listOrganisms() throws Exception;

	List<PathwayMetadata> listPathwaysFor(Organism organism) throws Exception;

	List<PathwayMetadata> search(Collection<String> identifiers) throws Exception;
}
