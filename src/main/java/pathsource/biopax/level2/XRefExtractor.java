/*
 * Picks external identifiers out of BioPAX Level 2 cross-references by matching each xref's
 * database name against a fixed set of labels. Proteins and small molecules get a single typed
 * Reference chosen by preference order. Any cross-referenced element can also yield all of its
 * PubMed ids.
 */
package pathsource.biopax.level2;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.biopax.paxtools.model.level2.XReferrable;
import org.biopax.paxtools.model.level2.protein;
import org.biopax.paxtools.model.level2.smallMolecule;
import org.biopax.paxtools.model.level2.xref;

import pathsource.domain.Reference;

class XRefExtractor {
    
    /**
     * Each label is matched as a case-insensitive substring of the xref's database name, so a
     * label also matches longer names that contain it.
     */
    private enum XRefDB {
        
        CAS("ChemicalAbstracts"),
        CHEBI("ChEBI"),
        PUBMED("PubMed"),
        REFSEQ("RefSeq"),
        UNIPROT("UniProt");
        
        private final String name;
        
        private XRefDB(String name) {
            this.name = name;
        }
        
        @Override
        public String toString() {
            return name;
        }
        
    }
    
    /**
     * A UniProt id is preferred and a RefSeq id is the fallback; null means the protein has
     * neither.
     */
    public static Reference getReference(protein p) {
        String referenceId = getReferenceId(p.getXREF(), XRefDB.UNIPROT);
        if (referenceId == null) {
            referenceId = getReferenceId(p.getXREF(), XRefDB.REFSEQ);
            if (referenceId == null) {
                return null;
            }
            return Reference.newRefSeq(referenceId);
        }
        return Reference.newUniProt(referenceId);
    }
    
    /**
     * A CAS id is preferred over a ChEBI id; null means the molecule has neither.
     */
    public static Reference getReference(smallMolecule sm) {
        String referenceId = getReferenceId(sm.getXREF(), XRefDB.CAS);
        if (referenceId == null) {
            referenceId = getReferenceId(sm.getXREF(), XRefDB.CHEBI);
            if (referenceId == null) {
                return null;
            }
            return Reference.newChEBI(referenceId);
        }
        return Reference.newCAS(referenceId);
    }
    
    public static Collection<String> getReferenceIds(XReferrable object) {
        return getReferenceIds(object.getXREF(), XRefDB.PUBMED);
    }
    
    /**
     * Returns the id of the first matching xref in the collection's iteration order, so when
     * several xrefs match, which one wins depends on that order. An xref with a null database name
     * never matches.
     */
    private static String getReferenceId(Collection<xref> c, XRefDB xrefDB) {
        for (xref x : c) {
            if (StringUtils.containsIgnoreCase(x.getDB(), xrefDB.toString())) {
                return x.getID();
            }
        }
        return null;
    }
    
    /**
     * Unlike the single-id lookup, every matching xref contributes, and repeated ids collapse in
     * the set.
     */
    private static Collection<String> getReferenceIds(Collection<xref> c, XRefDB xrefDB) {
        Set<String> ids = new HashSet<>();
        for (xref x : c) {
            if (StringUtils.containsIgnoreCase(x.getDB(), xrefDB.toString())) {
                ids.add(x.getID());
            }
        }
        return ids;
    }
    
    private XRefExtractor() { }
    
}
