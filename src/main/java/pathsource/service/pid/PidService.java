/*
 * Adapts the PID client to the service interface, creating it in connect and delegating browsing
 * and export retrieval to it; pathways are read with the BioPAX Level 2 reader. listOrganisms
 * offers one fixed organism, while getPathway and listPathwaysFor need connect to have run first.
 */
package pathsource.service.pid;

import java.util.Arrays;
import java.util.List;

import pathsource.biopax.level2.BioPaxReader;
import pathsource.domain.Organism;
import pathsource.domain.Pathway;
import pathsource.domain.PathwayMetadata;
import pathsource.service.AbstractService;

/**
 * Uses REST API to browse PID.
 * 
 */
public class PidService extends AbstractService {
	
	private PidRestClient client;

	public void connect() throws Exception {
		if (!isConnected()) {
			client = new PidRestClient();
		}
	}
	
	@Override
	public Pathway getPathway(final PathwayMetadata metadata) throws Exception {
		assertConnection();
		// getBioPAXStream returns null when the landing page has no BioPAX link, and that null is
		// handed straight to the reader.
		return BioPaxReader.getPathway(metadata, client.getBioPAXStream(metadata.getId()));
	}
	
	@Override
	public boolean isConnected() {
		return (client != null);
	}

	@Override
	public List<Organism> listOrganisms() throws Exception {
		return Arrays.asList(new Organism("9606", "Homo sapiens"));
	}

	@Override
	public List<PathwayMetadata> listPathwaysFor(Organism organism) throws Exception {
		assertConnection();
		return client.listPathwaysFor(organism);
	}

}
