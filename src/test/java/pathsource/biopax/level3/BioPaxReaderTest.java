/*
 * Checks that the Level 3 BioPaxReader builds a Pathway from the level3.owl resource, read into a
 * field for each test, and from small Paxtools models built inside a test. Entities must get
 * names, aliases, descriptions and references, partly taken from their entity references.
 * Relationships must come from conversions, controls and molecular interactions, and a controller
 * must be linked to the right-hand side of what it controls. The in-memory cases go through read,
 * which writes the model to OWL with SimpleIOHandler and parses the bytes back, so they use the
 * same stream path as the file.
 */
package pathsource.biopax.level3;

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
import org.biopax.paxtools.model.level3.BiochemicalReaction;
import org.biopax.paxtools.model.level3.Control;
import org.biopax.paxtools.model.level3.MolecularInteraction;
import org.biopax.paxtools.model.level3.Protein;
import org.junit.Test;

import pathsource.domain.Entity;
import pathsource.domain.Pathway;
import pathsource.domain.PathwayMetadata;
import pathsource.domain.Reference;
import pathsource.domain.Relationship;

public class BioPaxReaderTest {

  /**
   * This is the name of the phosphorylated MAPK1, which is read as an entity separate from plain
   * MAPK1.
   */
  private static final String PHOSPHO_MAPK1 = "p-T185,Y187-MAPK1";

  private final Pathway pathway = BioPaxReader.getPathway(
      new PathwayMetadata("5673001"),
      BioPaxReaderTest.class.getResourceAsStream("/level3.owl"));

  @Test
  public void readsEntitiesWithTheirReferences() {
    // Entities are keyed by name, so the count of 7 counts MAPK1 and its phosphorylated form as
    // two.
    Map<String, Entity> entities = new HashMap<String, Entity>();
    for (Entity e : pathway.getEntities()) {
      entities.put(e.getName(), e);
    }
    assertEquals(7, entities.size());

    // references and names are taken from the entity reference too
    assertReference(Reference.Database.UNIPROT, "P28482",
        entities.get(PHOSPHO_MAPK1));
    // Aliases are kept as one string, here just "ERK2".
    assertEquals("ERK2", entities.get(PHOSPHO_MAPK1).getAliases());
    assertEquals("Mitogen-activated protein kinase 1",
        entities.get("MAPK1").getDescription());
    assertReference(Reference.Database.REFSEQ, "NP_002077",
        entities.get("GRB2"));
    assertReference(Reference.Database.CAS, "56-65-5", entities.get("ATP"));
    assertReference(Reference.Database.CHEBI, "456216", entities.get("ADP"));
  }

  @Test
  public void readsRelationshipsOfControlConversionAndInteraction() {
    Map<String, Relationship> relationships =
        new HashMap<String, Relationship>();
    int ppis = 0;
    // Each relationship is keyed by its "A->B" text, and ppis counts those that isUniProtPPI
    // flags.
    for (Relationship r : pathway.getRelationships()) {
      relationships.put(r.toString(), r);
      ppis += r.isUniProtPPI() ? 1 : 0;
    }
    assertEquals(7, relationships.size());

    Relationship conversion = relationships.get("ATP->ADP");
    assertEquals("MAPK1 is phosphorylated by MAP2K1", conversion.getName());
    assertEquals("MEK1 phosphorylates ERK2 on Thr185 and Tyr187.",
        conversion.getDescription());
    assertEquals(Collections.singleton("1411546"), conversion.getPublications());
    assertEquals(Collections.singleton("Reactome"), conversion.getSources());
    // The conversion also links plain MAPK1 to its phosphorylated form.
    assertTrue(relationships.containsKey("MAPK1->" + PHOSPHO_MAPK1));

    // the controller is linked to the targets of the controlled reaction
    assertEquals("MAP2K1 phosphorylates MAPK1",
        relationships.get("MAP2K1->" + PHOSPHO_MAPK1).getName());
    // The controller MAP2K1 reaches both right-hand targets, the phosphorylated MAPK1 and ADP.
    assertTrue(relationships.containsKey("MAP2K1->ADP"));

    // An interaction between two participants may be stored in either direction, so both keys are
    // tried.
    Relationship interaction = relationships.containsKey("RAF1->MAP2K1")
        ? relationships.get("RAF1->MAP2K1")
        : relationships.get("MAP2K1->RAF1");
    assertEquals("RAF1 binds MAP2K1", interaction.getName());
    assertEquals(Collections.singleton("1495305"),
        interaction.getPublications());

    // MAPK1->p-MAPK1, MAP2K1->p-MAPK1 and RAF1-MAP2K1 link UniProt proteins
    assertEquals(3, ppis);
    // GRB2 takes part in no relationship, so it is the only free entity.
    assertEquals(1, pathway.getFreeEntities().size());
    assertEquals("GRB2",
        pathway.getFreeEntities().iterator().next().getName());
  }

