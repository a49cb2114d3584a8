package pathsource.biopax.level3;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.biopax.paxtools.model.level3.Protein;
import org.biopax.paxtools.model.level3.SmallMolecule;
import org.biopax.paxtools.model.level3.XReferrable;
import org.biopax.paxtools.model.level3.Xref;

import pathsource.domain.Reference;

/**
 * Finds cross-reference IDs by database name, first on the element and then on its entity
 * reference.
 */
class XRefExtractor {

  /**
   * These names are matched as case-insensitive substrings of an Xref's db. For example, "uniprot
   * knowledgebase" matches UNIPROT.
   */
  private enum XRefDB {

    CAS("ChemicalAbstracts"),
    CHEBI("ChEBI"),
    PUBMED("PubMed"),
    REFSEQ("RefSeq"),
    UNIPROT("UniProt");

    private final String name;

    private XRefDB(final String name) {
      this.name = name;
    }

    @Override public String toString() {
      return name;
    }
  }

  public static Reference getCASReference(final SmallMolecule sm) {

    // The element's own xrefs win. The entity reference is consulted only when none match, and
    // null is returned when neither has one.
    String referenceId = getReferenceId(sm.getXref(), XRefDB.CAS);
    if (referenceId == null) {

      if (sm.getEntityReference() == null) {
        return null;
      }

      referenceId =
          getReferenceId(sm.getEntityReference().getXref(), XRefDB.CAS);
      if (referenceId == null) {
        return null;
      }
    }

    return Reference.newCAS(referenceId);
  }

  public static Reference getChEBIReference(final SmallMolecule sm) {

    String referenceId = getReferenceId(sm.getXref(), XRefDB.CHEBI);
    if (referenceId == null) {

      if (sm.getEntityReference() == null) {
        return null;
      }

      referenceId =
          getReferenceId(sm.getEntityReference().getXref(), XRefDB.CHEBI);
      if (referenceId == null) {
        return null;
      }
    }

    return Reference.newChEBI(referenceId);
  }

  /**
   * Only PubMed xrefs held directly on the object are collected, not those on its entity
   * reference.
   */
  public static Collection<String> getReferenceIds(
      final XReferrable object) {
    return getReferenceIds(object.getXref(), XRefDB.PUBMED);
  }

  public static Reference getRefSeqReference(final Protein p) {

    String referenceId = getReferenceId(p.getXref(), XRefDB.REFSEQ);
    if (referenceId == null) {

      if (p.getEntityReference() == null) {
        return null;
      }

      referenceId =
          getReferenceId(p.getEntityReference().getXref(), XRefDB.REFSEQ);
      if (referenceId == null) {
        return null;
      }
    }

    return Reference.newRefSeq(referenceId);
  }

  public static Reference getUniProtReference(final Protein p) {

    String referenceId = getReferenceId(p.getXref(), XRefDB.UNIPROT);
    if (referenceId == null) {

      if (p.getEntityReference() == null) {
        return null;
      }

      referenceId =
          getReferenceId(p.getEntityReference().getXref(), XRefDB.UNIPROT);
      if (referenceId == null) {
        return null;
      }
    }

    return Reference.newUniProt(referenceId);
  }

  /**
   * The first match in iteration order wins, so with several matching xrefs the choice depends on
   * collection order. An xref with a null db never matches.
   */
  private static String getReferenceId(final Collection<Xref> c,
      final XRefDB xrefDB) {

    for (Xref x : c) {
      if (StringUtils.containsIgnoreCase(x.getDb(), xrefDB.toString())) {
        return x.getId();
      }
    }

    return null;
  }

  /**
   * Returns every matching ID without duplicates, or an empty set when nothing matches.
   */
  private static Collection<String> getReferenceIds(final Collection<Xref> c,
      final XRefDB xrefDB) {

    Set<String> ids = new HashSet<String>();

    for (Xref x : c) {
      if (StringUtils.containsIgnoreCase(x.getDb(), xrefDB.toString())) {
        ids.add(x.getId());
      }
    }

    return ids;
  }

  private XRefExtractor() {
  }
}
