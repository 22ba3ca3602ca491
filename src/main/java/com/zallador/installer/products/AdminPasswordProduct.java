package com.zallador.installer.products;

/**
 * A product that needs the administrator password: its canonical id and the script, relative to
 * the install dir, that sets the password. Products are equal when their ids are.
 */
public class AdminPasswordProduct {

	private final String canonicalId;
	private final String script;

	public AdminPasswordProduct(String canonicalId, String script) {
		this.canonicalId = canonicalId;
		this.script = script;
	}

	public String getCanonicalId() {
		return canonicalId;
	}

	public String getScript() {
		return script;
	}

	@Override
	public boolean equals(Object other) {
		// Only the id counts, so two entries for one product with different scripts collapse into
		// one in a set. A null id throws here and in hashCode.
		return other instanceof AdminPasswordProduct && canonicalId.equals(((AdminPasswordProduct) other).canonicalId);
	}

	@Override
	public int hashCode() {
		return canonicalId.hashCode();
	}
}
