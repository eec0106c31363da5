package unnamed;

import java.util.HashMap;

/**
 * A speech result object: names to values (a ResultArray, a String, a Double, ...).
 */
public class ResultObject extends HashMap<String, Object> {
}
