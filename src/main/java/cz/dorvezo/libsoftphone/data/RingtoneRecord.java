package cz.dorvezo.libsoftphone.data;

/**
 * Ringtone info for libsoftphone ringer 
 * 
 *  Stores the raw resource id and extension as "resid.extension" instead of a complete resource uri.
 */
public class RingtoneRecord
{
	public String filename;
	public int ringLength;
	public int pauseLength;

	public RingtoneRecord (int id, String ext, int ringLength, int pauseLength )
	{
		// Example: id 7 and ext "ogg" give filename "7.ogg"; a null ext becomes the text "null".
		filename = id+"."+ext;
		this.ringLength = ringLength;
		this.pauseLength = pauseLength;
	}
}
