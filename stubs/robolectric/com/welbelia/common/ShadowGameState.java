/*
 * Stand-in for the native engine gsengine, which is not rebuilt here: under Robolectric it answers
 * every native method of GameState. It keeps each state it makes, reads the game project named in
 * LuaLoadGame from the packaged assets given in LuaInit (JSON: "intendedDisplaySize" and "tables",
 * each with "rowTitles" and "rows"), holds that game's tables, and writes one log line under
 * LOG_TAG for each call it receives, with its values. It draws and plays nothing.
 */
package com.welbelia.common;

import android.content.res.AssetManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = GameState.class, isInAndroidSdk = false)
public class ShadowGameState {

    public static final String LOG_TAG = "GSEngine";
    public static final String VERSION = "gsengine stand-in 1.0";

    /**
     * What VerifyDevice answers: null lets the device run. Only a test's own call sets it.
     */
    public static String verifyDeviceMessage = null;

    private static class Table {
        String[] rowTitles;
        String[][] rows;
    }

    private static class State {
        AssetManager assets;
        int[] intendedDisplaySize;
        Map<String, Long> tables = new HashMap<String, Long>();
    }

    private static final AtomicLong nextHandle = new AtomicLong(0);
    private static final Map<Long, State> states = new ConcurrentHashMap<Long, State>();
    private static final Map<Long, Table> tables = new ConcurrentHashMap<Long, Table>();
    // The state whose game was loaded last; GetTableNamed looks there.
    private static State loaded = null;

    /**
     * Forgets every state, table and message; tests call it after each test.
     */
    public static void reset() {
        verifyDeviceMessage = null;
        nextHandle.set(0);
        states.clear();
        tables.clear();
        loaded = null;
    }

    private static String text(Object value) {
        return value instanceof Object[] ? Arrays.toString((Object[]) value)
            : value instanceof int[] ? Arrays.toString((int[]) value) : String.valueOf(value);
    }

    private static String call(String name, Object... values) {
        StringBuilder line = new StringBuilder(name).append('(');
        for (int i = 0; i < values.length; i++) {
            line.append(i > 0 ? ", " : "").append(text(values[i]));
        }
        return line.append(')').toString();
    }

    private static void log(String name, Object... values) {
        Log.i(LOG_TAG, call(name, values));
    }

    /** Logs a call that answers, with its answer: "NumberOfRows(2) = 3". */
    private static <T> T answer(T result, String name, Object... values) {
        Log.i(LOG_TAG, call(name, values) + " = " + text(result));
        return result;
    }

    @Implementation
    protected static long LuaNewState() {
        long S = nextHandle.incrementAndGet();
        states.put(S, new State());
        return answer(S, "LuaNewState");
    }

    @Implementation
    protected static void LuaDestroyState(long S) {
        log("LuaDestroyState", S);
        states.remove(S);
    }

    @Implementation
    protected static void LuaInit(long S, String basePath, boolean useGlEs2, AssetManager assetManager, String UUID,
            String subscriberID, String deviceID, String imeiNumber) {
        log("LuaInit", S, basePath, useGlEs2, UUID, subscriberID, deviceID, imeiNumber);
        State state = states.get(S);
        if (state != null) {
            state.assets = assetManager;
        }
    }

    @Implementation
    protected static void LuaLoadGame(long S, String sceneID) {
        log("LuaLoadGame", S, sceneID);
        State state = states.get(S);
        if (state == null || state.assets == null) {
            return;
        }
        try (InputStream in = state.assets.open(sceneID)) {
            JSONObject game = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray size = game.getJSONArray("intendedDisplaySize");
            state.intendedDisplaySize = new int[] { size.getInt(0), size.getInt(1) };
            JSONObject gameTables = game.getJSONObject("tables");
            for (Iterator<String> names = gameTables.keys(); names.hasNext(); ) {
                String name = names.next();
                long handle = nextHandle.incrementAndGet();
                tables.put(handle, readTable(gameTables.getJSONObject(name)));
                state.tables.put(name, handle);
            }
            loaded = state;
        } catch (Exception e) {
            Log.e(LOG_TAG, "LuaLoadGame: cannot load " + sceneID + ": " + e);
        }
    }

    private static Table readTable(JSONObject json) throws Exception {
        Table table = new Table();
        JSONArray titles = json.getJSONArray("rowTitles");
        JSONArray rows = json.getJSONArray("rows");
        table.rowTitles = new String[rows.length()];
        table.rows = new String[rows.length()][];
        for (int row = 0; row < rows.length(); row++) {
            table.rowTitles[row] = titles.optString(row, "");
            JSONArray cells = rows.getJSONArray(row);
            table.rows[row] = new String[cells.length()];
            for (int column = 0; column < cells.length(); column++) {
                table.rows[row][column] = cells.getString(column);
            }
        }
        return table;
    }

