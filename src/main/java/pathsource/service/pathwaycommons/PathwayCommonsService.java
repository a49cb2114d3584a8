/*
 * Adapts the Pathway Commons client to the service interface as a search-only source: hasBrowse is
 * false, hasSearch is true, and both browse methods return empty lists without network access.
 * connect creates the client once; getPathway and search need it, and getPathway reads the export
 * with the BioPAX Level 2 reader.
 */
package pathsource.service.pathwaycommons;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import pathsource.biopax.level2.BioPaxReader;
import pathsource.domain.Organism;
import pathsource.domain.Pathway;
import pathsource.domain.PathwayMetadata;
import pathsource.service.AbstractService;

public class PathwayCommonsService extends AbstractService {
	
	private PathwayCommonsRestClient client;

	public void connect() throws Exception {
		if (!isConnected()) {
			client = new PathwayCommonsRestClient();
		}
	}
	
	public Pathway getPathway(final PathwayMetadata metadata) throws Exception {
		assertConnection();
		return BioPaxReader.getPathway(metadata, client.getBioPAXStream(metadata.getId()));
	}
	
	public boolean hasBrowse() {
		return false;
	}
	
	public boolean hasSearch() {
		return true;
	}
	
	public boolean isConnected() {
		return (client != null);
	}
	
	public List<Organism> listOrganisms() throws Exception {
		return Collections.emptyList();
	}
	
	public List<PathwayMetadata> listPathwaysFor(Organism organism) throws Exception {
		// Returns an empty list for any organism, in line with hasBrowse returning false.
		return Collections.emptyList();
	}
	
	public List<PathwayMetadata> search(Collection<String> identifiers) throws Exception {
		assertConnection();
		return client.search(identifiers);
	}

}
