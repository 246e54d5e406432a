import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Packs the readable texts (src/main/text) into the files the game reads (run by the build:
 * java tools/PackTexts.java SOURCE_DIR OUTPUT_DIR).
 * SOURCE_DIR/langs.txt: "@groups a-b c-d ..." and one "Name xx" line per language;
 * SOURCE_DIR/xx.txt: "id text" lines, \n for a line break, # for comments.
 * Writes OUTPUT_DIR/langs.utf8 (short count, then name and suffix as writeUTF records, alternating)
 * and OUTPUT_DIR/text_xx.utf8 (short group count, (start, end) int pairs, then every string from
 * id 0 to the last group end as writeUTF records; unlisted ids are empty).
 */
public class PackTexts {
	public static void main(String[] args) throws IOException {
		File src = new File(args[0]), out = new File(args[1]);
		out.mkdirs();
		List<int[]> groups = new ArrayList<>();
		List<String[]> langs = new ArrayList<>();
		for (String line : lines(new File(src, "langs.txt"))) {
			if (line.startsWith("@groups")) {
				// The part after "@groups" splits on whitespace into "a-b" ranges, e.g. "@groups
				// 0-40 40-95".
				for (String range : line.substring(7).trim().split("\\s+")) {
					String[] bounds = range.split("-");
					groups.add(new int[] { Integer.parseInt(bounds[0]), Integer.parseInt(bounds[1]) });
				}
			} else {
				// The last space splits, so a name with spaces keeps all its words and only the
				// final token is the suffix.
				int sp = line.lastIndexOf(' ');
				String suffix = line.substring(sp + 1);
				if (suffix.length() != 2 || line.indexOf(',') >= 0)
					throw new IOException("langs.txt: need 'Name xx' without commas: " + line);
				langs.add(new String[] { line.substring(0, sp).trim(), suffix });
			}
		}
		// count is the highest group end, and ids run 0..count-1. With groups 0-40 and 40-95,
		// count is 95, so ids 0..94 are valid.
		int count = 0;
		for (int[] group : groups)
			count = Math.max(count, group[1]);
		try (DataOutputStream d = new DataOutputStream(new FileOutputStream(new File(out, "langs.utf8")))) {
			// This is the number of strings that follow (a name and a suffix for each language),
			// not the number of languages.
			d.writeShort(langs.size() * 2);
			for (String[] lang : langs) {
				d.writeUTF(lang[0]);
				d.writeUTF(lang[1]);
			}
		}
		for (String[] lang : langs) {
			TreeMap<Integer, String> texts = new TreeMap<>();
			for (String line : lines(new File(src, lang[1] + ".txt"))) {
				int sp = line.indexOf(' ');
				// A line with only an id gives an empty text.
				int id = Integer.parseInt(sp < 0 ? line : line.substring(0, sp));
				if (id < 0 || id >= count || texts.containsKey(id))
					throw new IOException(lang[1] + ".txt: bad or repeated id " + id);
				// Everything after the first space is kept as is. Only the two characters
				// backslash and n become a line break.
				texts.put(id, sp < 0 ? "" : line.substring(sp + 1).replace("\\n", "\n"));
			}
			try (DataOutputStream d = new DataOutputStream(new FileOutputStream(new File(out, "text_" + lang[1] + ".utf8")))) {
				d.writeShort(groups.size());
				for (int[] group : groups) {
					d.writeInt(group[0]);
					d.writeInt(group[1]);
				}
				// Every id below count is written, with missing ones as "", so a string's place in
				// the file is its id.
				for (int id = 0; id < count; id++)
					d.writeUTF(texts.containsKey(id) ? texts.get(id) : "");
			}
		}
	}

	/** The lines of a UTF-8 file, without blank lines and # comments. */
	static List<String> lines(File f) throws IOException {
		List<String> list = new ArrayList<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"))) {
			for (String line; (line = r.readLine()) != null;)
				if (line.trim().length() > 0 && !line.startsWith("#"))
					list.add(line);
		}
		return list;
	}
}
