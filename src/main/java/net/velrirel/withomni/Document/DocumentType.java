package net.velrirel.withomni.Document;

public enum DocumentType 
{
	NONE,
	IMAGE,	// 이미지
	MEDIA,	// 오디오, 비디오
	HTML,	// HTML, XML
	PDF,	// PDF
}
