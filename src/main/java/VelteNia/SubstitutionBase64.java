/*
 * Declares a class with no fields or methods.
 */
package VelteNia;

public class SubstitutionBase64 
{
}
