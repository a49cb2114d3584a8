/*
 * Scrapes the NetPath home page for pathway identifiers and names, and opens a pathway's BioPAX
 * export by identifier. The ids that listPathwaysFor returns are the ones getBioPAXStream formats
 * into a download URL; the two calls share only the URL constants.
 */
package pathsource.service.netpath;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pathsource.domain.Organism;
import pathsource.domain.PathwayMetadata;

/**
 * Retrieves pathway information and BioPAX exports from NetPath.
 * 
 */
class NetPathRestClient {
	
	/**
	 * Group 1 captures the NetPath_ id from the option value and group 2 the option text as the
	 * name, so an option for pathways?path_id=NetPath_1 with text X yields (NetPath_1, X); find
	 * takes only the first match on a line.
	 */
	private static final Pattern METADATA = Pattern.compile("<option value=\"pathways\\?path_id=(NetPath_\\d+)\">(.+?)</option>");
	private static final String URL_BASE = "http://www.netpath.org";
	private static final String URL_METADATA = URL_BASE + "/index.html";
	private static final String URL_PATHWAY = URL_BASE + "/data/biopax/%s.owl";
	
	/**
	 * The id fills the %s, so NetPath_1 maps to /data/biopax/NetPath_1.owl; the caller owns the
	 * returned stream and must close it.
	 */
	public InputStream getBioPAXStream(String id) throws Exception {
		URL url = new URL(String.format(URL_PATHWAY, id));
		return url.openStream();
	}

	public List<PathwayMetadata> listPathwaysFor(Organism organism) throws Exception {
		List<PathwayMetadata> pathways = new ArrayList<PathwayMetadata>();
		URL url = new URL(URL_METADATA);
		BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
		try {
			String line;
			while((line = reader.readLine()) != null) {
				Matcher matcher = METADATA.matcher(line);
				if (matcher.find()) {
					String id = matcher.group(1);
					String name = matcher.group(2);
					pathways.add(new PathwayMetadata(id, name));
				}
			}
		} finally {
			// Closing the reader in finally also closes the URL stream when readLine throws.
			reader.close();
		}
		return pathways;
	}
}
