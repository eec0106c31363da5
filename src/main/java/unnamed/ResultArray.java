package unnamed;

import java.util.ArrayList;

/**
 * A list of speech result values, e.g. the hypotheses.
 */
public class ResultArray extends ArrayList<Object> {
}
