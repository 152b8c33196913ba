package cz.dorvezo.ali.xml;

import cz.dorvezo.jni.JNI;
import cz.dorvezo.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Tree {

    private long cPtr;
    private boolean mRoot;

    public Tree (long cPtr) {
        this.cPtr = cPtr;
        this.mRoot = false;
    }

    public Tree() {
    }

    private native boolean nativeLoad(String data);

    public boolean load(String data) {
        this.mRoot = nativeLoad(data);
        return mRoot;
    }

    public boolean loadFromUrl(String url) {
        StringBuffer buf = new StringBuffer();
		InputStream inp = null;

		try {
			URL src = null;
			URLConnection conn = null;
			if(!url.startsWith("file://")){
				src = new URL(url);
				conn = src.openConnection();
				inp = conn.getInputStream();
			}else{
				// when file:// is specified
				String fileName = url.substring(7);
				inp = new FileInputStream(new File(fileName));
			}
		
			BufferedReader in = new BufferedReader(new InputStreamReader(inp));
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				// Each line gets a \n back, so any line ending in the source becomes \n in the
				// parsed text.
				buf.append(inputLine + '\n');
			}
			in.close();
			String xml = buf.toString();
			// Empty content fails here without calling the native parser.
			if(xml.length() == 0) {
                JNI.log2("XML tree, loadFromUrl(" + url + ") empty string");
                return false;
            }
			return this.load(xml);
		}
		catch(Exception ex) {
			JNI.log2("XML tree, loadFromUrl(" + url + ")" + ex.toString());
			Util.close(inp);
		}
		return false;
    }

    private native void nativeDelete();

    public void delete() {
        if (mRoot) {
        	nativeDelete();
        }
    }

    public native ArrayList<Tree> getChildren();

    public Tree getFirstChild (String key) {
        List<Tree> children = getChildren();
        Iterator i = children.iterator();
        Tree child;
        while (i.hasNext()) {
            child = (Tree)i.next();
            if (child.getName().equals(key)) {
                return child;
            }
        }
        return null;
    }

    public Tree getFirstChildWithAttribute (String key, String attrName, String attrValue) {
        List<Tree> children = getChildren();
        Iterator i = children.iterator();
        Tree child;
        while (i.hasNext()) {
            child = (Tree)i.next();
            if (!child.getName().equals(key))
                continue;
            String attr = child.getAttributes().get(attrName);
            // A child that lacks the attribute is skipped, as is one whose attribute value
            // differs.
            if (attr != null && attr.equals(attrValue)) {
                return child;
            }
        }
        return null;
    }

    public native Map<String,String> getAttributes();

    public native void setAttribute(String attrName, String attrValue);

    public native String getName();
    public native String getData();
    public native String getFullData();
    public native void setData(String data);

    public native String toString();
 }
