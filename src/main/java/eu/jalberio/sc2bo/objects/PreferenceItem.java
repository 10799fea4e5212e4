/*
 * Describes one entry of a preference screen, whose kind is one of the TYPE_ constants. A caller
 * creates an instance and then calls one of the five builder methods, which store the type, title
 * and summary plus the fields that kind needs, and return this so the call can be chained. Each
 * builder takes the type as an argument instead of setting it, so the caller must pass the
 * matching constant. No builder clears the fields it does not set: those keep the Java defaults
 * (null, 0, false) or values from an earlier builder call on the same object. The getters and
 * setters give plain access to every field.
 */
package eu.jalberio.sc2bo.objects;

import android.view.View;

public class PreferenceItem
{
	// Type constants
	public static final int TYPE_CATEGORY = 0;
	/**
	 * Plain int codes; nothing in this class checks that a stored type is one of them.
	 */
	public static final int TYPE_BUTTON = 1;
	public static final int TYPE_CHECKBOX = 2;
	public static final int TYPE_LIST = 3;
	public static final int TYPE_EDITTEXT = 4;

	// Universal fields
	private int type;
	private String title;
	private String summary;

	// Fields for List, CheckBox and EditText items
	private String preferenceKey;
	/**
	 * Only one default field is filled per kind: the String one by editTextPreferenceItem, the int
	 * one by listPreferenceItem and the boolean one by checkBoxPreferenceItem.
	 */
	private String defaultValueString;
	private int defaultValueInt;
	private boolean defaultValueBoolean;

	// Fields for Button item
	private View.OnClickListener onClickListener;

	/**
	 * Resource ids for the shown entries and their stored values, set only by listPreferenceItem;
	 * both stay 0 otherwise.
	 */
	private int resIdEntries;
	private int resIdEntryValues;

	/**
	 * Input type for an edit-text entry, set only by editTextPreferenceItem.
	 */
	private int etInputType;



	/**
	 * Stores the default value as an int and the entries and entry values as resource ids, not as
	 * the arrays themselves.
	 */
	public PreferenceItem listPreferenceItem(int type, String title, String summary, String preferenceKey, int defaultValue, int entries, int entryValues)
	{
		this.type = type;
		this.title = title;
		this.summary = summary;
		this.preferenceKey = preferenceKey;
		this.defaultValueInt = defaultValue;
		this.resIdEntries = entries;
		this.resIdEntryValues = entryValues;

		return this;
	}


	/**
	 * Sets only the three shared fields, because a category has no key, default value or listener.
	 */
	public PreferenceItem categoryPreferenceItem(int type, String title, String summary)
	{
		this.type = type;
		this.title = title;
		this.summary = summary;

		return this;
	}


	public PreferenceItem checkBoxPreferenceItem(int type, String title, String summary, String preferenceKey, boolean defaultValue)
	{
		this.type = type;
		this.title = title;
		this.summary = summary;
		this.preferenceKey = preferenceKey;
		this.defaultValueBoolean = defaultValue;

		return this;
	}


	/**
	 * Stores no preference key, since a button entry only runs its listener.
	 */
	public PreferenceItem buttonPreferenceItem(int type, String title, String summary, View.OnClickListener onClickListener)
	{
		this.type = type;
		this.title = title;
		this.summary = summary;
		this.onClickListener = onClickListener;

		return this;
	}


	public PreferenceItem editTextPreferenceItem(int type, String title, String summary, String preferenceKey, String defaultValue, int inputType)
	{
		this.type = type;
		this.title = title;
		this.summary = summary;
		this.preferenceKey = preferenceKey;
		this.defaultValueString = defaultValue;
		this.etInputType = inputType;

		return this;
	}


	public View.OnClickListener getOnClickListener()
	{
		return onClickListener;
	}


	public void setOnClickListener(View.OnClickListener onClickListener)
	{
		this.onClickListener = onClickListener;
	}


	public int getType()
	{
		return type;
	}


	public void setType(int type)
	{
		this.type = type;
	}


	public String getTitle()
	{
		return title;
	}


	public void setTitle(String title)
	{
		this.title = title;
	}


	public String getSummary()
	{
		return summary;
	}


	public void setSummary(String summary)
	{
		this.summary = summary;
	}


	public String getPreferenceKey()
	{
		return preferenceKey;
	}


	public void setPreferenceKey(String preferenceKey)
	{
		this.preferenceKey = preferenceKey;
	}


	public String getDefaultValueString()
	{
		return defaultValueString;
	}


	public void setDefaultValueString(String defaultValueString)
	{
		this.defaultValueString = defaultValueString;
	}


	public int getDefaultValueInt()
	{
		return defaultValueInt;
	}


	public void setDefaultValueInt(int defaultValueInt)
	{
		this.defaultValueInt = defaultValueInt;
	}


	/**
	 * Stays false unless checkBoxPreferenceItem or the setter stored true.
	 */
	public boolean getDefaultValueBoolean()
	{
		return defaultValueBoolean;
	}


	public void setDefaultValueBoolean(boolean defaultValueBoolean)
	{
		this.defaultValueBoolean = defaultValueBoolean;
	}


	public int getResIdEntries()
	{
		return resIdEntries;
	}


	public void setResIdEntries(int resIdEntries)
	{
		this.resIdEntries = resIdEntries;
	}


	public int getResIdEntryValues()
	{
		return resIdEntryValues;
	}


	public void setResIdEntryValues(int resIdEntryValues)
	{
		this.resIdEntryValues = resIdEntryValues;
	}


	public int getEtInputType()
	{
		return etInputType;
	}


	public void setEtInputType(int etInputType)
	{
		this.etInputType = etInputType;
	}
}
