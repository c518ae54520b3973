/*
 * Builds server download URLs for a DocumentRecord and classifies files into a DocumentType by
 * extension. Each link builder returns null for a null record or a folder. Otherwise it
 * Base64-encodes a name or link id and formats a URL from the REST base address and the auth
 * cookie held in GlobalVelrirel. It then stores the file's type in m_nMediaType, which callers
 * read through GetDocumentType after a build to decide how to show the file. The static
 * GetMediaType does the classification and needs no instance.
 */
package net.velrirel.withomni.Document;

import VelteNia.Document.DocumentRecord;
import VelteNia.VelrirelBase64;

import com.tormelor.omni_tutor.GlobalVelrirel;

import java.io.IOException;

/**
 * VelriRel Document 다운로드 링크 생성
 *
 * 확장자 별 문서 출력 미디어 타입
 * 이미지 : JPG, JPEG, BMP, GIF, WEBP, PNG
 * 미디어 : MP3, MKV, TS, WAV, OGG, MP4 등
 * 웹     : HTM, HTML, XML, LOG, TXT 등
 * 문서   : PDF
 */
public class DocumentResource {
	/**
	 * Type of the last file a link was built for. It starts as NONE and keeps its previous value
	 * whenever a builder returns null.
	 */
	private DocumentType m_nMediaType;		// 문서출력 미디어 타입
	/**
	 * Supplies the REST base URL, the request class and the auth cookie that go into every link.
	 */
	private GlobalVelrirel appState;

	public DocumentResource(GlobalVelrirel state) {
		m_nMediaType = DocumentType.NONE;
		appState = state;
	}

	// 문서 출력 대상 미디어 타입 (NONE, IMAGE, MEDIA, HTML, PDF)
	public DocumentType GetDocumentType() { return m_nMediaType; }

	// * Document 다운로드 문서 링크
	public String DownloadDocument(DocumentRecord file) {
		// Stays null for a null record or a folder, and that null is what the caller gets back.
		String szDownloadPath = null;

		if (file != null && !file.bIsFolder)
		{
			DocumentType nMediaType;
			String szEncodePathFile = null;

			try {
				// This builder encodes the display name, not the link id, using the platform
				// default charset; the link id goes into the separate id parameter instead.
				szEncodePathFile = VelrirelBase64.encodeBytes(file.szDisplayName.getBytes(),0);
			} catch (IOException e) {
				// If encoding throws, the exception is only printed and the encoded value stays
				// null, so String.format writes the text null into the filename parameter.
				e.printStackTrace();
			}

			nMediaType = DocumentResource.GetMediaType(file.szDisplayName);
			// Example: with base <base>, request class Svc and link id 7, the result is
			// <base>/Svc/download.aspx?id=7&filename=<Base64 of the display name>&Basic=<cookie>.
			szDownloadPath = String.format("%s/%s/download.aspx?id=%s&filename=%s&Basic=%s",
					appState.m_szRestUrl, appState.GetRequestClass(), file.szLinkId, szEncodePathFile,
					appState.GetAuthCookie());
			// Set only after the URL is built, so the stored type matches the link just returned.
			m_nMediaType = nMediaType;
		}
		return szDownloadPath;
	}


	// * Document 다운로드 문서 링크
	public String DownloadDefault(DocumentRecord file) {
		String szDownloadPath = null;

		if (file != null && !file.bIsFolder) {
			DocumentType nMediaType;
			String szEncodePathFile = null;

			try {
				// Encodes the link id; the display name is used here only to classify the file
				// type.
				szEncodePathFile = VelrirelBase64.encodeBytes(file.szLinkId.getBytes(), 0);
			} catch (IOException e) {
				e.printStackTrace();
			}

			nMediaType = DocumentResource.GetMediaType(file.szDisplayName);

			// Fixed Download path with no id parameter, so the server receives only the encoded
			// link id and the cookie.
			szDownloadPath = String.format("%s/Download/download.aspx?filename=%s&Basic=%s",
					appState.m_szRestUrl,szEncodePathFile,
					appState.GetAuthCookie());

			m_nMediaType = nMediaType;
		}
		return szDownloadPath;
	}

