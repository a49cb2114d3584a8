/*
 * Exposes NetPath through the service interface by creating a NetPathRestClient in connect and
 * delegating to it, and reads pathways with the BioPAX Level 2 reader. connect must run before
 * getPathway or listPathwaysFor, because both dereference the client.
 */
package pathsource.service.netpath;

import java.util.Arrays;
import java.util.List;

import pathsource.biopax.level2.BioPaxReader;
import pathsource.domain.Organism;
import pathsource.domain.Pathway;
import pathsource.domain.PathwayMetadata;
import pathsource.service.AbstractService;

/**
 * Uses REST API to browse NetPath.
 * 
 */
public class NetPathService extends AbstractService {
	
	private NetPathRestClient client;

	public void connect() throws Exception {
		if (!isConnected()) {
			// Repeated connect calls keep the existing client, since isConnected only tests it for
			// null.
			client = new NetPathRestClient();
		}
	}

	public Pathway getPathway(PathwayMetadata metadata) throws Exception {
		assertConnection();
		return BioPaxReader.getPathway(metadata, client.getBioPAXStream(metadata.getId()));
	}

	public boolean isConnected() {
		return (client != null);
	}

	public List<Organism> listOrganisms() throws Exception {
		// A fixed one-organism list, built without contacting the server.
		return Arrays.asList(new Organism("9606", "Homo sapiens"));
	}

	public List<PathwayMetadata> listPathwaysFor(Organism organism) throws Exception {
		assertConnection();
		return client.listPathwaysFor(organism);
	}

}
