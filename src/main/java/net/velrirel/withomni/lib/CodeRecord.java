/*
 * One entry of a code list filled by XmlCodeRecord's parser, which drops hidden entries.
 */
package net.velrirel.withomni.lib;

public class CodeRecord {
	public String szCodeName;
	public String szDescription;
	public int nValue;
	public boolean bHidden = false;
}
