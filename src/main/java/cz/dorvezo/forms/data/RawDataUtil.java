/*
 * Reads the raw accounttemplate resource as UTF-8 into a string, 1024 characters at a time. It
 * returns null if the resource is missing or UTF-8 is unsupported. A read error is logged and
 * whatever was read before it is returned. The whole template is written to the log.
 */
package cz.dorvezo.forms.data;

import android.content.res.Resources;

import cz.dorvezo.jni.JNI;
import cz.dorvezo.service.SoftphoneApplication;
import cz.dorvezo.softphone.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class RawDataUtil
{
	/**
	 * Every failure is logged with the same getAccountTemplate prefix.
	 */
	private static void onEx(Exception ex) 
	{
		JNI.log2("RawDataUtil.getAccountTemplate() " + ex.toString());
	}
	
	public static String getAccountTemplate()
	{
		InputStream is = null;
		Reader reader;
		Writer writer = new StringWriter();
		char[] cs = new char[1024];
		String template = null;
		
		try 
		{ 
            Resources r = SoftphoneApplication.sInstance.getResources();
            is = r.openRawResource(R.raw.accounttemplate);
		}
		catch (Resources.NotFoundException ex) 
		{
			onEx(ex);
			return template;
		}
		
		try 
		{ 
			reader = new InputStreamReader(is, "UTF-8"); 
		}
		catch (UnsupportedEncodingException ex) 
		{
			onEx(ex);
			try { is.close(); } 
			catch (IOException ex1) { onEx(ex1);}
			return template;
		}
		
		int read;
		try 
		{ 
			while (true) 
			{
				read = reader.read(cs); 
				if (read == -1)
				{
					reader.close();
					break;
				}
				writer.write(cs, 0, read);
			}
		} 
		catch (Exception ex) 
		{
			onEx(ex);
		}
		
		// Reached after a read error too, so the result may be partial.
		template = writer.toString();
		
		try 
		{ 
			writer.close();
			reader.close();
		}
		catch (IOException ex) { }
		
		JNI.log2("java:\n" + template);
		
		return template;
	}
}
