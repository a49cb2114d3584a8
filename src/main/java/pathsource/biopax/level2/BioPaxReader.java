/*
 * Parses a BioPAX Level 2 OWL stream with Paxtools and flattens it into a Pathway made of entities
 * and pairwise relationships. getPathway walks every model object and dispatches on its type.
 * Pathways contribute the relationships of their interaction components, or themselves as an
 * entity when they have no components. Interactions contribute their relationships, and physical
 * entities contribute themselves. The overloaded getRelationships methods turn each interaction
 * kind into Relationship pairs, using the getEntity overloads to convert participants. Each
 * relationship takes its name, comments, PubMed ids and data source names from the interaction
 * that produced it. All methods are static and keep no state between calls.
 */
package pathsource.biopax.level2;

import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.biopax.paxtools.io.BioPAXIOHandler;
import org.biopax.paxtools.io.SimpleIOHandler;
import org.biopax.paxtools.model.BioPAXElement;
import org.biopax.paxtools.model.BioPAXLevel;
import org.biopax.paxtools.model.Model;
import org.biopax.paxtools.model.level2.InteractionParticipant;
import org.biopax.paxtools.model.level2.XReferrable;
import org.biopax.paxtools.model.level2.catalysis;
import org.biopax.paxtools.model.level2.complex;
import org.biopax.paxtools.model.level2.control;
import org.biopax.paxtools.model.level2.conversion;
import org.biopax.paxtools.model.level2.dataSource;
import org.biopax.paxtools.model.level2.entity;
import org.biopax.paxtools.model.level2.interaction;
import org.biopax.paxtools.model.level2.pathway;
import org.biopax.paxtools.model.level2.pathwayComponent;
import org.biopax.paxtools.model.level2.physicalEntity;
import org.biopax.paxtools.model.level2.physicalEntityParticipant;
import org.biopax.paxtools.model.level2.physicalInteraction;
import org.biopax.paxtools.model.level2.process;
import org.biopax.paxtools.model.level2.protein;
import org.biopax.paxtools.model.level2.smallMolecule;

import pathsource.domain.Entity;
import pathsource.domain.Pathway;
import pathsource.domain.PathwayMetadata;
import pathsource.domain.Relationship;

public class BioPaxReader {
    
    /**
     * Both endpoints of a relationship are added as entities before the relationship itself, so
     * the pathway holds every entity its relationships refer to.
     */
    public static Pathway getPathway(PathwayMetadata metadata, InputStream bioPaxStream) {
        
        // The handler is fixed to Level 2, matching the level2 model classes this reader casts to
        // below.
        BioPAXIOHandler biopaxReader = new SimpleIOHandler(BioPAXLevel.L2);
        
        // Read model from input stream
        Model model = biopaxReader.convertFromOWL(bioPaxStream);
        
        Pathway result = new Pathway(metadata);
        // Objects arrive in the order the model returns them. An interaction listed as a pathway
        // component is reached both through its pathway and again on its own here.
        for (BioPAXElement e : model.getObjects()) {
            if (e instanceof pathway) {
                pathway p = (pathway)e;
                // Get relationships for pathways with components
                if (p.getPATHWAY_COMPONENTS().size() > 0) {
                    // Only interaction components yield relationships; components that are
                    // themselves pathways are not expanded into their own contents.
                    for (Relationship r : getRelationships(p)) {
                        result.addEntity(r.getEntityA());
                        result.addEntity(r.getEntityB());
                        result.addRelationship(r);
                    }
                } else {
                    // Add empty pathways
                    result.addEntity(getEntity(p));
                }
            } else if (e instanceof interaction) {
                // The interaction overload dispatches further, so control, conversion and other
                // physical interactions each get their own handling from this single call.
                for (Relationship r : getRelationships((interaction)e)) {
                    result.addEntity(r.getEntityA());
                    result.addEntity(r.getEntityB());
                    result.addRelationship(r);
                }
            } else if (e instanceof physicalEntity) {
                // Add physical entities
                result.addEntity(getEntity((physicalEntity)e));
            }
        }
                
        return result;
        
    }
    
