/*
 * A serializable reply holding a code, text, url and a list of Lists entries.
 */
package cs.tuling.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TulingJson implements Serializable {
	public String code;
	public String text;
	public String url;
	public List<Lists> list;

	public TulingJson() {
		super();
		// The list is created here, so a new instance never holds a null list before entries are
		// added.
		this.list = new ArrayList<Lists>();
	}

}
