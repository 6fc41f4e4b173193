/*
 * Gives strings increasing integer ids in a shared instance. Forward and reverse maps are kept,
 * and every method holds the object's lock.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * A map that allows integer "pointers" to strings.
 */
public class StringIdTable {
    public static StringIdTable instance = new StringIdTable();

    /**
     * Ids start at 1 and grow by one per assignment, so add and getOrAssignId never issue 0.
     */
    public int nextId = 1;
    public Map<Integer, String> idToString = new HashMap<Integer, String>();
    public Map<String, Integer> stringToId = new HashMap<String, Integer>();

    /**
     * add always takes a new id and records only the id-to-string direction, so getOrAssignId
     * never sees strings added here.
     */
    public synchronized int add(String str) {
        idToString.put(nextId, str);
        return nextId++;
    }

    public synchronized int getOrAssignId(String str) {
        if (!stringToId.containsKey(str)) {
            int id = nextId;
            stringToId.put(str, id);
            idToString.put(id, str);
            ++nextId;
            return id;
        } else {
            return stringToId.get(str);
        }
    }

    /**
     * The long id is cast to int, so values beyond the int range wrap before lookup.
     */
    public synchronized String getString(long id) {
        return idToString.get((int)id);
    }

    public synchronized String lookup(String idStr) {
        // Non-numeric text throws NumberFormatException, and an unknown id gives null.
        int id = Integer.parseInt(idStr);
        return idToString.get(id);
    }

    public synchronized void putAt(int id, String str) {
        idToString.put(id, str);
    }
}
