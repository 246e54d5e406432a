/*
 * Stand-in for the operator's community server: the remote service of OPERATORCOMMUNITY builds
 * (accounts, top scores, ratings, ranking, score submission), which can't be had. It runs in-process,
 * keeps its accounts, scores and ratings in the record store "community", so that they outlast a
 * restart of the game as a server's would, and never reaches the network. It is
 * written from the requests the game's client makes (unnamed.GameObject, its community client section): the client
 * hands each request to it and turns the answer into the GameCallback calls the game waits for.
 *
 * The server knows one phone: the account registered from it is the one every later request speaks
 * for. A request from the phone while it has no account can't be served and gets FAILED. A few other
 * members (made-up names) are there from the start, so that the top scores have a field to rank in.
 */
package community;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class StandInServer {
	/** The request was served. */
	public static final int OK = 0;
	/** The request can't be served. */
	public static final int FAILED = -1;
	/** register: another account already has this name. */
	public static final int NAME_TAKEN = -41;
	/** How many entries the top scores hold at most. */
	public static final int TOP = 10;

	/** Set while the server is out of service: every request then gets its failure answer. */
	public static boolean outOfService;

	/** Per account, same index: name, PIN (null when the operator asks none), best score (-1 = none), last rating (0 = none). */
	private static final Vector names = new Vector();
	private static final Vector pinCodes = new Vector();
	private static final Vector bests = new Vector();
	private static final Vector ratings = new Vector();
	/** The account registered from the phone, -1 = none. */
	private static int phone = -1;

	/** The record store that holds the server's data between runs. */
	private static final String STORE = "community";

	static {
		if (!load()) {
			member("ALEX", 212);
			member("KIM", 168);
			member("SAM", 131);
		}
	}

	private StandInServer() {
	}

	private static void member(String name, int best) {
		names.addElement(name);
		pinCodes.addElement(null);
		bests.addElement(new Integer(best));
		ratings.addElement(new Integer(0));
	}

	/** Reads the accounts and the phone's account back from STORE: false when nothing is saved there. */
	private static boolean load() {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE, false);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			store.closeRecordStore();
			phone = in.readInt();
			for (int n = in.readInt(); n > 0; n--) {
				member(in.readUTF(), in.readInt());
				pinCodes.setElementAt(in.readBoolean() ? in.readUTF() : null, names.size() - 1);
				ratings.setElementAt(new Integer(in.readInt()), names.size() - 1);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Writes the accounts and the phone's account to STORE. */
	private static void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(phone);
			out.writeInt(names.size());
			for (int i = 0; i < names.size(); i++) {
				out.writeUTF((String) names.elementAt(i));
				out.writeInt(((Integer) bests.elementAt(i)).intValue());
				out.writeBoolean(pinCodes.elementAt(i) != null);
				if (pinCodes.elementAt(i) != null)
					out.writeUTF((String) pinCodes.elementAt(i));
				out.writeInt(((Integer) ratings.elementAt(i)).intValue());
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/** The phone's account name, "" when it has none, null when the request can't be served. */
	public static synchronized String lookupAccount() {
		if (outOfService)
			return null;
		return phone == -1 ? "" : (String) names.elementAt(phone);
	}

	/** Registers name (with pin, or null) and binds the phone to it: OK, NAME_TAKEN or FAILED. */
	public static synchronized int register(String name, String pin) {
		if (outOfService || name == null || name.trim().length() == 0)
			return FAILED;
		name = name.trim();
		for (int i = 0; i < names.size(); i++)
			if (((String) names.elementAt(i)).equalsIgnoreCase(name))
				return NAME_TAKEN;
		member(name, -1);
		pinCodes.setElementAt(pin, names.size() - 1);
		phone = names.size() - 1;
		save();
		return OK;
	}

	/** Records a score for the phone's account (its best is kept): the account's rank after it, or FAILED. */
	public static synchronized int submitScore(int score) {
		if (outOfService || phone == -1 || score < 0)
			return FAILED;
		if (score > ((Integer) bests.elementAt(phone)).intValue())
			bests.setElementAt(new Integer(score), phone);
		save();
		return rank();
	}

	/** Records the phone account's rating of the game, 1..10: OK or FAILED. */
	public static synchronized int rate(int rating) {
		if (outOfService || phone == -1 || rating < 1 || rating > 10)
			return FAILED;
		ratings.setElementAt(new Integer(rating), phone);
		save();
		return OK;
	}

	/**
	 * The best scores, highest first, at most TOP: fills names/scores (length TOP) and returns how many,
	 * or FAILED.
	 */
	public static synchronized int topScores(String[] outNames, int[] outScores) {
		if (outOfService || phone == -1)
			return FAILED;
		int[] order = sorted();
		int n = Math.min(order.length, Math.min(TOP, outNames.length));
		for (int i = 0; i < n; i++) {
			outNames[i] = (String) names.elementAt(order[i]);
			outScores[i] = ((Integer) bests.elementAt(order[i])).intValue();
		}
		return n;
	}

	/** The phone account's rank among the accounts with a score, 1 = best, 0 = no score yet, or FAILED. */
	public static synchronized int rank() {
		if (outOfService || phone == -1)
			return FAILED;
		int[] order = sorted();
		for (int i = 0; i < order.length; i++)
			if (order[i] == phone)
				return i + 1;
		return 0;
	}

	/** The phone account's ranking as lines ("rank/accounts with a score"), empty with no score yet, or null (FAILED). */
	public static synchronized Vector ranking() {
		int rank = rank();
		if (rank == FAILED)
			return null;
		Vector lines = new Vector();
		if (rank != 0)
			lines.addElement(rank + "/" + sorted().length);
		return lines;
	}

	/** Indices of the accounts with a score, best score first (ties: earlier account first). */
	private static int[] sorted() {
		int n = 0;
		int[] order = new int[names.size()];
		for (int i = 0; i < names.size(); i++) {
			int score = ((Integer) bests.elementAt(i)).intValue();
			if (score < 0)
				continue;
			int j = n++;
			while (j > 0 && ((Integer) bests.elementAt(order[j - 1])).intValue() < score) {
				order[j] = order[j - 1];
				j--;
			}
			order[j] = i;
		}
		int[] result = new int[n];
		System.arraycopy(order, 0, result, 0, n);
		return result;
	}
}
