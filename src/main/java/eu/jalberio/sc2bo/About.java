/*
 * Builds the about screen from four sections: developer info, feedback, donation and legal
 * information. Each section is an AboutItem that holds an id, a title, a content string and an
 * optional list of buttons. The buttons come from AboutItem.getButtonTemplate, and each one wires
 * a click to an outside intent: a store page, a mail chooser or a web link. Everything is
 * assembled in onCreate, in a fixed order. The four items are then rendered through
 * AboutItem.getAboutView into the about_layout container.
 */
package eu.jalberio.sc2bo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import eu.jalberio.sc2bo.objects.AboutItem;
import eu.jalberio.sc2bo.utilities.LayoutSetter;
import eu.jalberio.sc2bo.utilities.SC2Log;

import java.util.ArrayList;

public class About extends Activity {
    private static final String TAG = About.class.getSimpleName();
    /**
     * Section ids handed to each AboutItem; they follow the order in which the items are added to
     * aiList.
     */
    private static final int ABOUT_DEV = 0, ABOUT_FEEDBACK = 1, ABOUT_DONATE = 2, ABOUT_LEGALINFORMATION = 3;

    private LayoutInflater mInflater;
    private LinearLayout contentLayout;
    private Context mContext;
    /**
     * Filled in onCreate in display order, so indexes 0 to 3 match ABOUT_DEV through
     * ABOUT_LEGALINFORMATION.
     */
    private ArrayList<AboutItem> aiList = new ArrayList<AboutItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs ahead of super.onCreate and setContentView, so whatever it applies to the activity
        // is in place before the layout is inflated.
        LayoutSetter.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        // The application context, not the activity, backs both the inflater and every button
        // template created below.
        mContext = this.getApplicationContext();
        mInflater = LayoutInflater.from(mContext);

        contentLayout = (LinearLayout) findViewById(R.id.about_layout);

        /* devteam data */
        String aboutDevteam = getString(R.string.about_devteamContent);
        String feedback = getString(R.string.about_feedbackContent);
        String donation = getString(R.string.about_donateContent);
        String legalInformation = getString(R.string.about_legalinformationContent);   
        
        // Each section gets its own button list, because an AboutItem keeps the list it is
        // constructed with.
        ArrayList<Button> tempButtonList = new ArrayList<Button>();
        tempButtonList.add(AboutItem.getButtonTemplate(mContext, getString(R.string.about_moreApps), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent urlintent = new Intent("android.intent.action.VIEW");
                urlintent.setData(Uri.parse("market://search?q=pub:example_publisher")); 
                // Without an app store nothing opens the link, and the tap does nothing.
                try {
                    startActivity(urlintent);
                } catch (ActivityNotFoundException e) {
                }
            }
        }));     
        aiList.add(new AboutItem(ABOUT_DEV, getString(R.string.about_devteam), aboutDevteam, tempButtonList));
    

        /* feedback data */
        ArrayList<Button> tempButtonList1 = new ArrayList<Button>();
        tempButtonList1.add(AboutItem.getButtonTemplate(mContext, getString(R.string.about_feedbackButtonMail), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a text/plain message with the feedback address pre-filled as recipient,
                // and the chooser lets the user pick the sending app.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"feedback@mail.example"});
                startActivity(Intent.createChooser(emailIntent, getString(R.string.boDvBoReplaysIntentChooserMail)));      
            }
        }));       
        tempButtonList1.add(AboutItem.getButtonTemplate(mContext, getString(R.string.about_feedbackButtonTwitter), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the feedback profile in whatever app handles the link, usually a browser.
                Intent urlintent = new Intent("android.intent.action.VIEW");
                urlintent.setData(Uri.parse("https://twitter.com//example_account")); 
                startActivity(urlintent);
            }
        }));
        tempButtonList1.add(AboutItem.getButtonTemplate(mContext, getString(R.string.about_feedbackButtonMarket), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent urlintent = new Intent("android.intent.action.VIEW");
                urlintent.setData(Uri.parse("market://details?id=eu.jalberio.sc2bo"));
                // Same guard as the store search above: if no app store is installed, the tap is
                // silently ignored.
                try {
                    startActivity(urlintent);
                } catch (ActivityNotFoundException e) {
                }
            }
        }));
        aiList.add(new AboutItem(ABOUT_FEEDBACK, getString(R.string.about_feedback), feedback, tempButtonList1));
        
        /* donation data */
        ArrayList<Button> tempButtonList2 = new ArrayList<Button>();
        tempButtonList2.add(AboutItem.getButtonTemplate(mContext, getString(R.string.about_donateButtonPaypal), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the hosted donation page in a browser or another app that handles the
                // link.
                Intent urlintent = new Intent("android.intent.action.VIEW");
                urlintent.setData(Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_HOSTED_BUTTON_ID"));
                startActivity(urlintent);
            }
        }));
        aiList.add(new AboutItem(ABOUT_DONATE, getString(R.string.about_donate), donation, tempButtonList2));
       
        
    
    
        /* legal information data */
        aiList.add(new AboutItem(ABOUT_LEGALINFORMATION, getString(R.string.about_legalinformation), legalInformation, null));
    
        
        // Items are rendered by index in the order they were added; the third flag is true only
        // for the legal item, which is the last one.
        contentLayout.addView(AboutItem.getAboutView(mContext, aiList.get(0), false, true));
        contentLayout.addView(AboutItem.getAboutView(mContext, aiList.get(1), false, true));
        contentLayout.addView(AboutItem.getAboutView(mContext, aiList.get(2), false, true));
        // The legal item was built with a null button list, so this section has text and no
        // buttons.
        contentLayout.addView(AboutItem.getAboutView(mContext, aiList.get(3), true, true));
       
        
        
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs the rotation; the views are not rebuilt here.
        SC2Log.d(TAG, "screen rotated");
    }
}
