/*
 * Builds an XML search request and posts it through the RestConnect base on its own daemon thread.
 * It parses the reply into xmlTemporary, which subclasses read in ResponseInterpret. The current
 * result window is kept as a SearchRange, and the position and count getters return 0 while no
 * range is set. Reset clears the range, both counts and the parsed reply together.
 */
package VelteNia.Search;

import VelteNia.Mail.SearchRange;
import VelteNia.RestConnect;
import VelteNia.RestRequestType;
import VelteNia.StringUtils;

import android.os.Handler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RestSearch extends RestConnect {
	protected SearchRange m_SerachRange = null;
	protected int m_nTotal = 0;
	protected int m_nFetchCount = 0;
	public RestSearch(Handler hh) {
		super(hh);
		m_szClass = "Search";
	}
	public RestSearch() {
		this(null);
	}
	
	public void Reset() {
		super.Reset();
		RangeClear();
		m_nTotal = 0;
		m_nFetchCount = 0;
		if (xmlTemporary != null) {
			xmlTemporary = null;
		}
	}
	public SearchRange GetRange(String szRange) {
		// "1-50" gives nStart 1 and nEnd 50. Any other number of dash-separated parts, such as
		// "1-2-3", returns null, and a non-numeric part throws NumberFormatException.
		String[] szItems = szRange.split("-");
		SearchRange Range = null;
		if (szItems.length == 2) {
			Range = new SearchRange();
			Range.nStart = Integer.parseInt(szItems[0]);
			Range.nEnd = Integer.parseInt(szItems[1]);
		}
		return Range;
	}

	public void RangeClear() {
		m_SerachRange = null;
	}
	public int GetTotalCount() {
		return m_nTotal;
	}
	public int GetSearchCount() {
		int nCount = 0;
		if (m_SerachRange != null) {
			// The range is inclusive at both ends, so 1-50 counts 50 items.
			nCount = m_SerachRange.nEnd - m_SerachRange.nStart + 1;
		}
		return nCount;
	}
	public int GetFetchCount() {
		return m_nFetchCount;
	}

	public int GetStartPosition() {
		int nPosition = 0;
		if (m_SerachRange != null) {
			nPosition = m_SerachRange.nStart;
		}
		return nPosition;
	}

	public int GetEndPosition() {
		int nPosition = 0;
		if (m_SerachRange != null) {
			nPosition = m_SerachRange.nEnd;
		}
		return nPosition;
	}

	public int GetNextPosition() {
		int nPosition = 0;
		if (m_SerachRange != null) {
			// The item after the current window, for example 51 for 1-50, where the next page
			// would begin.
			nPosition = m_SerachRange.nEnd + 1;
		}
		return nPosition;
	}
	// Posts the XML request to the given URL on a daemon thread.
	public void PostSearchRequest(String url, String xmlRequest) {
		RequestReady();
		try {
			// A request still in flight is aborted before the new one replaces it.
			if (m_WebRequest != null) {
				m_WebRequest.abort();
			}
			m_nRequestType = RestRequestType.RESPONSE_RECORDS;
			m_WebRequest = new HttpPost(url);
			SetAuthorization();
			m_szRequestString = xmlRequest;
			HttpEntity reqEntity = new StringEntity(m_szRequestString, "UTF-8");
			m_WebRequest.setEntity(reqEntity);
			// The thread is a daemon, so a pending request does not keep the process alive.
			setDaemon(true);
			start();
		} catch (Exception e) {
			ExceptionMessage(0, e.toString());
		}
	}

	protected void ResponseReader(String szResponse) {
		try {
			String szTemp = szResponse;
			if (m_bMailConvert) {
				// The parser would decode &lt; and &gt; into literal brackets. Renaming them first
				// keeps them as markers in the text.
				szTemp = szTemp.replaceAll("&lt;", "!lt;");
				szTemp = szTemp.replaceAll("&gt;", "!gt;");
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// reject DOCTYPE declarations so the response cannot pull in external entities
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// Parsers that lack the feature fall back to leaving entity references unexpanded.
				factory.setExpandEntityReferences(false);
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStream stream = new ByteArrayInputStream(szTemp.getBytes("utf-8"));
			Document doc = builder.parse(stream);
			// The root element is kept for ResponseInterpret, which subclasses override to read
			// the reply.
			xmlTemporary = doc.getDocumentElement(); 
			ResponseInterpret();
		} catch (Exception e) {
			ExceptionMessage(0, e.toString());
		}
	}

	public String SearchStream(String szStore, int nStart, int nEnd) {
		StringBuilder szStream = new StringBuilder(1024);
		
		szStream.append("<?xml version=\"1.0\"?>");
		szStream.append("<Search>");
		szStream.append("<Store>");

		szStream.append("<Name>");
		szStream.append(m_szClass);
		szStream.append("</Name>");

		szStream.append("<Query>");
		// szStore is inserted raw, so it must already be XML. CollectionId goes inside Query only
		// when it is set.
		szStream.append(szStore);
		if (!StringUtils.isNullOrEmpty(m_szCollectionId)) {
			szStream.append("<CollectionId>");
			szStream.append(m_szCollectionId);
			szStream.append("</CollectionId>");
		}
		szStream.append("</Query>");
		
		// Options are sent only for a window of two or more items. With nEnd equal to nStart, as
		// with a window size of 1, the request carries no range.
		if (nEnd > nStart) {
			szStream.append("<Options>");
			szStream.append("<Range>");
			szStream.append(String.format("%d-%d", nStart,  nEnd));
			szStream.append("</Range>");
			szStream.append("</Options>");
		}
		szStream.append("</Store>");
		szStream.append("</Search>");
		
		return szStream.toString();
	}
	
	protected Element xmlTemporary;

	/**
	 * The ordinals stand for the numeric status codes in replies. Subclasses assign SUCCESS,
	 * ordinal 1, when a reply carries no status.
	 */
	enum Status {
		NONE,
		SUCCESS,
		VERSION_MISMATCH,
		INVALID_KEY,
		PROTOCOL_ERROR,
		SERVER_ERROR,
		CONVERSION_ERROR,
		CONFLICT_OBJECT,
		NOTFOUND_OBJECT,
		OUTOF_SPACE,
		GUID_ERROR,
		PROVOSION_ERROR,
		FOLDER_CHANGED,
		REQUEST_EMPTY,
		OUTSIDE_RANGE,
		MAXIMUM_FOLDERS,
		RETRY_REQUEST;
	}
}
