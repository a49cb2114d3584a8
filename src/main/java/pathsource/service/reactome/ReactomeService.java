/*
 * Adapts a Reactome client to the service interface, supporting both browsing and search, and
 * reads pathways with the BioPAX Level 3 reader. connect creates the client once. Each data method
 * calls assertConnection and then delegates to the client, which stays null until connect runs.
 */
package pathsource.service.reactome;

import java.util.Collection;
import java.util.List;

import pathsource.biopax.level3.BioPaxReader;
import pathsource.domain.Organism;
import pathsource.domain.Pathway;
import pathsource.domain.PathwayMetadata;
import pathsource.service.AbstractService;

public class ReactomeService extends AbstractService {
	
	private ReactomeRestClient client;

	public void connect() throws Exception {
		if (!isConnected()) {
			client = new ReactomeRestClient();
		}
	}
	
	public Pathway getPathway(final PathwayMetadata metadata) throws Exception {
		assertConnection();
		// The metadata id from listPathwaysFor or search is passed unchanged as the export id.
		return BioPaxReader.getPathway(metadata, client.getBioPAXStream(metadata.getId()));
	}
	
	public boolean hasSearch() {
		return true;
	}
	
	public boolean isConnected() {
		return (client != null);
	}
	
	public List<Organism> listOrganisms() throws Exception {
		assertConnection();
		return client.listOrganisms();
	}
	
	public List<PathwayMetadata> listPathwaysFor(Organism organism) throws Exception {
		assertConnection();
		return client.listPathwaysFor(organism);
	}
	
	public List<PathwayMetadata> search(Collection<String> identifiers) throws Exception {
		assertConnection();
		return client.search(identifiers);
	}

}
