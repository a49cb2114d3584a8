/*
 * Parses a BioPAX Level 3 OWL stream with Paxtools and flattens it into a domain Pathway made of
 * entities and pairwise relationships. getPathway visits every model object once. Pathways with
 * components and interactions become relationships through the overloaded getRelationships
 * methods, which recurse through controls and pathway components, while physical entities and
 * genes become standalone entities. Each getEntity overload dispatches on the runtime BioPAX type:
 * complexes carry their components recursively, and proteins and small molecules also get a
 * cross-reference and names from their entity reference. The conversion methods are static and
 * keep no state between calls.
 */
package pathsource.biopax.level3;

import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.biopax.paxtools.io.BioPAXIOHandler;
import org.biopax.paxtools.io.SimpleIOHandler;
import org.biopax.paxtools.model.BioPAXElement;
import org.biopax.paxtools.model.BioPAXLevel;
import org.biopax.paxtools.model.Model;
import org.biopax.paxtools.model.level3.Catalysis;
import org.biopax.paxtools.model.level3.Complex;
import org.biopax.paxtools.model.level3.Control;
import org.biopax.paxtools.model.level3.Conversion;
import org.biopax.paxtools.model.level3.Entity;
import org.biopax.paxtools.model.level3.EntityReference;
import org.biopax.paxtools.model.level3.Gene;
import org.biopax.paxtools.model.level3.Interaction;
import org.biopax.paxtools.model.level3.MolecularInteraction;
import org.biopax.paxtools.model.level3.PhysicalEntity;
import org.biopax.paxtools.model.level3.Protein;
import org.biopax.paxtools.model.level3.Provenance;
import org.biopax.paxtools.model.level3.SmallMolecule;
import org.biopax.paxtools.model.level3.XReferrable;

import pathsource.domain.Pathway;
import pathsource.domain.PathwayMetadata;
import pathsource.domain.Reference;
import pathsource.domain.Relationship;

public class BioPaxReader {

  /**
   * The same BioPAX element can reach addEntity several times, as an endpoint of several
   * relationships and again as a standalone model object, so any merging of duplicates is left to
   * Pathway. Interactions that are pathway components are also model objects themselves, so their
   * relationships are produced twice: once through the pathway and once directly.
   */
  public static Pathway getPathway(final PathwayMetadata metadata,
      final InputStream bioPaxStream) {

    BioPAXIOHandler biopaxReader = new SimpleIOHandler(BioPAXLevel.L3);
    Model model = biopaxReader.convertFromOWL(bioPaxStream);

    Pathway pathway = new Pathway(metadata);

    for (BioPAXElement e : model.getObjects()) {
      if (e instanceof org.biopax.paxtools.model.level3.Pathway) {

        org.biopax.paxtools.model.level3.Pathway p =
            (org.biopax.paxtools.model.level3.Pathway) e;

        // For each relationship, both endpoints are added before the relationship that refers to
        // them.
        if (p.getPathwayComponent().size() > 0) {
          for (Relationship r : getRelationships(p)) {
            pathway.addEntity(r.getEntityA());
            pathway.addEntity(r.getEntityB());
            pathway.addRelationship(r);
          }
        }

        else {
          // Add an entity for high level pathways defined without components.
          pathway.addEntity(getEntity(p));
        }
      }

      else if (e instanceof Interaction) {

        for (Relationship r : getRelationships((Interaction) e)) {
          pathway.addEntity(r.getEntityA());
          pathway.addEntity(r.getEntityB());
          pathway.addRelationship(r);
        }
      }

      else if (e instanceof PhysicalEntity) {
        // Every physical entity in the model is added, including complex members and participants
        // that take part in no relationship.
        pathway.addEntity(getEntity((PhysicalEntity) e));
      }

      else if (e instanceof Gene) {
        pathway.addEntity(getEntity((Gene) e));
      }
    }

    return pathway;
  }

  /**
   * Multiple comments are joined with newlines, and the result is null when every comment is
   * blank.
   */
  private static String getComment(final Entity e) {
    return getDelimitedString(e.getComment(), "\n");
  }

  /**
   * Trims each element, skips blank ones, and puts the delimiter only between kept elements. For
   * example, ["  a ", "", "b"] with ", " gives "a, b". An empty collection, or one with only blank
   * elements, gives null rather than an empty string.
   */
  private static String getDelimitedString(final Collection<String> c,
      final String delimiter) {

    StringBuffer sb = new StringBuffer();

    Iterator<String> i = c.iterator();
    while (i.hasNext()) {

      String element = i.next().trim();

      if (element.length() > 0) {
        if (sb.length() > 0) {
          sb.append(delimiter);
        }

        sb.append(element);
      }
    }

    String s = sb.toString();
    return (s.isEmpty() ? null : s);
  }

  /**
   * Components go through the PhysicalEntity dispatcher, so nested complexes are expanded to any
   * depth.
   */
  private static pathsource.domain.Entity getEntity(final Complex c) {

    pathsource.domain.Entity entity =
        new pathsource.domain.Entity(c.getRDFId());

    entity.setName(c.getDisplayName());
    entity.setDescription(c.getStandardName());

    for (PhysicalEntity pe : c.getComponent()) {
      entity.addComponent(getEntity(pe));
    }

    return entity;
  }

