/*
 * Static checks for form input: string lengths, digit-only numbers, email format, matching
 * passwords, and date formats. Each method stands alone. Most of them throw NullPointerException
 * on null input.
 */
package com.obdaren.utils;

import android.util.Patterns;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateMe
{

	public static Pattern pattern;


	public static boolean is(String cardNo)
	{
		// True only for exactly 12 characters. The content is not checked.
		return cardNo.length()==12 ? true : false;

	}

	/**
	 * Parses dd/MM/yyyy in the English locale and returns true only when the date lies in the
	 * future. A parse failure leaves inputDate at the moment it was created, which is not later
	 * than the current time, so the result is false. The parser is lenient, so an out-of-range day
	 * rolls over instead of failing.
	 */
	public static boolean checkDateValidity(String dateToValidate)
	{
		final String pattern = "dd/MM/yyyy";
		final SimpleDateFormat sdf = new SimpleDateFormat(pattern,Locale.ENGLISH);
		Date inputDate = new Date();

		try
		{
			inputDate = sdf.parse(dateToValidate);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		// Input date as calendar
		final Calendar cal = Calendar.getInstance();
		cal.setTime(inputDate);

		final long differenceInTimestamp = cal.getTimeInMillis() - System.currentTimeMillis();

		return (differenceInTimestamp>0) ? true: false;
	}

//0=valid,1=contains non-digits,2=invalid length
	public static int isCheckoutMobileNoValid(String mobileNo)
	{
		if (mobileNo.length()==12)
		{
			if(!mobileNo.matches("[0-9]+")){
				return 1;
			}else
				return 0;
		}

		return 2;
	}

	//Mobile No Validation 
	public static boolean isMobileNoValid(String mobileNo)
	{

		boolean isValid = false;

		// Accepts 7 to 12 ASCII digits, so a leading plus sign or any spaces fail.
		if (mobileNo.length()>=7 && mobileNo.length()<=12)
		{
			if(mobileNo.matches("[0-9]+"))
				isValid = true;
		}

		return isValid;
	}

	// Email Validation 
	public static boolean isEmailValid(String email)
	{
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}



	// Password Validation
	public static boolean isPasswordValid(String password)
	{
		// Requires at least 5 characters.
		return password.length()>4 ;
	}

	public static boolean isPinCodeValid(String pincode)
	{
		// Requires exactly 6 characters of any kind.
		return pincode.length()==6 ;
	}

	// Confirm Password Validation
	public static boolean isConfirmPasswordValid(String password,String confirmPassword)
	{
		return password.equals(confirmPassword);
	}



	//To check date in correct Format 
	public static boolean isValidDate(final String input)
	{

		// Matches month, day and a year from 1900 to 2099, with a space on each side of a /, . or
		// - separator. Leading zeros such as 05 in the month or day do not match.
		final String expression = "([1-9]|1[012]) [/.-] ([1-9]|[12][0-9]|3[01]) [/.-] ((19|20)\\d\\d)";
		final Pattern datePattern = Pattern.compile(expression);
		final Matcher matcher = datePattern.matcher(input);

		return matcher.matches();
	}

	public static boolean isValidBirthDate(String dates)
	{
		return true;
	}

}
