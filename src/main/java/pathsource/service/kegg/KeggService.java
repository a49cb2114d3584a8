/*
 * Fetches pathways from KEGG, using a SOAP port for organism, pathway and element lookups and a
 * REST client for pathway names and descriptions. After connect sets both clients, getPathway
 * fills in missing metadata and builds entities keyed by KEGG element id. It then turns element
 * relations into relationships between every entity pair of the two elements, and adds reference
 * numbers as publications. The element-id map links entity building, group naming and relationship
 * building, so entities must be built first. Search maps UniProt identifiers to genes, the genes
 * to pathways, and the pathways to titles.
 */
package pathsource.service.kegg;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import keggapi.Definition;
import keggapi.KEGGLocator;
import keggapi.KEGGPortType;
import keggapi.PathwayElement;
import keggapi.PathwayElementRelation;
import keggapi.Subtype;

import org.apache.commons.lang.StringUtils;

import pathsource.PathwayService;
import pathsource.domain.Entity;
import pathsource.domain.Organism;
import pathsource.domain.Pathway;
import pathsource.domain.PathwayMetadata;
import pathsource.domain.Relationship;
import pathsource.service.AbstractService;

public class KeggService extends AbstractService {

	private enum EntityType {
		COMPOUND("compound"), GENE("gene"), GROUP("group");

		private final String name;

		private EntityType(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return this.name;
		}
	}

	/**
	 * Strips the leading "path:" from pathway ids returned by the SOAP search.
	 */
	private static final Pattern KEGG_PREFIX = Pattern.compile("^path:");

	/**
	 * Group elements whose first name equals this get a generated id instead.
	 */
	private static final String NAME_UNDEFINED = "undefined";

	private static final String PREFIX_UNIPROT = "up:";

	private KEGGPortType soapClient;

	private KeggRestClient restClient;

	@Override
	public void connect() throws Exception {
		// Because this is skipped when both clients already exist, repeated connect calls keep the
		// same clients.
		if (!this.isConnected()) {
			this.soapClient = (new KEGGLocator()).getKEGGPort();
			this.restClient = new KeggRestClient();
		}
	}

	@Override
	public Pathway getPathway(PathwayMetadata metadata) throws Exception {
		this.assertConnection();

		String id = metadata.getId();

		// Only absent fields are fetched, each by its own REST call. They are written into the
		// caller's metadata object, which the pathway then shares.
		if (metadata.getName() == null) {
			metadata.setName(this.restClient.getEntry(KeggRestClient.Database.PATHWAY, KeggRestClient.Field.NAME, id));
		}
		if (metadata.getDescription() == null) {
			metadata.setDescription(this.restClient.getEntry(KeggRestClient.Database.PATHWAY,
					KeggRestClient.Field.DESCRIPTION, id));
		}
		Pathway pathway = new Pathway(metadata);

		Map<Integer, List<Entity>> entityMap = this.getEntities(id);
		for (List<Entity> entities : entityMap.values()) {
			pathway.addEntities(entities);
		}

		// Relationships look up entities in the same element-id map the entities came from, so
		// they are built after it.
		pathway.addRelationships(this.getRelationships(id, entityMap));

		pathway.addPublications(this.getPublications(id));

		return pathway;
	}

	@Override
	public boolean hasSearch() {
		return true;
	}

	@Override
	public boolean isConnected() {
		if (this.soapClient != null && this.restClient != null) {
			return true;
		}
		return false;
	}

	@Override
	public List<Organism> listOrganisms() throws Exception {
		this.assertConnection();

		List<Organism> organisms = new ArrayList<Organism>();
		for (Definition definition : this.soapClient.list_organisms()) {
			organisms.add(new Organism(definition.getEntry_id(), definition.getDefinition()));
		}
		return organisms;
	}

	@Override
	public List<PathwayMetadata> listPathwaysFor(Organism organism) throws Exception {
		this.assertConnection();

		List<PathwayMetadata> pathways = new ArrayList<PathwayMetadata>();
		for (Definition definition : this.soapClient.list_pathways(organism.getId())) {
			pathways.add(new PathwayMetadata(definition.getEntry_id(), definition.getDefinition()));
		}
		return pathways;
	}

	@Override
	public List<PathwayMetadata> search(Collection<String> identifiers) throws Exception {
		this.assertConnection();

		List<PathwayMetadata> pathways = new ArrayList<PathwayMetadata>();

		Set<String> prefixedIds = new HashSet<String>();
		for (String identifier : identifiers) {
			// Each identifier gets the "up:" prefix, and collecting them into a set drops repeats
			// before the batch conversion.
			prefixedIds.add(new StringBuilder(PREFIX_UNIPROT).append(identifier).toString());
		}

		String bconvResult = this.soapClient.bconv(StringUtils.join(prefixedIds, ' '));
		String[] bconvResultLines = StringUtils.split(bconvResult, '\n');

		String[] resultIds = new String[bconvResultLines.length];
		for (int i = 0, len = bconvResultLines.length; i < len; i++) {
			// Each result line is tab-separated and only its second column is kept, so a line
			// "a\tb" gives "b".
			resultIds[i] = StringUtils.split(bconvResultLines[i], '\t')[1];
		}

		String[] pathwayIds = this.soapClient.get_pathways_by_genes(resultIds);

		String btitResult = this.soapClient.btit(StringUtils.join(pathwayIds, ' '));
		String[] btitResultLines = StringUtils.split(btitResult, '\n');

		// Title lines are matched to pathway ids by position, so the i-th line is taken to
		// describe the i-th id.
		for (int i = 0, len = btitResultLines.length; i < len; i++) {
			String id = KEGG_PREFIX.matcher(pathwayIds[i]).replaceFirst("");
			// difference returns the title line from the point where it departs from the id plus a
			// space, so "path:x1 Some title" yields "Some title".
			String name = StringUtils.difference(new StringBuilder(pathwayIds[i]).append(" ").toString(), btitResultLines[i]);
			pathways.add(new PathwayMetadata(id, name));
		}

		return pathways;
	}