  /**
   * Callers must pass a Gene, a Pathway or a PhysicalEntity. Any other Entity, such as an
   * Interaction used as a controller or participant, reaches the final cast and throws
   * ClassCastException.
   */
  private static pathsource.domain.Entity getEntity(final Entity e) {

    if (e instanceof Gene) {
      return getEntity((Gene) e);
    } else if (e instanceof org.biopax.paxtools.model.level3.Pathway) {
      return getEntity((org.biopax.paxtools.model.level3.Pathway) e);
    } else {
      return getEntity((PhysicalEntity) e);
    }
  }

  private static pathsource.domain.Entity getEntity(final Gene g) {

    pathsource.domain.Entity entity =
        new pathsource.domain.Entity(g.getRDFId());

    entity.setName(g.getDisplayName());
    entity.setDescription(g.getStandardName());

    return entity;
  }

  private static pathsource.domain.Entity getEntity(
      final org.biopax.paxtools.model.level3.Pathway p) {

    pathsource.domain.Entity entity =
        new pathsource.domain.Entity(p.getRDFId());

    entity.setName(p.getDisplayName());
    entity.setDescription(p.getStandardName());

    return entity;
  }

  /**
   * Complex, Protein and SmallMolecule get their own richer mappings. Any other physical entity
   * gets only its display name and standard name.
   */
  private static pathsource.domain.Entity getEntity(final PhysicalEntity pe) {

    if (pe instanceof Complex) {
      return getEntity((Complex) pe);
    } else if (pe instanceof Protein) {
      return getEntity((Protein) pe);
    } else if (pe instanceof SmallMolecule) {
      return getEntity((SmallMolecule) pe);
    } else {

      pathsource.domain.Entity entity =
          new pathsource.domain.Entity(pe.getRDFId());

      entity.setName(pe.getDisplayName());
      entity.setDescription(pe.getStandardName());

      return entity;
    }
  }

  /**
   * Aliases come from all names and the description from all comments, both joined with ", ". A
   * UniProt reference is preferred, with RefSeq as the fallback, and the reference may stay null.
   * populate runs last, so non-blank names and comments on the entity reference replace the values
   * set here.
   */
  private static pathsource.domain.Entity getEntity(final Protein p) {

    pathsource.domain.Entity entity =
        new pathsource.domain.Entity(p.getRDFId());

    entity.setName(p.getDisplayName());
    entity.setAliases(getDelimitedString(p.getName(), ", "));
    entity.setDescription(getDelimitedString(p.getComment(), ", "));

    Reference reference = XRefExtractor.getUniProtReference(p);
    if (reference == null) {
      reference = XRefExtractor.getRefSeqReference(p);
    }
    entity.setReference(reference);
    populate(entity, p.getEntityReference());

    return entity;
  }

  /**
   * Same shape as the protein mapping, but a CAS reference is tried first, with ChEBI as the
   * fallback.
   */
  private static pathsource.domain.Entity getEntity(final SmallMolecule sm) {

    pathsource.domain.Entity entity =
        new pathsource.domain.Entity(sm.getRDFId());

    entity.setName(sm.getDisplayName());
    entity.setAliases(getDelimitedString(sm.getName(), ", "));
    entity.setDescription(getDelimitedString(sm.getComment(), ", "));

    Reference reference = XRefExtractor.getCASReference(sm);
    if (reference == null) {
      reference = XRefExtractor.getChEBIReference(sm);
    }
    entity.setReference(reference);
    populate(entity, sm.getEntityReference());

    return entity;
  }

  private static Collection<String> getPublications(final XReferrable object) {
    return XRefExtractor.getReferenceIds(object);
  }

