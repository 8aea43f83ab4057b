/*
 * Shows a three-button update dialog for one VersionInfo. newInstance stores the info as JSON in
 * the fragment arguments, and onCreateDialog parses it back. "Later" only closes the dialog.
 * "Ignore" stores the version code in preferences, and "confirm" hands the info to ResourcePool
 * for download; both then close it.
 */
package com.welvavan.version;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.simple.colorful.d;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.json.JsonHelper;
import com.welvavan.resource.ResourcePool;
import com.welvavan.resource.VersionRequest;
import com.welvavan.utils.PreferenceHelper;

/** Offers a newer version of the app: update now, ignore this version, or later. */
public class VersionDialog extends DialogFragment {
    private static final String ARG_VERSION = "version";

    public static VersionDialog newInstance(VersionInfo info) {
        VersionDialog dialog = new VersionDialog();
        Bundle args = new Bundle();
        // Kept in the arguments rather than a field, since the arguments are what the fragment
        // manager restores when it recreates the fragment.
        args.putString(ARG_VERSION, JsonHelper.toJson(info));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog must be created through newInstance, or there are no arguments to read here.
        final VersionInfo info = JsonHelper.fromJson(getArguments().getString(ARG_VERSION), VersionInfo.class);
        Dialog dialog = new Dialog(getActivity(), d.avY());
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.include_dialog_three, null);
        ((TextView) layout.findViewById(R.id.tv_title)).setText(R.string.version_update_title);
        ((TextView) layout.findViewById(R.id.tv_msg)).setText(info.message);
        ((TextView) layout.findViewById(R.id.tv_cancel)).setText(R.string.version_later);
        ((TextView) layout.findViewById(R.id.tv_other)).setText(R.string.version_ignore);
        layout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.findViewById(R.id.tv_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this version's code is stored, under "ignore_current_version"; a later
                // release carries a different code.
                PreferenceHelper.getInstance().putLong("ignore_current_version", info.versioncode);
                dismiss();
            }
        });
        layout.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download is started with the whole info, url included, before the dialog is
                // dismissed.
                ResourcePool.getInstance().startVersionDownload(new VersionRequest(info));
                dismiss();
            }
        });
        dialog.setContentView(layout);
        return dialog;
    }
}
