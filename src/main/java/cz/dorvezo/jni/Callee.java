package cz.dorvezo.jni;

import java.util.HashMap;

/**
 * A dialed or calling number, looked up by its international calling code. International numbers
 * start with "+" or "00". Call done() once the lookup is finished.
 */
public class Callee {

	/**
	 * One entry per line: flag code, calling code, then the digits after the calling code that
	 * pick this country when the code is shared (e.g. Canada within +1). Without such digits the
	 * whole calling code picks the country. The longest matching prefix wins.
	 */
	private static final String[] COUNTRIES = {
		"afg 93", "aho 599", "aia 1 264", "alb 355", "alg 213", "and 376", "ang 244", "ant 1 268",
		"arg 54", "arm 374", "aru 297", "asa 1 684", "ata 672 1", "aus 61", "aut 43", "aze 994",
		"bah 1 242", "ban 880", "bar 1 246", "bdi 257", "bel 32", "ben 229", "ber 1 441", "bhu 975",
		"bih 387", "biz 501", "blr 375", "bol 591", "bot 267", "bra 55", "brn 973", "bru 673",
		"bul 359", "bur 226", "caf 236", "cam 855",
		"can 1 204 226 236 249 250 263 289 306 343 354 365 367 368 382 387 403 416 418 428 431 437 438"
			+ " 450 460 468 474 506 514 519 548 579 581 584 587 604 613 639 647 672 683 705 709 742 753"
			+ " 778 780 782 807 819 825 867 873 879 902 905",
		"cay 1 345", "cck 61 89162", "cgo 242", "cha 235", "chi 56", "chn 86", "civ 225", "cmr 237",
		"cod 243", "cok 682", "col 57", "com 269", "cpv 238", "crc 506", "cro 385", "cub 53",
		"cxr 61 89164", "cyp 357", "cze 420", "den 45", "dji 253", "dma 1 767", "dom 1 809 829 849",
		"ecu 593", "egy 20", "eri 291", "esa 503", "esh 212 5288 5289", "esp 34", "est 372", "eth 251",
		"fij 679", "fin 358", "flk 500", "fra 33", "fro 298", "fsm 691", "gab 241", "gam 220",
		"gbr 44", "gbs 245", "geo 995", "geq 240", "ger 49", "gha 233", "glp 590", "gre 30",
		"grl 299", "grn 1 473", "gua 502", "guf 594", "gui 224", "gum 1 671", "guy 592", "hai 509",
		"hkg 852", "hon 504", "hun 36", "ina 62", "ind 91", "iot 246", "iri 98", "irl 353",
		"irq 964", "isl 354", "isr 972", "isv 1 340", "ita 39", "jam 1 876 658", "jor 962", "jpn 81",
		"kaz 7 6 7", "ken 254", "kgz 996", "kir 686", "kor 82", "ksa 966", "kuw 965", "lao 856",
		"lat 371", "lba 218", "lbr 231", "lca 1 758", "les 266", "lib 961", "lie 423", "ltu 370",
		"lux 352", "mac 853", "mad 261", "mar 212", "mas 60", "maw 265", "mda 373", "mdv 960",
		"mex 52", "mgl 976", "mhl 692", "mkd 389", "mli 223", "mlt 356", "mne 382", "mon 377",
		"moz 258", "mri 230", "mtn 222", "mtq 596", "mya 95", "myt 262 269 639", "nam 264",
		"nca 505", "ncl 687", "ned 31", "nep 977", "nfk 672 3", "ngr 227", "nig 234", "niu 683",
		"nor 47", "nru 674", "nzl 64", "oma 968", "pak 92", "pan 507", "par 595", "per 51",
		"phi 63", "ple 970", "plw 680", "png 675", "pol 48", "por 351", "prk 850", "pur 1 787 939",
		"pyf 689", "qat 974", "reu 262", "rou 40", "rsa 27", "rus 7", "rwa 250", "sam 685",
		"sen 221", "sey 248", "sin 65", "skn 1 869", "sle 232", "slo 386", "smr 378", "sol 677",
		"som 252", "spm 508", "srb 381", "sri 94", "stp 239", "sud 249", "sui 41", "sur 597",
		"svk 421", "swe 46", "swz 268", "syr 963", "tan 255", "tca 1 649", "tga 676", "tha 66",
		"tjk 992", "tkm 993", "tls 670", "tog 228", "tpe 886", "tri 1 868", "tun 216", "tur 90",
		"tuv 688", "uae 971", "uga 256", "ukr 380", "uru 598", "usa 1", "uzb 998", "van 678",
		"vat 379", "vat 39 06698", "ven 58", "vie 84", "vin 1 784", "wlf 681", "yem 967", "zam 260",
		"zim 263",
	};

