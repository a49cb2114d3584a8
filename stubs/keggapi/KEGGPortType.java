/*
 * Stand-in for the port of the KEGG SOAP API client (keggapi), which KEGG shut down: the calls that
 * KeggService makes, answered from a folder of KEGG data. The folder holds DBGET flat entries, one
 * file each under the database's name (path/hsa04010, hsa/5594, cpd/C00076), and the KGML of each
 * pathway (kgml/hsa04010.xml).
 */
package keggapi;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Organisms here come only from the GN code in the ORGANISM line of each entry under path/, so
 * list_organisms and list_pathways know only organisms that have a pathway entry in the folder,
 * unlike KEGG's own list_organisms, which listed every KEGG organism. bconv keeps only the part of
 * each id after its colon and matches it against the UniProt line of every gene entry of those
 * organisms.
 */
public class KEGGPortType {

	private static final Pattern NAME = Pattern.compile("^NAME\\s+(.+)$", Pattern.MULTILINE);
	private static final Pattern ORGANISM = Pattern.compile("^ORGANISM\\s+(.+) \\[GN:(\\w+)\\]$", Pattern.MULTILINE);
	private static final Pattern REFERENCE = Pattern.compile("^REFERENCE\\s+PMID:(\\d+)", Pattern.MULTILINE);
	private static final Pattern UNIPROT = Pattern.compile("UniProt: (.+)$", Pattern.MULTILINE);

	private static final String PATHWAY = "path";
	private static final String PATHWAY_PREFIX = PATHWAY + ":";

	private final File data;

	public KEGGPortType(File data) {
		this.data = data;
	}

	public String bconv(String ids) throws RemoteException {
		StringBuilder sb = new StringBuilder();
		Definition[] organisms = this.list_organisms();
		for (String id : words(ids)) {
			String uniProtId = id.substring(id.indexOf(':') + 1);
			for (Definition organism : organisms) {
				for (String gene : this.list(organism.getEntry_id())) {
					String geneId = organism.getEntry_id() + ":" + gene;
					Matcher matcher = UNIPROT.matcher(this.bget(geneId));
					if (matcher.find() && Arrays.asList(words(matcher.group(1))).contains(uniProtId)) {
						sb.append(id).append('\t').append(geneId).append("\tequivalent\n");
					}
				}
			}
		}
		return sb.toString();
	}