    /**
     * Comment lines are joined with newlines; an entity with no non-blank comment gets null rather
     * than an empty string.
     */
    private static String getComment(entity e) {
        return getDelimitedString(e.getCOMMENT(), "\n");
    }
    
    /**
     * Each element is trimmed and blank ones are skipped, so the delimiter only ever sits between
     * real values: [" a ", "", "b"] with "," gives "a,b", and an empty or all-blank collection
     * gives null.
     */
    private static String getDelimitedString(Collection<String> c, String delimiter) {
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
        return s.isEmpty() ? null : s;
    }
    
    /**
     * A complex is converted recursively: each component participant is unwrapped to its physical
     * entity, which may itself be a complex, and attached as a child entity.
     */
    private static Entity getEntity(complex c) {
        // Start with the complex
        Entity entity = new Entity(c.getRDFId());
        entity.setName(c.getNAME());
        // Unlike getSynonyms, the synonyms are neither trimmed nor filtered here, and a complex
        // with no synonyms gets an empty string rather than null.
        entity.setDescription(StringUtils.join(c.getSYNONYMS(), ','));
        for (physicalEntityParticipant pep : c.getCOMPONENTS()) {            
            entity.addComponent(getEntity(pep));
        }
        return entity;
    }
    
    /**
     * The pathway, physical entity and participant checks cover the participant kinds this reader
     * handles; each branch forwards to the matching typed overload.
     */
    private static Entity getEntity(InteractionParticipant ip) {
        if (ip instanceof pathway) {
            return getEntity((pathway)ip);
        } else if (ip instanceof physicalEntity) {
            return getEntity((physicalEntity)ip);
        } else if (ip instanceof physicalEntityParticipant) {
            return getEntity((physicalEntityParticipant)ip);
        }
        // With assertions disabled, a participant of any other kind falls through and yields a
        // null entity.
        assert(false);
        return null; // Placate compiler
    }
    
    private static Entity getEntity(pathway p) {
        Entity entity = new Entity(p.getRDFId());
        entity.setName(p.getNAME());
        entity.setDescription(getSynonyms(p));
        return entity;
    }
    
    /**
     * Complexes, proteins and small molecules get their own conversions. Any other physical entity
     * gets only its RDF id, name and synonyms, with no external reference.
     */
    private static Entity getEntity(physicalEntity pe) {
        if (pe instanceof complex) {
            return getEntity((complex)pe);
        } else if (pe instanceof protein) {
            return getEntity((protein)pe);
        } else if (pe instanceof smallMolecule) {
            return getEntity((smallMolecule)pe);
        } else {
            Entity entity = new Entity(pe.getRDFId());
            entity.setName(pe.getNAME());
            entity.setDescription(getSynonyms(pe));            
            return entity;
        }
    }
    
    /**
     * A participant is a wrapper around a physical entity, so the wrapped entity is converted when
     * present. This lets the same protein used in several interactions map to an entity with the
     * protein's own id.
     */
    private static Entity getEntity(physicalEntityParticipant pep) {
        if (pep.getPHYSICAL_ENTITY() != null) {
            return getEntity(pep.getPHYSICAL_ENTITY());
        }
        // Without a wrapped entity, the participant's own RDF id is the only identity available,
        // and the entity has no name or description.
        return new Entity(pep.getRDFId());
    }
    
    private static Entity getEntity(protein p) {
        Entity entity = new Entity(p.getRDFId());
        entity.setName(p.getNAME());
        entity.setDescription(getSynonyms(p));
        entity.setReference(XRefExtractor.getReference(p));
        return entity;
    }
    
