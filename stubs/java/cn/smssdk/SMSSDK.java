package cn.smssdk;

/**
 * Stand-in for SMSSDK's country list (outside code that can't be had): a small table of countries
 * with their dialling codes, which gui.CountryPage offers.
 */
public class SMSSDK {
	/** id, name, dialling code. */
	public static final String[][] COUNTRIES = {
			{"42", "China", "86"},
			{"43", "Hong Kong", "852"},
			{"44", "Taiwan", "886"},
			{"45", "Japan", "81"},
			{"46", "United States", "1"},
			{"47", "United Kingdom", "44"},
			{"48", "Germany", "49"},
	};

	/** {name, dialling code} of the country with that id, or null for an unknown id. */
	public static String[] getCountry(String id) {
		for (String[] country : COUNTRIES) {
			if (country[0].equals(id)) {
				return new String[] {country[1], country[2]};
			}
		}
		return null;
	}
}