  @Test
  public void skipsMolecularInteractionsOfOneOrMoreThanTwoParticipants() {
    // Protein A sits in both interactions: "single" has only A, while "triple" has A, B and C. The
    // model therefore holds 3 distinct proteins, and neither interaction has exactly two
    // participants.
    Model model = BioPAXLevel.L3.getDefaultFactory().createModel();
    MolecularInteraction single =
        model.addNew(MolecularInteraction.class, "urn:test#single");
    MolecularInteraction triple =
        model.addNew(MolecularInteraction.class, "urn:test#triple");
    Protein a = protein(model, "A");
    single.addParticipant(a);
    triple.addParticipant(a);
    triple.addParticipant(protein(model, "B"));
    triple.addParticipant(protein(model, "C"));

    Pathway read = read(model);
    // A is shared, so 3 entities are read, and neither interaction produces a relationship.
    assertEquals(3, read.getEntities().size());
    assertTrue(read.getRelationships().isEmpty());
  }

  @Test
  public void linksAPathwayControllerToTheTargetsOfTheControlledReaction() {
    // The controller here is a whole pathway, not a protein; it is named by its display name.
    Model model = BioPAXLevel.L3.getDefaultFactory().createModel();
    org.biopax.paxtools.model.level3.Pathway egfr = model.addNew(
        org.biopax.paxtools.model.level3.Pathway.class, "urn:test#egfr");
    egfr.setDisplayName("EGFR signaling");
    BiochemicalReaction reaction =
        model.addNew(BiochemicalReaction.class, "urn:test#reaction");
    reaction.addLeft(protein(model, "A"));
    reaction.addRight(protein(model, "B"));
    Control control = model.addNew(Control.class, "urn:test#control");
    control.addController(egfr);
    control.addControlled(reaction);

    Map<String, Relationship> relationships =
        new HashMap<String, Relationship>();
    for (Relationship r : read(model).getRelationships()) {
      relationships.put(r.toString(), r);
    }
    // Two relationships are expected: A->B from the reaction itself and one from the controlling
    // pathway to B. Nothing links the pathway to A, which is on the left-hand side.
    assertEquals(2, relationships.size());
    assertTrue(relationships.containsKey("EGFR signaling->B"));
  }

  /**
   * The display name becomes the entity name, and the id is "urn:test#" plus that name, so names
   * must differ within one model.
   */
  private static Protein protein(Model model, String name) {
    Protein protein = model.addNew(Protein.class, "urn:test#" + name);
    protein.setDisplayName(name);
    return protein;
  }

  /**
   * Serializing and parsing again makes the reader see the model exactly as it would see a
   * downloaded file.
   */
  private static Pathway read(Model model) {
    ByteArrayOutputStream owl = new ByteArrayOutputStream();
    new SimpleIOHandler().convertToOWL(model, owl);
    return BioPaxReader.getPathway(new PathwayMetadata("test"),
        new ByteArrayInputStream(owl.toByteArray()));
  }

  private static void assertReference(Reference.Database database, String id,
      Entity entity) {
    assertEquals(database, entity.getReference().getDatabase());
    assertEquals(id, entity.getReference().getId());
  }
}