    private static Entity getEntity(smallMolecule sm) {
        Entity entity = new Entity(sm.getRDFId());
        entity.setName(sm.getNAME());
        entity.setDescription(getSynonyms(sm));
        entity.setReference(XRefExtractor.getReference(sm));
        return entity;
    }
    
    private static Collection<String> getPublications(XReferrable object) {
        return XRefExtractor.getReferenceIds(object);
    }
    
    /**
     * Links every controller to every controlled process. For example, two controllers acting on
     * one pathway yield two relationships, each named and described after the control and carrying
     * its publications and sources.
     */
    private static Collection<Relationship> getRelationships(control c) {
        
        // Get all controllers
        Set<physicalEntityParticipant> pepASet = new HashSet<>();
        // For a catalysis, cofactors are treated as controllers too, so they also get an edge to
        // each controlled process.
        pepASet.addAll(c.getCONTROLLER());                
        if (c instanceof catalysis) {
            pepASet.addAll(((catalysis)c).getCOFACTOR());
        }
                
        // Relationships are stored in a set to avoid duplication
        Set<Relationship> relationships = new HashSet<>();        
                
        // Traverse each controller
        for (physicalEntityParticipant pepA : pepASet) {
                
            Entity entityA = getEntity(pepA);                
            
            // Traverse each process
            for (process p : c.getCONTROLLED()) {                    
                
                // Pathways and physical entities can be linked directly, so they become the B end
                // of the edge as they are.
                if (p instanceof pathway) {
                    
                    Entity entityB = getEntity((pathway)p);
                    Relationship r = new Relationship(entityA, entityB);
                    r.setName(c.getNAME());
                    r.setDescription(getComment(c));
                    r.addPublications(getPublications(c));
                    r.addSources(getSources(c));
                    relationships.add(r);
                    
                } else if (p instanceof physicalEntity) {
                    
                    Entity entityB = getEntity((physicalEntity)p);
                    Relationship r = new Relationship(entityA, entityB);
                    r.setName(c.getNAME());
                    r.setDescription(getComment(c));
                    r.addPublications(getPublications(c));
                    r.addSources(getSources(c));
                    relationships.add(r);
                    
                } else if (p instanceof interaction) {
                    
                    // A controlled interaction is resolved to its own relationships first, and
                    // each of their B ends becomes the target. For example, a controller acting on
                    // a conversion with one left and two right participants yields two edges, one
                    // to each right-hand entity, and the left-hand entity is not linked to the
                    // controller.
                    for (Relationship controlledRelationship : getRelationships((interaction)p)) {
                        Relationship r = new Relationship(entityA, controlledRelationship.getEntityB());
                        r.setName(c.getNAME());
                        r.setDescription(getComment(c));
                        r.addPublications(getPublications(c));
                        r.addSources(getSources(c));
                        relationships.add(r);
                    }
                    
                } else {                    
                    assert(false);
                }
                
            }
            
        }
        
        return relationships;
        
    }
    
    /**
     * Builds the cross product of left and right participants: two inputs and three outputs give
     * six relationships. If either side is empty, the result is empty.
     */
    private static Collection<Relationship> getRelationships(conversion c) {
            
            // Relationships are stored in a set to avoid duplication
            Set<Relationship> relationships = new HashSet<>();                        
            
            // Traverse left and right participants of conversion
            for (physicalEntityParticipant pepA : c.getLEFT()) {
                Entity entityA = getEntity(pepA);                
                for (physicalEntityParticipant pepB : c.getRIGHT()) {
                    Entity entityB = getEntity(pepB);
                    Relationship r = new Relationship(entityA, entityB);
                    r.setName(c.getNAME());
                    r.setDescription(getComment(c));
                    r.addPublications(getPublications(c));
                    r.addSources(getSources(c));
                    relationships.add(r);
                }
                
            }        
            
        return relationships;
        
    }
    
