/*
 * Summarizes one account for a list: id, title, default and GSM flags, and incoming-disabled flag.
 * fillLists clears both lists and fills them from JNI.getAccounts, parsing each XML string into an
 * Account. Accounts that fail to parse are skipped, and GSM accounts are included only if
 * Settings.showGSMAccount is set. Disabled accounts go to the second list, all others to the
 * first.
 */
package cz.dorvezo.forms.data;

import cz.dorvezo.ali.xml.Node;
import cz.dorvezo.jni.JNI;
import cz.dorvezo.settings.Settings;

import java.util.List;

public class ListData
{
	public boolean mIncomingDisabled;
	public boolean mDef;
	public String mId;
	public boolean mGSM;
	
	public String mTitle;
		
	public ListData(
		String id,
		boolean incomingDisabled, 
		String title, 
		boolean def,
		boolean GSM)
	{
		mId = id;
		mIncomingDisabled = incomingDisabled;
		mTitle = title;
		mDef = def;
		mGSM = GSM;
	}

	public static void fillLists(List<ListData> enabled, List<ListData> disabled)
	{
		enabled.clear();
		disabled.clear();
		
		String accounts[] = JNI.getAccounts();
		
		for(int i = 0; i < accounts.length; i++)
		{
			Account a = new Account(accounts[i]);
			if(a.mMap != null) 
			{
				String title = null;
				Node n = a.mMap.get("title");
				if(n != null)
				{
					title = n.getBasicValue();
				}
				if(title == null)
				{
					// A missing title or title value is shown as "???".
					title = "???";
				}
				
				String incommingDisabledString = null;
				Node n1 = a.mMap.get("incomingDisabled");
				if(n1 != null)
				{
					incommingDisabledString = n1.getBasicValue();
				}
				
				// Only the exact value "1" marks incoming calls as disabled.
				boolean incommingDisabled = incommingDisabledString != null && incommingDisabledString.equals("1");
				
				String id = a.mId;
	    		String def = JNI.getDefaultAccountId();
				boolean is_default = false;
				if ((id != null) && (def != null)) {
					// The account is the default only when both ids are non-null and equal.
					is_default = def.equals(id);
				}
				
				boolean gsm = a.isGsm();
				
				if (!gsm || Settings.showGSMAccount) {
				    ListData data = new ListData(a.mId, incommingDisabled, title, is_default, gsm);
				    if(a.mDisabled) 
				    {
				        disabled.add(data);
				    }
				    else
				    {
				        enabled.add(data);
				    }
				}
			}
		}
	}
}