    @Implementation
    protected static int[] LuaGetIntendedDisplaySize(long S) {
        State state = states.get(S);
        int[] size = state == null || state.intendedDisplaySize == null ? null : state.intendedDisplaySize.clone();
        return answer(size, "LuaGetIntendedDisplaySize", S);
    }

    @Implementation
    protected static String LuaGetPgfVersion(long S) {
        return answer(states.containsKey(S) ? VERSION : null, "LuaGetPgfVersion", S);
    }

    @Implementation
    protected static int LuaSetDeviceOrientation(long S, int gsOrientation, int orientation) {
        return answer(gsOrientation, "LuaSetDeviceOrientation", S, gsOrientation, orientation);
    }

    @Implementation
    protected static String VerifyDevice() {
        return answer(verifyDeviceMessage, "VerifyDevice");
    }

    @Implementation
    protected static long GetTableNamed(String name) {
        Long handle = loaded == null ? null : loaded.tables.get(name);
        return answer(handle == null ? 0L : handle, "GetTableNamed", name);
    }

    @Implementation
    protected static int NumberOfRows(long tableRef) {
        Table table = tables.get(tableRef);
        return answer(table == null ? 0 : table.rows.length, "NumberOfRows", tableRef);
    }

    @Implementation
    protected static int NumberOfColumns(long tableRef) {
        Table table = tables.get(tableRef);
        return answer(table == null || table.rows.length == 0 ? 0 : table.rows[0].length, "NumberOfColumns", tableRef);
    }

    private static boolean has(Table table, int row, int column) {
        return table != null && row >= 0 && row < table.rows.length && column >= 0 && column < table.rows[row].length;
    }

    @Implementation
    protected static String RowTitle(long tableRef, int row) {
        Table table = tables.get(tableRef);
        return answer(has(table, row, 0) ? table.rowTitles[row] : null, "RowTitle", tableRef, row);
    }

    @Implementation
    protected static String CellValue(long tableRef, int row, int column) {
        Table table = tables.get(tableRef);
        return answer(has(table, row, column) ? table.rows[row][column] : null, "CellValue", tableRef, row, column);
    }

    @Implementation
    protected static void SetCellValue(long tableRef, int row, int column, String value) {
        log("SetCellValue", tableRef, row, column, value);
        Table table = tables.get(tableRef);
        if (has(table, row, column)) {
            table.rows[row][column] = value;
        }
    }

    // The calls below are only logged: the stand-in draws, plays and holds nothing else.

    @Implementation protected static void LuaSetScreenSize(long S, float width, float height) { log("LuaSetScreenSize", S, width, height); }
    @Implementation protected static void LuaPlay(long S) { log("LuaPlay", S); }
    @Implementation protected static void LuaPause(long S) { log("LuaPause", S); }
    @Implementation protected static void LuaStop(long S) { log("LuaStop", S); }
    @Implementation protected static void LuaReset(long S) { log("LuaReset", S); }
    @Implementation protected static void LuaUpdate(long S, float dt) { log("LuaUpdate", S, dt); }
    @Implementation protected static void LuaRender(long S) { log("LuaRender", S); }
    @Implementation protected static void LuaKeyDown(long S, String key) { log("LuaKeyDown", S, key); }
    @Implementation protected static void LuaKeyUp(long S, String key) { log("LuaKeyUp", S, key); }
    @Implementation protected static void LuaTouchDown(long S, float x, float y, int pointerId, int touchCount) { log("LuaTouchDown", S, x, y, pointerId, touchCount); }
    @Implementation protected static void LuaTouchUp(long S, float x, float y, int pointerId, int touchCount) { log("LuaTouchUp", S, x, y, pointerId, touchCount); }
    @Implementation protected static void LuaTouchMoved(long S, float x, float y, int pointerId) { log("LuaTouchMoved", S, x, y, pointerId); }
    @Implementation protected static void LuaAccelerated(long S, float x, float y, float z) { log("LuaAccelerated", S, x, y, z); }
    @Implementation protected static void LuaSetShouldChangeToScene(long S, String sceneID) { log("LuaSetShouldChangeToScene", S, sceneID); }
    @Implementation protected static void LuaRaiseExternalEvent(long S, String eventName, String[] args, int argCount) { log("LuaRaiseExternalEvent", S, eventName, args, argCount); }
    @Implementation protected static long LuaTotalBytesUsed(long S) { return answer(0L, "LuaTotalBytesUsed", S); }
    @Implementation protected static void LuaSetUpGL(long S) { log("LuaSetUpGL", S); }
    @Implementation protected static void ImageAllocated(int width, int height) { log("ImageAllocated", width, height); }
    @Implementation protected static long ImageBytesUsed() { return answer(0L, "ImageBytesUsed"); }
    @Implementation protected static long SoundBytesUsed() { return answer(0L, "SoundBytesUsed"); }
    @Implementation protected static void SetupBackButtonSupport() { log("SetupBackButtonSupport"); }
}
