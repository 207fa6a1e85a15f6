/*
 * Binds UserListData rows to RecyclerView items. A row whose uid is 0 gets the footer layout, and
 * nothing is bound to it. Other rows use the list or grid layout chosen by listMode. Binding shows
 * a progress bar until SphImageLoader fills the thumbnail, appends an optional nickname tail at
 * reduced size, and picks the colour and icon from gender. It hides the new-flag and message
 * badges for blocked users. The adapter keeps the caller's list instance, so changes to that list
 * appear only after the caller notifies the adapter.
 */
package jp.normelia.toolbox;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import jp.normelia.common.http.SphImageLoader;
import jp.normelia.utils.AppParam;

import net.appinstant.deai_chat_talk.R;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder> {
    /**
     * getItemViewType returns listMode unchanged, so listMode 0 and 1 select the list and grid
     * layouts, and any value outside 0 to 2 falls to the list layout in onCreateViewHolder.
     */
    private final int VIEW_TYPE_LIST = 0;
    private final int VIEW_TYPE_GRID = 1;
    private final int VIEW_TYPE_FOOT = 2;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<UserListData> users;
    private int listMode = 0;
    /**
     * One span instance is shared by every bind; it shrinks the nickname tail to 80% of the text
     * size.
     */
    private RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);

    /**
     * One holder class serves all three layouts. findViewById leaves a field null when the
     * inflated layout lacks that id, and footer holders are never bound.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView uidText;
        ImageView thumbImage;
        ProgressBar progressImage;
        ImageView genderImage;
        TextView nicknameText;
        TextView prefectureText;
        TextView ageText;
        TextView introText;
        TextView foottimeText;
        TextView newmsgText;
        ImageView blockedImage;
        ImageView newflagImage;

        public ViewHolder(View itemView) {
            super(itemView);
            uidText         = (TextView) itemView.findViewById(R.id.list_item_uid_text);
            thumbImage      = (ImageView) itemView.findViewById(R.id.list_item_thumb_image);
            progressImage   = (ProgressBar) itemView.findViewById(R.id.list_item_progress_image);
            genderImage     = (ImageView) itemView.findViewById(R.id.list_item_gender_image);
            nicknameText    = (TextView) itemView.findViewById(R.id.list_item_nickname_text);
            prefectureText  = (TextView) itemView.findViewById(R.id.list_item_prefecture_text);
            ageText         = (TextView) itemView.findViewById(R.id.list_item_age_text);
            foottimeText    = (TextView) itemView.findViewById(R.id.list_item_foottime_text);
            introText       = (TextView) itemView.findViewById(R.id.list_item_intro_text);
            newmsgText      = (TextView) itemView.findViewById(R.id.list_item_newmsg_text);
            blockedImage    = (ImageView) itemView.findViewById(R.id.list_item_blocked_image);
            newflagImage    = (ImageView) itemView.findViewById(R.id.list_item_newflag_image);

        }
    }

    /***
     * コンストラクタ.
     *
     * @param context 親コンテキスト.
     */
    public UserListAdapter(Context context, ArrayList<UserListData> users, int listMode) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.users = users;
        this.listMode = listMode;
    }

    @Override
    public int getItemCount() {
        return this.users.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout;
        ViewHolder holder;

        switch (viewType) {
            case VIEW_TYPE_FOOT:
                layout = inflater.inflate(R.layout.user_list_item_foot, parent, false); // 足あと.
                holder = new ViewHolder(layout);
                break;
            case VIEW_TYPE_GRID:
                layout = inflater.inflate(R.layout.user_list_item_grid, parent, false); // グリッド.
                holder = new ViewHolder(layout);
                break;
            default:
                layout = inflater.inflate(R.layout.user_list_item_list, parent, false); // リスト.
                holder = new ViewHolder(layout);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Returning before any view is touched means footer holders need none of the bound views.
        if (getItemViewType(position) == VIEW_TYPE_FOOT) {
            // 足あとの行には何もバインドしない.
            return;
        }

        // Holders are recycled, so the thumbnail is hidden and the spinner shown before the load
        // starts; otherwise the previous row's image would show until the new one arrives.
        holder.thumbImage.setVisibility(View.GONE);
        holder.progressImage.setVisibility(View.VISIBLE);

        UserListData data = users.get(position);

        // イメージロード.
        SphImageLoader.loadImage(context, data.getThumbUrl(), holder.thumbImage, holder.progressImage);
        // The tail is read on every bind, so a changed parameter affects rows bound afterwards.
        String nickTail = AppParam.getStringParam("NICKNAME_TAIL", "");
        holder.uidText.setText(String.valueOf(data.getUid()));
        if (nickTail.equals("")) {
            // NICKNAME_TAIL が無い場合は単純に nickname のみ.
            holder.nicknameText.setText(data.getNickname());
        } else {
            // NICKNAME_TAIL がある場合は Spannable で処理する.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(data.getNickname());
            // Example: a 4-character nickname with a 2-character tail gives length 4 and a span
            // over 4..6, so only the tail is drawn at 0.8 size.
            int length = builder.length();
            builder.append(nickTail);
            builder.setSpan(sizeSpan, length, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.nicknameText.setText(builder);
        }
        // When this flag is false the adapter never sets a colour, so the nickname keeps the
        // layout's colour.
        if (AppParam.getBooleanParam("NICKNAME_GENDER_COLOR", false)) {
            Integer color;
            // 性別ニックネーム色変更設定が有効な場合.
            switch (data.getGender()) {
                case "m":
                    color = ContextCompat.getColor(context, R.color.nickname_color_m);
                    break;
                case "f":
                    color = ContextCompat.getColor(context, R.color.nickname_color_f);
                    break;
                // Any gender other than "f", including the empty default from fromJson, gets the
                // male colour.
                default:
                    color = ContextCompat.getColor(context, R.color.nickname_color_m);
                    break;
            }
            holder.nicknameText.setTextColor(color);
        }
        holder.prefectureText.setText(data.getPrefecture());
        holder.ageText.setText(data.getAge());
        holder.introText.setText(data.getIntro());
        holder.newmsgText.setText(String.valueOf(data.getNewmsg()));
        // An empty foottime hides the view; otherwise it is made visible again, because a recycled
        // holder may have hidden it.
        if (data.getFoottime().length() == 0) {
            holder.foottimeText.setVisibility(View.GONE);
        } else {
            holder.foottimeText.setVisibility(View.VISIBLE);
            holder.foottimeText.setText(data.getFoottime());
        }
        switch (data.getGender()) {
            case "m":
                holder.genderImage.setImageResource(R.drawable.user_list_item_gender_m);
                break;
            case "f":
                holder.genderImage.setImageResource(R.drawable.user_list_item_gender_f);
                break;
            // Clearing the drawable keeps a recycled holder from showing the previous row's gender
            // icon.
            default:
                holder.genderImage.setImageDrawable(null);
                break;
        }
        // Blocked overrides the badges: any nonzero value hides the new flag and the message count
        // whatever their values. All three views get a visibility on both paths, so recycled
        // holders never carry stale badges.
        if (data.getBlocked() == 0) {
            holder.blockedImage.setVisibility(View.GONE);
            holder.newflagImage.setVisibility(data.getNewflag() == 0 ? View.GONE : View.VISIBLE);
            holder.newmsgText.setVisibility(data.getNewmsg() == 0 ? View.GONE : View.VISIBLE);
        } else {
            holder.newflagImage.setVisibility(View.GONE);
            holder.newmsgText.setVisibility(View.GONE);
            holder.blockedImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 足あとのみ特殊な viewType を返す.
        return users.get(position).getUid() == 0 ? VIEW_TYPE_FOOT : listMode;
    }

    /**
     * Does not notify the adapter. Rows already on screen keep their layout until a data change
     * triggers rebinding.
     */
    public void setListMode(int value) {
        listMode = value;
    }
}
