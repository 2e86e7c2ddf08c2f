/*
 * Runs each of Pattern's four field checks over inputs that must pass and inputs that must fail,
 * with the input as the assertion message so a failure names it.
 */
package com.melvebex.util.regex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The four field checks, accepted and refused inputs.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternTest {
	@Test
	public void fieldChecks() {
		for (String name : new String[] { "Ann", "María José", "O'Neil" }) {
			assertEquals(name, true, Pattern.CheckName(name));
		}
		// Null and empty fail, as do a single letter, a digit, an @ and a full stop.
		for (String name : new String[] { null, "", "A", "Ann2", "ann@home", "Ann." }) {
			assertEquals(name, false, Pattern.CheckName(name));
		}
		for (String mail : new String[] { "ann@example.com", "a.b+c@mail.example.org" }) {
			assertEquals(mail, true, Pattern.CheckMail(mail));
		}
		// A space anywhere in the address fails, so the whole string must match.
		for (String mail : new String[] { null, "", "ann", "ann@", "ann example@x.com", "x ann@example.com" }) {
			assertEquals(mail, false, Pattern.CheckMail(mail));
		}
		assertEquals(true, Pattern.CheckPostalCode("08012"));
		// Exactly five digits: four, six, a letter or a trailing space all fail.
		for (String code : new String[] { null, "", "1234", "123456", "12a45", "1234 " }) {
			assertEquals(code, false, Pattern.CheckPostalCode(code));
		}
		// A leading +, spaces, brackets and a dash are allowed, but letters are not.
		for (String phone : new String[] { "600123456", "+34 600 123 456", "(91) 555-1234" }) {
			assertEquals(phone, true, Pattern.CheckPhone(phone));
		}
		for (String phone : new String[] { null, "", "abc", "12a45", "call 600123456" }) {
			assertEquals(phone, false, Pattern.CheckPhone(phone));
		}
	}
}
