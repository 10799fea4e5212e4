package eu.jalberio.sc2bo.objects;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.jalberio.sc2bo.R;

import java.util.ArrayList;

/**
 * The class AboutItem. This is the template for a single collapsible item.
 * It contains all information for a single object.
 *
 */
public class AboutItem
{
	private int id;
	private String title;
	private String content;
	private ArrayList<Button> buttonList;



	/**
	 * The Constructor
	 *
	 * @param id         the id of the item
	 * @param title      String containing the title of the item
	 * @param content    String containing the explanation, not parsed
	 * @param buttonList A list of Buttons for this item, maybe null.
	 */
	public AboutItem(int id, String title, String content, ArrayList<Button> buttonList)
	{
		this.id = id;
		this.title = title;
		this.content = content;
		this.buttonList = buttonList;
	}


	public int getId()
	{
		return this.id;
	}


	public void setId(int id)
	{
		this.id = id;
	}


	public String getTitle()
	{
		return title;
	}


	public void setTitle(String title)
	{
		this.title = title;
	}


	public String getContent()
	{
		return content;
	}


	public void setContent(String content)
	{
		this.content = content;
	}


	public ArrayList<Button> getButtonList()
	{
		return buttonList;
	}


	public void setButtonList(ArrayList<Button> buttonList)
	{
		this.buttonList = buttonList;
	}


	public void addButton(Button btn)
	{
		// The constructor allows a null list; the first button starts one.
		if (buttonList == null)
			buttonList = new ArrayList<Button>();
		buttonList.add(btn);
	}


	/**
	 * Static method to get a instance of a Button with some certain aspects.
	 *
	 * @param c    Needs a context for getting the resources
	 * @param text A String containing the text that should be on this button.
	 * @param ocl  The OnClickListener for this button
	 * @return The template containing a correct button.
	 */
	public static Button getButtonTemplate(Context c, String text, View.OnClickListener ocl)
	{
		Button btn;

		btn = new Button(c);

		btn.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		btn.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
		btn.setText(text);
		btn.setOnClickListener(ocl);
		btn.setTextColor(c.getResources().getColor(R.color.weiss));

		btn.setBackgroundDrawable(c.getResources()
				.getDrawable(R.drawable.btn_default_holo_dark));

		return btn;
	}


	/**
	 * Static method to get a full item that can be added to a containing
	 * LinearLayout
	 *
	 * @param c         needs a context for getting the resources
	 * @param ai        is the item which contains all information for the instance that
	 *                  will be returned
	 * @param lastItem  indicates if it the last item in the list
	 * @param collapsed indicates if the item starts collapsed
	 * @return the View which contains all information for a AboutItem
	 */
	public static View getAboutView(Context c, AboutItem ai, Boolean lastItem, Boolean collapsed)
	{
		View container = LayoutInflater.from(c).inflate(
				R.layout.about_item,
				null);
		final Context context = c;

		final ImageView indicator = (ImageView) container
				.findViewById(R.id.about_indicator);
		final TextView title = (TextView) container
				.findViewById(R.id.about_title);
		final TextView content = (TextView) container
				.findViewById(R.id.about_content);
		final LinearLayout buttonLayout = (LinearLayout) container
				.findViewById(R.id.about_button_layout);

		// Toggles the content and the buttons between shown and hidden
		View.OnClickListener ocl = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				switch (content.getVisibility())
				{
					case View.VISIBLE:
						indicator.setBackgroundDrawable(context.getResources()
								.getDrawable(R.drawable.ic_menu_arrowhead_right));

						content.setVisibility(View.GONE);
						buttonLayout.setVisibility(View.GONE);
						break;
					case View.GONE:
						indicator.setBackgroundDrawable(context.getResources()
								.getDrawable(R.drawable.ic_menu_arrowhead_down));

						content.setVisibility(View.VISIBLE);
						buttonLayout.setVisibility(View.VISIBLE);
						break;
				}
			}
		};

		indicator.setBackgroundDrawable(c.getResources().getDrawable(R.drawable.ic_menu_arrowhead_right));

		title.setText(ai.getTitle());
		content.setText(ai.getContent());

		if (collapsed)
		{
			indicator.setBackgroundDrawable(c.getResources().getDrawable(R.drawable.ic_menu_arrowhead_right));

			content.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.GONE);
		}
		else
		{
			indicator.setBackgroundDrawable(c.getResources().getDrawable(R.drawable.ic_menu_arrowhead_down));

			content.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.VISIBLE);
		}

		indicator.setOnClickListener(ocl);
		title.setOnClickListener(ocl);

		if (ai.getButtonList() != null)
		{
			for (Button btn : ai.getButtonList())
				buttonLayout.addView(btn);
		}

		if (lastItem)
		{
			container.findViewById(R.id.about_divider).setVisibility(
					View.GONE);
		}

		return container;
	}
}
