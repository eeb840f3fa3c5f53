package json;

import java.util.Map;

/**
 * A JSON object read by JsonParser: its members by name, nested objects as ParamBuilder and
 * arrays as lists.
 */
public class ParamBuilder {
    public final Map<String, Object> value;

    public ParamBuilder(Map<String, Object> value) {
        this.value = value;
    }

    /**
     * Null for a missing key or a JSON null. Numbers, lists and nested objects come back in their
     * toString form.
     */
    public String getString(String key) {
        Object member = value.get(key);
        return member == null ? null : member.toString();
    }
}
