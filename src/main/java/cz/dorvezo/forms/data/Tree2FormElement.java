/*
 * Converts a parsed plist XML Tree into FormElement values recursively. A plist becomes its first
 * dict, and a dict becomes a FormElement of key/value pairs. An array becomes an ArrayString when
 * its first child is a string, otherwise an ArrayFormElement. string, true and integer map to
 * value objects, and any other element name or bad integer gives null.
 */
package cz.dorvezo.forms.data;

import cz.dorvezo.ali.xml.Tree;
import cz.dorvezo.jni.JNI;

import java.util.Iterator;
import java.util.List;

public class Tree2FormElement
{
    /**
     * Returns null when the root does not convert to a FormElement; the ClassCastException is
     * logged.
     */
    public static FormElement convertPlist(Tree tree) 
    {
        FormElement plist = null;
        try {
            plist = (FormElement)convertRecursive(tree);
        } catch(ClassCastException e) {
            JNI.log2("Tree2FormElement " + e.toString());
        }
        return plist;
    }

    
    public static FormElement convertAccount(Tree tree, String tag) 
    {
        FormElement converted = null;
        if (tree != null) {
            // Uses the first plist child whose tag attribute equals the given tag; a null tree or
            // no match gives null.
            Tree plist = tree.getFirstChildWithAttribute("plist", "tag", tag);
            if (plist != null) {
                converted = convertPlist(plist);
            }
        }
        return converted;
        
    }


    private static Value convertRecursive(Tree tree)
    {
        Value value = null;
        String name = tree.getName();
        
        if (name.equals("plist"))
            value = convertRecursivePlist(tree);
        else if(name.equals("array"))
            value = convertRecursiveArray(tree);
        else if(name.equals("dict"))
            value = convertRecursiveDict(tree);
        else if(name.equals("string"))
            value = new StringValue(tree.getData());
        else if(name.equals("true"))
            value = new TrueValue();
        else if (name.equals("integer"))
        {
            try {
                value = new IntValue(tree.getData()); 
            }
            catch (NumberFormatException e)
            {
                JNI.log2("Tree2FormElement " + e.toString());
            }
        }
        
        return value;
    }
    
    private static FormElement convertRecursiveDict(Tree tree)
    {
        FormElement value = new FormElement();
        Iterator<Tree> ii = tree.getChildren().iterator();
        
        while(true)
        {
            if(!ii.hasNext())
            {
                break;
            }
            Tree k = ii.next();
            if(!ii.hasNext())
            {
                break;
            }
            if(k.getName().equals("key"))
            {
                String key = k.getData();
                Tree v = ii.next();
                // Unsupported element names give a null value, which is still stored under the
                // key.
                Value element = convertRecursive(v); 
                value.addKey(key);
                value.setValue(element);
            }
        }
        return value;
    }
    
    
    private static Value convertRecursiveArray(Tree tree) 
    {
        List<Tree> l = tree.getChildren();
        Iterator<Tree> ii = l.iterator();
        
        // The array type is decided by the first child alone; in the string case every child's
        // data is added as text whatever its element name.
        if (!l.isEmpty() && (l.get(0).getName().equals("string"))) 
        {
            ArrayString value = new ArrayString();
            while(ii.hasNext())
            {
                value.add( ii.next().getData());
            }
            return value;
        }
        else 
        {
            ArrayFormElement value = new ArrayFormElement();
    
            FormElement element;
            
            while(ii.hasNext())
            {
                try 
                {
                    // Children that convert to another Value type are logged and skipped; a null
                    // result passes the cast and is added.
                    element = (FormElement)convertRecursive(ii.next()); 
                    value.add(element);
                } 
                catch (ClassCastException e) 
                {
                    JNI.log2(e.toString());
                }
            }
    
            return value;
        }
    }
    

    
    private static FormElement convertRecursivePlist(Tree tree) 
    {
        // A plist's content is its first dict child.
        return convertRecursiveDict(tree.getFirstChild("dict"));
    }

    
}
