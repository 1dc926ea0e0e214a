/*
 * Stand-in for the App42 Android SDK: a user of the app and the profile kept with it.
 */
package com.shephertz.app42.paas.sdk.android.user;

public class User {

	private String userName;
	Profile profile;

	public User() {
	}

	User(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	/** Null until a profile is saved for the user. */
	public Profile getProfile() {
		return profile;
	}

	/** A profile made as user.new Profile() is that user's profile, saved by createOrUpdateProfile. */
	public class Profile {

		private String firstName;
		private String lastName;
		private String country;
		private String state;
		private String mobile;

		public Profile() {
			profile = this;
		}

		public void setFirstName(String firstName) {
			this.firstName = firstName;
		}

		public void setLastName(String lastName) {
			this.lastName = lastName;
		}

		public String getCountry() {
			return country;
		}

		public void setCountry(String country) {
			this.country = country;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}
	}
}
