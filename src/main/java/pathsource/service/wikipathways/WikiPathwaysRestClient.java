/*
 * Scrapes WikiPathways. listOrganisms reads organism names from the organism selector on the
 * browse page, and listPathwaysFor loads that page filtered by one organism name. getBioPAXStream
 * downloads a pathway as OWL by its title. The organism name is the only link between the first
 * two calls, and the Pathway:WP titles that listPathwaysFor returns are the ids getBioPAXStream
 * expects.
 */
package pathsource.service.wikipathways;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pathsource.domain.Organism;
import pathsource.domain.PathwayMetadata;

/**
 * Retrieves organism and pathway information and BioPAX exports from WikiPathways.
 * 
 */
public class WikiPathwaysRestClient {

	/**
	 * Captures the option's visible text as the organism name; the value attribute is matched but
	 * not captured.
	 */
	private static final Pattern ORGANISM = Pattern.compile("<option value=\".+?\">(.+?)</option>");
	/**
	 * Group 1 is the full page title, such as Pathway:WP254, and group 2 is the link text used as
	 * the name; the whole list item must sit on one line.
	 */
	private static final Pattern PATHWAY = Pattern.compile("<ul><li><a href=\"/index\\.php/Pathway:WP\\d+\" title=\"(Pathway:WP\\d+)\">(.+?)</a></li></ul>");
	
	/**
	 * Checked with startsWith, so the page's select tag must open its line exactly as written
	 * here, with no leading whitespace.
	 */
	private static final String ORGANISMS_START = "<select onchange='this.form.submit()' name='browse' class='namespaceselector'>";
	private static final String ORGANISMS_END = "</select>";
	private static final String URL_BASE = "http://wikipathways.org/index.php";
	private static final String URL_ORGANISMS = URL_BASE + "/Special:BrowsePathwaysPage";
	private static final String URL_PATHWAYS = URL_BASE + "/Special:BrowsePathwaysPage?browse=";
	private static final String URL_PATHWAY = "http://wikipathways.org/wpi/wpi.php?action=downloadFile&type=owl&pwTitle=";
	
	private static final String PREFIX = "Pathway:";
	
	public InputStream getBioPAXStream(String id)  throws Exception {
		// Adds the Pathway: prefix only when it is missing, so WP254 and Pathway:WP254 both
		// request pwTitle=Pathway:WP254.
		URL url = new URL(URL_PATHWAY + (id.startsWith(PREFIX) ? id : (PREFIX + id)));
		return url.openStream();
	}
	
	public List<Organism> listOrganisms() throws Exception {
		List<Organism> organisms = new ArrayList<Organism>();
		URL url = new URL(URL_ORGANISMS);
		BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
		try {
			String line;
			boolean reading = false;
			// Scans only the lines after the selector's opening line and before the first line
			// that starts with </select>; the opening line itself is never matched.
			while((line = reader.readLine()) != null) {
				if (reading) {
					if (line.startsWith(ORGANISMS_END)) {
						// stop reading
						reading = false;
						break;
					} else {
						// only the organism name is read; the ID is left empty
						Matcher matcher = ORGANISM.matcher(line);
						if (matcher.find()) {
							organisms.add(new Organism("", matcher.group(1)));
						}
					}
				} else if (line.startsWith(ORGANISMS_START)) {
					// read on the next line
					reading = true;
				}
			}
		} finally {
			reader.close();
		}
		return organisms;
	}
	
	public List<PathwayMetadata> listPathwaysFor(Organism organism) throws Exception {
		List<PathwayMetadata> pathways = new ArrayList<PathwayMetadata>();
		// The organism name is URL-encoded, so Homo sapiens is sent as browse=Homo+sapiens.
		URL url = new URL(URL_PATHWAYS + URLEncoder.encode(organism.getName(), "UTF-8"));
		BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
		try {
			String line;
			while((line = reader.readLine()) != null) {
				Matcher matcher = PATHWAY.matcher(line);
				if (matcher.find()) {
					String id = matcher.group(1);
					String name = matcher.group(2);
					pathways.add(new PathwayMetadata(id, name));
				}
			}
		} finally {
			reader.close();
		}
		return pathways;
	}
}
