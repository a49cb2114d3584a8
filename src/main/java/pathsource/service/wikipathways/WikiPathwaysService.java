/*
 * Adapts the WikiPathways client to the service interface, creating it in connect and delegating
 * organism listing, pathway listing and BioPAX retrieval to it. Pathways are read with the BioPAX
 * Level 3 reader, and each data method needs connect to have run first.
 */
package pathsource.service.wikipathways;

import java.util.List;

import pathsource.biopax.level3.BioPaxReader;
import pathsource.domain.Organism;
import pathsource.domain.Pathway;
import pathsource.domain.PathwayMetadata;
import pathsource.service.AbstractService;

/**
 * Uses REST API to browse WikiPathways.
 * 
 */
public class WikiPathwaysService extends AbstractService {
	
	private WikiPathwaysRestClient client;

	public void connect() throws Exception {
		if (!isConnected()) {
			client = new WikiPathwaysRestClient();
		}
	}
	
	public Pathway getPathway(PathwayMetadata metadata) throws Exception {
		assertConnection();
		return BioPaxReader.getPathway(metadata, client.getBioPAXStream(metadata.getId()));
	}
	
	public boolean isConnected() {
		return (client != null);
	}
	
	/**
	 * Fetches the organism list from the site on every call; nothing is cached.
	 */
	public List<Organism> listOrganisms() throws Exception {
		assertConnection();
		return client.listOrganisms();
	}
	
	@Override
	public List<PathwayMetadata> listPathwaysFor(Organism organism) throws Exception {
		assertConnection();
		return client.listPathwaysFor(organism);
	}
}
