/*
 * Supplies rows for a RecyclerView of feature entries, each with an icon, title, description and
 * link. The constructor appends entries to the caller's list according to Firebase Remote Config
 * values read through MainActivity's static config, so the passed list is changed in place and its
 * size is the item count. Binding fills the row views and fetches a remote icon for the custom
 * link entry. Every row click goes to the one listener set by setClickListener, which must be set
 * before any row is tapped.
 */
package tech.renrezo.livetalk;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class FeatureDataListAdapter extends RecyclerView.Adapter<FeatureDataListAdapter.ViewHolder> {

    /**
     * Public and the same list object given to the constructor, so GameZoneDialog reads entries
     * from it by adapter position.
     */
    public List<FeatureDataListAdapter.FeaturesList> mFeaturesList;
    View.OnClickListener mClickListener;

    public FeatureDataListAdapter(List<FeatureDataListAdapter.FeaturesList> mFeaturesList) {
        this.mFeaturesList = mFeaturesList;
        initData();
    }

    @Override
    public int getItemCount() {
        return mFeaturesList.size();
    }

    public void setClickListener (View.OnClickListener onClickListener) {
        mClickListener = onClickListener;
    }

    /**
     * Entries are appended in fixed order, custom link, gamebook and then three game entries, each
     * only while its config value is on; with no config loaded nothing is added and the list stays
     * as given.
     */
    private void initData() {
        FeaturesList featuresList = new FeaturesList();

        if (MainActivity.firebaseRemoteConfig == null)
            return;

        // The custom entry appears only while MainActivity's static flag is still true
        // (AdtActivity clears it when its page fails) and a link is configured; its icon resource
        // doubles as the marker that binding checks.
        if(MainActivity.enable_custom_ad_icon && !MainActivity.firebaseRemoteConfig.getString("enable_custom_link_ad_link").equals("")){
            featuresList = new FeaturesList();
            featuresList.iconRes = R.drawable.m;
            featuresList.title = MainActivity.firebaseRemoteConfig.getString("enable_custom_link_ad_header");
            featuresList.description = MainActivity.firebaseRemoteConfig.getString("enable_custom_link_ad_desc");
            featuresList.link = MainActivity.firebaseRemoteConfig.getString("enable_custom_link_ad_link");
            mFeaturesList.add(featuresList);
        }

        if (MainActivity.firebaseRemoteConfig.getBoolean("enable_gamebook")) {
            featuresList = new FeaturesList();
            featuresList.iconRes = R.drawable.c;
            featuresList.title = "Gamebook";
            featuresList.description = "Bored? Play with Gamebook";
            featuresList.link = "gamebook";
            mFeaturesList.add(featuresList);
        }

        if (MainActivity.firebaseRemoteConfig.getBoolean("enable_gamezop_ads")) {
            featuresList = new FeaturesList();
            featuresList.iconRes = R.drawable.d;
            featuresList.description = "play 250+ games without installing";
            // A games URL containing "quizzop" switches this entry to a quiz icon and description,
            // keeping the same title and link.
            if(MainActivity.firebaseRemoteConfig.getString("gamezop_games_url").contains("quizzop")){
                featuresList.iconRes = R.drawable.e;
                featuresList.description = "play quiz and earn coins";
            }
            featuresList.title = "Gamezope";
            featuresList.link = MainActivity.firebaseRemoteConfig.getString("gamezop_games_url");
            mFeaturesList.add(featuresList);
        }

        if (MainActivity.firebaseRemoteConfig.getBoolean("enable_atmegame_ads")) {
            featuresList = new FeaturesList();
            featuresList.iconRes = R.drawable.a;
            featuresList.title = "ATMEGAME";
            featuresList.description = "play best free games/quiz";
            featuresList.link = MainActivity.firebaseRemoteConfig.getString("atmegame_games_url");
            mFeaturesList.add(featuresList);
        }

        if (MainActivity.firebaseRemoteConfig.getBoolean("enable_qureka_games")) {
            featuresList = new FeaturesList();
            featuresList.iconRes = R.drawable.l;
            featuresList.title = "Qureka Quiz";
            featuresList.description = "play live quiz show & win coins";
            featuresList.link = MainActivity.firebaseRemoteConfig.getString("qureka_games_url");
            mFeaturesList.add(featuresList);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_header.setText(mFeaturesList.get(position).title);
        holder.tv_desc.setText(mFeaturesList.get(position).description);

        // The custom entry is recognised by its icon resource id alone, so no other entry may use
        // that drawable; its icon is fetched with Picasso from the configured URL with the bundled
        // drawable as placeholder, and if building the request throws, the bundled drawable is set
        // instead.
        if (mFeaturesList.get(position).iconRes == R.drawable.m){
            try {
                Picasso.get()
                        .load(Uri.parse(MainActivity.firebaseRemoteConfig.getString("enable_custom_link_ad_icon_url")))
                        .placeholder(mFeaturesList.get(position).iconRes)
                        .into(holder.iv_icon);
            }catch (Exception e){
                holder.iv_icon.setImageResource(mFeaturesList.get(position).iconRes);
            }
        }else {
            holder.iv_icon.setImageResource(mFeaturesList.get(position).iconRes);
        }

        holder.tv_link.setText(mFeaturesList.get(position).link);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        // The listener gets only the row's view, so it must map that back to a position itself, as
        // GameZoneDialog does with getChildAdapterPosition.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onClick(v);
            }
        });
        return viewHolder;
    }

    /**
     * Plain data holder: iconRes is a drawable id, and link is a URL or the marker "gamebook".
     */
    public static class FeaturesList {
        public int iconRes;
        public String title;
        public String description;
        public String link;
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {
        private final TextView tv_header, tv_desc, tv_link;
        private final ImageView iv_icon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_header = itemView.findViewById(R.id.E);
            tv_desc = itemView.findViewById(R.id.D);
            iv_icon = itemView.findViewById(R.id.N);
            tv_link = itemView.findViewById(R.id.F);
        }
    }
}