	// * 가상 링크 다운로드 문서 링크
	public String VirtualLinkDownload(DocumentRecord file) {
		String szDownloadPath = null;

		if (file != null && !file.bIsFolder)
		{
			DocumentType nMediaType;
			String szEncodePathFile = null;

			try {
				szEncodePathFile = VelrirelBase64.encodeBytes(file.szLinkId.getBytes(),0);
			} catch (IOException e) {
				e.printStackTrace();
			}

			nMediaType = DocumentResource.GetMediaType(file.szDisplayName);
			// Takes the same inputs as DownloadDefault but targets the VirtualLinkDownload
			// handler.
			szDownloadPath = String.format(
					"%s/Download/VirtualLinkDownload.ashx?filename=%s&Basic=%s",
					appState.m_szRestUrl,
					szEncodePathFile,
					appState.GetAuthCookie());

			m_nMediaType = nMediaType;
		}
		return szDownloadPath;
	}

	// * Document mp4, pdf, etc Download문서 링크 ( webview )
	public String SelectDocument(DocumentRecord file) {
		String szDownloadPath = null;

		if (file != null && !file.bIsFolder)
		{
			DocumentType nMediaType;
			String szEncodePathFile = null;

			try {
				szEncodePathFile = VelrirelBase64.encodeBytes(file.szLinkId.getBytes(),0);
			} catch (IOException e) {
				e.printStackTrace();
			}

			nMediaType = DocumentResource.GetMediaType(file.szDisplayName);

			if(nMediaType == DocumentType.HTML)
			{
				szDownloadPath = String.format( "%s/Download/VirtualDownload.ashx?filename=%s&Basic=%s",
						appState.m_szRestUrl,
						szEncodePathFile,
						appState.GetAuthCookie());
			}
			else if(nMediaType == DocumentType.MEDIA)
			{
				szDownloadPath = String.format( "%s/Download/VirtualDownload.ashx?filename=%s&Basic=%s",
						appState.m_szRestUrl,
						szEncodePathFile,
						appState.GetAuthCookie());
			}
			else
			{
				szDownloadPath = String.format( "%s/Download/VirtualDownload.ashx?filename=%s&Basic=%s",
						appState.m_szRestUrl,
						szEncodePathFile,
						appState.GetAuthCookie());

			}
			// Callers read this stored type through GetDocumentType to choose how to open the
			// returned link.
			m_nMediaType = nMediaType;
		}

		return szDownloadPath;
	}

	// * Document mp4, pdf, etc Download문서 링크 ( webview ) - 소속 폴더 지정
	public String SelectDocument(DocumentRecord file, String szFolderId) {
		String szDownloadPath = null;

		if (file != null && !file.bIsFolder)
		{
			DocumentType nMediaType;
			String szEncodePathFile = null;

			try {
				szEncodePathFile = VelrirelBase64.encodeBytes(file.szLinkId.getBytes(),0);
			} catch (IOException e) {
				e.printStackTrace();
			}

			nMediaType = DocumentResource.GetMediaType(file.szDisplayName);

			if(m_nMediaType == DocumentType.HTML)
			{
				// szFolderId is placed in the conf parameter as given, without encoding, next to
				// the Base64 link id.
				szDownloadPath = String.format( "%s/iWorks/VirtualDownload.ashx?filename=%s&conf=%s&Basic=%s",	// 소속 폴더 ID
						appState.m_szRestUrl,
						szEncodePathFile,
						szFolderId,
						appState.GetAuthCookie());
			}
			else if(nMediaType == DocumentType.MEDIA)
			{
				szDownloadPath = String.format( "%s/iWorks/VirtualDownload.ashx?filename=%s&conf=%s&Basic=%s",	// 소속 폴더 ID
						appState.m_szRestUrl,
						szEncodePathFile,
						szFolderId,
						appState.GetAuthCookie());
			}
			else
			{
				szDownloadPath = String.format( "%s/iWorks/VirtualDownload.ashx?filename=%s&conf=%s&Basic=%s",	// 소속 폴더 ID
						appState.m_szRestUrl,
						szEncodePathFile,
						szFolderId,
						appState.GetAuthCookie());

			}
			m_nMediaType = nMediaType;
		}

		return szDownloadPath;
	}

