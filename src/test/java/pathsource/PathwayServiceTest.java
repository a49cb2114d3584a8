/*
 * Runs the KEGG, PID, NetPath, WikiPathways, Pathway Commons and Reactome sources end to end
 * against a local HTTP server. The server is started once for the class from the test resources
 * and reached by pointing the JVM's HTTP proxy properties at its port. Each test connects its
 * service through connect, then browses organisms and pathways, searches by UniProt ids or fetches
 * a pathway, and checks names and counts against the served data. single and names reduce lists to
 * one asserted element or to their toString values. The last two tests cover calling a service
 * before connect and searching where a source has no search.
 */
package pathsource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import pathsource.domain.Entity;
import pathsource.domain.Organism;
import pathsource.domain.Pathway;
import pathsource.domain.PathwayMetadata;
import pathsource.domain.Reference;
import pathsource.domain.Relationship;
import pathsource.service.Service;
import pathsource.service.reactome.ReactomeService;
import standin.SourceServer;

/**
 * Each source's jobs, through the stand-in of its web service, reached as the JVM's HTTP proxy.
 */
public class PathwayServiceTest {

    /**
     * This expected name is shared by the KEGG browse, get and search tests.
     */
    private static final String KEGG_PATHWAY = "MAPK signaling pathway - Homo sapiens (human)";

    private static HttpServer server;

