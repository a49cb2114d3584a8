/*
 * Talks to the Reactome RESTful service over plain HTTP. Species, and the front-page pathways of
 * one species, come from GET requests; a search posts a comma-joined list of ids. A pathway is
 * handed back as a raw BioPAX Level 3 stream, which the caller must read and close. Species and
 * pathway answers share one parser, readItems, which scans each response line with a regular
 * expression for dbId and displayName pairs instead of parsing the XML.
 */
package pathsource.service.reactome;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

import pathsource.domain.Organism;
import pathsource.domain.PathwayMetadata;

/**
 * Retrieves species, pathways and BioPAX exports through the Reactome RESTful API.
 * 
 */
class ReactomeRestClient {

	/**
	 * The reluctant quantifiers let several items on one line match separately. Without DOTALL a
	 * match cannot cross a line break, so a dbId and its displayName must sit on the same line to
	 * be found.
	 */
	private static final Pattern ITEM = Pattern.compile("<dbId>(\\d+)</dbId>.*?<displayName>(.+?)</displayName>");

	private static final String URL_BASE = "http://reactomews.oicr.on.ca:8080/ReactomeRESTfulAPI/RESTfulWS";
	private static final String URL_ORGANISMS = URL_BASE + "/speciesList";
	private static final String URL_PATHWAYS = URL_BASE + "/frontPageItems/";
	private static final String URL_SEARCH = URL_BASE + "/queryHitPathways";
	private static final String URL_PATHWAY = URL_BASE + "/biopaxExporter/Level3/";

	public InputStream getBioPAXStream(String id) throws Exception {
		URL url = new URL(URL_PATHWAY + id);
		return url.openStream();
	}

	public List<Organism> listOrganisms() throws Exception {
		List<Organism> organisms = new ArrayList<Organism>();
		for (String[] item : readItems(new URL(URL_ORGANISMS).openStream())) {
			organisms.add(new Organism(item[0], item[1]));
		}
		return organisms;
	}

	public List<PathwayMetadata> listPathwaysFor(Organism organism) throws Exception {
		// URLEncoder applies form encoding and turns spaces into "+". Replacing them with %20
		// makes the name usable as a path segment: "Homo sapiens" becomes "Homo%20sapiens".
		URL url = new URL(URL_PATHWAYS + URLEncoder.encode(organism.getName(), "UTF-8").replace("+", "%20"));
		return readPathways(url.openStream());
	}

	public List<PathwayMetadata> search(Collection<String> identifiers) throws Exception {
		HttpURLConnection connection = (HttpURLConnection)new URL(URL_SEARCH).openConnection();
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/plain");
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		try {
			// The ids go as one comma-joined body: [P04049, P28482] is sent as "P04049,P28482". An
			// empty collection sends an empty body.
			out.write(StringUtils.join(identifiers, ',').getBytes("UTF-8"));
		} finally {
			out.close();
		}
		// The request body must be closed before the response is read, which is why the finally
		// block comes first.
		return readPathways(connection.getInputStream());
	}

	/**
	 * @return the dbId and displayName of each species or pathway in the answer
	 */
	private List<String[]> readItems(InputStream stream) throws Exception {
		List<String[]> items = new ArrayList<String[]>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
		try {
			String line;
			while((line = reader.readLine()) != null) {
				Matcher matcher = ITEM.matcher(line);
				// find is called in a loop so that every item on a line is added, in the order it
				// appears.
				while (matcher.find()) {
					items.add(new String[] { matcher.group(1), matcher.group(2) });
				}
			}
		} finally {
			reader.close();
		}
		return items;
	}

	private List<PathwayMetadata> readPathways(InputStream stream) throws Exception {
		List<PathwayMetadata> pathways = new ArrayList<PathwayMetadata>();
		for (String[] item : readItems(stream)) {
			pathways.add(new PathwayMetadata(item[0], item[1]));
		}
		return pathways;
	}
}
