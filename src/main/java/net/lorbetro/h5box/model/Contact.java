package net.lorbetro.h5box.model;

/**
 * Share payload for ShareMenu: email holds the title, phone the text, address the image URL and
 * website the link.
 */
public class Contact {
	private String email;
	private String phone;
	private String address;
	private String website;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

}
