/*
 * Converts between comma-separated address strings and _Recipient objects. ResetMembers splits the
 * list on commas outside double quotes and passes each piece to GetEmailRecipient, which finds the
 * '@', searches outward for a delimiter on each side and trims the pieces with EscapeQuote;
 * MakeRecipient formats one recipient back into text. The class holds no instance state.
 */
package VelteNia.Mail;

import VelteNia.StringUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecipientParser {
    /** A comma outside quotes, so "Kim, Ann" <ann@example.org> stays one member. */
    static final String MEMBER_SEPARATOR = ",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)";

    public ArrayList<_Recipient> ResetMembers(RecipientType nRecipientType, String szMembers)
    {
        ArrayList<_Recipient> Members = new ArrayList<_Recipient>();
        if (!StringUtils.isNullOrEmpty(szMembers)) {
            String[] items = szMembers.split(MEMBER_SEPARATOR);
            for (int index = 0; index < items.length; ++index) {
                _Recipient mailrecipient = GetEmailRecipient(items[index]);
                if (!StringUtils.isNullOrEmpty(mailrecipient.szEmail)) {
                    mailrecipient.nType = nRecipientType;
                    Members.add(mailrecipient);
                }
            }
        }
        return Members;
    }

    /**
     * Returns only the address part, found as in GetEmailRecipient, or an empty string when the
     * '@' is missing or is the first character.
     */
    public String GetEmailAddress(String szMailAddress, String szFullName)
    {
        String szEmailAddress = "";
        int nPosition = szMailAddress.indexOf('@');

        if (nPosition > 0) {
            char startchar[] = {'<', ' ', '\'', '\"'};
            int nStart = -1;
            for (int index = 0; index < startchar.length; ++index) {
                nStart = szMailAddress.lastIndexOf(startchar[index], nPosition);
                if (nStart >= 0)
                    break;
            }
            if (nStart >= 0) {
                ++nStart;
            } else {
                nStart = 0;
            }

            char endchar[] = {'>', ' ', '\'', '\"'};
            int nEnd = -1;
            for (int index = 0; index < endchar.length; ++index) {
                nEnd = szMailAddress.indexOf(endchar[index], nPosition);
                if (nEnd > 0)
                    break;
            }
            if (nEnd <= 0) {
                nEnd = szMailAddress.length();
            }
            szEmailAddress = EscapeQuote(szMailAddress.substring(nStart, nEnd));

            if (nStart > 0) {
                EscapeQuote(szMailAddress.substring(0, nStart-1));
            }
        }
        else {
            EscapeQuote(szMailAddress);
        }
        return szEmailAddress;
    }

    public boolean IsValidEmail(String emailAddress) {
        String regex = "^[\\w+\\-]([\\.\\w+\\-]*[\\w+\\-])?@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = emailAddress;
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        return matcher.matches();
    }

    public _Recipient GetEmailRecipient(String szMailAddress)
    {
        _Recipient mailrecipient = new _Recipient();

        int nPosition = szMailAddress.indexOf('@');
        if (nPosition > 0) {
            char startchar[] = {'<', ' ', '\'', '\"'};
            int nStart = -1;
            // Delimiters are tried in this order and the first kind found before the '@' wins,
            // even if another kind lies closer; starting lastIndexOf at the '@' itself finds only
            // earlier characters.
            for (int index = 0; index < startchar.length; ++index) {
                nStart = szMailAddress.lastIndexOf(startchar[index], nPosition);
                if (nStart >= 0)
                    break;
            }
            if (nStart >= 0) {
                ++nStart;
            }
            else {
                nStart = 0;
            }

            char endchar[] = {'>', ' ', '\'', '\"'};
            int nEnd = -1;
            for (int index = 0; index < endchar.length; ++index) {
			    nEnd = szMailAddress.indexOf(endchar[index], nPosition);
                if (nEnd > 0)
                    break;
            }

            // indexOf from an index above zero returns -1 or at least that index, so nEnd <= 0
            // means no closing delimiter and the address runs to the end.
            if (nEnd <= 0) {
                nEnd = szMailAddress.length();
            }
            mailrecipient.szEmail = EscapeQuote(szMailAddress.substring(nStart, nEnd));

            if (nStart > 0) {
                mailrecipient.szName = EscapeQuote(szMailAddress.substring(0, nStart - 1));
            }
        }
        else {
            mailrecipient.szName = EscapeQuote(szMailAddress);
        }
        return mailrecipient;
    }

    /**
     * Strips leading '<', space, single and double quotes, and trailing characters of that set
     * plus '>'; inner characters stay, so "Kim, Ann" becomes Kim, Ann. Input made only of
     * leading-set characters returns an empty string.
     */
    public String EscapeQuote(String szData)
    {
        int nStart = szData.length();
        int nEnd = szData.length();
        char _char;

        if (nEnd == 0) {
            return "";
        }
        else {
            for (int index = 0; index < nEnd; ++index) {
                _char = szData.charAt(index);

                if ((_char != '<') && (_char != ' ') && (_char != '\'') && (_char != '\"')) {
                    nStart = index;
                    break;
                }
            }
            for (int index = nEnd - 1; index >= 0; --index) {
                _char = szData.charAt(index);

                if ((_char != '<') && (_char != '>') && (_char != ' ') && (_char != '\'') && (_char != '\"')) {
                    nEnd = index + 1;
                    break;
                }
            }
            return (!(nEnd > nStart)) ? "" : szData.substring(nStart, nEnd);
        }
    }
    
    /**
     * Produces "name" <email>, "name" or <email> depending on which parts are non-empty, and an
     * empty string when both are; the overload below applies the same rule to separate strings.
     */
    public String MakeRecipient(_Recipient oRecipient) {
    	String szRecipient = "";
    	
    	if (!StringUtils.isNullOrEmpty(oRecipient.szName) && !StringUtils.isNullOrEmpty(oRecipient.szEmail)) {
    		szRecipient = String.format("\"%s\" <%s>", oRecipient.szName, oRecipient.szEmail);
    	}
    	else if (!StringUtils.isNullOrEmpty(oRecipient.szName)) {
    		szRecipient = String.format("\"%s\"", oRecipient.szName);
    	}
    	else if (!StringUtils.isNullOrEmpty(oRecipient.szEmail)) {
    		szRecipient = String.format("<%s>", oRecipient.szEmail);
    	}
    	return szRecipient;    
    }
    
    public String MakeRecipient(String szName, String szEmail) {
    	String szRecipient = "";
    	
    	if (!StringUtils.isNullOrEmpty(szName) && !StringUtils.isNullOrEmpty(szEmail)) {
    		szRecipient = String.format("\"%s\" <%s>", szName, szEmail);
    	}
    	else if (!StringUtils.isNullOrEmpty(szName)) {
    		szRecipient = String.format("\"%s\"", szName);
    	}
    	else if (!StringUtils.isNullOrEmpty(szEmail)) {
    		szRecipient = String.format("<%s>", szEmail);
    	}
    	return szRecipient;    
    }
}
