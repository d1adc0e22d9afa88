/*
 * Turns JSON into SQLite rows by reading ORMLite annotations on the model classes through
 * reflection. persistObject and persistArray wrap one transaction around persist, which merges
 * defaults from a fresh model instance with the JSON's values and then writes the row. persist
 * recurses through reference for objects under foreign fields and through persistAll for arrays
 * under foreign collections, while encode and put convert each value to its column form.
 */
package nl.obrorex.poetry.json;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores JSON objects as rows of ORMLite models through the given database. JSON keys are the
 * models' field names; tables, columns and values are written the way ORMLite reads them. A row
 * is updated by its id, so columns the JSON leaves out keep their stored value, or inserted with
 * the model's Java defaults when no row has that id.
 */
public class JsonPersister {
    /** Also accepted for date strings: ISO 8601 with a colon in the offset. */
    private static final String sIsoDateFormat = "yyyy-MM-dd'T'HH:mm:ssXXX";

    /**
     * Must be writable; every row written by one call goes through it inside one transaction.
     */
    private final SQLiteDatabase mDatabase;
    /**
     * Compared with the nesting level, which is 0 for top objects. With depth 1, a top object's
     * collections are stored, but not the collections of those children.
     */
    private final int mDepth;

    public JsonPersister(SQLiteDatabase database) {
        this(database, Integer.MAX_VALUE);
    }

    /** Stores the arrays under foreign collections only depth levels deep; deeper arrays are skipped. */
    public JsonPersister(SQLiteDatabase database, int depth) {
        mDatabase = database;
        mDepth = depth;
    }

    /**
     * Returns the row's id: the model's id value, or the Long row id for a generated id.
     */
    public Object persistObject(Class<?> modelClass, JSONObject json) throws JSONException {
        // An exception anywhere below skips setTransactionSuccessful, so endTransaction rolls back
        // every row written by this call.
        mDatabase.beginTransaction();
        try {
            Object id = persist(modelClass, json, 0, null, null);
            mDatabase.setTransactionSuccessful();
            return id;
        } finally {
            mDatabase.endTransaction();
        }
    }

    /**
     * Returns the ids in array order.
     */
    @SuppressWarnings("rawtypes")
    public List persistArray(Class<?> modelClass, JSONArray json) throws JSONException {
        mDatabase.beginTransaction();
        try {
            List<Object> ids = persistAll(modelClass, json, 0, null, null);
            mDatabase.setTransactionSuccessful();
            return ids;
        } finally {
            mDatabase.endTransaction();
        }
    }