    /**
     * Physical interactions are handed to their own overload. Other interactions produce an edge
     * only when they have exactly two participants.
     */
    private static Collection<Relationship> getRelationships(interaction i) {
        
        // Manage the two different types of relationships
        if (i instanceof physicalInteraction) {
            return getRelationships((physicalInteraction)i);
        }
        
        Set<InteractionParticipant> participants = i.getPARTICIPANTS();
        // Zero or one participant would give no edge or a self-loop, and three or more have no
        // single pair to choose, so these cases return an immutable empty set.
        if (participants.isEmpty() || participants.size() == 1) {
            // No relationships or loops
            return Collections.emptySet();
        } else if (participants.size() > 2) {
            // No single relationship between more than two participants
            return Collections.emptySet();
        }
        
        // Which participant becomes A and which becomes B follows the participant set's iteration
        // order, not any role recorded in the model.
        Iterator<InteractionParticipant> iter = participants.iterator();
        InteractionParticipant ipA = iter.next();
        InteractionParticipant ipB = iter.next();
                        
        Entity entityA = getEntity(ipA);
        Entity entityB = getEntity(ipB);

        Relationship r = new Relationship(entityA, entityB);
        r.setName(i.getNAME());
        r.setDescription(getComment(i));
        r.addPublications(getPublications(i));
        r.addSources(getSources(i));

        Set<Relationship> relationships = new HashSet<>();
        relationships.add(r);
        return relationships;
        
    }
    
    /**
     * Collects the relationships of the pathway's interaction components only; physical entities
     * and sub-pathways listed as components add nothing here.
     */
    private static Collection<Relationship> getRelationships(pathway p) {
        
        // Relationships are stored in a set to avoid duplication
        Set<Relationship> relationships = new HashSet<>();
        
        // Traverse each pathway component
        for (pathwayComponent pc : p.getPATHWAY_COMPONENTS()) {
            // Is this an interaction?
            if (pc instanceof interaction) {
                relationships.addAll(getRelationships((interaction)pc));
            }
        }
        
        return relationships;
        
    }
    
    /**
     * Control is checked before conversion, and each delegates to its own overload. Any other
     * physical interaction follows the same two-participant rule as a plain interaction.
     */
    private static Collection<Relationship> getRelationships(physicalInteraction pi) {
        
        // Handle particular interactions
        if (pi instanceof control) {
            return getRelationships((control)pi);
        }
        if (pi instanceof conversion) {
            return getRelationships((conversion)pi);
        }
        
        Set<InteractionParticipant> participants = pi.getPARTICIPANTS();
        if (participants.isEmpty() || participants.size() == 1) {
            // No relationships or loops
            return Collections.emptySet();
        } else if (participants.size() > 2) {
            // No single relationship between more than two participants
            return Collections.emptySet();
        }
        
        Iterator<InteractionParticipant> iter = participants.iterator();
        Entity entityA = getEntity(iter.next());
        Entity entityB = getEntity(iter.next());
        
        Relationship r = new Relationship(entityA, entityB);
        r.setName(pi.getNAME());
        r.setDescription(getComment(pi));
        r.addPublications(getPublications(pi));
        r.addSources(getSources(pi));
        
        Set<Relationship> relationships = new HashSet<>();
        relationships.add(r);
        return relationships;
        
    }
    
    /**
     * Merges the names of all data sources into one set, since each data source can carry several
     * names.
     */
    private static Collection<String> getSources(entity e) {
        Set<String> sources = new HashSet<>();
        for (dataSource source : e.getDATA_SOURCE()) {
            sources.addAll(source.getNAME());
        }
        return sources;
    }
    
    /**
     * Synonyms are comma-joined after trimming, and an entity with no usable synonym gets null.
     */
    private static String getSynonyms(entity e) {
        return getDelimitedString(e.getSYNONYMS(), ",");
    }
        
    /**
     * All members are static, so the private constructor keeps the class from being instantiated.
     */
    private BioPaxReader() { }

}
