/*
 * Queries Pathway Commons for pathways that contain given UniProt identifiers, and fetches one
 * pathway record as BioPAX by its cPath id. search turns the tab-separated reply into
 * de-duplicated metadata whose ids getBioPAXStream accepts.
 */
package pathsource.service.pathwaycommons;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

import pathsource.domain.PathwayMetadata;

class PathwayCommonsRestClient {
	
	private static final Pattern DELIMITER = Pattern.compile("\t");
	
	private static final String URL_BASE = "http://www.pathwaycommons.org/pc/webservice.do?";
	private static final String URL_METADATA = URL_BASE + "cmd=get_pathways&version=2.0&input_id_type=UNIPROT&q=";
	private static final String URL_PATHWAY = URL_BASE + "cmd=get_record_by_cpath_id&version=2.0&output=biopax&q=";
	
	/**
	 * Display name of a search hit: the pathway name followed by its data source in brackets, so
	 * name A and source S give "A [S]".
	 */
	private static final String PATHWAY_NAME = "%s [%s]";

	public InputStream getBioPAXStream(String id) throws Exception {
		URL url = new URL(URL_PATHWAY + id);
		return url.openStream();
	}

	public List<PathwayMetadata> search(Collection<String> identifiers) throws Exception {
		Set<PathwayMetadata> pathways = new HashSet<PathwayMetadata>();
		// The identifiers are joined with commas and URL-encoded as a single value, so P1 and P2
		// are sent as q=P1%2CP2.
		URL url = new URL(URL_METADATA + URLEncoder.encode(StringUtils.join(identifiers, ','), "UTF-8"));
		BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
		try {
			// Skips the first line, the header row of the reply.
			reader.readLine();
			
			String line;
			while((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0) {
					// Each non-blank line must have at least four tab-separated columns; columns 1
					// to 3 give the name, source and id.
					final String[] tokens = DELIMITER.split(line);
					final String name = tokens[1];
					final String source = tokens[2];
					final String id = tokens[3];
					pathways.add(new PathwayMetadata(id, String.format(PATHWAY_NAME, name, source)));
				}
			}
		} finally {
			reader.close();
		}
		// The HashSet drops rows that PathwayMetadata.equals treats as duplicates, so the returned
		// list has no set order.
		return new ArrayList<PathwayMetadata>(pathways);
	}
}
