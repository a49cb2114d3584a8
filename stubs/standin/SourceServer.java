/*
 * Stand-in for the web services of the six pathway sources, which cannot be reached from here:
 * NetPath, NCI-Nature PID, WikiPathways, Pathway Commons, the Reactome RESTful API and the KEGG
 * REST API. The library reaches it through the JVM's proxy setting (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT), which sends each request with its original address; the server tells
 * the sites apart by the Host header and builds the pages that the library's clients read from a
 * folder of sample data: index.tsv (a line per pathway), the BioPAX files that it names, and
 * kegg/ (the KEGG entries, also read by the keggapi stand-in). An unknown id answers 404.
 *
 * Run: java standin.SourceServer DATA_FOLDER PORT
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import keggapi.KEGGPortType;

import org.biopax.paxtools.io.SimpleIOHandler;
import org.biopax.paxtools.model.BioPAXElement;
import org.biopax.paxtools.model.level2.xref;
import org.biopax.paxtools.model.level3.Xref;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class SourceServer implements HttpHandler {

	// the columns of index.tsv
	private static final int SOURCE = 0;
	private static final int ORGANISM_ID = 1;
	private static final int ORGANISM = 2;
	private static final int ID = 3;
	private static final int NAME = 4;
	private static final int DATA_SOURCE = 5;
	private static final int FILE = 6;

	private static final String REACTOME = "/ReactomeRESTfulAPI/RESTfulWS/";
	private static final String WIKIPATHWAYS_PREFIX = "Pathway:";

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Serving " + args[0] + " on port " + server.getAddress().getPort());
	}

	/**
	 * Starts a server on the loopback address; port 0 takes a free port.
	 */
	public static HttpServer start(File data, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new SourceServer(data));
		server.start();
		return server;
	}

	private final File data;

	private final List<String[]> index;

	private final KEGGPortType kegg;

	public SourceServer(File data) throws IOException {
		this.data = data;
		this.index = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(data, "index.tsv").toPath(), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#")) {
				this.index.add(line.split("\t"));
			}
		}
		this.kegg = new KEGGPortType(new File(data, "kegg"));
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		int status = 200;
		String page;
		try {
			page = this.page(exchange.getRequestHeaders().getFirst("Host"), uri.getPath(),
					params(uri.getRawQuery()), exchange.getRequestBody());
			if (page == null) {
				status = 404;
				page = "Not found: " + uri;
			}
		} catch (Exception e) {
			status = 500;
			page = e.toString();
		}
		byte[] body = page.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/**
	 * @return the page at that address, or null where there is none
	 */
	private String page(String host, String path, Map<String, String> params, InputStream body) throws Exception {
		// Requests for any other host answer 404 here, where a real proxy would have passed them
		// on to that site.
		switch (host) {
		case "www.netpath.org":
			if (path.equals("/index.html")) {
				return this.lines("NETPATH", null, "<option value=\"pathways?path_id=%1$s\">%2$s</option>");
			}
			return this.biopax("NETPATH", path.replaceFirst("^/data/biopax/(.+)\\.owl$", "$1"));
		case "pid.nci.nih.gov":
			if (path.equals("/browse_pathways.shtml")) {
				return this.lines("NCI_NATURE_PID", null, "<li><a href=\"/search/pathway_landing.shtml"
						+ "?pathway_id=%1$s&pathway_name=%2$s&source=%3$s&ppage=1\">%2$s</a></li>");
			}
			if (!path.equals("/search/pathway_landing.shtml")) {
				return null;
			}
			if ("on".equals(params.get("biopax"))) {
				return this.biopax("NCI_NATURE_PID", params.get("pathway_id"));
			}
			String[] row = this.row("NCI_NATURE_PID", params.get("pathway_id"));
			if (row == null) {
				return null;
			}
			return String.format("<h1>%s</h1>\n<a class=\"button-style\" href=\"/search/pathway_landing.shtml"
					+ "?pathway_id=%s&pathway_short=%s&source=%s&what=text&biopax=on&ppage=1\">BioPAX</a>\n",
					row[NAME], row[ID], row[NAME].toLowerCase().replaceAll("\\W+", "_"),
					row[DATA_SOURCE].replace(' ', '_'));
		case "wikipathways.org":
			if (path.equals("/wpi/wpi.php")) {
				return this.biopax("WIKIPATHWAYS", params.get("pwTitle").replaceFirst("^" + WIKIPATHWAYS_PREFIX, ""));
			}
			if (!path.equals("/index.php/Special:BrowsePathwaysPage")) {
				return null;
			}
			if (params.containsKey("browse")) {
				return this.lines("WIKIPATHWAYS", params.get("browse"), "<ul><li><a href=\"/index.php/"
						+ WIKIPATHWAYS_PREFIX + "%1$s\" title=\"" + WIKIPATHWAYS_PREFIX + "%1$s\">%2$s</a></li></ul>");
			}
			StringBuilder select = new StringBuilder("<form action=\"/index.php/Special:BrowsePathwaysPage\">\n"
					+ "<select onchange='this.form.submit()' name='browse' class='namespaceselector'>\n");
			for (String organism : this.organisms("WIKIPATHWAYS").values()) {
				select.append(String.format("<option value=\"%s\">%s</option>\n", organism, organism));
			}
			return select.append("</select>\n</form>\n").toString();
		case "www.pathwaycommons.org":
			if ("get_record_by_cpath_id".equals(params.get("cmd"))) {
				return this.biopax("PATHWAY_COMMONS", params.get("q"));
			}
			if (!"get_pathways".equals(params.get("cmd"))) {
				return null;
			}
			StringBuilder table = new StringBuilder("Database:ID\tPathway_Name\tPathway_Database_Name\tCPATH_ID\n");
			for (String[] pathway : this.index) {
				// a line for each id that the pathway holds
				Set<String> held = pathway[SOURCE].equals("PATHWAY_COMMONS") ? this.uniProtIds(pathway[FILE])
						: Collections.<String>emptySet();
				for (String id : params.get("q").split(",")) {
					if (held.contains(id)) {
						table.append(String.format("%s\t%s\t%s\t%s\n", id, pathway[NAME], pathway[DATA_SOURCE], pathway[ID]));
					}
				}
			}
			return table.toString();
		case "reactomews.oicr.on.ca:8080":
			String call = path.startsWith(REACTOME) ? path.substring(REACTOME.length()) : "";
			if (call.equals("speciesList")) {
				StringBuilder species = new StringBuilder("<speciess>\n");
				for (Map.Entry<String, String> organism : this.organisms("REACTOME").entrySet()) {
					species.append(String.format("<species><dbId>%s</dbId><displayName>%s</displayName></species>\n",
							organism.getKey(), organism.getValue()));
				}
				return species.append("</speciess>\n").toString();
			}
			if (call.startsWith("frontPageItems/")) {
				return "<pathways>\n" + this.lines("REACTOME", call.substring("frontPageItems/".length()),
						"<pathway><dbId>%1$s</dbId><displayName>%2$s</displayName></pathway>") + "</pathways>\n";
			}
			if (call.equals("queryHitPathways")) {
				String ids = new String(body.readAllBytes(), StandardCharsets.UTF_8).trim();
				StringBuilder pathways = new StringBuilder("<pathways>\n");
				for (String[] pathway : this.holding("REACTOME", Arrays.asList(ids.split(",")))) {
					pathways.append(String.format("<pathway><dbId>%s</dbId><displayName>%s</displayName></pathway>\n",
							pathway[ID], pathway[NAME]));
				}
				return pathways.append("</pathways>\n").toString();
			}
			return this.biopax("REACTOME", call.replaceFirst("^biopaxExporter/Level3/", ""));
		case "rest.kegg.jp":
			try {
				return path.startsWith("/get/") ? this.kegg.bget(path.substring("/get/".length())) : null;
			} catch (RemoteException e) {
				return null;
			}
		default:
			return null;
		}
	}

	/**
	 * @return the BioPAX file of a pathway, or null where the source has no such pathway
	 */
	private String biopax(String source, String id) throws IOException {
		String[] row = this.row(source, id);
		return (row == null) ? null : new String(Files.readAllBytes(new File(this.data, row[FILE]).toPath()),
				StandardCharsets.UTF_8);
	}

	/**
	 * @return the pathways of a source whose BioPAX file holds one of the UniProt ids
	 */
	private List<String[]> holding(String source, Collection<String> uniProtIds) throws IOException {
		List<String[]> pathways = new ArrayList<String[]>();
		for (String[] row : this.index) {
			if (row[SOURCE].equals(source) && !Collections.disjoint(this.uniProtIds(row[FILE]), uniProtIds)) {
				pathways.add(row);
			}
		}
		return pathways;
	}

	/**
	 * @return a line per pathway of the source (and organism, where one is given), the format taking
	 *         the pathway's id, name and data source
	 */
	private String lines(String source, String organism, String format) {
		StringBuilder sb = new StringBuilder();
		for (String[] row : this.index) {
			if (row[SOURCE].equals(source) && (organism == null || row[ORGANISM].equals(organism))) {
				sb.append(String.format(format, row[ID], row[NAME], row[DATA_SOURCE])).append('\n');
			}
		}
		return sb.toString();
	}

	/**
	 * @return the ids and names of the organisms of a source
	 */
	private Map<String, String> organisms(String source) {
		Map<String, String> organisms = new LinkedHashMap<String, String>();
		for (String[] row : this.index) {
			if (row[SOURCE].equals(source)) {
				organisms.put(row[ORGANISM_ID], row[ORGANISM]);
			}
		}
		return organisms;
	}

	private String[] row(String source, String id) {
		for (String[] row : this.index) {
			if (row[SOURCE].equals(source) && row[ID].equals(id)) {
				return row;
			}
		}
		return null;
	}

	/**
	 * @return the UniProt ids of the xrefs in a BioPAX file of either level
	 */
	private Set<String> uniProtIds(String file) throws IOException {
		Set<String> ids = new HashSet<String>();
		InputStream in = new FileInputStream(new File(this.data, file));
		try {
			for (BioPAXElement e : new SimpleIOHandler().convertFromOWL(in).getObjects()) {
				if (e instanceof xref && "UniProt".equals(((xref)e).getDB())) {
					ids.add(((xref)e).getID());
				} else if (e instanceof Xref && "UniProt".equals(((Xref)e).getDb())) {
					ids.add(((Xref)e).getId());
				}
			}
		} finally {
			in.close();
		}
		return ids;
	}

	private static Map<String, String> params(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String param : query.split("&")) {
				String[] pair = param.split("=", 2);
				params.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
			}
		}
		return params;
	}
}
