/*
 * Validates a license serial read from license.conf under the install directory and records
 * whether it is a trial license. check() loads the serial, requires 23 characters and removes the
 * characters at positions 8, 14 and 20 to leave 20. Serials whose third character is 'A' go to a
 * separate verifier. Other serials are mixed with the four bytes of the local host's hash into an
 * int array whose last slot must equal checksum(); on a mismatch, a retry with host bytes of 255
 * marks a trial. The expiry date stored in the array is then compared with today, and static flags
 * let getMessage() describe the result.
 */
package com.torrivel.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * <p>이름 : LicenseChecker</p>
 * <p>설명 : TORRIVEL 라이센스 판정 클래스</p>
 */
public class LicenseChecker
{
	/**
	 * Static state shared by every caller and set only by check(); once trial is true it stays
	 * true.
	 */
	private static boolean checked = false, trial = false;
	/**
	 * Expiry date as yyyy.MM.dd text, stored only for trial licenses.
	 */
	private static String trialExpiry;

	public static final String loadSerial()
		throws IOException
	{
		Properties p = new Properties();
		// Builds the path from installDir(), which already ends with a separator, plus
		// license/license.conf; a missing file throws FileNotFoundException.
		FileInputStream is  = new FileInputStream( CommonUtil.installDir() + "license"+File.separator+"license.conf");
		p.load(is);
		is.close();
		String serial = p.getProperty("torrivel.license.serial");
		if( serial == null) throw new IOException("license.conf file does not conatin key [torrivel.license.serial]!");
		return serial;
	}
	
	private static final int checksum(int[] encodePart)
	{
		// Sums one term for each of slots 2 to 7: that slot times the two-slot value
		// 256*e[2i+4]+e[2i+5], reduced modulo 0x89. The pairs run from slots 8 and 9 up to 18 and
		// 19, and slot 20 is never read here.
		int check1 = 0;
		for(int i=2;i<8;i++){
			check1 = check1 + ((encodePart[2*i+4]*256+encodePart[2*i+5])*encodePart[i]%0x89);
		}
		int check2 = 0;
		// Terms are non-negative, so this keeps the sum in 0 to 255, the range of the two hex
		// digits in slot 20.
		check2 = check1 % 0x100;
		return check2;
	}
	
