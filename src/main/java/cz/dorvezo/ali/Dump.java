/*
 * Builds a readable text dump of any object by reflection, recursing into array elements and into
 * every non-synthetic field declared on the object's class and each of its superclasses.
 * Indentation grows by one tab per nesting level. Past a fixed depth, values are shown only by
 * class name, which bounds both output and recursion, even for objects that reference each other.
 */
package cz.dorvezo.ali;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class Dump {
	public static String dump(Object obj) {
		return dump(obj, "");
	}

	public static String dump(Object obj, String ind) {
		if (obj == null) {
			return "null";
		}

		Class<?> c = obj.getClass();

		if (c.isPrimitive() || (c == Long.class) || (c == String.class)
				|| (c == Integer.class) || (c == Boolean.class)
				|| (c == Short.class) || (c == Byte.class)
				|| (c == String.class)) {
			return obj.toString();
		}
		StringBuffer buf = new StringBuffer();
		Field fields[];
		int    i;

		if (c.isArray()) {
			buf.append("Array: ");
			buf.append("[");
		
			for (i = 0; i < Array.getLength(obj); i++) {
				if (i > 0) {
					buf.append(",\n");
					buf.append(ind);
				}
				// Once ind holds five tabs (five levels below the top call), an element is printed
				// as its class name only instead of being expanded.
				if( ind.length() < (5) ){
				    buf.append(dump(Array.get(obj, i), ind + '\t'));
				} else {
				    Object o = Array.get(obj, i);
				    if( o == null ) buf.append("null");
				    else buf.append(o.getClass().getName());					
				}
			}

			buf.append("\n");
			buf.append(ind);
			buf.append("]");
		} else if (c.isEnum()) {
			buf.append("Class " + c.getName() + ": " + ((Enum)obj).name());
		} else {
			buf.append("Class " + c.getName() + ": {\n");
			buf.append(ind);
			boolean needComma = false;
			while (c != null) {
				fields = c.getDeclaredFields();
	
				for (i = 0; i < fields.length; i++) {
					if (fields[i].isSynthetic()) {
						continue;
					}
					if(fields[i].getType().getName() == "java.lang.Class")continue;
					if (needComma) {
						buf.append(",\n");
						buf.append(ind);
					}
					needComma = true;
					// Needed so that private and protected fields can be read; if a read still
					// fails, the exception message is written in place of the value.
					fields[i].setAccessible(true);
					buf.append(fields[i].getName());
					buf.append(" = ");
					try {
						if( ind.length() < (5) ){
						    buf.append(dump(fields[i].get(obj), ind + '\t'));
						} else {
                           Object o = fields[i].get(obj);
                           if( o == null ) buf.append("null");
                           else buf.append(o.getClass().getName());   
                           
						}
					} catch (IllegalAccessException e) {
						buf.append(e.getMessage());
					}
				}
				// Walking up to Object lists inherited fields after the class's own, and needComma
				// keeps a single separator between them across classes.
				c = c.getSuperclass();
			}
			buf.append("}");
		}
		return buf.toString();
	}
}
