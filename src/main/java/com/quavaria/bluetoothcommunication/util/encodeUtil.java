/*
 * Builds and reads a framed format: a 'T' header, a length byte XORed with the header, a key byte
 * XORed with the header, then the payload XORed with that key. decodeMessage reverses
 * encodeMessage and renders the payload as lowercase hex.
 */
package com.quavaria.bluetoothcommunication.util;

public class encodeUtil {

	public static byte[]  encodeMessage(byte [] bytes){
		byte  []encodeByte  =new byte [3+bytes.length];
		//从bytes字节开始的长度加3
		encodeByte[0]=(byte)'T';
		encodeByte[1]=(byte) bytes.length;
		encodeByte[1] = (byte)(encodeByte[0] ^(encodeByte[1]+1));
		// The key is a random value from 0 to 9, so encoded payload bytes differ between calls but
		// stay recoverable from byte 2.
		int num=(int)(Math.random()*10);
		encodeByte[2] = (byte) (encodeByte[0] ^ num);
		for(int i=0;i<bytes.length;i++){
			encodeByte[3+i] = (byte) (num ^ bytes[i]);
		}
		return encodeByte;
	}

	public static final byte[] hexToBytes(String s) {
		// An odd-length string gets a 0 inserted before its last digit, so "ABC" parses as bytes
		// AB and 0C.
		if (s.length() %2 !=0){
			String sTop=s.substring(0,s.length()-1);
			String sBottom=s.substring(s.length()-1,s.length());
			s=sTop+0+sBottom;
		}
		byte[] bytes = new byte[s.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}

		return bytes;
	}
	public static String decodeMessage(byte[]reciverBytes){
		//首先把通讯头取出来
		String decodeData="";
		int header=reciverBytes[0];
		int length = (header ^ reciverBytes[1]) - 1;
		// The input array is overwritten in place with the decoded length, key and payload.
		reciverBytes[1]=(byte) length;
		int Onum = header ^ (reciverBytes[2]);
		reciverBytes[2]=(byte) Onum;
		//把第2第3位所得数与通讯头进行异或
		for(int i=3;i<reciverBytes.length;i++){
			reciverBytes[i]=(byte) (Onum ^ (reciverBytes[i]));
		}
		//把从第四位开始与第三位O进行异或
		for(int i=3;i<reciverBytes.length;i++){
			//把数据部分取出来，把字节里面内容以字符串存储
			//byte存在负数的情况，所以这里要转成无符号数
			int mm = reciverBytes[i];
			if(mm<0){
				mm+=256;
				reciverBytes[i]=(byte) mm;
			}
			//把转换成的字节以16进制的字符串形式存在
			String hex=Integer.toHexString(mm);
			if(hex.length()==1){
				hex="0"+hex;
			}
			decodeData=decodeData+hex;
		}
		return decodeData;
	}
}
