/*
 * Public-field record for one aarti, read field by field by the notification code.
 */
package welvirex.aartisangrah;

public class AartiInfo
{
    public int itemId;
	public String title;
	public String description;
    public String audioFile;
    public String lyrics;
    public boolean isDefaultPlaylist;
    public String icon;
}
