package eu.jalberio.sc2bo.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import eu.jalberio.sc2bo.R;

/**
 *
 * Own AlertDialog wrapper to fulfill
 * SC2 UI needs
 *
 */
public class SC2Dialog {

    private LayoutInflater mInflater;
    private AlertDialog mAlertDialog;
    private AlertDialog.Builder mAlertDialogBuilder;
    private View mAlertDialogView;
    private Context mContext;

    /**
     * The layout is inflated once here. Every setter changes this same view, and the builder holds
     * it until show().
     */
    public SC2Dialog(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mAlertDialogView = mInflater.inflate(R.layout.alertdialog, null);
        mAlertDialogBuilder = new AlertDialog.Builder(mContext);
        mAlertDialogBuilder.setView(mAlertDialogView);
    }

    /**
     * Set title
     *
     * @param title String
     * @return this
     */
    public SC2Dialog setTitle(String title) {

        TextView titleView = (TextView) mAlertDialogView.findViewById(R.id.alertdialog_title);
        ImageView titleDivider = (ImageView) mAlertDialogView.findViewById(R.id.alertdialog_titledivider);
        // The title and its divider are made visible only once a title is set.
        titleView.setVisibility(View.VISIBLE);
        titleDivider.setVisibility(View.VISIBLE);
        titleView.setText(title);

        return this;

    }

    /**
     * Set title
     *
     * @param resID int
     * @return this
     */
    public SC2Dialog setTitle(int resID) {
        return setTitle(getStringForResID(resID));
    }


    /**
     * Set positive Button
     *
     * @param title   String
     * @param ocl OnClickListener
     * @return this
     */
    public SC2Dialog setPositiveButton(String title, View.OnClickListener ocl) {

        Button button = (Button) mAlertDialogView.findViewById(R.id.alertdialog_positivebutton);
        button.setVisibility(View.VISIBLE);
        button.setText(title);
        // The listener is a plain View click listener on a button inside the custom layout, so a
        // click does not close the dialog. The listener has to call dismiss() or cancel() itself.
        button.setOnClickListener(ocl);
        return this;

    }

    /**
     * Set positive Button
     *
     * @param resID int
     * @param ocl OnClickListener
     * @return this
     */
    public SC2Dialog setPositiveButton(int resID, View.OnClickListener ocl) {
        return setPositiveButton(getStringForResID(resID), ocl);
    }

    /**
     * Set neutral Button
     *
     * @param title   String
     * @param ocl OnClickListener
     * @return this
     */
    public SC2Dialog setNeutralButton(String title, View.OnClickListener ocl) {

        Button button = (Button) mAlertDialogView.findViewById(R.id.alertdialog_neutralbutton);
        button.setVisibility(View.VISIBLE);
        button.setText(title);
        button.setOnClickListener(ocl);
        return this;

    }

    /**
     * Set neutral Button
     *
     * @param resID int
     * @param ocl OnClickListener
     * @return this
     */
    public SC2Dialog setNeutralButton(int resID, View.OnClickListener ocl) {
        return setNeutralButton(getStringForResID(resID), ocl);
    }

    /**
     * Set negative Button
     *
     * @param title   String
     * @param ocl OnClickListener
     * @return this
     */
    public SC2Dialog setNegativeButton(String title, View.OnClickListener ocl) {

        Button button = (Button) mAlertDialogView.findViewById(R.id.alertdialog_negativbutton);
        button.setVisibility(View.VISIBLE);
        button.setText(title);
        button.setOnClickListener(ocl);
        return this;

    }

    /**
     * Set negative Button
     *
     * @param resID int
     * @param ocl OnClickListener
     * @return this
     */
    public SC2Dialog setNegativeButton(int resID, View.OnClickListener ocl) {
        return setNegativeButton(getStringForResID(resID), ocl);
    }

    /**
     * Set content view
     *
     * @param contentView View
     * @return this
     */
    public SC2Dialog setView(View contentView) {

        LinearLayout container = (LinearLayout) mAlertDialogView.findViewById(R.id.alertdialog_contentview);
        // Each call appends to the content container, so several calls stack their views in call
        // order.
        container.addView(contentView);
        return this;

    }

    /**
     * Set a string as content
     *
     * @param message String
     * @return this
     */
    public SC2Dialog setMessage(String message) {

        setMessage(message, false);
        return this;

    }

    /**
     * Set a linkified message
     *
     * @param message String
     * @return this
     */
    public SC2Dialog setLinkifiedMessage(String message) {

        setMessage(message, true);
        return this;

    }

    /**
     * Set a linkified message
     *
     * @param resID int
     * @return this
     */
    public SC2Dialog setLinkifiedMessage(int resID) {

        setMessage(getStringForResID(resID), true);
        return this;

    }

    /**
     * Set string ID as message
     *
     * @param resID int
     * @return this
     */
    public SC2Dialog setMessage(int resID) {
        return setMessage(getStringForResID(resID));
    }

    /**
     * internal impl
     *
     * @param message String
     */
    private void setMessage(String message, boolean linkify) {

        // The text is wrapped in a ScrollView so that long messages scroll inside the dialog. Like
        // setView, every call adds another block below the earlier content.
        ScrollView scrollView = new ScrollView(mContext);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView tvMessage = new TextView(mContext);
        tvMessage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Padding is given in raw pixels while the text size is in sp, so the padding does not
        // scale with density or font settings.
        tvMessage.setPadding(10, 5, 20, 5);
        tvMessage.setTextColor(mContext.getResources().getColor(R.color.weiss));
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        if (linkify) {
            // The link mask must be set before setText, because links are detected when the text
            // is set.
            tvMessage.setAutoLinkMask(Linkify.ALL);
            tvMessage.setLinkTextColor(mContext.getResources().getColor(R.color.sc2_hellblau));

        }
        tvMessage.setText(message);

        scrollView.addView(tvMessage);

        LinearLayout container = (LinearLayout) mAlertDialogView.findViewById(R.id.alertdialog_contentview);
        container.addView(scrollView);


    }

    public SC2Dialog show() {

        // Each call builds a new AlertDialog from the builder, and dismiss and cancel act on the
        // most recent one.
        mAlertDialog = mAlertDialogBuilder.create();
        mAlertDialog.show();
        return this;

    }

    /**
     * dismiss and cancel require an earlier show(). Before that mAlertDialog is null and both
     * throw NullPointerException.
     */
    public void dismiss() {
        mAlertDialog.dismiss();
    }

    public void cancel() {
        mAlertDialog.cancel();
    }

    /**
     * Getter for string resources
     *
     * @param resID int
     * @return String
     */
    private String getStringForResID(int resID) {

        // Throws Resources.NotFoundException for an unknown string ID.
        return mContext.getResources().getString(resID);

    }


}