	public static final void check()
		throws SerialCheckFailedException, OutofDateException, InvalidSerialException
	{
		String s0 = null;
		try{
		s0 = loadSerial().trim();			
		}catch(IOException e){
		    throw new SerialCheckFailedException("Can not load serial number!\r\n\t"+e.toString());
		}		
		// After trimming, the serial must be 23 characters: groups of 8, 5, 5 and 2 characters
		// with one character between each group.
		if(s0.length() != 23) throw new SerialCheckFailedException("Serial number is invalid format. Serial number length is not matched");
		// The full text, separators included, is what the separate verifier receives.
		String serial = s0;

		StringBuffer sb = new StringBuffer();
		sb.append(s0.substring(0,8));
		sb.append(s0.substring(9,14));
		sb.append(s0.substring(15,20));
		sb.append(s0.substring(21));	
		s0 = sb.toString();

		//IBM 라이센스 발급 건 처리
		if(s0.charAt(2) == 'A')
		{
			if(IBMLicenseChecker.verify(serial)) return;
			else throw new InvalidSerialException("Serial number is invalid. Serial is checked from IBM license checker module!");
		}
	
		
		InetAddress hostAddress = null;
		int host0 = 0;
		int host1 = 0;
		int host2 = 0;
		int host3 = 0;		
		try{
			hostAddress = InetAddress.getLocalHost();
			// The four bytes of the host hash, most significant in host0, tie the serial to this
			// machine.
			host0 = hostAddress.hashCode();
			host3 = (host0 >>> 0) & 0xFF; 
			host2 = (host0 >>> 8) & 0xFF;
			host1 = (host0 >>> 16) & 0xFF;
			host0 = (host0 >>> 24) & 0xFF; 
		}catch(UnknownHostException ie){
		    throw new SerialCheckFailedException("Can not identify host!\r\n\t"+ie.toString());
		}

		char[] serialC = null;
		int[] encodePart = null;		
		serialC = s0.toCharArray();
		// There are 21 slots for 20 chars. Slots 8, 11, 14 and 17 get host bytes and slots 10 and
		// 15 get 20, so serial chars shift right. A non-hex char makes parseInt throw
		// NumberFormatException, which ends in InvalidSerialException like every other bad serial.
		encodePart = new int[serialC.length+1];		
		String trixie = null;

		try{
		for(int i=0;i<encodePart.length;i++)
		{
			switch(i){
			case 8:
				encodePart[i] = host0;
				break;
			case 9:
				trixie = new String(new char[]{serialC[i-1],serialC[i]});
				encodePart[i] = Integer.parseInt(trixie,16);
				break;
			case 10:
				encodePart[i] = 20;
				break;
			case 11:
				encodePart[i] = host1;
				break;
			case 12:
				trixie = new String(new char[]{serialC[i-2]});
				encodePart[i] = Integer.parseInt(trixie,16);
				break;
			case 13:		
				trixie = new String(new char[]{serialC[i-2],serialC[i-1]});
				encodePart[i] = Integer.parseInt(trixie,16);
				break;
			case 14:
				encodePart[i] = host2;
				break;
			case 15:
				encodePart[i] = 20;
				break;
			case 16:
				trixie = new String(new char[]{serialC[i-3]});
				encodePart[i] = Integer.parseInt(trixie,16);
				break;
			case 17:
				encodePart[i] = host3;
				break;
			case 18:
				trixie = new String(new char[]{serialC[i-4],serialC[i-3]});
				encodePart[i] = Integer.parseInt(trixie,16);
				break;
			case 19:
				trixie = new String(new char[]{serialC[i-3],serialC[i-2]});
				encodePart[i] = Integer.parseInt(trixie,16);
				break;
			case 20:
				trixie = new String(new char[]{serialC[i-2],serialC[i-1]});
				encodePart[i] = Integer.parseInt(trixie,16);
				break;
			default:
				trixie = new String(new char[]{serialC[i]});
				encodePart[i] = Integer.parseInt(trixie,16);
			}
		}
		}catch(NumberFormatException ie){
		    throw new InvalidSerialException("Serial number is invalid. Serial number contains a character that is not hex!");
		}

		int cks = checksum(encodePart);

		// A mismatch with the real host bytes may still be a trial serial, which is checked again
		// with every host slot set to 255.
		if(encodePart[20] != cks)
		{
			encodePart[8] = 255;
			encodePart[11] = 255;
			encodePart[14] = 255;
			encodePart[17] = 255;
			if(encodePart[20] != checksum(encodePart)) 
			{
				throw new InvalidSerialException("Serial number is not matched. Check license!");
			}
			else trial = true;
		}
		// The date reads "20", then slot 13, slot 16 and slot 19 as two-digit decimals; serial
		// digits "19", "C" and "1F" give 25, 12 and 31, so "2025.12.31".
		sb = new StringBuffer();
		sb.append(encodePart[10]);
		sb.append(encodePart[13] < 10 ? "0"+encodePart[13] : String.valueOf(encodePart[13]));
		sb.append('.');
		sb.append(encodePart[16] < 10 ? "0"+encodePart[16] : String.valueOf(encodePart[16]));
		sb.append('.');
		sb.append(encodePart[19] < 10 ? "0"+encodePart[19] : String.valueOf(encodePart[19]));
		// Today is cut to midnight by formatting and parsing it again, so the license still holds
		// on its expiry day and fails from the next day; the default lenient parsing rolls an
		// out-of-range month or day forward instead of failing.
		DateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");				
		try{		
			Date expiry = sdf.parse(sb.toString());
			if( sdf.parse(sdf.format(new Date())).compareTo(expiry) > 0) throw new OutofDateException("License is expired on "+sb.toString());
			if( trial) trialExpiry = sb.toString();
		}catch(ParseException ie){
		   throw new SerialCheckFailedException("The date specified in license is invalid\r\n\t"+ie.toString());
		}
		// Set only after every check passes; until then getMessage() returns an empty string.
		checked = true;

	}

	public static String getMessage()
	{
		if( !checked) return "";
		StringBuffer sb = new StringBuffer();
		sb.append("TORRIVEL is licensed as ");
		// Trial wording appears only when check() recorded a trial and its expiry date.
		if( trial && trialExpiry != null)
		{
			sb.append("TRIAL version. ");
			sb.append("This trial version will be expired on ");
			sb.append(trialExpiry);
		}else sb.append("RELEASE version.");
		return sb.toString();
	}

}
