/*
 * Converts between decimal strings, upper-case hex digit strings and space-separated hex byte
 * text. toTenString and changeToTen both turn a decimal string into hex by repeated division by
 * 16, using conversion or a switch to map digits 10–15 to A–F, while conversionT maps a single hex
 * character back to its value for toHex. All methods are static and share no state, and any parse
 * failure from Integer.parseInt reaches the caller.
 */
package com.quavaria.bluetoothcommunication.util;

import java.util.Vector;

public class Code {
	//hex十六进制
	public static String toHexString(String s) {
		String str = "";
		if (s != null && s.length() > 0) {
			// Each char becomes its code unit in hex, padded to two digits and preceded by a
			// space, so "ab" gives " 61 62"; null or empty input yields an empty string.
			for (int i = 0; i < s.length(); i++) {
				int ch = s.charAt(i);
				String s4 = Integer.toHexString(ch);
				if(s4.length()==1){
					s4="0"+s4;
				}
				str = str + " " +s4;
			}

			return str;
		} else {
			return str;
		}

	}
	/**
	 * 十进制转换十六进制
	 * @param str
	 * @return
	 */
	public static String changeToTen(String str){
		int num=Integer.parseInt(str);
		//首相先得到余数
		//当里面的数大于16的时候要循环计算类似2234除16，取余数，然后再除16
		StringBuffer sb = new StringBuffer();
		//先确定要表示的十进制数转换成16进制后的总长
		int len=1;
		int tempNum=num;
		// Counts the hex digits: each pass that can still divide by 16 adds one more pass, so 255
		// gives len 2.
		for(int j=0;j<len;j++){
			if(tempNum/16>=1){
				len++;
				tempNum=tempNum/16;
			}
		}
		int[] tempCom=new int[len];
		for(int i=0;i<tempCom.length;i++){
			// Digits are stored lowest first and emitted in reverse below, so 255 stores 15 and 15
			// and returns "FF".
			tempCom[i]=num%16;
			if(num/16>=1){
				num=num/16;
			}

		}
		for(int i=tempCom.length-1;i>=0;i--){
			String temp;
			switch (tempCom[i]) {
			case 10:
				temp="A";
				break;
			case 11:
				temp="B";
				break;
			case 12:
				temp="C";
				break;
			case 13:
				temp="D";
				break;
			case 14:
				temp="E";
				break;
			case 15:
				temp="F";
				break;
			default:
				temp=String.valueOf(tempCom[i]);
				break;
			}

			sb.append(temp);
		}
		return sb.toString();
	}


	/**
	 * @param s
	 * @return 得出餘數 10进制转16进制
	 */
	public static String toTenString(String s){
		int num=Integer.parseInt(s);
		Vector v = new Vector();
		String str = "";
		int remaining = num;
		int quotient =0;
		int complement=0;
		// For 300 the loop records remainders 12 then 2 and leaves 1, which is prepended below to
		// give "12C".
		while(remaining>=16)
		{	
			quotient = remaining / 16;
			complement = remaining - quotient * 16;
			v.addElement(complement+"");	
			remaining = quotient;
		}

		for (int i=v.size()-1;i>=0;i--)
		{
			String string = (String) v.elementAt(i);
			string = conversion(string);
			str = str + string;
		}

		// the highest digit is what is left after the divisions
		String t=conversion(remaining+"");
		str = t+ str;

		return str;
	}

	/**
	 * 
	 * @return  转成A,B等6个16进制字符
	 */
	private static String conversion(String s){
		if (Integer.parseInt(s) == 10)
			s = "A";
		else if (Integer.parseInt(s) == 11)
			s = "B";
		else if (Integer.parseInt(s) == 12)
			s = "C";
		else if (Integer.parseInt(s) == 13)
			s = "D";
		else if (Integer.parseInt(s) == 14)
			s = "E";
		else if (Integer.parseInt(s) == 15)
			s = "F";
		return s;
	}
	/**
	 * 
	 * @param s 字符串转换为int型，方便hex编码
	 * @return
	 */
	private static int conversionT(String s){
		int i=0;
		if ("A".equals(s))
			i = 10;
		else if ("B".equals(s))
			i = 11;
		else if ("C".equals(s))
			i = 12;
		else if ("D".equals(s))
			i = 13;
		else if ("E".equals(s))
			i = 14;
		else if ("F".equals(s))
			i = 15;
		else if (s.length() == 1 && Character.isDigit(s.charAt(0)))
			i = Character.digit(s.charAt(0), 10);
		else
			i = 16;
		// Any other input, including strings longer than one character, yields 16, a value outside
		// the hex digit range.
		return i;
	}
	/**
	 * 
	 * @param color
	 * @return 将颜色值的字符串转换成hex编码
	 */
	public static String brightnessToHex(String color){

		String str="";
		for(int i=0;i<color.length();i++){
			if(i==0){
				// Prefixes "3" to each character, which for a decimal digit gives its ASCII code
				// in hex, so "25" becomes "32 35".
				str="3"+color.charAt(i);
			}else{
				str=str+" "+"3"+color.charAt(i);
			}
		}
		return str;
	}
	/**
	 * 
	 * @param 一个16进制的单字符编码
	 * @return 返回一个16进制的单字符编码转换成hex的编码
	 */
	public static int  toHex(String s){
		int mm = 0;
		if(s.length()==1){
			mm=conversionT(s);
		}else if(s.length()==2){
			String temp=s.substring(0, 1);
			conversionT(temp);
		}
		return mm;
	}




}
