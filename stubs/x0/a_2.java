// Stand-in for the game's JSON array type (an obfuscated name, kept): org.json's JSONArray.
package x0;

import org.json.JSONArray;

public class a_2 extends JSONArray {
}
