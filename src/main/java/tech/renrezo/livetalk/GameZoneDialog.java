/*
 * Shows a non-cancelable dialog listing feature entries in a horizontal RecyclerView and routes
 * taps on them. The adapter fills itself from remote config when it is built. A tap on an entry
 * whose title contains "Claim Gift" opens the custom link in a view intent, the "gamebook" entry
 * does nothing here, and any other entry's link goes to MainActivity.openGameLinkInCustomWebView.
 * showingGameDialog is true from creation until the close button or a dismissal clears it.
 */
package tech.renrezo.livetalk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class GameZoneDialog extends DialogFragment {

    Dialog mDetailDialog = null;
    private Activity activity = null;

    /**
     * Public so callers can tell whether the dialog is up; set in onCreateDialog, cleared on close
     * or dismiss.
     */
    public boolean showingGameDialog = false;
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = this.getActivity();

        showingGameDialog = true;

        mDetailDialog = new Dialog(getActivity(), R.style.b);
        mDetailDialog.setContentView(R.layout.h);
        // Back presses and outside taps do not close it, so the close text is the only way out.
        mDetailDialog.setCancelable(false);

        TextView btn_close = mDetailDialog.findViewById(R.id.s);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDetailDialog.dismiss();
                showingGameDialog = false;
            }
        });

        final RecyclerView recyclerView = mDetailDialog.findViewById(R.id.Y);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        FeatureDataListAdapter adapter = new FeatureDataListAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int itemPosition = recyclerView.getChildAdapterPosition(view);
                // A view that no longer maps to an adapter position, for example during a layout
                // change, is ignored.
                if (itemPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                // Matched on title, not link; the custom entry's title comes from remote config,
                // so this branch fires only when that configured header contains "Claim Gift".
                if(adapter.mFeaturesList.get(itemPosition).title.contains("Claim Gift")){
                    try {
                        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(MainActivity.firebaseRemoteConfig.getString("enable_custom_link_ad_link"))));
                    }catch (Exception e){
                        Toast.makeText(activity, "No Activity found to handle this feature", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                if("gamebook".equals(adapter.mFeaturesList.get(itemPosition).link)){
                    return;
                }
                MainActivity.openGameLinkInCustomWebView(activity, adapter.mFeaturesList.get(itemPosition).link);
            }
        });

        // With three or more entries the list opens scrolled to the third.
        if(adapter.getItemCount() > 2)recyclerView.scrollToPosition(2);

        return mDetailDialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        showingGameDialog = false;
        super.onDismiss(dialog);
    }
}
