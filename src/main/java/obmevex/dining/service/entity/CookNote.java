/*
 * A cooking-note record with type, category, short code and an optional added price, all
 * defaulting to empty or zero.
 */
package obmevex.dining.service.entity;

public class CookNote {

	public String NoteID = "";
	public String TypeID = "";
	public String TypeName = "";
	public String CategoryID = "";
	public String Note = "";
	public boolean IsAddPrice = false;
	public double AddPrice = 0.0D;
	public String ShortCode = "";
}
