package com.zalsavik.h5.Firebase;

import android.util.Log;
import android.util.Pair;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.zalsavik.h5.Core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin wrapper over the shared FirebaseDatabase instance. Read results go to the script with the
 * caller's callback id wrapped in single quotes.
 */
public class Database {
    private static final String PACKAGE = "H5.Firebase.Database";
    private static final String TAG = "H5 Database";

    /**
     * Taken when the class loads, so every method works on this one instance.
     */
    private static FirebaseDatabase database = FirebaseDatabase.getInstance();
    private static boolean isConnected = false;
    /**
     * Continuous listeners from readOn with the path each listens on, keyed by path and key
     * concatenated.
     */
    private static HashMap<String, Pair<String, ValueEventListener>> callback = new HashMap<>();

    /**
     * init
     * - 연결 여부 확인 .info/connected 리스너
     * init에 onConnect이라는 이름을 붙이는게 나을듯
     */
    public static void init() {
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // .info/connected reports a Boolean. Every change is pushed to the script as
                // "true" or "false".
                Database.isConnected = (Boolean) dataSnapshot.getValue();
                Core.sendMsg(PACKAGE, "onConnected", String.valueOf(isConnected));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) { }
        };
        // setPersistenceEnabled must run before any other use of this instance or the library
        // throws. This means init has to be the first call, and only once.
        database.setPersistenceEnabled(true);// 파이어베이스 싱크 엔진 활성화
        database.getReference(".info/connected").addValueEventListener(listener);// 파이어베이스 연결 여부 확인
    }


    /**
     * keepSynced
     * - 설정된 경로가 동기화 상태로 유지되는 여부 설정
     * - 파라미터 : 경로, 'true/false' (스트링 타입)
     *
     * @param path String
     * @param value String
     */
    public static void keepSynced(String path, String value) {
        // Only the exact string "true" enables syncing; any other value disables it. A null value
        // throws.
        database.getReference(path).keepSynced(value.equals("true"));
    }

    /**
     * Reads once. An empty node sends null, a node with children sends JSON, and a leaf sends
     * String.valueOf of its value.
     */
    public static void readOnce(String path, final String callback) {
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.getValue() == null){
                    Core.sendMsg(PACKAGE, "onReadOnce", "'" + callback + "'", null);
                }
                else if (dataSnapshot.getChildren().iterator().hasNext()) {//child가 있다면 JSON으로 변환해서 보냄
                    Core.sendMsg(PACKAGE, "onReadOnce", "'" + callback + "'", toScriptString(datasnapshotToGSON(dataSnapshot)));
                } else { //child가 없다면 해당 value를 그대로 보냄 . String으로 변환
                    Core.sendMsg(PACKAGE, "onReadOnce", "'" + callback + "'", toScriptString(String.valueOf(dataSnapshot.getValue())));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On failure the error code is passed as an extra, quoted argument after a null
                // result.
                Core.sendMsg(PACKAGE, "onReadOnce", "'" + callback + "'", null,"'" + databaseError.getCode() + "'");
            }
        };
        database.getReference(path).addListenerForSingleValueEvent(listener);
    }

    /**
     * Keeps listening until readOff removes the listener. Every change is reported under the same
     * key.
     */
    public static void readOn(String path, final String key) {
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.getValue() == null){
                    Core.sendMsg(PACKAGE, "onReadOn", "'" + key + "'");
                }
                else if (dataSnapshot.getChildren().iterator().hasNext()) {//child가 있다면 JSON으로 변환해서 보냄
                    Core.sendMsg(PACKAGE, "onReadOn", "'" + key + "'", toScriptString(datasnapshotToGSON(dataSnapshot)));
                } else { //child가 없다면 해당 value를 그대로 보냄 . String으로 변환
                    Core.sendMsg(PACKAGE, "onReadOn", "'" + key + "'", toScriptString(String.valueOf(dataSnapshot.getValue())));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Core.sendMsg(PACKAGE, "onReadOn", "'" + key + "'", null, "'" + databaseError.getCode() + "'");
            }
        };
        // A second readOn with the same path and key replaces the first listener.
        Pair<String, ValueEventListener> replaced = callback.put(path + key, new Pair<>(path, listener));
        if (replaced != null) {
            database.getReference(replaced.first).removeEventListener(replaced.second);
        }
        database.getReference(path).addValueEventListener(listener);
    }

    /**
     * readOff
     * - 경로가 포함된 키로 등록된 리스너를 모두 해제
     */
    public static void readOff(String path) {
        Iterator<Map.Entry<String, Pair<String, ValueEventListener>>> entries = callback.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, Pair<String, ValueEventListener>> entry = entries.next();
            if (entry.getKey().indexOf(path) >= 0) {
                ValueEventListener listener = entry.getValue().second;
                // Removed through the iterator so the loop over the map stays valid.
                entries.remove();
                if(listener == null) continue;

                // Removed from the path it was added on, which may be longer than the given one.
                database.getReference(entry.getValue().first).removeEventListener(listener);
            }
        }
    }

    public static void write(String path, String key, String value) {
        HashMap<String, Object> map = new HashMap<>();

            // The exact string SERVER_VALUE_TIMESTAMP is replaced by the server-side timestamp
            // placeholder.
            if(checkServerValueTimeStamp(value)){
                map.put(key, ServerValue.TIMESTAMP);
            }
            else{
                map.put(key, value);
            }

        // updateChildren changes only the given key and leaves sibling keys under path untouched.
        database.getReference(path).updateChildren(map);
    }

    public static void write(String path, String key, int value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        database.getReference(path).updateChildren(map);
    }

    public static void write(String path, String key, boolean value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        database.getReference(path).updateChildren(map);
    }


    /**
     * writeObject
     * @param path
     * @param strJSON
     */
    public static void writeObject(String path, String strJSON) {
        try {
            // Malformed JSON writes nothing and reports nothing.
            Map<String, Object> map = jsonToMap(new JSONObject(strJSON));
            database.getReference(path).updateChildren(map);
        } catch (JSONException e) {
        }
    }

    /**
     * remove
     * - 경로에 있는 데이터 삭제
     * @param path
     */
    public static void remove(String path){
        database.getReference(path).removeValue();
    }

    /**
     * disconnectWriteTimestamp
     * - 네트워크가 장애로 끊기거나, 앱을 강제종료 시키는 등의 클라이언트가 정상적으로 로그라웃 할 수 없는 상황이 왔을 때 Rtdb에서 리스너를 감지해서 해당 경로에 타임스탬프를 입력시키는 함수.
     */
    public static void disconnectWriteTimestamp(String path){
        // The timestamp is written by the server when this client's connection drops, including
        // when the app is killed.
        database.getReference(path).onDisconnect().setValue(ServerValue.TIMESTAMP);
    }

    /**
     * isConnected
     * - 파이어베이스 연결 상태를 알려주는 함수.
     * @return 파이어베이스 접속 되었으면 true, 아니면 false
     */
    public static boolean isConnected() {
        Log.d(TAG, "isConnected: " + isConnected);
        return isConnected;
    }


    /**
     * datasnapshotToGSON
     * - RTDB에서 읽어온 DataSnapshot을 GSON 타입으로 변환해주는 함수
     * A node whose children are keyed 0, 1, ... comes as a List and is sent as a JSON array.
     */
    private static String datasnapshotToGSON(DataSnapshot dataSnapshot){
        Object map = dataSnapshot.getValue();
        return new Gson().toJson(map);
    }

    private static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<String, Object>();

        if (json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);
            // Object members at any depth are checked for the timestamp marker. Array elements
            // reached through toList are not checked.
            String valueCheck = value.toString();
            if(checkServerValueTimeStamp(valueCheck)){
                value = ServerValue.TIMESTAMP;
            }
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    private static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }
            else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    private static Boolean checkServerValueTimeStamp(String value){
        // Case-sensitive, exact match only.
        return (value.equals("SERVER_VALUE_TIMESTAMP"));
    }

    /**
     * Same quoting rules as the DLinks version. Example: a\b becomes 'a\\b'.
     */
    private static String toScriptString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c); break;
            }
        }
        sb.append('\'');
        return sb.toString();
    }
}
