/*
 * Obscures text by Base64-encoding its bytes, then replacing each Base64 character with the one at
 * the same index in a second alphabet. Decoding swaps the characters back and then Base64-decodes.
 * Both directions convert bytes with the platform default charset.
 */
package VelteNia;

import java.io.IOException;

public class Crypto64  
{
	String szBase64Alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	/**
	 * Index j here stands in for index j of szBase64Alphabet, so both strings must keep the same
	 * length and order for decoding to undo encoding.
	 */
	String szCryptoBase64Alphabet = "B9ZjMzCnDOEy3dGpbIJ6kLS+T0HUP4YxcQofVth7WliAmea/rNgsFwu8v2RKq51X";
	
	public String EncodeCryptoBase64(String szData)
	{
		byte[] authbytes = szData.getBytes();
		String szBase64 = null;
    	try 
    	{
    		szBase64 = VelrirelBase64.encodeBytes(authbytes,0);
		} 
    	catch (IOException e) 
		{
			e.printStackTrace();
		}
		
    	char [] sBase64Alphabet = this.szBase64Alphabet.toCharArray();
    	char [] sCryptoBase64Alphabet = this.szCryptoBase64Alphabet.toCharArray();
    	String szConvert = "";
    	
    	// Each character is replaced through its index, e.g. 'C' sits at index 2 and becomes the
    	// character at index 2 of the substitute alphabet. '=' padding passes through unchanged,
    	// and any character found in neither alphabet is dropped.
    	for (int i = 0; i < szBase64.length(); i++)
    	{
    		char ch = szBase64.charAt(i);
    		for(int j = 0; j < sBase64Alphabet.length; j++)
    		{
    			if (ch == sBase64Alphabet[j])
    			{
    				szConvert +=  sCryptoBase64Alphabet[j];
    				break;
    			}
    			else if (ch == '=')
    			{
    				szConvert +=  '=';
    				break;
    			}
    		}
    	}    	
		return szConvert;
	}
	
	public String DecodeCryptoBase64(String szBase64)
	{	
    	char [] sBase64Alphabet = this.szBase64Alphabet.toCharArray();
    	char [] sCryptoBase64Alphabet = this.szCryptoBase64Alphabet.toCharArray();
    	String szConvert = "";
    	// The same lookup runs in reverse before the Base64 decode, so a character outside the
    	// substitute alphabet is dropped here too.
    	for (int i = 0; i < szBase64.length(); i++)
    	{
    		char ch = szBase64.charAt(i);
    		for(int j = 0; j < sCryptoBase64Alphabet.length; j++)
    		{
    			if (ch == sCryptoBase64Alphabet[j])
    			{
    				szConvert +=  sBase64Alphabet[j];
    				break;
    			}
    			
    			else if (ch == '=')
    			{
    				szConvert +=  '=';
    				break;
    			}
    		}
    	}  
		byte[] authbytes = (byte[])null;
    	try 
    	{
    		authbytes = VelrirelBase64.decode(szConvert);
		} 
    	catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		return (new String(authbytes));
	}	
	
}
