/*
 * Route categories in declared order, with NONE first at ordinal zero.
 */
package VelriRel.Proposal;

public enum _ROUTETYPE
{
	 NONE,
     MYGROUP,
     GROUP,
     MEMBER,		
     REFERENCE,
     RECEIPIENT,
     ARBITRARY,
     AGENT

}
