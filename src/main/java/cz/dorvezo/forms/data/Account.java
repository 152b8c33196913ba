/*
 * Parses one account's XML: root attributes go to mRootAttrs, id defaults to "" and disabled is
 * true only for "1". Each child element is stored as a Node keyed by its element name. If parsing
 * fails, the XML is logged and every field stays null or false. Static helpers serialize a Node
 * map and merge one map into another.
 */
package cz.dorvezo.forms.data;

import cz.dorvezo.ali.xml.Node;
import cz.dorvezo.ali.xml.Tree;
import cz.dorvezo.jni.JNI;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Account
{
	public String mId;
	public boolean mDisabled;
	public HashMap<String, Node> mMap;
	public Map<String, String> mRootAttrs;
	
	public boolean isGsm()
	{
		// Needs a successful load, because mRootAttrs stays null otherwise.
		String type = mRootAttrs.get("type");
		return type != null && type.equals("gsm");
	}
	
	public Account(String xml)
	{
		Tree tree = new Tree();
		
		if(tree.load(xml))
		{
			mRootAttrs = tree.getAttributes();
			String id = mRootAttrs.get("id");
			String disabled = mRootAttrs.get("disabled");
			mDisabled = (disabled != null && disabled.equals("1"));
			if(id == null)
			{
				id = "";
			}
			
			mId = id;
			
			mMap = new HashMap<String, Node>();
			
			List<Tree> l = tree.getChildren();
			Iterator<Tree> i = l.iterator();
			while(i.hasNext())
			{
				Tree child = i.next();
				// Children with the same element name overwrite each other, so the last one wins.
				mMap.put(child.getName(), new Node(child.toString()));
			}
			tree.delete();
		}
		else
		{
		    JNI.log2("Account(String xml) error");
		    JNI.log2(xml);
		}
	}
	
	public static String map2Xml(HashMap<String, Node> map)
	{
		StringBuffer buf = new StringBuffer();
		Iterator<String> i = map.keySet().iterator();
		
		while(i.hasNext())
		{
			String key = i.next();
			// Writes one Node's XML per line, in HashMap iteration order.
			buf.append(map.get(key).getXmlValue());
			buf.append('\n');
		}
		
		return new String(buf);
	}

	public static void add(HashMap<String, Node> to, HashMap<String, Node> from)
	{
		Iterator<String> i = from.keySet().iterator();
		while(i.hasNext())
		{
			String key = i.next();
			// Keys already in `to` are replaced by the entries from `from`.
			to.put(key, from.get(key));
		}
	}
	
	public String getNotNull(String attr)
	{
		// The attribute must be present in mMap; only a null basic value becomes "".
		Node n = mMap.get(attr);
		String r = n.getBasicValue();
		if(r == null)
		{
			r = "";
		}
		return r;
	}
}