    /**
     * index.tsv only locates the data directory; its parent folder is what the server serves.
     */
    @BeforeClass
    public static void startStandIn() throws Exception {
        File data = new File(PathwayServiceTest.class.getResource("/index.tsv").toURI()).getParentFile();
        // Port 0 lets the server take any free port. The real port is then read back for
        // http.proxyPort, so every plain HTTP request, whatever its host, reaches the local
        // server.
        server = SourceServer.start(data, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        System.setProperty("keggapi.data", new File(data, "kegg").getPath());
    }

    /**
     * stop(0) closes the server without waiting for open exchanges. The proxy properties stay set
     * for the rest of the JVM.
     */
    @AfterClass
    public static void stopStandIn() {
        server.stop(0);
    }

    @Test
    public void keggListsOrganismsAndPathways() throws Exception {
        Service kegg = connect(PathwayService.KEGG);
        Organism human = single(kegg.listOrganisms());
        assertEquals("hsa", human.getId());
        assertEquals("Homo sapiens (human)", human.getName());
        PathwayMetadata pathway = single(kegg.listPathwaysFor(human));
        // Browsing returns KEGG pathway ids with the "path:" prefix.
        assertEquals("path:hsa04010", pathway.getId());
        assertEquals(KEGG_PATHWAY, pathway.getName());
    }

    @Test
    public void keggGetsPathwayById() throws Exception {
        Pathway pathway = connect(PathwayService.KEGG).getPathway("path:hsa04010");

        // name and description come from the REST entry
        assertEquals(KEGG_PATHWAY, pathway.getMetadata().getName());
        assertTrue(pathway.getMetadata().getDescription().startsWith(
                "The mitogen-activated protein kinase (MAPK) cascade is a highly conserved module"));

        // Entities are keyed by id, so the count of 9 is the number of distinct ids.
        Map<String, Entity> entities = new HashMap<>();
        for (Entity e : pathway.getEntities()) {
            entities.put(e.getId(), e);
        }
        assertEquals(9, entities.size());
        Entity erk2 = entities.get("hsa:5594");
        assertEquals("MAPK1", erk2.getName());
        assertEquals("gene", erk2.getDescription());
        assertEquals(Reference.Database.UNIPROT, erk2.getReference().getDatabase());
        assertEquals("P28482", erk2.getReference().getId());
        Entity calcium = entities.get("cpd:C00076");
        assertEquals("Calcium cation", calcium.getName());
        assertEquals(Reference.Database.CAS, calcium.getReference().getDatabase());
        assertEquals("14127-61-8", calcium.getReference().getId());
        // an unnamed group is named after its components
        Entity group = entities.get("group:3");
        assertEquals("GRB2-SOS1", group.getName());
        // Besides its derived name, the group keeps both member entities as components.
        assertEquals(2, group.getComponents().size());

        // Relationships are keyed by their toString text, for example MAP2K1->MAPK1. Two
        // relationships with the same text would count once toward the 5.
        Map<String, Relationship> relationships = new HashMap<>();
        for (Relationship r : pathway.getRelationships()) {
            relationships.put(r.toString(), r);
        }
        assertEquals(5, relationships.size());
        Relationship mek1Erk2 = relationships.get("MAP2K1->MAPK1");
        assertEquals("PPrel: activation, phosphorylation", mek1Erk2.getDescription());
        assertEquals(Collections.singleton("KEGG"), mek1Erk2.getSources());
        // The group is an endpoint of a relationship under its derived name.
        assertTrue(relationships.containsKey("GRB2-SOS1->HRAS"));

        assertEquals(2, pathway.getPublications().size());
        assertTrue(pathway.getPublications().contains("11242034"));
    }

    @Test
    public void keggSearchesByUniProtIds() throws Exception {
        PathwayMetadata pathway = single(connect(PathwayService.KEGG).search(Arrays.asList("P28482", "Q02750")));
        // Search returns the id without the "path:" prefix that browsing gives; KeggRestClient
        // accepts either form, because it adds the prefix only when it is missing.
        assertEquals("hsa04010", pathway.getId());
        assertEquals(KEGG_PATHWAY, pathway.getName());
    }

    @Test
    public void pidBrowsesAndGetsPathway() throws Exception {
        // The arguments are the organism to pick, the single expected pathway id and name, and the
        // entity count; assertBrowsed fixes the relationship count at 7 for every source.
        assertBrowsed(PathwayService.NCI_NATURE_PID, "Homo sapiens", "200082", "ErbB1 downstream signaling", 6);
    }

    @Test
    public void netPathBrowsesAndGetsPathway() throws Exception {
        assertBrowsed(PathwayService.NETPATH, "Homo sapiens", "NetPath_4", "EGFR1", 6);
    }

    @Test
    public void wikiPathwaysBrowsesAndGetsPathway() throws Exception {
        // WikiPathways offers two organisms in this order, so the browse below has to pick Mus
        // musculus by name.
        assertEquals(Arrays.asList("Homo sapiens", "Mus musculus"),
                names(connect(PathwayService.WIKIPATHWAYS).listOrganisms()));
        assertBrowsed(PathwayService.WIKIPATHWAYS, "Mus musculus", "Pathway:WP493", "MAPK signaling pathway", 7);
    }

    @Test
    public void pathwayCommonsSearchesAndGetsPathway() throws Exception {
        Service pathwayCommons = connect(PathwayService.PATHWAY_COMMONS);
        // both ids are in the same record, which is found once
        PathwayMetadata found = single(pathwayCommons.search(Arrays.asList("P28482", "Q02750")));
        assertEquals("1218637", found.getId());
        assertEquals("ErbB1 downstream signaling [NCI_NATURE]", found.getName());
        // Unlike the KEGG test, which passes an id string, this fetch passes the metadata object
        // found by the search.
        assertEquals(7, pathwayCommons.getPathway(found).getRelationships().size());
    }

    @Test
    public void reactomeBrowsesSearchesAndGetsPathway() throws Exception {
        Service reactome = connect(PathwayService.REACTOME);
        Organism human = single(reactome.listOrganisms());
        assertEquals("48887", human.getId());
        List<PathwayMetadata> pathways = reactome.listPathwaysFor(human);
        assertEquals(Arrays.asList("RAF/MAP kinase cascade", "Signaling by EGFR"), names(pathways));
        // Searching for P04049 yields the same two pathways, in the same order, as browsing; list
        // equality works through PathwayMetadata.equals, which compares ids only.
        assertEquals(pathways, reactome.search(Arrays.asList("P04049")));
        Pathway pathway = reactome.getPathway(pathways.get(0));
        assertEquals("5673001", pathway.getMetadata().getId());
        assertEquals(7, pathway.getRelationships().size());
    }

    @Test
    public void searchServicesAreThoseThatSearch() {
        assertArrayEquals(new PathwayService[] { PathwayService.KEGG, PathwayService.PATHWAY_COMMONS,
                PathwayService.REACTOME }, PathwayService.getSearchServices());
    }

    /**
     * The service is built directly and never connected, so its first call must throw
     * IllegalStateException.
     */
    @Test(expected = IllegalStateException.class)
    public void callBeforeConnectFails() throws Exception {
        new ReactomeService().listOrganisms();
    }

    @Test(expected = UnsupportedOperationException.class)
    public void searchFailsWhereSourceHasNone() throws Exception {
        // NetPath offers no search, so search must throw UnsupportedOperationException even after
        // a successful connect.
        connect(PathwayService.NETPATH).search(Arrays.asList("P28482"));
    }

    /**
     * The loop keeps the last organism with a matching name; if none matches, null reaches
     * listPathwaysFor. Every browsed source must yield exactly one pathway with 7 relationships.
     */
    private static void assertBrowsed(PathwayService source, String organismName, String id, String name,
            int entities) throws Exception {
        Service service = connect(source);
        Organism organism = null;
        for (Organism o : service.listOrganisms()) {
            organism = o.getName().equals(organismName) ? o : organism;
        }
        PathwayMetadata metadata = single(service.listPathwaysFor(organism));
        assertEquals(id, metadata.getId());
        assertEquals(name, metadata.getName());
        Pathway pathway = service.getPathway(metadata);
        assertEquals(entities, pathway.getEntities().size());
        assertEquals(7, pathway.getRelationships().size());
    }

    private static Service connect(PathwayService source) throws Exception {
        Service service = source.getService();
        service.connect();
        return service;
    }

    private static List<String> names(List<?> items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            names.add(item.toString());
        }
        return names;
    }

    /**
     * Fails unless the list holds exactly one element, then returns that element.
     */
    private static <T> T single(List<T> items) {
        assertEquals(1, items.size());
        return items.get(0);
    }
}
