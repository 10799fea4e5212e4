package eu.jalberio.sc2bo.quickaction;

import android.graphics.drawable.Drawable;

/**
 * Plain data of one quick action entry. The same instance may be added to several
 * QuickActions; each QuickAction builds its own views from it.
 */
public class ActionItem
{
	private int actionId = -1;
	private String title;
	private Drawable icon;

	public ActionItem()
	{
	}

	/**
	 * @param actionId the id handed back to OnActionItemClickListener.onItemClick
	 * @param title    the title, may be null
	 * @param icon     the icon, may be null
	 */
	public ActionItem(int actionId, String title, Drawable icon)
	{
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId()
	{
		return this.actionId;
	}

	public String getTitle()
	{
		return this.title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public Drawable getIcon()
	{
		return this.icon;
	}

	public void setIcon(Drawable icon)
	{
		this.icon = icon;
	}
}
