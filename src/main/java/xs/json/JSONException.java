/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package xs.json;

public class JSONException extends Exception {
    public JSONException(String nm) {
        super(nm);
    }
}