	private String getDescription(PathwayElementRelation relation) {
		// Builds "type: r1, r2" from the relation type and each subtype's relation, putting a
		// comma only between entries; with no subtypes the result is "type: ".
		StringBuffer sb = new StringBuffer();
		sb.append(relation.getType());
		sb.append(": ");

		List<Subtype> subtypes = Arrays.asList(relation.getSubtypes());
		Iterator<Subtype> iter = subtypes.iterator();
		while (iter.hasNext()) {
			Subtype subtype = iter.next();
			sb.append(subtype.getRelation());
			if (iter.hasNext()) {
				sb.append(", ");
			}
		}

		return sb.toString();
	}

	private Map<Integer, List<Entity>> getEntities(String id) throws RemoteException {
		// Maps each KEGG element id to its entities: one per name for genes and compounds, and a
		// single one for groups.
		Map<Integer, List<Entity>> entityMap = new HashMap<Integer, List<Entity>>();

		// Group entities are remembered with their elements so their components can be linked once
		// every element has been read.
		Map<PathwayElement, Entity> groupMap = new HashMap<PathwayElement, Entity>();

		for (PathwayElement element : this.soapClient.get_elements_by_pathway(id)) {
			String type = element.getType();

			// non-group elements: one entity per name
			if (!type.equals(EntityType.GROUP.toString())) {
				for (String nativeId : element.getNames()) {
					Entity entity = new Entity(nativeId);
					entity.setDescription(type);

					if (type.equals(EntityType.GENE.toString())) {
						// Each gene or compound name costs a separate bget call. Genes get a
						// UniProt reference and compounds a CAS one, and either is null when the
						// record lacks it.
						String record = this.soapClient.bget(nativeId);
						entity.setName(KeggExtractor.getName(record));
						entity.setReference(KeggExtractor.getUniProtReference(record));
					} else if (type.equals(EntityType.COMPOUND.toString())) {
						String record = this.soapClient.bget(nativeId);
						entity.setName(KeggExtractor.getName(record));
						entity.setReference(KeggExtractor.getCASReference(record));
					}

					if (entityMap.containsKey(element.getElement_id())) {
						entityMap.get(element.getElement_id()).add(entity);
					} else {
						List<Entity> entities = new ArrayList<Entity>();
						entities.add(entity);
						entityMap.put(element.getElement_id(), entities);
					}
				}
			} else {
				String nativeId = element.getNames()[0];
				if (nativeId.equals(NAME_UNDEFINED)) {
					// An undefined group name becomes "group:" plus the element id, so element 7
					// becomes "group:7".
					nativeId = new StringBuilder(EntityType.GROUP.toString())
							.append(":").append(element.getElement_id()).toString();
				}
				Entity entity = new Entity(nativeId);
				entity.setDescription(type);

				if (entityMap.containsKey(element.getElement_id())) {
					entityMap.get(element.getElement_id()).add(entity);
				} else {
					List<Entity> entities = new ArrayList<Entity>();
					entities.add(entity);
					entityMap.put(element.getElement_id(), entities);
				}

				groupMap.put(element, entity);
			}
		}

		// add components to groups
		for (Map.Entry<PathwayElement, Entity> entry : groupMap.entrySet()) {
			PathwayElement group = entry.getKey();
			Entity entity = entry.getValue();

			// Component names are joined with "|" inside one element and "-" between elements, so
			// components 3 and 5 holding X, Y and Z give the group the name "X|Y-Z".
			int[] components = group.getComponents();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < components.length; i++) {
				List<Entity> componentEntities = entityMap.get(components[i]);
				for (int j = 0; j < componentEntities.size(); j++) {
					Entity componentEntity = componentEntities.get(j);
					entity.addComponent(componentEntity);

					sb.append(componentEntity.getName());
					if (j < componentEntities.size() - 1) {
						sb.append("|");
					}
				}
				if (i < components.length - 1) {
					sb.append("-");
				}
			}
			entity.setName(sb.toString());
		}

		return entityMap;
	}

	private List<String> getPublications(String id) throws RemoteException {
		List<String> publications = new ArrayList<String>();
		for (int reference : this.soapClient.get_references_by_pathway(id)) {
			// Reference numbers are stored as decimal strings.
			publications.add(Integer.toString(reference));
		}
		return publications;
	}

	private List<Relationship> getRelationships(String id, Map<Integer, List<Entity>> entityMap)
			throws RemoteException {
		List<Relationship> relationships = new ArrayList<Relationship>();

		for (PathwayElementRelation relation
				: this.soapClient.get_element_relations_by_pathway(id)) {
			List<Entity> entitiesA = entityMap.get(relation.getElement_id1());
			List<Entity> entitiesB = entityMap.get(relation.getElement_id2());

			// Every entity of the first element is paired with every entity of the second, so
			// elements holding two and three entities give six relationships. Each one is tagged
			// with the KEGG source and the relation description.
			for (Entity entityA : entitiesA) {
				for (Entity entityB: entitiesB) {
					Relationship r = new Relationship(entityA, entityB);
					r.setDescription(this.getDescription(relation));
					r.addSource(PathwayService.KEGG.toString());
					relationships.add(r);
				}
			}
		}

		return relationships;
	}
}
