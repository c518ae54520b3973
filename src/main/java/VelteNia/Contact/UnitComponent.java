/*
 * Holds one typed contact value as an integer unit and a string; vCardRecord keeps its emails and
 * telephone numbers as lists of these.
 */
package VelteNia.Contact;

public class UnitComponent {
	public int nUnit;
	public String szComponent;
	public int nReserved;

	public UnitComponent() {
		super();
		nUnit = 0;
		szComponent = "";
		nReserved = 0;
	}

	public UnitComponent Clone() {
		UnitComponent record = new UnitComponent();
		record.nUnit = nUnit;
		record.szComponent = szComponent;
		record.nReserved = nReserved;

		return record;
	}
}
