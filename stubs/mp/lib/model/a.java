/*
 * Stand-in for part of the card and carrier payment SDK, which no registry reached here serves.
 * A billing service is not rebuilt: only the members that the SDK's two real files call.
 */
package mp.lib.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** A form: fields by name. */
public class a {
    private final Map<String, a_2> fields = new LinkedHashMap<String, a_2>();

    /** The field of that name, or null. */
    public a_2 a(String name) {
        return fields.get(name);
    }

    /** Puts a field, replacing one of the same name. */
    public void a(a_2 field) {
        fields.put(field.a(), field);
    }

    /** A form field. */
    public static class a_2 {
        private final String name;
        private final String value;
        private final boolean required;
        private final String pattern;

        public a_2(String name, String value, boolean required, String pattern) {
            this.name = name;
            this.value = value;
            this.required = required;
            this.pattern = pattern;
        }

        public String a() {
            return name;
        }

        /** The pattern (a regular expression) the value must match, or null. */
        public String b() {
            return pattern;
        }

        public String c() {
            return value;
        }

        public boolean d() {
            return required;
        }
    }
}
