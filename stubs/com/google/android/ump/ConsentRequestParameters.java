// Stand-in for the consent service's request parameters: no consent server can be reached here.
package com.google.android.ump;

public class ConsentRequestParameters {

	public static class Builder {
		/**
		 * Ignores the flag, unlike the library.
		 */
		public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
			return this;
		}

		public ConsentRequestParameters build() {
			return new ConsentRequestParameters();
		}
	}
}
