/*
 * An example of pathsource's jobs: lists a source's organisms or pathways, prints a pathway, or
 * searches pathways by UniProt ids.
 *
 * Usage: java Example SOURCE COMMAND [ARG...]
 */
import java.util.Arrays;
import java.util.List;

import pathsource.PathwayService;
import pathsource.domain.Entity;
import pathsource.domain.Organism;
import pathsource.domain.Pathway;
import pathsource.domain.PathwayMetadata;
import pathsource.domain.Relationship;
import pathsource.service.Service;

/**
 * Command-line runner that picks a source by its enum name, connects its service and runs one
 * command, printing tab-separated results.
 */
public class Example {

	private static final String USAGE =
			"Usage: Example SOURCE (organisms | pathways ORGANISM | pathway ID | search UNIPROT_ID...)";

	/**
	 * With no arguments it prints the usage line and every source, marking with " *" those whose
	 * service reports search, then returns without connecting anything.
	 */
	public static void main(String[] args) {
		if (args.length == 0) {
			System.out.println(USAGE);
			System.out.println("Sources (* can search):");
			for (PathwayService source : PathwayService.values()) {
				System.out.println("  " + source.name() + (source.getService().hasSearch() ? " *" : ""));
			}
			return;
		}

		PathwayService source = null;
		// The match is exact and case-sensitive on the enum constant name. An unknown name leaves
		// source null, and it is rejected below instead of throwing.
		for (PathwayService s : PathwayService.values()) {
			if (s.name().equals(args[0])) {
				source = s;
			}
		}
		String command = (args.length > 1) ? args[1] : "";
		// The argument count is checked per command: organisms takes none, pathways and pathway
		// take exactly one, and search takes one or more. For example "REACTOME search P04049
		// P28482" passes with 4 arguments.
		boolean known = (command.equals("organisms") && args.length == 2)
				|| ((command.equals("pathways") || command.equals("pathway")) && args.length == 3)
				|| (command.equals("search") && args.length > 2);
		// A bad source or a badly shaped command exits with status 2 before any connection;
		// failures while running exit with status 1.
		if (source == null || !known) {
			System.err.println(USAGE);
			System.exit(2);
		}

		try {
			Service service = source.getService();
			// connect must come before any other call on the service; the tests expect
			// IllegalStateException when it is skipped.
			service.connect();
			// subList(2, …) drops the source and the command, so run sees only the command's own
			// arguments.
			run(service, command, Arrays.asList(args).subList(2, args.length));
		} catch (Exception e) {
			System.err.println("Error: " + e);
			System.exit(1);
		}
	}

	/**
	 * main has already filtered the commands, so the final else branch can only be "pathway".
	 */
	private static void run(Service service, String command, List<String> args) throws Exception {
		if (command.equals("organisms")) {
			for (Organism organism : service.listOrganisms()) {
				System.out.println(organism.getId() + "\t" + organism.getName());
			}
		} else if (command.equals("pathways")) {
			Organism organism = null;
			for (Organism o : service.listOrganisms()) {
				// An organism matches by id or by name; if several match, the last one wins.
				if (o.getId().equals(args.get(0)) || o.getName().equals(args.get(0))) {
					organism = o;
				}
			}
			if (organism == null) {
				throw new IllegalArgumentException("no organism " + args.get(0) + " at this source");
			}
			print(service.listPathwaysFor(organism));
		} else if (command.equals("search")) {
			// Every remaining argument is passed to search as a UniProt id.
			print(service.search(args));
		} else {
			print(service.getPathway(args.get(0)));
		}
	}

	private static void print(List<PathwayMetadata> pathways) {
		for (PathwayMetadata pathway : pathways) {
			System.out.println(pathway.getId() + "\t" + pathway.getName());
		}
	}

	/**
	 * Missing names, descriptions and references print as "-". The closing line counts the
	 * relationships that isUniProtPPI flags, out of all relationships.
	 */
	private static void print(Pathway pathway) {
		System.out.println("Pathway: " + pathway);
		System.out.println("Description: " + text(pathway.getMetadata().getDescription()));
		System.out.println("Entities:");
		for (Entity e : pathway.getEntities()) {
			String reference = (e.getReference() == null) ? "-"
					: e.getReference().getDatabase() + ":" + e.getReference().getId();
			System.out.println("  " + e.getId() + "\t" + text(e.getName()) + "\t" + reference);
		}
		System.out.println("Relationships:");
		int ppis = 0;
		for (Relationship r : pathway.getRelationships()) {
			System.out.println("  " + r.getEntityA() + " -> " + r.getEntityB() + "\t" + text(r.getName()) + "\t"
					+ text(r.getDescription()) + "\t" + r.getSources());
			ppis += r.isUniProtPPI() ? 1 : 0;
		}
		System.out.println("Publications: " + pathway.getPublications());
		System.out.println("Free entities: " + pathway.getFreeEntities());
		System.out.println("UniProt protein-protein interactions: " + ppis + " of "
				+ pathway.getRelationships().size() + " relationships");
	}

	private static String text(String s) {
		return (s == null) ? "-" : s;
	}
}
