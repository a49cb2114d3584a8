/*
 * Scrapes the PID site. listPathwaysFor reads pathway ids and names from the browse page.
 * getBioPAXStream loads a pathway's landing page, finds the link behind its BioPAX button and
 * opens that export. Fetching a pathway therefore takes two requests, and the second is built from
 * a relative link found by the first.
 */
package pathsource.service.pid;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pathsource.domain.Organism;
import pathsource.domain.Pathway;
import pathsource.domain.PathwayMetadata;

class PidRestClient {

	/**
	 * Group 2 gives the word-character pathway_id and group 3 gives the pathway_name up to the
	 * next &, kept exactly as it appears in the link.
	 */
	private static final Pattern METADATA = Pattern.compile("<a href=\\\"(/search/pathway_landing\\.shtml\\?pathway_id=(\\w+)&pathway_name=(.+?)&.+?)\\\">.+?</a>");
	/**
	 * Group 1 is the relative export link behind the BioPAX button, and that link must carry a
	 * numeric pathway_id.
	 */
	private static final Pattern BIOPAX = Pattern.compile("<a class=\\\"button-style\\\" href=\\\"(/search/pathway_landing\\.shtml\\?pathway_id=\\d+&pathway_short=\\w+&source=.+?&what=text&biopax=on&ppage=1)\\\">BioPAX</a>");
	
	private static final String URL_BASE = "http://pid.nci.nih.gov";
	private static final String URL_METADATA = URL_BASE + "/browse_pathways.shtml";
	private static final String URL_PATHWAY = URL_BASE + "/search/pathway_landing.shtml?pathway_id=%s&what=graphic&jpg=on&ppage=1";
	
	public InputStream getBioPAXStream(String id)  throws Exception {
		String exportUrl = null;
		URL url = new URL(String.format(URL_PATHWAY, id));
		BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
		try {
			String line;
			while((line = reader.readLine()) != null) {
				Matcher matcher = BIOPAX.matcher(line);
				if (matcher.find()) {
					// Only the first BioPAX link on the page is used; the break stops reading the
					// remaining lines.
					exportUrl = URL_BASE + matcher.group(1);
					break;
				}
			}
		} finally {
			reader.close();
		}
		// Returns null when no line matched; otherwise the caller owns the opened export stream
		// and must close it.
		return (exportUrl == null) ? null : new URL(exportUrl).openStream();
	}
	
	public Pathway getPathway(String id) {
		throw new UnsupportedOperationException();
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
					String id = matcher.group(2);
					String name = matcher.group(3);
					pathways.add(new PathwayMetadata(id, name));
				}
			}
		} finally {
			reader.close();
		}
		return pathways;
	}

}