	/**
	 * Every prefix (calling code plus the picking digits) to its country.
	 */
	private static final HashMap<String, CountryCodeRecord> sPrefixes = new HashMap<String, CountryCodeRecord>();
	private static int sMaxPrefixLength = 0;

	static {
		for (int i = 0; i < COUNTRIES.length; i++) {
			String[] fields = COUNTRIES[i].split(" ");
			CountryCodeRecord record = new CountryCodeRecord(fields[1], fields[0]);
			if (fields.length == 2) {
				addPrefix(fields[1], record);
			}
			for (int j = 2; j < fields.length; j++) {
				addPrefix(fields[1] + fields[j], record);
			}
		}
	}

	private static void addPrefix(String prefix, CountryCodeRecord record) {
		sPrefixes.put(prefix, record);
		if (prefix.length() > sMaxPrefixLength) {
			sMaxPrefixLength = prefix.length();
		}
	}

	private final String mNumber;
	/**
	 * "+", "00" or "" for a national number.
	 */
	private final String mPrefix;
	/**
	 * The digits after mPrefix, or null when the number is not made of digits only.
	 */
	private final String mDigits;
	private final CountryCodeRecord mCountry;

	public Callee(String number) {
		mNumber = number;
		String rest;
		if (number.startsWith("+")) {
			mPrefix = "+";
			rest = number.substring(1);
		} else if (number.startsWith("00")) {
			mPrefix = "00";
			rest = number.substring(2);
		} else {
			mPrefix = "";
			rest = number;
		}
		mDigits = isDigits(rest) ? rest : null;
		mCountry = (mPrefix.length() > 0 && mDigits != null) ? findCountry(mDigits) : null;
	}

	private static boolean isDigits(String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	private static CountryCodeRecord findCountry(String digits) {
		for (int length = Math.min(digits.length(), sMaxPrefixLength); length > 0; length--) {
			CountryCodeRecord record = sPrefixes.get(digits.substring(0, length));
			if (record != null) {
				return record;
			}
		}
		return null;
	}

	/**
	 * The country of an international number, or null for a national number, a SIP URI or an
	 * unknown calling code.
	 */
	public CountryCodeRecord getCountryRecord() {
		return mCountry;
	}

	/**
	 * The number with its calling code set apart and the remaining digits in groups of three,
	 * e.g. "+420123456789" gives "+420 123 456 789". Anything that is not a number, such as a SIP
	 * URI or a number with '*' or '#', is returned as it is.
	 */
	public String humanReadable() {
		if (mDigits == null) {
			return mNumber;
		}
		StringBuilder result = new StringBuilder(mPrefix);
		String rest = mDigits;
		if (mCountry != null) {
			result.append(mCountry.mCode);
			rest = mDigits.substring(mCountry.mCode.length());
			if (rest.length() > 0) {
				result.append(' ');
			}
		}
		result.append(group(rest));
		return result.toString();
	}

	/**
	 * Groups of three from the left; a single digit left over joins the last group, so
	 * "2045551234" gives "204 555 1234".
	 */
	private static String group(String digits) {
		StringBuilder result = new StringBuilder();
		int i = 0;
		while (i < digits.length()) {
			int end = digits.length() - i == 4 ? digits.length() : Math.min(i + 3, digits.length());
			if (i > 0) {
				result.append(' ');
			}
			result.append(digits, i, end);
			i = end;
		}
		return result.toString();
	}

	/**
	 * Ends the lookup. Nothing is held besides plain Java objects, so there is nothing to free.
	 */
	public void done() {
	}
}