	// 미디어 파일 확장자 AND 문서 출력 타입
	static public DocumentType GetMediaType(String szFilename)
	{
		// NONE is returned when there is no dot, when the only dot is at index 0 (as in ".png"),
		// or when the extension is not listed below.
		DocumentType	nMediaType = DocumentType.NONE;
		// Uses the last dot, so "a.tar.pdf" yields the extension pdf. A null name throws
		// NullPointerException here.
		int nIndex = szFilename.lastIndexOf('.');

		// Testing > 0 rather than >= 0 treats a leading dot as part of the name rather than as an
		// extension separator; a trailing dot leaves an empty extension, which matches nothing.
		if (nIndex > 0)
		{
			// 확장자 검출
			String szExtention = szFilename.substring(nIndex+1).toUpperCase();

			// 이미지
			if(		szExtention.compareTo("JPG") == 0
				||	szExtention.compareTo("JPEG") == 0
				||	szExtention.compareTo("BMP") == 0
				||  szExtention.compareTo("GIF") == 0
				||  szExtention.compareTo("WEBP") == 0
				||	szExtention.compareTo("PNG") == 0) {

				// The groups are tested in order and the first match wins, so an extension listed
				// here is IMAGE even if a later group lists it too. Example: "photo.Jpeg" gives
				// "Jpeg", which uppercases to "JPEG" and yields IMAGE.
				nMediaType = DocumentType.IMAGE;
			}
			// 비디오 오디오
			else if(szExtention.compareTo("MP3") == 0
				||	szExtention.compareTo("MKV") == 0
				||	szExtention.compareTo("TS") == 0
				||	szExtention.compareTo("WAV") == 0
				||	szExtention.compareTo("OGG") == 0
				||	szExtention.compareTo("FLAC") == 0
				||	szExtention.compareTo("M4A") == 0
				||	szExtention.compareTo("AAC") == 0
				||	szExtention.compareTo("MID") == 0
				||	szExtention.compareTo("XMF") == 0
				||	szExtention.compareTo("MXMF") == 0
				||	szExtention.compareTo("RTTL") == 0
				||	szExtention.compareTo("RTX") == 0
				||	szExtention.compareTo("OTA") == 0
				||	szExtention.compareTo("IMY") == 0
				|| 	szExtention.compareTo("3GP") == 0
				|| 	szExtention.compareTo("WEBM") == 0
				|| 	szExtention.compareTo("MP4") == 0) {

				nMediaType = DocumentType.MEDIA;
			}
			// 웹 텍스트 웹형태 문서
			else if(szExtention.compareTo("HTM") == 0
				||	szExtention.compareTo("HTML") == 0
				||	szExtention.compareTo("XML") == 0
				||	szExtention.compareTo("XHTML") == 0
				||	szExtention.compareTo("LOG") == 0
				|| 	szExtention.compareTo("TXT") == 0
				||	szExtention.compareTo("ASP") == 0
				||	szExtention.compareTo("SVG") == 0
				||	szExtention.compareTo("GIF") == 0
				||	szExtention.compareTo("BMP") == 0
				||	szExtention.compareTo("TIF") == 0
				||	szExtention.compareTo("TIFF") == 0
				||	szExtention.compareTo("CSS") == 0) {

				nMediaType = DocumentType.HTML;
			}
			// PDF
			else if(szExtention.compareTo("PDF") == 0) {
				// Any extension not matched by the four groups leaves the type as NONE.
				nMediaType = DocumentType.PDF;
			}
		}

		return nMediaType;
	}

}