	public String bget(String id) throws RemoteException {
		File file = new File(this.data, id.replace(':', '/'));
		if (!file.isFile()) {
			throw new RemoteException("No entry " + id);
		}
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RemoteException(e.getMessage(), e);
		}
	}

	public String btit(String ids) throws RemoteException {
		StringBuilder sb = new StringBuilder();
		for (String id : words(ids)) {
			Matcher matcher = NAME.matcher(this.bget(id));
			sb.append(id).append(' ').append(matcher.find() ? matcher.group(1) : "").append('\n');
		}
		return sb.toString();
	}

	public PathwayElementRelation[] get_element_relations_by_pathway(String id) throws RemoteException {
		List<PathwayElementRelation> relations = new ArrayList<PathwayElementRelation>();
		for (Element relation : elements(this.kgml(id).getDocumentElement(), "relation")) {
			List<Subtype> subtypes = new ArrayList<Subtype>();
			for (Element subtype : elements(relation, "subtype")) {
				subtypes.add(new Subtype(subtype.getAttribute("name")));
			}
			relations.add(new PathwayElementRelation(Integer.parseInt(relation.getAttribute("entry1")),
					Integer.parseInt(relation.getAttribute("entry2")), relation.getAttribute("type"),
					subtypes.toArray(new Subtype[subtypes.size()])));
		}
		return relations.toArray(new PathwayElementRelation[relations.size()]);
	}

	public PathwayElement[] get_elements_by_pathway(String id) throws RemoteException {
		List<PathwayElement> elements = new ArrayList<PathwayElement>();
		for (Element entry : elements(this.kgml(id).getDocumentElement(), "entry")) {
			List<Element> components = elements(entry, "component");
			int[] componentIds = new int[components.size()];
			for (int i = 0; i < componentIds.length; i++) {
				componentIds[i] = Integer.parseInt(components.get(i).getAttribute("id"));
			}
			elements.add(new PathwayElement(Integer.parseInt(entry.getAttribute("id")), entry.getAttribute("type"),
					words(entry.getAttribute("name")), componentIds));
		}
		return elements.toArray(new PathwayElement[elements.size()]);
	}

	public String[] get_pathways_by_genes(String[] genes) throws RemoteException {
		List<String> pathways = new ArrayList<String>();
		for (String file : this.list("kgml")) {
			Element pathway = this.kgml(file.replace(".xml", "")).getDocumentElement();
			Set<String> names = new HashSet<String>();
			for (Element entry : elements(pathway, "entry")) {
				names.addAll(Arrays.asList(words(entry.getAttribute("name"))));
			}
			if (genes.length > 0 && names.containsAll(Arrays.asList(genes))) {
				pathways.add(pathway.getAttribute("name"));
			}
		}
		return pathways.toArray(new String[pathways.size()]);
	}

	public int[] get_references_by_pathway(String id) throws RemoteException {
		List<Integer> references = new ArrayList<Integer>();
		Matcher matcher = REFERENCE.matcher(this.bget(id.startsWith(PATHWAY_PREFIX) ? id : PATHWAY_PREFIX + id));
		while (matcher.find()) {
			references.add(Integer.valueOf(matcher.group(1)));
		}
		int[] result = new int[references.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = references.get(i);
		}
		return result;
	}

	public Definition[] list_organisms() throws RemoteException {
		Map<String, Definition> organisms = new LinkedHashMap<String, Definition>();
		for (String pathway : this.list(PATHWAY)) {
			Matcher matcher = ORGANISM.matcher(this.bget(PATHWAY_PREFIX + pathway));
			if (matcher.find()) {
				organisms.put(matcher.group(2), new Definition(matcher.group(2), matcher.group(1)));
			}
		}
		return organisms.values().toArray(new Definition[organisms.size()]);
	}

	public Definition[] list_pathways(String organism) throws RemoteException {
		List<Definition> pathways = new ArrayList<Definition>();
		for (String pathway : this.list(PATHWAY)) {
			String entry = this.bget(PATHWAY_PREFIX + pathway);
			Matcher organismMatcher = ORGANISM.matcher(entry);
			Matcher nameMatcher = NAME.matcher(entry);
			if (organismMatcher.find() && organismMatcher.group(2).equals(organism) && nameMatcher.find()) {
				pathways.add(new Definition(PATHWAY_PREFIX + pathway, nameMatcher.group(1)));
			}
		}
		return pathways.toArray(new Definition[pathways.size()]);
	}

	private static List<Element> elements(Element parent, String name) {
		List<Element> elements = new ArrayList<Element>();
		NodeList nodes = parent.getElementsByTagName(name);
		for (int i = 0; i < nodes.getLength(); i++) {
			elements.add((Element)nodes.item(i));
		}
		return elements;
	}

	private static String[] words(String text) {
		String trimmed = text.trim();
		return trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
	}

	private Document kgml(String pathwayId) throws RemoteException {
		File file = new File(this.data, "kgml/" + pathwayId.replaceFirst("^" + PATHWAY_PREFIX, "") + ".xml");
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (Exception e) {
			throw new RemoteException("No KGML for " + pathwayId, e);
		}
	}

	/**
	 * @return the sorted names of the files in a folder of the data
	 */
	private String[] list(String folder) {
		String[] names = new File(this.data, folder).list();
		if (names == null) {
			return new String[0];
		}
		Arrays.sort(names);
		return names;
	}
}
