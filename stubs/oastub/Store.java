// OA server replacement (stubs/): the in-memory store. Tables of rows (column -> text), seeded from
// the plain data file stubs/oa-data.txt; the services read and change them, so later reads show writes.
//
// Data file format: "[table]" starts a table, the next line names its columns separated by "|", every
// further line is a row with its values in that order ("|"-separated, trimmed; "\n" in a value is a
// line break). Lines starting with "#" and blank lines are skipped.
package oastub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

	public final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<String, List<Map<String, String>>>();

	public static Store load(Path file) throws IOException {
		Store store = new Store();
		List<Map<String, String>> rows = null;
		String[] columns = null;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			String t = line.trim();
			if (t.isEmpty() || t.startsWith("#"))
				continue;
			if (t.startsWith("[") && t.endsWith("]")) {
				rows = store.rows(t.substring(1, t.length() - 1));
				columns = null;
			} else if (columns == null) {
				columns = t.split("\\s*\\|\\s*");
			} else {
				String[] values = t.split("\\s*\\|\\s*", -1);
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int c = 0; c < columns.length; c++)
					row.put(columns[c], c < values.length ? values[c].replace("\\n", "\n") : "");
				rows.add(row);
			}
		}
		return store;
	}

	/** The rows of a table; an unknown table is created empty. */
	public List<Map<String, String>> rows(String table) {
		List<Map<String, String>> rows = tables.get(table);
		if (rows == null) {
			rows = new ArrayList<Map<String, String>>();
			tables.put(table, rows);
		}
		return rows;
	}

	/** The rows whose column equals the value. */
	public List<Map<String, String>> where(String table, String column, String value) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows(table))
			if (value != null && value.equals(row.get(column)))
				found.add(row);
		return found;
	}

	/** The row with this id, or null. */
	public Map<String, String> row(String table, String id) {
		List<Map<String, String>> found = where(table, "id", id);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Adds a row under the next free numeric id and returns it. */
	public Map<String, String> insert(String table, Object... columnValues) {
		long max = 0;
		for (Map<String, String> row : rows(table)) {
			try {
				max = Math.max(max, Long.parseLong(row.get("id")));
			} catch (NumberFormatException e) {
				// ids that aren't numbers don't take part in the numbering
			}
		}
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("id", String.valueOf(max + 1));
		for (int k = 0; k < columnValues.length; k += 2)
			row.put((String) columnValues[k], String.valueOf(columnValues[k + 1]));
		rows(table).add(row);
		return row;
	}

	/** True when a ";a;b;" list holds the id. */
	public static boolean listed(String list, String id) {
		return list != null && list.contains(";" + id + ";");
	}
}
