package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.gappshot.ads.R;

import app.prefs.AdPrefs;

/**
 * Tells that the ad reports impressions, clicks and installs, and lets the user turn that off.
 */
public class InfoDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.gap_info_title)
                .setMessage(R.string.gap_info_message)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.gap_info_stop, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new AdPrefs(getActivity()).setCollectData(false);
                    }
                })
                .create();
    }
}
