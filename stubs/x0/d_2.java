// Stand-in for the game's JSON object type (an obfuscated name, kept): org.json's JSONObject with
// the short setters that the callers use.
package x0;

import org.json.JSONException;
import org.json.JSONObject;

public class d_2 extends JSONObject {

    private void set(String name, Object value) {
        try {
            put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void j(String name, int value) {
        set(name, value);
    }

    public void j(String name, long value) {
        set(name, value);
    }

    public void j(String name, double value) {
        set(name, value);
    }

    public void k(String name, String value) {
        set(name, value);
    }

    public void i(String name, boolean value) {
        set(name, value);
    }

    public void h(String name, Object value) {
        set(name, value);
    }
}
