/*
 * Lists the six pathway data sources as enum constants, each pairing a display name with one
 * Service instance that is created when the enum class initialises and is shared by all callers.
 * getSearchServices filters the constants by whether their service supports searching.
 */
package pathsource;

import java.util.ArrayList;
import java.util.List;

import pathsource.service.Service;
import pathsource.service.kegg.KeggService;
import pathsource.service.netpath.NetPathService;
import pathsource.service.pathwaycommons.PathwayCommonsService;
import pathsource.service.pid.PidService;
import pathsource.service.reactome.ReactomeService;
import pathsource.service.wikipathways.WikiPathwaysService;

public enum PathwayService {

    KEGG("KEGG", new KeggService()),
    NCI_NATURE_PID("NCI Nature PID", new PidService()),
    NETPATH("NetPath", new NetPathService()),
    PATHWAY_COMMONS("Pathway Commons", new PathwayCommonsService()),
    REACTOME("Reactome", new ReactomeService()),
    WIKIPATHWAYS("WikiPathways", new WikiPathwaysService());
    
    /**
     * Keeps declaration order, so the returned array lists searchable sources in the same order as
     * the constants above; if no service supports search, the result is an empty array rather than
     * null.
     */
    public static PathwayService[] getSearchServices() {
        List<PathwayService> services = new ArrayList<>();
        for (PathwayService ps : values()) {
            if (ps.getService().hasSearch()) {
                services.add(ps);
            }
        }        
        return services.toArray(new PathwayService[services.size()]);
    }
    
    private final String name;
    private final Service service;
    
    PathwayService(String name, Service service) {
        this.name = name;
        this.service = service;
    }
    
    public String getName() {
        return name;
    }
    
    public Service getService() {
        return service;
    }
    
    /**
     * Returns the display name instead of the constant name, so lists and combo boxes show labels
     * such as "NCI Nature PID".
     */
    @Override
    public String toString() {
        return name;
    }
    
}
