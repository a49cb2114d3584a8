/*
 * Checks that BioPaxReader turns BioPAX Level 2 OWL into the domain Pathway. The pathway field is
 * parsed from the level2.owl resource once for each test, because JUnit creates a new instance for
 * every test method. The first two tests inspect the entities and their references, the
 * relationships and the free entities. The third builds a Paxtools Level 2 model in memory, writes
 * it to OWL with SimpleIOHandler and reads it back, to show that interactions with more than two
 * participants yield no relationship.
 */
package pathsource.biopax.level2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.biopax.paxtools.io.SimpleIOHandler;
import org.biopax.paxtools.model.BioPAXLevel;
import org.biopax.paxtools.model.Model;
import org.biopax.paxtools.model.level2.interaction;
import org.biopax.paxtools.model.level2.physicalEntityParticipant;
import org.biopax.paxtools.model.level2.physicalInteraction;
import org.biopax.paxtools.model.level2.protein;
import org.junit.Test;

import pathsource.domain.Entity;
import pathsource.domain.Pathway;
import pathsource.domain.PathwayMetadata;
import pathsource.domain.Reference;
import pathsource.domain.Relationship;

public class BioPaxReaderTest {

    /**
     * This is the data source name the reader attaches to the relationships read from this file.
     */
    private static final String SOURCE = "NCI-Nature Pathway Interaction Database";

    private final Pathway pathway = BioPaxReader.getPathway(new PathwayMetadata("200082"),
            BioPaxReaderTest.class.getResourceAsStream("/level2.owl"));

    @Test
    public void readsEntitiesWithTheirReferences() {
        // Entities are keyed by name here, so the count of 6 is the number of distinct names.
        Map<String, Entity> entities = new HashMap<>();
        for (Entity e : pathway.getEntities()) {
            entities.put(e.getName(), e);
        }
        assertEquals(6, entities.size());
        // The protein's UniProt cross-reference becomes its reference, and its gene symbol ends up
        // in the description.
        assertReference(Reference.Database.UNIPROT, "P28482", entities.get("ERK2"));
        assertEquals("MAPK1", entities.get("ERK2").getDescription());
        assertReference(Reference.Database.REFSEQ, "NP_002077", entities.get("GRB2"));
        // CAS is taken before ChEBI
        assertReference(Reference.Database.CAS, "56-65-5", entities.get("ATP"));
        assertReference(Reference.Database.CHEBI, "16761", entities.get("ADP"));
    }

    @Test
    public void readsRelationshipsOfControlConversionAndInteraction() {
        Map<String, Relationship> relationships = new HashMap<>();
        // Each relationship is keyed by its "A->B" text, and ppis counts those that isUniProtPPI
        // flags.
        int ppis = 0;
        for (Relationship r : pathway.getRelationships()) {
            relationships.put(r.toString(), r);
            ppis += r.isUniProtPPI() ? 1 : 0;
        }
        assertEquals(7, relationships.size());

        Relationship conversion = relationships.get("ATP->ADP");
        assertEquals("ERK2 phosphorylation", conversion.getName());
        assertEquals("ERK2 is phosphorylated on Thr185 and Tyr187.", conversion.getDescription());
        assertEquals(Collections.singleton("1411546"), conversion.getPublications());
        assertEquals(Collections.singleton(SOURCE), conversion.getSources());
        // A relationship from ERK2 to itself is kept rather than dropped.
        assertTrue(relationships.containsKey("ERK2->ERK2"));

        // the controller is linked to the targets of the controlled reaction
        assertEquals("MEK1 phosphorylates ERK2", relationships.get("MEK1->ERK2").getName());
        // MEK1 is also linked to ADP, another target of the conversion it controls, and that link
        // carries the pathway's source.
        assertEquals(Collections.singleton(SOURCE), relationships.get("MEK1->ADP").getSources());

        // The reader does not fix a direction for an interaction between two participants, so
        // either order is accepted.
        Relationship interaction = relationships.containsKey("RAF1->MEK1")
                ? relationships.get("RAF1->MEK1") : relationships.get("MEK1->RAF1");
        assertEquals("RAF1/MEK1", interaction.getName());
        assertEquals(Collections.singleton("1495305"), interaction.getPublications());

        // ERK2->ERK2, MEK1->ERK2 and RAF1-MEK1 link two UniProt proteins
        assertEquals(3, ppis);
        // GRB2 takes part in no relationship, so it is the only free entity.
        assertEquals(1, pathway.getFreeEntities().size());
        assertEquals("GRB2", pathway.getFreeEntities().iterator().next().getName());
    }

    @Test
    public void skipsInteractionsOfMoreThanTwoParticipants() {
        Model model = BioPAXLevel.L2.getDefaultFactory().createModel();
        // Both a physicalInteraction and a plain interaction are built, so the rule is checked for
        // each of the two types.
        interaction[] interactions = { model.addNew(physicalInteraction.class, "urn:test#pi"),
                model.addNew(interaction.class, "urn:test#i") };
        // Each of A, B and C joins both interactions through its own participant, whose id is the
        // interaction id plus the name, for example "urn:test#piA". Each interaction therefore
        // ends up with three participants.
        for (String name : new String[] { "A", "B", "C" }) {
            protein p = model.addNew(protein.class, "urn:test#" + name);
            p.setNAME(name);
            for (interaction i : interactions) {
                physicalEntityParticipant pep = model.addNew(physicalEntityParticipant.class,
                        i.getRDFId() + name);
                pep.setPHYSICAL_ENTITY(p);
                i.addPARTICIPANTS(pep);
            }
        }
        ByteArrayOutputStream owl = new ByteArrayOutputStream();
        new SimpleIOHandler().convertToOWL(model, owl);

        Pathway read = BioPaxReader.getPathway(new PathwayMetadata("test"),
                new ByteArrayInputStream(owl.toByteArray()));
        // All three proteins are still read as entities, but neither interaction produces a
        // relationship.
        assertEquals(3, read.getEntities().size());
        assertTrue(read.getRelationships().isEmpty());
    }

    private static void assertReference(Reference.Database database, String id, Entity entity) {
        assertEquals(database, entity.getReference().getDatabase());
        assertEquals(id, entity.getReference().getId());
    }
}
