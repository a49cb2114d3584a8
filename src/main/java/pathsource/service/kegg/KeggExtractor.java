/*
 * Pulls single fields out of record text with regular expressions, returning the first match or
 * null. CAS and UniProt hits are wrapped in Reference objects.
 */
package pathsource.service.kegg;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pathsource.domain.Reference;

class KeggExtractor {

	private static final Pattern CAS = Pattern.compile("CAS: (\\d+-\\d+-\\d+)");
	/**
	 * MULTILINE lets $ stop at each line end, and the lazy group ends at the first semicolon,
	 * comma-space or line end, so "NAME   foo, bar; baz" yields "foo".
	 */
	private static final Pattern NAME = Pattern.compile("NAME\\s+(.+?)(?:;|, |$)", Pattern.MULTILINE);
	private static final Pattern UNIPROT = Pattern.compile("UniProt: (\\w+)");

	public static String getCAS(String input) {
		Matcher matcher = CAS.matcher(input);
		return matcher.find() ? matcher.group(1) : null;
	}

	public static Reference getCASReference(String input) {
		String referenceId = getCAS(input);
		if (referenceId == null) {
			return null;
		}
		return Reference.newCAS(referenceId);
	}

	public static String getName(String input) {
		Matcher matcher = NAME.matcher(input);
		return matcher.find() ? matcher.group(1) : null;
	}

	public static String getUniProt(String input) {
		Matcher matcher = UNIPROT.matcher(input);
		return matcher.find() ? matcher.group(1) : null;
	}

	public static Reference getUniProtReference(String input) {
		String referenceId = getUniProt(input);
		if (referenceId == null) {
			return null;
		}
		return Reference.newUniProt(referenceId);
	}

	private KeggExtractor() {}
}
