package eu.jalberio.sc2bo.objects;

import android.graphics.drawable.Drawable;

/**
 * One entry of the main menu (list and grid layout).
 * A null icon marks a header row in the list layout; the grid hides icon and title for it.
 */
public class ListViewMenuItem
{
	private String title;
	private Drawable icon;
	private boolean hasLongClick;
	private int id;

	/**
	 * @param title        the text shown for the entry
	 * @param icon         the icon, may be null
	 * @param hasLongClick true if the entry reacts to a long click
	 * @param id           the menu id the click listeners switch on
	 */
	public ListViewMenuItem(String title, Drawable icon, boolean hasLongClick, int id)
	{
		this.title = title;
		this.icon = icon;
		this.hasLongClick = hasLongClick;
		this.id = id;
	}

	public String getTitle()
	{
		return this.title;
	}

	public Drawable getIcon()
	{
		return this.icon;
	}

	public boolean hasLongClick()
	{
		return this.hasLongClick;
	}

	public int getId()
	{
		return this.id;
	}
}
