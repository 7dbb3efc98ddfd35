/*
 * A serializable holder for one entry of TulingJson's list; every field is an optional string that
 * starts as null, and which ones get filled depends on the kind of entry.
 */
package cs.tuling.json;

import java.io.Serializable;

public class Lists implements Serializable {
	public String article = null;
	public String source = null;
	public String detailurl = null;
	public String icon = null;
	public String name = null;
	public String count = null;
	public String trainnum = null;
	public String start = null;
	public String terminal = null;
	public String starttime = null;
	public String endtime = null;
	public String flight = null;
	public String route = null;
	public String state = null;
	public String info = null;
	public String price = null;
	public String satisfaction = null;

}
