/*
 * Converts between Java values and JSON. The static bundleToJson copies an Android Bundle into a
 * JSONObject, with wrapValue recursing through nested Bundles and arrays. The instance methods
 * toJson and fromJson map plain objects to JSON text and back by reflection: toJsonValue and
 * createObject dispatch on class and recurse through fields, collections, maps and arrays, and
 * both use JsonUtils so they pick the same fields. Collection and map element types come only from
 * a declaring Field's generic signature. Failures are logged and become the text null, a null or
 * default value, or a partly filled result rather than an exception.
 */
package com.fendabex.adiscope.core.util;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonConverter {
    /**
     * Log tag for both logDebug and logError: the fully qualified class name.
     */
    private static String TAG = JsonConverter.class.getName();
    /**
     * Gates logDebug only; logError writes regardless of this flag.
     */
    private boolean debugEnabled = false;

    /**
     * Copies each entry through wrapValue. A null bundle gives null. A stored null becomes
     * JSONObject.NULL and is kept, but a value wrapValue cannot convert comes back as null, and
     * Android's JSONObject.put removes the key for a null value, so that key is absent. A put that
     * throws JSONException, such as for a NaN or infinite double, is printed and only that key is
     * skipped.
     */
    public static JSONObject bundleToJson(Bundle bundle) {
        if(bundle == null) return null;
        JSONObject json = new JSONObject();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            try {
                json.put(key, wrapValue(bundle.get(key)));
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * JSON으로 표현할 수 없는 일부 객체를 원래값(String)으로 변환해야 한다.
     */
    private static Object wrapValue(Object obj) {
        // Mapping null to JSONObject.NULL keeps the key as JSON null instead of letting put drop
        // it.
        if (obj == null) {
            return JSONObject.NULL;
        } else if (obj instanceof JSONArray || obj instanceof JSONObject) {
            return obj;
        } else if (obj.equals(JSONObject.NULL)) {
            return obj;
        } else {
            try {
                // Nested Bundles repeat bundleToJson's loop so their entries are wrapped
                // recursively.
                if (obj instanceof Bundle) {
                    JSONObject json = new JSONObject();
                    Bundle bundle = (Bundle)obj;
                    Set<String> keys = bundle.keySet();
                    for (String key : keys) {
                        try {
                            json.put(key, wrapValue(bundle.get(key)));
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return json;
                } else if (obj instanceof Collection) {
                    return new JSONArray((Collection) obj);
                } else if (obj.getClass().isArray()) {
                    // Any array, primitive or object, goes element by element through
                    // primitiveArrayToJsonArray.
                    return primitiveArrayToJsonArray(obj);
                } else if (obj instanceof Map) {
                    return new JSONObject((Map) obj);
                } else if (obj instanceof Boolean || obj instanceof Byte || obj instanceof Character || obj instanceof Double
                    || obj instanceof Float || obj instanceof Integer || obj instanceof Long
                    || obj instanceof Short || obj instanceof String) {
                    // Boxed primitives, Character and String are stored as they are.
                    return obj;
                } else {
                    // Other JDK types, matched by the java. package prefix, become their toString
                    // text, e.g. a java.util.Date becomes its date string; any other class yields
                    // null.
                    String packageName = obj.getClass().getPackage().getName();
                    if (packageName.startsWith("java.")) {
                        return obj.toString();
                    } else {
                        return null;  // 해당 Value에 대해 JSON으로 변환할 수 없음.
                    }
                }
            } catch (Exception e) {
                // Any exception thrown while converting yields null, the same result as an
                // unsupported type.
                return null;
            }
        }
    }

    /**
     * Walks any array type through java.lang.reflect.Array, so primitive elements arrive boxed
     * before wrapValue sees them; e.g. int[]{1,2} becomes [1,2]. Non-array input throws
     * JSONException.
     */
    private static JSONArray primitiveArrayToJsonArray(Object array) throws JSONException {
        JSONArray json = new JSONArray();
        if (!array.getClass().isArray()) {
            throw new JSONException("Not a primitive array: " + array.getClass());
        }
        final int length = Array.getLength(array);
        for (int i = 0; i < length; ++i) {
            json.put(wrapValue(Array.get(array, i)));
        }
        return json;
    }

    private void logDebug(String msg) {
        if (debugEnabled) {
            Log.d(TAG, msg);
        }
    }

    private void logError(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Serialises obj to JSON text; null gives the text null, and errors are logged rather than
     * thrown.
     */
    public String toJson(Object obj) {
        return toJsonValue(obj, null);
    }

    /**
     * Passing no Field means a top-level Collection comes back as an empty list and a top-level
     * Map as an empty map, because element types are read only from a Field's generic signature.
     */
    public <T> T fromJson(String str, Class<T> clazz) {
        return createObject(clazz, str, null);
    }

    /**
     * Check order matters: JSONObject and JSONArray are not in a java. package, so without their
     * own branch ahead of isSerializableClass they would be written field by field by reflection.
     * Boxed numbers and Boolean fall through to the last else. fieldName is used only to label
     * error log lines.
     */
    private String toJsonValue(Object obj, String fieldName) {
        if (obj == null) return "null";
        String valuesType = fieldName;
        if (TextUtils.isEmpty(valuesType)) {
            valuesType = obj.getClass().getName();
        }

        // Starting from the text null means any exception below still returns null.
        String ret = "null";
        try {
            if (obj.getClass().isPrimitive()) {         // e.g int
                //-------------------------------------------------- primitive (int, double ...)
                ret = obj.toString();
            } else if (obj instanceof JSONObject || obj instanceof JSONArray) {
                ret = obj.toString();
            } else if (JsonUtils.isSerializableClass(obj.getClass())) {
                //-------------------------------------------------- object types
                ret = objectToJson(obj);
            } else {
                // Only classes isSerializableClass rejects reach here, so a List or Map subclass
                // declared outside the JDK packages is written as an object from its fields, not
                // as an array or map.
                if (obj instanceof Collection) {
                    //-------------------------------------------------- Collection
                    ret = collectionToJson(obj, valuesType);
                } else if (obj instanceof Map) {
                    //-------------------------------------------------- Map
                    ret = mapToJson(obj, valuesType);
                } else if (obj.getClass().isArray()) {
                    //-------------------------------------------------- Array
                    ret = arrayToJson(obj, valuesType);
                } else if (obj instanceof String) {
                    //-------------------------------------------------- String
                    ret = JSONObject.quote(obj.toString());
                } else if (obj instanceof Character) {
                    //-------------------------------------------------- Character
                    ret = "\"" + obj + "\"";
                } else {
                    // Integer 5 prints 5 and Boolean true prints true, both valid JSON tokens
                    // without quotes; String above goes through JSONObject.quote for escaping,
                    // while Character is only wrapped in quotes.
                    ret = obj.toString();
                }
            }
        } catch (Throwable t) {
            logError("Nson.objectToJson exception. FIELD:'" + valuesType + "' : " + t);
        }
        return ret;
    }

    /**
     * Writes every non-static, non-final field declared on the class and its superclasses below
     * Object, private ones included, in getDeclaredFields order with the subclass first. Example:
     * a class with int a = 1 and String s = "x" gives {"a":1,"s":"x"} once the last comma is
     * trimmed.
     */
    private String objectToJson(Object obj) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        List<Field> fields = getAllFields(new ArrayList<Field>(), obj.getClass());
        for (Field field : fields) {
            if (JsonUtils.isSerializableField(field)) {
                sb.append("\"");
                sb.append(field.getName());
                sb.append("\"");
                sb.append(":");
                // The previous accessibility is restored after the read, so setAccessible(true),
                // needed for private fields, does not outlive this call.
                boolean isAccessible = field.isAccessible();
                field.setAccessible(true);
                try {
                    Object value = field.get(obj);
                    sb.append(toJsonValue(value, field.getName()));
                    sb.append(",");
                } catch (Throwable t) {
                    logError("Nson.customObjectToJson exception. FIELD:'" + field.getName() + "', exception: " + t);
                }
                field.setAccessible(isAccessible);
            }
        }
        // A class with no serializable fields leaves only {, which has no trailing comma to trim,
        // giving {}.
        return JsonUtils.trimTrailingComma(sb).append("}").toString();
    }

    /**
     * Writes each element through toJsonValue in the collection's iteration order; an empty
     * collection gives [].
     */
    private String collectionToJson(Object obj, String fieldName) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        Collection col = (Collection) obj;
        Iterator ir = col.iterator();
        for (; ir.hasNext(); ) {
            Object value = ir.next();
            sb.append(toJsonValue(value, fieldName));
            sb.append(",");
        }
        return JsonUtils.trimTrailingComma(sb).append("]").toString();
    }

    /**
     * Keys are written with toString inside plain quotes, so a non-String key such as Integer 3
     * becomes "3"; values recurse through toJsonValue in entrySet iteration order.
     */
    private String mapToJson(Object obj, String fieldName) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        Map map = (Map) obj;
        Set set = map.entrySet();
        Iterator keys = set.iterator();
        for (; keys.hasNext(); ) {
            Map.Entry entry = (Map.Entry) keys.next();
            sb.append("\"");
            sb.append(entry.getKey().toString());
            sb.append("\"");
            sb.append(":");
            sb.append(toJsonValue(entry.getValue(), fieldName));
            sb.append(",");
        }
        return JsonUtils.trimTrailingComma(sb).append("}").toString();
    }

    /**
     * java.lang.reflect.Array lets primitive and object arrays share one loop; int[]{1,2} gives
     * [1,2].
     */
    private String arrayToJson(Object obj, String fieldName) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        int length = Array.getLength(obj);
        for (int i = 0; i < length; i++) {
            Object value = Array.get(obj, i);
            sb.append(toJsonValue(value, fieldName));
            sb.append(",");
        }
        return JsonUtils.trimTrailingComma(sb).append("]").toString();
    }

    /**
     * Check order matters: JSONObject and JSONArray must be tested before isSerializableClass, or
     * they would be built by reflection. Only JDK collections and maps reach the Collection and
     * Map branches, since other classes count as custom objects. field carries the generic type
     * arguments that those two branches need.
     */
    private <T> T createObject(Class<T> cls, String jsonString, Field field) {
        logDebug("createObject className : " + cls.getName() + ", JsonString : " + jsonString);
        Object obj = null;
        String clsName = cls.getName();
        try {
            //-------------------------------------------------- primitive (boolean, int, double ...)
            if (cls.isPrimitive()) {
                obj = createPrimitiveObject(cls, jsonString);
            } else if (cls == JSONObject.class) {
                // The text is parsed directly, so a field declared as JSONObject or JSONArray
                // keeps its nested JSON as is.
                obj = new JSONObject(jsonString);
            } else if (cls == JSONArray.class) {
                obj = new JSONArray(jsonString);
            } else if (clsName.startsWith("java.lang")) {
                //-------------------------------------------------- java.lang.XXX
                obj = createJavaLangObject(cls, jsonString);
            } else if (cls.isArray()) {
                //-------------------------------------------------- Array
                obj = createArrayObject(cls, jsonString);
            } else if (JsonUtils.isSerializableClass(cls)) {
                //-------------------------------------------------- object types
                obj = createCustomObject(cls, jsonString);
            } else if (Collection.class.isAssignableFrom(cls)) {
                //-------------------------------------------------- Collection
                obj = createCollectionObject(jsonString, field);
            } else if (Map.class.isAssignableFrom(cls)) {
                //-------------------------------------------------- Map
                obj = createMapObject(jsonString, null, field);
            } else {
                //-------------------------------------------------- others
                logError("Nson.createObject unsupported type : " + clsName);
            }
        } catch (Throwable t) {
            logError("Nson.createObject exception : " + t);
        }
        // Every failing branch leaves obj null, so callers get null rather than an exception.
        return (T) obj;
    }

    /**
     * Parses a primitive from its JSON text; an unparsable value is logged and falls back to zero
     * or false, e.g. "1.5" for int gives 0 because Integer.valueOf rejects decimals.
     * Boolean.valueOf never throws and gives true only for "true" in any letter case. Primitive
     * types without a case here, char and byte, return null.
     */
    private Object createPrimitiveObject(Class cls, String jsonString) {
        Object obj = null;
        switch (cls.getName()) {
            case "int":
                try { obj = Integer.valueOf(jsonString); } catch (Throwable t) { logError("Nson.createPrimitiveObject exception : " + t); obj = 0; }
                break;
            case "float":
                try { obj = Float.valueOf(jsonString); } catch (Throwable t) { logError("Nson.createPrimitiveObject exception : " + t); obj = 0.0f; }
                break;
            case "long":
                try { obj = Long.valueOf(jsonString); } catch (Throwable t) { logError("Nson.createPrimitiveObject exception : " + t); obj = 0L; }
                break;
            case "double":
                try { obj = Double.valueOf(jsonString); } catch (Throwable t) { logError("Nson.createPrimitiveObject exception : " + t); obj = 0.0; }
                break;
            case "short":
                try { obj = Short.valueOf(jsonString); } catch (Throwable t) { logError("Nson.createPrimitiveObject exception : " + t); obj = (short) 0; }
                break;
            case "boolean":
                try { obj = Boolean.valueOf(jsonString); } catch (Throwable t) { logError("Nson.createPrimitiveObject exception : " + t); obj = false; }
                break;
        }
        return obj;
    }

    /**
     * Boxed types parse as the primitives do, but a parse failure gives null rather than a
     * default. String returns the text unchanged; createCustomObject passes a string value's
     * contents without quotes, so {"s":"x"} yields x. Any other java.lang class, such as Character
     * or Object, gives null.
     */
    private Object createJavaLangObject(Class cls, String jsonString) {
        Object obj = null;
        try {
            switch (cls.getName()) {
                case "java.lang.Integer":
                    obj = Integer.valueOf(jsonString);
                    break;
                case "java.lang.Float":
                    obj = Float.valueOf(jsonString);
                    break;
                case "java.lang.Long":
                    obj = Long.valueOf(jsonString);
                    break;
                case "java.lang.Double":
                    obj = Double.valueOf(jsonString);
                    break;
                case "java.lang.Short":
                    obj = Short.valueOf(jsonString);
                    break;
                case "java.lang.Boolean":
                    obj = Boolean.valueOf(jsonString);
                    break;
                case "java.lang.String":
                    obj = jsonString;
                    break;
                default:
                    obj = null;
                    logError("Nson.createJavaLangObject unsupported type : " + cls.getName());
                    break;
            }
        } catch (Throwable t) {
            logError("Nson.createJavaLangObject exception : " + t);
        }
        return obj;
    }

    private Object createArrayObject(Class cls, String jsonString) {
        String sig = cls.getName();
        Object obj = null;
        try {
            JSONArray ja = new JSONArray(jsonString);
            if (sig.startsWith("[Ljava")) {
                switch (sig) {
                    case "[Ljava.lang.String;":
                        String[] strArr = new String[ja.length()];
                        for (int i = 0; i < ja.length(); i++) {
                            strArr[i] = new String(ja.getString(i));
                        }
                        obj = strArr;
                        break;
                    case "[Ljava.lang.Short;":
                        Short[] shortArr = new Short[ja.length()];
                        for (int i = 0; i < ja.length(); i++) {
                            shortArr[i] = new Short((short) ja.getInt(i));
                        }
                        obj = shortArr;
                        break;
                    case "[Ljava.lang.Integer;":
                        Integer[] intArr = new Integer[ja.length()];
                        for (int i = 0; i < ja.length(); i++) {
                            intArr[i] = new Integer(ja.getInt(i));
                        }
                        obj = intArr;
                        break;
                    case "[Ljava.lang.Long;":
                        Long[] longArr = new Long[ja.length()];
                        for (int i = 0; i < ja.length(); i++) {
                            longArr[i] = new Long(ja.getLong(i));
                        }
                        obj = longArr;
                        break;
                    case "[Ljava.lang.Float;":
                        Float[] floatArr = new Float[ja.length()];
                        for (int i = 0; i < ja.length(); i++) {
                            floatArr[i] = new Float(ja.getDouble(i));
                        }
                        obj = floatArr;
                        break;
                    case "[Ljava.lang.Double;":
                        Double[] doubleArr = new Double[ja.length()];
                        for (int i = 0; i < ja.length(); i++) {
                            doubleArr[i] = new Double(ja.getDouble(i));
                        }
                        obj = doubleArr;
                        break;
                    case "[Ljava.lang.Boolean;":
                        Boolean[] boolArr = new Boolean[ja.length()];
                        for (int i = 0; i < ja.length(); i++) {
                            boolArr[i] = new Boolean(ja.getBoolean(i));
                        }
                        obj = boolArr;
                        break;
                    default:
                        break;
                }
            } else {
                switch (sig) {
                    case "[S":
                        short[] shortArr = new short[ja.length()];
                        for (int i = 0; i < ja.length(); i++) {
                            // Values outside the short range wrap under the cast, e.g. 40000
                            // becomes -25536.
                            shortArr[i] = (short) ja.getInt(i);
                        }
                        obj = shortArr;
                        break;
                    case "[I":
                        int[] intArr = new int[ja.length()];
                        for (int i = 0; i < ja.length(); i++) {
                            intArr[i] = ja.getInt(i);
                        }
                        obj = intArr;
                        break;
                    case "[J":
                        long[] longArr = new long[ja.length()];
                        for (int i = 0; i < ja.length(); i++) {
                            longArr[i] = ja.getLong(i);
                        }
                        obj = longArr;
                        break;
                    case "[F":
                        float[] floatArr = new float[ja.length()];
                        for (int i = 0; i < ja.length(); i++) {
                            floatArr[i] = (float) ja.getDouble(i);
                        }
                        obj = floatArr;
                        break;
                    case "[D":
                        double[] doubleArr = new double[ja.length()];
                        for (int i = 0; i < ja.length(); i++) {
                            doubleArr[i] = ja.getDouble(i);
                        }
                        obj = doubleArr;
                        break;
                    case "[Z":
                        boolean[] boolArr = new boolean[ja.length()];
                        for (int i = 0; i < ja.length(); i++) {
                            boolArr[i] = ja.getBoolean(i);
                        }
                        obj = boolArr;
                        break;
                    default:
                        // Remaining signatures are arrays of application classes, built with
                        // createCustomObject per element, so each element must be a JSON object;
                        // an element that fails to build is stored as null without failing the
                        // array.
                        Object[] objArr = (Object[]) Array.newInstance(cls.getComponentType(), ja.length());
                        for (int i = 0; i < ja.length(); i++) {
                            objArr[i] = createCustomObject(cls.getComponentType(), ja.get(i).toString());
                        }
                        obj = objArr;
                        break;
                }
            }
        } catch (Throwable t) {
            logError("Nson.createArrayObject exception : " + t);
            return null;
        }

        // Only the boxed-array switch can leave obj null without throwing, through its default
        // case.
        if(obj == null)
            logError("Nson.createArrayObject unsupported type : " + sig);

        return obj;
    }

    /**
     * Top-level classes use Class.newInstance, which needs an accessible no-argument constructor.
     * A nested class takes the first declared constructor whose generic parameter count is 0 for a
     * static nested class or 1 for an inner class, made accessible; an inner class receives a
     * freshly created instance of its enclosing class, which itself needs a no-argument
     * constructor. Every failure is logged and returns null.
     */
    private Object newSafeInstance(Class cls) {
        Class parentClass = cls.getDeclaringClass();
        Object o = null;
        try {
            if (parentClass != null) { // Not top level
                boolean isNeedParent = !Modifier.isStatic(cls.getModifiers()); // Is inner?
                Constructor[] ctorArray = cls.getDeclaredConstructors();
                Constructor ctor = null;
                for (int i = 0; i < ctorArray.length; i++) {
                    if (ctorArray[i].getGenericParameterTypes().length == (isNeedParent ? 1 : 0)) {
                        ctor = ctorArray[i];
                        break;
                    }
                }
                if (ctor == null) {
                    logError("Nson.newSafeInstance " + cls.getName() + " hasn't default constructor.");
                    return null;
                }
                ctor.setAccessible(true);
                if (isNeedParent) {
                    Object parentObject = parentClass.newInstance();
                    o = ctor.newInstance(parentObject);
                } else {
                    o = ctor.newInstance();
                }
            } else {
                o = cls.newInstance();
            }
        } catch (Throwable t) {
            logError("Nson.newSafeInstance exception occurred when create instance " + cls.getName() + ". " + t.toString());
        }
        if (o == null) {
            logError("Nson.newSafeInstance failed to create instance : " + cls.getName());
        }
        return o;
    }

    /**
     * Creates the instance first, then sets only fields whose names appear in the JSON with
     * non-null values; absent or null keys keep what the constructor set. Each value's JSON text
     * goes to createObject with the Field passed along for generic types, e.g. {"count":5} and
     * {"count":"5"} both set an int count to 5. Any exception, including a malformed document or a
     * value Field.set rejects, discards the whole object and returns null.
     */
    private Object createCustomObject(Class cls, String jsonString) {
        Object object = newSafeInstance(cls);
        if (object == null) return null;
        try {
            JSONObject jobj = new JSONObject(jsonString);

            List<Field> fields = getAllFields(new ArrayList<Field>(), cls);
            for (Field field : fields) {
                String fName = field.getName();
                if (JsonUtils.isSerializableField(field)) {
                    if (jobj.has(fName) && !jobj.isNull(fName)) {
                        Object o = createObject(field.getType(), jobj.get(fName).toString(), field);
                        field.setAccessible(true);
                        field.set(object, o);
                    }
                }
            }
        } catch (Throwable t) {
            logError("Nson.createCustomObject exception : " + t);
            object = null;
        }
        return object;
    }

    /**
     * Always builds an ArrayList, whatever collection type the field declares, taking the element
     * class from the field's first type argument. Without a field the list stays empty. A raw
     * field type, or an argument that is not a plain class such as List<List<String>>, fails the
     * cast before any element is added; a failure partway keeps the elements already added.
     */
    private Object createCollectionObject(String jsonString, Field field) {
        List list = new ArrayList();
        if(field == null) return list;
        try {
            ParameterizedType pt = (ParameterizedType) field.getGenericType();
            Class<?> clz = (Class<?>) pt.getActualTypeArguments()[0];
            JSONArray jarr = new JSONArray(jsonString);
            for (int i = 0; i < jarr.length(); i++) {
                list.add(createObject(clz, jarr.get(i).toString(), null));
            }
        } catch (Throwable t) {
            logError("Nson.createCollectionObject exception : " + t);
        }
        return list;
    }

    /**
     * Reads key and value types from pp, or from the field's generic type when pp is null. JSON
     * keys are strings, so each key is converted from its text, e.g. "7" becomes Integer 7 for
     * Map<Integer, V>. A parameterized value type that is neither a Collection nor a Map adds no
     * entries. Failures are logged and the entries added so far are returned.
     */
    private Object createMapObject(String jsonString, ParameterizedType pp, Field field) {
        Map map = new HashMap();
        try {
            if (pp == null) {
                pp = (ParameterizedType) field.getGenericType();
            }
            Class<?> keyClz = (Class<?>) pp.getActualTypeArguments()[0];
            if (pp.getActualTypeArguments()[1] instanceof ParameterizedType) {
                ParameterizedType pp2 = (ParameterizedType) pp.getActualTypeArguments()[1];
                Class cls2 = (Class) pp2.getRawType();
                Class<?> valueClz = (Class<?>) pp2.getActualTypeArguments()[0];
                // Map<K, List<V>>: each JSON value must be an array, converted element by element
                // into a new ArrayList; a value that is not an array makes optJSONArray return
                // null and the build stops at that entry.
                if (Collection.class.isAssignableFrom(cls2)) {
                    JSONObject jobj = new JSONObject(jsonString);
                    for (Iterator<String> iterator = jobj.keys(); iterator.hasNext(); ) {
                        String next = iterator.next();
                        Object key = createObject(keyClz, next, null);
                        List valueList = new ArrayList();
                        JSONArray jarr = jobj.optJSONArray(next);
                        for (int i = 0; i < jarr.length(); i++) {
                            valueList.add(createObject(valueClz, jarr.get(i).toString(), null));
                        }
                        map.put(key, valueList);
                    }
                } else if (Map.class.isAssignableFrom(cls2)) {
                    JSONObject jobj = new JSONObject(jsonString);
                    for (Iterator<String> iterator = jobj.keys(); iterator.hasNext(); ) {
                        String next = iterator.next();
                        Object key = createObject(keyClz, next, null);
                        if (pp2.getActualTypeArguments()[1] instanceof ParameterizedType) {
                            Object value = createMapObject(jobj.optJSONObject(next).toString(), pp2, null);
                            map.put(key, value);
                        } else {
                            Map valueMap = new HashMap();
                            JSONObject js = jobj.optJSONObject(next);
                            if (js == null) {
                                valueMap = null;
                            } else {
                                for (Iterator<String> itr = js.keys(); itr.hasNext(); ) {
                                    String next2 = itr.next();
                                    valueMap.put(createObject(valueClz, next2, null), createObject((Class<?>) pp2.getActualTypeArguments()[1], js.get(next2).toString(), null));
                                }
                            }
                            map.put(key, valueMap);
                        }
                    }
                }
            } else {
                // Map<K, V> with a plain value class: each value's JSON text goes to createObject
                // for V.
                Class<?> valueClz = (Class<?>) pp.getActualTypeArguments()[1];
                JSONObject jobj = new JSONObject(jsonString);
                for (Iterator<String> iterator = jobj.keys(); iterator.hasNext(); ) {
                    String next = iterator.next();
                    map.put(createObject(keyClz, next, null), createObject(valueClz, jobj.get(next).toString(), null));
                }
            }
        } catch (Throwable t) {
            logError("Nson.createMapObject exception : " + t);
        }
        return map;
    }

    /**
     * Appends the declared fields of type and then of each superclass, stopping before Object, to
     * the list passed in and returns that same list; private fields are included.
     */
    private static List<Field> getAllFields(List<Field> fields, Class<?> type) {
        fields.addAll(Arrays.asList(type.getDeclaredFields()));
        if (type.getSuperclass() != null && !type.getSuperclass().equals(Object.class)) {
            getAllFields(fields, type.getSuperclass());
        }
        return fields;
    }

    /**
     * Predicates used by both directions, so serialisation and deserialisation agree on which
     * fields and classes count.
     */
    private static class JsonUtils {
        /**
         * Transient and private fields still count; only static and final ones are excluded.
         */
        private static boolean isSerializableField(Field field) {
            if (Modifier.isStatic(field.getModifiers())) return false;      // 전역변수
            if (Modifier.isFinal(field.getModifiers())) return false;       // 상수

            return true;
        }

        /**
         * Everything outside the JDK prefixes, and not primitive or an array, counts as a custom
         * object, including Android framework classes.
         */
        private static boolean isSerializableClass(Class cls) {
            if (cls.isPrimitive()) return false;           // e.g int
            String clzName = cls.getName();
            if (clzName.startsWith("java.")) return false;
            if (clzName.startsWith("javax.")) return false;
            if (clzName.startsWith("com.sun.")) return false;
            if (clzName.startsWith("[")) return false;     // e.g [Ljava.lang.Object;

            return true;
        }

        /**
         * Drops one trailing comma left by the append loops. The builder must be non-empty, which
         * holds because every caller appends an opening bracket first. Example: [1,2, becomes [1,2
         * while [ stays [.
         */
        private static StringBuilder trimTrailingComma(StringBuilder sb) {
            if (',' == sb.charAt(sb.length() - 1)) {
                sb.setLength(sb.length() - 1);
            }
            return sb;
        }
    }
}