  /**
   * Controllers, plus cofactors for a catalysis, are gathered in a set so that an entity appearing
   * in both lists is handled once. Each of them is paired with every controlled process. Every
   * resulting relationship takes the control's name, comments, publications and sources, not those
   * of the controlled process.
   */
  private static Collection<Relationship> getRelationships(final Control c) {

    Set<Relationship> relationships = new HashSet<Relationship>();

    Set<Entity> eASet = new HashSet<Entity>();
    eASet.addAll(c.getController());
    if (c instanceof Catalysis) {
      eASet.addAll(((Catalysis) c).getCofactor());
    }

    for (Entity eA : eASet) {

      pathsource.domain.Entity entityA = getEntity(eA);

      for (org.biopax.paxtools.model.level3.Process p : c.getControlled()) {

        // A controlled pathway is linked directly as a single target entity.
        if (p instanceof org.biopax.paxtools.model.level3.Pathway) {

          pathsource.domain.Entity entityB =
              getEntity((org.biopax.paxtools.model.level3.Pathway) p);

          Relationship r = new Relationship(entityA, entityB);
          r.setName(c.getDisplayName());
          r.setDescription(getComment(c));
          r.addPublications(getPublications(c));
          r.addSources(getSources(c));

          relationships.add(r);
        }

        else if (p instanceof PhysicalEntity) {

          pathsource.domain.Entity entityB = getEntity((PhysicalEntity) p);

          Relationship r = new Relationship(entityA, entityB);
          r.setName(c.getDisplayName());
          r.setDescription(getComment(c));
          r.addPublications(getPublications(c));
          r.addSources(getSources(c));

          relationships.add(r);
        }

        // Link the controller to the targets of the controlled interaction.
        else if (p instanceof Interaction) {

          // Recursion lets a control of a control follow the chain down to the final targets. Only
          // the B side of each controlled relationship is kept. For example, 2 controllers over a
          // conversion with 3 left and 2 right entities give 2 × 6 = 12 relationships, before any
          // merging by the set.
          for (Relationship controlledRelationship : getRelationships(
              (Interaction) p)) {

            Relationship r =
                new Relationship(entityA, controlledRelationship.getEntityB());
            r.setName(c.getDisplayName());
            r.setDescription(getComment(c));
            r.addPublications(getPublications(c));
            r.addSources(getSources(c));

            relationships.add(r);
          }
        }
      }
    }

    return relationships;
  }

  /**
   * Builds the cartesian product of left and right participants. For example, 2 left and 3 right
   * give 6 relationships, and an empty side gives none. Each right entity is rebuilt once for
   * every left entity.
   */
  private static Collection<Relationship> getRelationships(final Conversion c) {

    Set<Relationship> relationships = new HashSet<Relationship>();

    for (PhysicalEntity peA : c.getLeft()) {

      pathsource.domain.Entity entityA = getEntity(peA);

      for (PhysicalEntity peB : c.getRight()) {

        pathsource.domain.Entity entityB = getEntity(peB);

        Relationship r = new Relationship(entityA, entityB);
        r.setName(c.getDisplayName());
        r.setDescription(getComment(c));
        r.addPublications(getPublications(c));
        r.addSources(getSources(c));

        relationships.add(r);
      }
    }

    return relationships;
  }

  /**
   * Any Interaction subtype other than the three handled here yields an empty set.
   */
  private static Collection<Relationship> getRelationships(final Interaction i) {

    if (i instanceof Control) {
      return getRelationships((Control) i);
    }

    else if (i instanceof Conversion) {
      return getRelationships((Conversion) i);
    }

    else if (i instanceof MolecularInteraction) {
      return getRelationships((MolecularInteraction) i);
    }

    else {
      return Collections.emptySet();
    }
  }

  private static Collection<Relationship> getRelationships(
      final MolecularInteraction mi) {

    // With exactly two participants, the set's iteration order decides which one becomes A and
    // which becomes B.
    Set<Entity> participants = mi.getParticipant();

    if (participants.size() != 2) {
      // No relationships for loops or more than two participants
      return Collections.emptySet();
    }

    Iterator<Entity> iter = participants.iterator();
    Entity eA = iter.next();
    Entity eB = iter.next();

    pathsource.domain.Entity entityA = getEntity(eA);
    pathsource.domain.Entity entityB = getEntity(eB);

    Relationship r = new Relationship(entityA, entityB);
    r.setName(mi.getDisplayName());
    r.setDescription(getComment(mi));
    r.addPublications(getPublications(mi));
    r.addSources(getSources(mi));

    Set<Relationship> relationships = new HashSet<Relationship>();
    relationships.add(r);

    return relationships;
  }

  /**
   * Only Interaction components are converted. A sub-pathway listed as a component is not
   * descended into here; it is reached separately as a model object in getPathway.
   */
  private static Collection<Relationship> getRelationships(
      final org.biopax.paxtools.model.level3.Pathway p) {

    Set<Relationship> relationships = new HashSet<Relationship>();

    for (org.biopax.paxtools.model.level3.Process process : p
        .getPathwayComponent()) {

      if (process instanceof Interaction) {
        relationships.addAll(getRelationships((Interaction) process));
      }
    }

    return relationships;
  }

  /**
   * Takes the union of every name of every data source, so names repeated across provenances
   * collapse into one.
   */
  private static Collection<String> getSources(final Entity e) {

    Set<String> sources = new HashSet<String>();

    for (Provenance source : e.getDataSource()) {
      sources.addAll(source.getName());
    }

    return sources;
  }

  /**
   * A null reference leaves the entity unchanged. Blank name or comment lists also keep the
   * earlier values, because getDelimitedString returns null for them.
   */
  private static void populate(final pathsource.domain.Entity entity,
      final EntityReference er) {

    if (er == null) {
      return;
    }

    String aliases = getDelimitedString(er.getName(), ", ");
    if (aliases != null) {
      entity.setAliases(aliases);
    }

    String description = getDelimitedString(er.getComment(), ", ");
    if (description != null) {
      entity.setDescription(description);
    }
  }

  /**
   * The private constructor prevents instantiation, so the class is used only through the static
   * getPathway.
   */
  private BioPaxReader() {
  }
}
