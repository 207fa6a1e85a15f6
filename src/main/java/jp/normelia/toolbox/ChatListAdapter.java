/*
 * Renders ChatListData rows for a ListView, with two row layouts chosen by isMine. Each getView
 * first hides the photo and its progress bar, then picks one of three displays: text, locked-photo
 * label or open photo. This reset matters because a recycled row may still show the previous
 * message's photo. The partner's thumbnail URL is fixed in the constructor and loaded on every
 * partner row through SphImageLoader.
 */
package jp.normelia.toolbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import jp.normelia.common.http.SphImageLoader;

import net.appinstant.deai_chat_talk.R;

/**
 * One row a message: own messages with their read mark, the partner's with the partner's
 * thumbnail. A message is text or a photo; a locked photo shows the points that open it.
 */
public class ChatListAdapter extends ArrayAdapter<ChatListData> {
    private static final int VIEW_TYPE_OWN = 0;
    private static final int VIEW_TYPE_PARTNER = 1;
    private final LayoutInflater inflater;
    private final String partnerThumbUrl;

    public ChatListAdapter(Context context, int resource, List<ChatListData> objects, String partnerThumbUrl) {
        super(context, resource, objects);
        this.inflater = LayoutInflater.from(context);
        this.partnerThumbUrl = partnerThumbUrl;
    }

    /**
     * Two view types mean convertView always comes from a row of the same side. The
     * inflate-only-when-null step relies on this: an own layout never arrives for a partner
     * message.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isMine() ? VIEW_TYPE_OWN : VIEW_TYPE_PARTNER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatListData data = getItem(position);
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(data.isMine() ? R.layout.chat_item_own : R.layout.chat_item_partner, parent, false);
        }
        TextView text = (TextView) view.findViewById(R.id.chat_item_text);
        ImageView photo = (ImageView) view.findViewById(R.id.chat_item_photo);
        ProgressBar progress = (ProgressBar) view.findViewById(R.id.chat_item_progress);
        ((TextView) view.findViewById(R.id.chat_item_time)).setText(data.getTime());

        photo.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        // An empty photo URL shows the text. A photo with a paid value above 0 shows only the
        // locked label with its points. An open photo clears the text and shows the spinner, which
        // SphImageLoader hides when the load ends.
        if (data.getPhoto().length() == 0) {
            text.setText(data.getText());
        } else if (data.getPhotoPaid() > 0) {
            text.setText(getContext().getString(R.string.chat_photo_locked, data.getPhotoPaid()));
        } else {
            text.setText("");
            progress.setVisibility(View.VISIBLE);
            SphImageLoader.loadImage(getContext(), data.getPhoto(), photo, progress);
        }
        // An empty text view is hidden, so an open photo row (whose text was just set to "") shows
        // no blank bubble.
        text.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);

        if (data.isMine()) {
            // The read mark shows only when read is exactly 1; 0 or any other value hides it.
            view.findViewById(R.id.chat_item_read).setVisibility(data.getRead() == 1 ? View.VISIBLE : View.GONE);
        } else {
            ImageView thumb = (ImageView) view.findViewById(R.id.chat_item_thumb);
            ProgressBar thumbProgress = (ProgressBar) view.findViewById(R.id.chat_item_thumb_progress);
            SphImageLoader.loadImage(getContext(), partnerThumbUrl, thumb, thumbProgress);
        }
        return view;
    }
}
