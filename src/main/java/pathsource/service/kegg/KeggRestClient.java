package pathsource.service.kegg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Reads fields of KEGG entries through the KEGG REST API.
 * 
 */
class KeggRestClient {

	enum Database {
		PATHWAY("path");

		private final String name;

		private Database(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	enum Field {
		/**
		 * Matched by name() against the field name in the entry, so each constant must be spelled
		 * as that field is.
		 */
		DESCRIPTION, NAME
	}

	// a DBGET flat file has the field name in the first columns, its value after them
	private static final int FIELD_WIDTH = 12;
	private static final String URL_ENTRY = "http://rest.kegg.jp/get/";

	public String getEntry(Database database, Field field, String id) throws Exception {
		String prefix = database + ":";
		// Adds the database prefix unless it is there: "hsa04010" and "path:hsa04010" both fetch
		// get/path:hsa04010.
		URL url = new URL(URL_ENTRY + (id.startsWith(prefix) ? id : (prefix + id)));
		BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
		try {
			StringBuilder value = null;
			String line;
			while((line = reader.readLine()) != null) {
				// Math.min keeps lines shorter than FIELD_WIDTH from throwing.
				String name = line.substring(0, Math.min(FIELD_WIDTH, line.length())).trim();
				if (value != null) {
					if (name.length() > 0) {
						// A named line starts the next field and ends this value.
						break;
					}
					// continuation line
					value.append(" ").append(line.trim());
				} else if (name.equals(field.name())) {
					value = new StringBuilder(line.substring(FIELD_WIDTH).trim());
				}
			}
			// Null when the entry has no such field.
			return (value == null) ? null : value.toString();
		} finally {
			reader.close();
		}
	}
}
