package com.melvebex.util.regex;

import android.util.Patterns;

/**
 * Check the format for mail address, name, telephone and postal code.
 */
public class Pattern {
	/**
	 * Check if the name is validated.
	 * Must have more than one char, cannot have numbers, special chars or be null.
	 * 
	 * @param name The name to check.
	 * @return if the name is validated.
	 */
	public static boolean CheckName(String name) {
		boolean result = false;
		if (name != null && name.length() > 1) {
		    // Any digit or listed symbol anywhere rejects the name. Letters, spaces, apostrophes
		    // and non-ASCII pass: "Ann" is true and "A1" is false. A single character never
		    // passes.
		    if (name.matches(".*[0123456789\\\\/\\[\\]\\^$\\.|\\?\\*()~`!@#%&\\-_\\+={}\"<>:;,].*")) {
		    	result = false;
		    } else {
		        result = true;
		    }
		}  	
      	return result;
	}
	
	/**
	 * Check if the e-mail is validated.
	 * Cannot be null or empty.
	 * 
	 * @param mail The mail to check.
	 * @return if the e-mail is validated.
	 */
	public static boolean CheckMail(String mail) {
		boolean result = false;
		if (mail != null && mail.length() > 0) {
			// Android's Patterns.EMAIL_ADDRESS must match the whole string.
			result = Patterns.EMAIL_ADDRESS.matcher(mail).matches();
		}
		return result;
	}
	
	/**
	 * Check if string is a valid postal code.
	 * Has 5 number and is not null.
	 * 
	 * @param postalCode The postal code to check.
	 * @return if the string is a valid postal code.
	 */
	public static boolean CheckPostalCode(String postalCode) {
		boolean result = false;
		// Exactly five characters, all digits: "12345" is true, "12a45" and "1234" are false.
		if (postalCode != null && postalCode.length() == 5) {
			result = postalCode.matches("[0-9]*");
		}
		return result;
	}
	
	/**
	 * Check if the phone is validated.
	 * Cannot be null or empty.
	 * 
	 * @param phone The phone to check.
	 * @return if the phone number is validated.
	 */
	public static boolean CheckPhone(String phone) {
		boolean result = false;
		if (phone != null && phone.length() > 0) {
		     result = Patterns.PHONE.matcher(phone).matches();
		}
		return result;
	}
}