    /**
     * Each element must be a JSON object, and every child row gets the same parent column and id.
     */
    private List<Object> persistAll(Class<?> modelClass, JSONArray json, int level, String parentColumn, Object parentId) throws JSONException {
        List<Object> ids = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            ids.add(persist(modelClass, json.getJSONObject(i), level, parentColumn, parentId));
        }
        return ids;
    }

    /**
     * Nested objects under foreign fields are stored first, then the row, then the arrays under
     * foreign collections with their back-reference set to this row.
     */
    private Object persist(Class<?> modelClass, JSONObject json, int level, String parentColumn, Object parentId) throws JSONException {
        // Includes foreign collection fields, which lack DatabaseField; the column loop skips them
        // and only the child step uses them.
        List<Field> fields = fields(modelClass);
        // Its field initialisers give the values for columns the JSON omits; these values reach
        // the table only on insert.
        Object defaults = newInstance(modelClass);
        ContentValues row = new ContentValues();
        ContentValues values = new ContentValues();
        Field id_field = null;

        for (Field field : fields) {
            DatabaseField column = field.getAnnotation(DatabaseField.class);
            if (column == null) {
                continue;
            }
            String name = columnName(field, column);
            if (column.id() || column.generatedId()) {
                id_field = field;
            }
            // Generated ids and foreign columns get no default. The database assigns the id, and a
            // foreign column is written only when the JSON gives it.
            if (!column.foreign() && !column.generatedId()) {
                Object value = encode(field, column, get(field, defaults));
                if (value != null) {
                    put(row, name, value);
                }
            }
            // JSON keys are matched with Java field names, even when the column is renamed.
            if (!json.has(field.getName())) {
                continue;
            }
            Object value = json.get(field.getName());
            // An explicit JSON null writes NULL, while a missing key keeps the stored value on
            // update.
            if (value == JSONObject.NULL) {
                values.putNull(name);
            } else if (column.foreign()) {
                // A nested object is stored first so that its id can fill this foreign column.
                put(values, name, reference(field.getType(), value, level + 1));
            } else {
                put(values, name, encode(field, column, value));
            }
        }
        if (id_field == null) {
            throw new IllegalArgumentException(modelClass.getName() + " has no id field");
        }
        // Set after the JSON values, so it overrides anything the JSON gave for that column.
        if (parentColumn != null) {
            put(values, parentColumn, parentId);
        }

        DatabaseField id_column = id_field.getAnnotation(DatabaseField.class);
        String table = DatabaseTableConfig.extractTableName(modelClass);
        String id_name = columnName(id_field, id_column);
        // The id comes from the JSON, or else from the model's default. A generated id has no
        // default, so an object without an id in its JSON is always inserted.
        Object id = values.containsKey(id_name) ? values.get(id_name) : row.get(id_name);
        if (id != null) {
            put(values, id_name, id);
        }
        // update returns the count of changed rows, and 0 means no row has this id. For example, a
        // first object with id 7 is inserted, and a later one with id 7 updates only the columns
        // it carries.
        if (id == null || mDatabase.update(table, values, quote(id_name) + " = ?", new String[]{id.toString()}) == 0) {
            row.putAll(values);
            // insertOrThrow throws rather than returning -1, so a failed insert rolls back the
            // whole transaction.
            long row_id = mDatabase.insertOrThrow(table, null, row);
            if (id == null) {
                id = row_id;
            }
        }
        // A generated id given in JSON may be held as an Integer, for example for an int field, so
        // it is returned as a Long.
        if (id_column.generatedId()) {
            id = ((Number) id).longValue();
        }

        // Children come after this row because each child's back-reference needs this row's id.
        if (level < mDepth) {
            for (Field field : fields) {
                JSONArray array = json.optJSONArray(field.getName());
                if (field.getAnnotation(ForeignCollectionField.class) != null && array != null) {
                    // The field must declare a type argument, for example
                    // ForeignCollection<Comment>, and its first argument becomes the child class.
                    Class<?> child_class = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                    persistAll(child_class, array, level + 1, backReference(child_class, modelClass), id);
                }
            }
        }
        return id;
    }

    /**
     * The id to store in a foreign column: a nested object is persisted at any depth, a bare value
     * is taken as the id.
     */
    private Object reference(Class<?> foreignClass, Object value, int level) throws JSONException {
        // A bare value, for example 42 under an author field, is encoded as the foreign class's id
        // type; no lookup of that row is made.
        if (!(value instanceof JSONObject)) {
            Field id_field = idField(foreignClass);
            return encode(id_field, id_field.getAnnotation(DatabaseField.class), value);
        }
        return persist(foreignClass, (JSONObject) value, level, null, null);
    }

    /**
     * The child's column pointing at the parent: its foreign field whose type is the parent class.
     */
    private static String backReference(Class<?> childClass, Class<?> parentClass) {
        for (Field field : fields(childClass)) {
            DatabaseField column = field.getAnnotation(DatabaseField.class);
            if (column != null && column.foreign() && field.getType().isAssignableFrom(parentClass)) {
                return columnName(field, column);
            }
        }
        throw new IllegalArgumentException(childClass.getName() + " has no foreign field of type " + parentClass.getName());
    }

    private static Field idField(Class<?> modelClass) {
        for (Field field : fields(modelClass)) {
            DatabaseField column = field.getAnnotation(DatabaseField.class);
            if (column != null && (column.id() || column.generatedId())) {
                return field;
            }
        }
        throw new IllegalArgumentException(modelClass.getName() + " has no id field");
    }

    /**
     * The model's persisted fields, including non-public and inherited ones.
     */
    private static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        // Walks up to but not into Object, listing the class's own fields before inherited ones.
        for (Class<?> c = modelClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getAnnotation(DatabaseField.class) != null || field.getAnnotation(ForeignCollectionField.class) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String columnName(Field field, DatabaseField column) {
        // A non-empty columnName wins. Otherwise a foreign field takes ORMLite's foreign id
        // suffix, so author becomes author_id.
        if (column.columnName().length() > 0) {
            return column.columnName();
        }
        return column.foreign() ? field.getName() + FieldType.FOREIGN_ID_FIELD_SUFFIX : field.getName();
    }

    /**
     * A JSON or Java value as ORMLite stores it: enums by name, booleans as 0/1, dates as text in
     * the field's format, numbers in the field's type.
     */
    private static Object encode(Field field, DatabaseField column, Object value) throws JSONException {
        Class<?> type = field.getType();
        if (value == null || value == JSONObject.NULL) {
            return null;
        } else if (type == boolean.class || type == Boolean.class) {
            // A number is true when it is nonzero; a string is true when it is "true" in any case
            // or "1", so "yes" stores 0.
            if (value instanceof Number) {
                return ((Number) value).intValue() != 0 ? 1 : 0;
            }
            return "true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()) ? 1 : 0;
        } else if (type.isEnum()) {
            return value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
        } else if (type == Date.class) {
            // A string is parsed with the field's format, then with the ISO fallback, and is
            // written back in the field's format.
            SimpleDateFormat format = new SimpleDateFormat(column.format());
            return format.format(value instanceof Date ? (Date) value : parseDate(format, value.toString()));
        } else if (type == int.class || type == Integer.class || type == short.class || type == Short.class) {
            return number(value).intValue();
        } else if (type == long.class || type == Long.class) {
            return number(value).longValue();
        } else if (type == float.class || type == Float.class) {
            return number(value).floatValue();
        } else if (type == double.class || type == Double.class) {
            return number(value).doubleValue();
        }
        return value.toString();
    }

    private static Date parseDate(SimpleDateFormat format, String value) throws JSONException {
        try {
            return format.parse(value);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat(sIsoDateFormat).parse(value);
            } catch (ParseException iso_error) {
                throw new JSONException("Unparseable date: " + value);
            }
        }
    }

    /**
     * Text goes through Double.valueOf, so "3" and "3.0" both work; other text throws a
     * JSONException.
     */
    private static Number number(Object value) throws JSONException {
        if (value instanceof Number) {
            return (Number) value;
        }
        try {
            return Double.valueOf(value.toString());
        } catch (NumberFormatException e) {
            throw new JSONException("Not a number: " + value);
        }
    }

    /**
     * Keeps numeric types so SQLite stores numbers, not text; other non-null values are stored by
     * toString.
     */
    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Float) {
            values.put(column, (Float) value);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else {
            values.put(column, value.toString());
        }
    }

    /**
     * Doubles any embedded quote for the id's WHERE clause, so a"b becomes "a""b".
     */
    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /**
     * Needs a no-argument constructor, which may be private; any failure becomes a
     * RuntimeException.
     */
    private static Object newInstance(Class<?> modelClass) {
        try {
            Constructor<?> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("No default constructor in " + modelClass.getName(), e);
        }
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
