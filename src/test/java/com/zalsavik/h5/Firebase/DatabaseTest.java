/*
 * Checks Database's bridge to Firebase Realtime Database: single-key writes, whole JSON object
 * writes, one-off reads sent as onReadOnce, listeners sent as onReadOn until removed, keepSynced
 * flags, connection state and a timestamp written on disconnect. Every check reads back through
 * readOnce, so it sees the value exactly as JS would.
 */
package com.zalsavik.h5.Firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.FirebaseDatabase;
import com.zalsavik.h5.BridgeTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class DatabaseTest extends BridgeTest {

    /** The node at path as readOnce sends it to JS. */
    private static String read(String path) {
        // The value arrives as the second argument, single-quoted unless it is null; cutting off
        // the prefix and the closing parenthesis leaves just that argument, for example 'w' or
        // null.
        Database.readOnce(path, "cb");
        String sent = last();
        assertTrue(sent, sent.startsWith("H5.Firebase.Database.onReadOnce('cb',"));
        return sent.substring("H5.Firebase.Database.onReadOnce('cb',".length(), sent.length() - 1);
    }

    private static JSONObject readObject(String path) throws Exception {
        String node = read(path);
        // Drops the surrounding quotes before the node is parsed as JSON.
        return new JSONObject(node.substring(1, node.length() - 1));
    }

    @Test
    public void initReportsTheConnection() {
        Database.init();
        assertEquals("H5.Firebase.Database.onConnected(true)", last());
        assertTrue(Database.isConnected());
    }

    @Test
    public void writeChangesOnlyItsKey() throws Exception {
        long before = System.currentTimeMillis();
        Database.write("w/room", "s", "v");
        Database.write("w/room", "n", 7);
        Database.write("w/room", "b", true);
        // The string SERVER_VALUE_TIMESTAMP is replaced by the server time in milliseconds, so t
        // falls between the clock readings taken before and after.
        Database.write("w/room", "t", "SERVER_VALUE_TIMESTAMP");
        Database.write("w/room", "s", "w");
        JSONObject room = readObject("w/room");
        // Each write sets one child, so the later write of s replaces its value and leaves b, n
        // and t alone.
        assertEquals("{\"b\":true,\"n\":7,\"s\":\"w\",\"t\":" + room.getLong("t") + "}", room.toString());
        assertTrue(room.getLong("t") >= before && room.getLong("t") <= System.currentTimeMillis());
        Database.write("w/room", "s", "it's");
        // A quote in the value is escaped with a backslash inside the single-quoted argument.
        assertEquals("'it\\'s'", read("w/room/s"));
        Database.remove("w/room/s");
        // After remove, the read sends a bare null rather than a quoted string.
        assertEquals("null", read("w/room/s"));
    }

    @Test
    public void writeObjectWritesNestedMembersAndTimestamps() throws Exception {
        Database.write("o/room", "keep", 1);
        // writeObject merges into the node: keep survives, nested objects and arrays are written
        // whole, and the timestamp marker works at any depth.
        Database.writeObject("o/room", "{\"rules\":{\"stake\":100,\"at\":\"SERVER_VALUE_TIMESTAMP\"},\"modes\":[\"go\",{\"x\":true}]}");
        JSONObject room = readObject("o/room");
        assertEquals(1, room.getInt("keep"));
        assertEquals(100, room.getJSONObject("rules").getInt("stake"));
        assertTrue(room.getJSONObject("rules").getLong("at") > 0);
        assertEquals("[\"go\",{\"x\":true}]", room.getJSONArray("modes").toString());
        // A node that is not an object, such as this array, is sent as its JSON text in quotes.
        assertEquals("'[\"go\",{\"x\":true}]'", read("o/room/modes"));
        Database.writeObject("o/room", "{\"broken\":");
        // Malformed JSON writes nothing and leaves the node as it was.
        assertEquals(room.toString(), readObject("o/room").toString());
    }

    @Test
    public void readOnSendsEachChangeUntilReadOff() {
        Database.readOn("r/room", "k");
        // A second readOn with the same path and key sends the same acknowledgement, yet only one
        // change message follows the next write.
        Database.readOn("r/room", "k");
        assertEquals("H5.Firebase.Database.onReadOn('k')", last());
        int sent = js().size();
        Database.write("r/room", "a", 1);
        assertEquals(List.of("H5.Firebase.Database.onReadOn('k','{\"a\":1}')"), js().subList(sent, js().size()));
        Database.write("r/room/a", "b", "x");
        // A write below a child still fires the parent's listener, which gets the whole subtree.
        assertEquals("H5.Firebase.Database.onReadOn('k','{\"a\":{\"b\":\"x\"}}')", last());
        Database.readOn("r/room/a", "in");
        sent = js().size();
        // readOff on the parent also silences the listener on r/room/a, since no message at all
        // follows the next write.
        Database.readOff("r/room");
        Database.write("r/room", "a", 2);
        assertEquals(sent, js().size());
    }

    @Test
    public void keepSyncedOnlyForTrue() {
        Database.keepSynced("k/room", "true");
        // Only the exact lowercase "true" turns syncing on; "TRUE" turns it off.
        Database.keepSynced("k/room", "TRUE");
        assertEquals("[FirebaseDatabase keepSynced /k/room true, FirebaseDatabase keepSynced /k/room false]", logs("StandIn").toString());
    }

    @Test
    public void disconnectWritesTheTimeWhenTheConnectionEnds() {
        Database.init();
        // The timestamp is written only when the connection ends, so the path reads null until
        // then.
        Database.disconnectWriteTimestamp("d/lastSeen");
        assertEquals("null", read("d/lastSeen"));
        long before = System.currentTimeMillis();
        FirebaseDatabase.getInstance().goOffline();
        try {
            assertTrue(Long.parseLong(read("d/lastSeen").replace("'", "")) >= before);
            assertTrue(js().contains("H5.Firebase.Database.onConnected(false)"));
            assertTrue(!Database.isConnected());
        } finally {
            // Going back online in finally keeps later tests connected even when an assertion
            // fails.
            FirebaseDatabase.getInstance().goOnline();
        }
    }
}
