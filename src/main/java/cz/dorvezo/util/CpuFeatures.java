package cz.dorvezo.util;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * CPU feature mask read before the native library loads, so it is plain Java.
 */
public class CpuFeatures {
	public static final int NEON = 4;

	/**
	 * NEON when the Features line of /proc/cpuinfo lists "neon" on 32-bit ARM, 0 otherwise. It
	 * never throws: it runs in Instance's class initializer.
	 */
	public static int getCpuFeatures() {
		int features = 0;
		BufferedReader reader = null;
		try {
			String arch = System.getProperty("os.arch");
			if (arch == null || !arch.startsWith("arm")) {
				return 0;
			}
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				int colon = line.indexOf(':');
				if (colon < 0 || !line.substring(0, colon).trim().equals("Features")) {
					continue;
				}
				for (String feature : line.substring(colon + 1).trim().split("\\s+")) {
					if (feature.equals("neon")) {
						features |= NEON;
					}
				}
			}
		} catch (Exception e) {
			// unknown hardware: no features
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
		return features;
	}
}
