package de.meldalor.rcoid;

/**
 * Holds the address text of a network device.
 */
public class IP {

	private String ip;

	public void setIP(String ip) {
		this.ip = ip;
	}

	public String getIP() {
		return ip;
	}

	/**
	 * Accepts a dotted IPv4 address: four decimal numbers from 0 to 255, and nothing else.
	 */
	public static boolean isIP(String text) {
		if (text == null || !text.matches("\\d{1,3}(\\.\\d{1,3}){3}"))
			return false;
		// The pattern allows only 1 to 3 digits per part, so parseInt cannot fail; "010" counts as
		// 10.
		for (String part : text.split("\\."))
			if (Integer.parseInt(part) > 255)
				return false;
		return true;
	}
}
