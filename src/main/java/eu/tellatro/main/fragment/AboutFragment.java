package eu.tellatro.main.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.tellatro.patientapp.R;

import eu.tellatro.AboutActivity;
import eu.tellatro.core.CoreFragment;

import mehdi.sakout.fancybuttons.FancyButton;

public class AboutFragment
    extends CoreFragment
{
    /** The Constant WEB_VIEW_ZOOM. */
    private static final int WEB_VIEW_ZOOM = 225;

    protected FancyButton privacyButton;

    protected FancyButton licensesButton;

    protected TextView versionName;

    protected TextView versionNumber;

    protected TextView copyrightText;

    /** The FirebaseAuth object. */
    protected FirebaseAuth mAuth;

    public void init()
    {
        // The host activity must be an AboutActivity, or this cast throws ClassCastException.
        if (((AboutActivity) getActivity()).getSupportActionBar() != null)
        {
            ((AboutActivity) getActivity()).getSupportActionBar().setTitle(R.string.About);
        }

        mAuth = FirebaseAuth.getInstance();
        // The version text and the integer code are formatted into the Version_name resource
        // template.
        versionName.setText(getResources().getString(R.string.Version_name, "7.0.0", Integer.valueOf(70000)));
        // The Firebase UID goes into the Uid_display template, and copyUIDToClipboard later parses
        // it back out of this TextView.
        versionNumber.setText(getResources().getString(R.string.Uid_display, mAuth.getCurrentUser().getUid()));
        copyrightText.setText(getResources().getString(R.string.Copyright_text));
    }

    protected void handlePrivacyButtonClick()
    {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // Privacy_url is a resource string, and ACTION_VIEW leaves the choice of the handling app
        // to the system.
        intent.setData(Uri.parse(getResources().getString(R.string.Privacy_url)));
        startActivity(intent);
    }

    protected void handleLicensesButtonClick()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout is inflated with a null root because the dialog's setView attaches it later.
        RelativeLayout licensesLayout = (RelativeLayout)inflater.inflate(R.layout.dialog_licenses, null);

        WebView webView = licensesLayout.findViewById(R.id.webView);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Text zoom is a percentage, so 225 draws the license text at 2.25 times its normal size.
        webView.getSettings().setTextZoom(WEB_VIEW_ZOOM);
        webView.loadUrl(getResources().getString(R.string.Third_party_licenses_path));

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), com.onesignal.R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder
            .setTitle(getContext().getString(R.string.Licenses_button))
            .setView(licensesLayout)
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }

    /**
     * This tap handler and the long-press handler below both lead to copyUIDToClipboard.
     */
    protected void copyUIDButtonClick()
    {
        copyUIDToClipboard();
    }

    protected void versionNumberLongClick()
    {
        copyUIDToClipboard();
    }

    public void copyUIDToClipboard()
    {
        final String text = versionNumber.getText().toString();
        final String[] parts;
        // The text must contain ':' or parts[1] throws. For example, "UID: ab12" gives "ab12".
        parts = text.split( ":" );
        final ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService( Context.CLIPBOARD_SERVICE );
        // Only the trimmed part after the colon is copied, not the label that the Uid_display
        // template adds.
        clipboard.setPrimaryClip( ClipData.newPlainText( "version number", parts[1].trim() ) );
        Toast.makeText( getContext(), "Copied to Clipboard", Toast.LENGTH_SHORT ).show();
    }
}
