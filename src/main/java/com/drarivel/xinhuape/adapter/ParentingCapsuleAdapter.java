/*
 * Binds a list of dated parenting entries to list rows: each row has a time label, a header with
 * the image and title of the first news item, and a stack of smaller news rows for the rest. Each
 * entry is a map whose "time" value becomes text and whose "news" value is a list of string maps
 * with "pic", "intro" and "id". Rows are recycled through a holder kept in the view tag, so each
 * branch of getView resets the header and container for the entry it binds. Tapping the header or
 * a news row opens ParentingDescActivity with that item's id and intro.
 */
package com.drarivel.xinhuape.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.activity.ParentingDescActivity;
import com.drarivel.xinhuape.utils.FinalBitmapUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 家教胶囊adapter
 */
public class ParentingCapsuleAdapter extends BaseAdapter {

    /**
     * Used both to inflate rows and to start the detail activity from click listeners.
     */
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Image loader shared by the header image and every news row image.
     */
    private FinalBitmapUtil fb;
    private ArrayList<Map<String, Object>> list;

    /**
     * A null or empty list is replaced by a new empty list. A non-empty list is stored by
     * reference, not copied.
     */
    public ParentingCapsuleAdapter(Context context, ArrayList<Map<String, Object>> list) {
        this.context = context;
        if (list != null && list.size() > 0) {
            this.list = list;
        } else {
            this.list = new ArrayList<Map<String, Object>>();
        }
        mInflater = LayoutInflater.from(context);
        fb = FinalBitmapUtil.create(context);
    }

    /**
     * Replaces the backing list and redraws. getCount calls size() on it, so callers pass a
     * non-null list. Unlike the constructor, this stores an empty list as given.
     */
    public void setData(ArrayList<Map<String, Object>> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the backing list's hash code, which is the same value for every position of
        // one list.
        return list.hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler vh;
        // A row is inflated only when no recycled view is offered. The holder caches its child
        // views in the tag so later binds skip findViewById.
        if (convertView == null) {
            vh = new ViewHodler();
            convertView = mInflater.inflate(R.layout.item_parenting, null);
            vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            vh.iv_title = (ImageView) convertView.findViewById(R.id.iv_title);
            vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            vh.ll_container = (LinearLayout) convertView.findViewById(R.id.ll_contatiner);
            vh.rl_title = (RelativeLayout) convertView.findViewById(R.id.rl_title);
            convertView.setTag(vh);
        } else {
            vh = (ViewHodler) convertView.getTag();
        }
        Map<String, Object> map = list.get(position);
        // Concatenating with "" turns a missing time into the text "null" instead of throwing.
        vh.tv_time.setText(map.get("time") + "");
        final ArrayList<Map<String, String>> newsList = (ArrayList<Map<String, String>>) map.get("news");
        if (newsList != null && newsList.size() != 0) {
            // With two or more items, the first fills the header and each later one gets its own
            // item_news row. For example, three items give a header plus two rows.
            if (newsList != null && newsList.size() != 1) {
                // Clearing first drops rows left from the entry this recycled view showed before.
                vh.ll_container.removeAllViews();
                // 只显示多条
                for (int i = 0; i < newsList.size(); i++) {
                    final Map<String, String> newMap = newsList.get(i);
                    if (i == 0) {
                        vh.ll_container.setVisibility(View.VISIBLE);
                        // The image URL is the fixed host prefix followed by the item's pic value.
                        fb.displayForPicture(vh.iv_title, "http://images.example/" + newMap.get("pic"));
                        vh.tv_title.setText(newMap.get("intro"));
                        // The listener captures this item's map, so a tap opens the item bound
                        // now, not one bound earlier to the same recycled view.
                        vh.rl_title.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, ParentingDescActivity.class);
                                intent.putExtra("parenting_id", newMap.get("id"));
                                intent.putExtra("title", newMap.get("intro"));
                                context.startActivity(intent);
                            }
                        });
                    } else {
                        vh.ll_container.setVisibility(View.VISIBLE);
                        View view = mInflater.inflate(R.layout.item_news, null);
                        TextView tv_des = (TextView) view.findViewById(R.id.tv_des);
                        ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
                        LinearLayout ll_parenting = (LinearLayout) view.findViewById(R.id.ll_parenting);
                        ll_parenting.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, ParentingDescActivity.class);
                                intent.putExtra("parenting_id", newMap.get("id"));
                                intent.putExtra("title", newMap.get("intro"));
                                context.startActivity(intent);
                            }
                        });
                        tv_des.setText(newMap.get("intro"));
                        fb.displayForPicture(iv_image, "http://images.example/" + newMap.get("pic"));
                        vh.ll_container.addView(view);
                    }
                }
            } else {
                // 只显示一条
                final Map<String, String> newMap = newsList.get(0);
                // With a single item only the header is filled. The container is still cleared, so
                // no rows from a previous entry remain, and it is left visible.
                vh.ll_container.removeAllViews();
                vh.ll_container.setVisibility(View.VISIBLE);
                fb.displayForPicture(vh.iv_title, "http://images.example/" + newMap.get("pic"));
                vh.tv_title.setText(newMap.get("intro"));
                vh.rl_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ParentingDescActivity.class);
                        intent.putExtra("parenting_id", newMap.get("id"));
                        intent.putExtra("title", newMap.get("intro"));
                        context.startActivity(intent);
                    }
                });
            }
        } else {
            // With no news the container is hidden and the header image, title and click listener
            // are cleared, so a recycled view shows nothing of the item it last held.
            vh.ll_container.setVisibility(View.GONE);
            vh.iv_title.setImageDrawable(null);
            vh.tv_title.setText("");
            vh.rl_title.setOnClickListener(null);
        }

        return convertView;
    }

    /**
     * Caches the row's child views. It is created once per inflated row and reused through the
     * view tag.
     */
    class ViewHodler {
        // 左边的整条布局
        TextView tv_time;
        LinearLayout ll_container;

        // 最上面的大图
        TextView tv_title;
        ImageView iv_title;
        RelativeLayout rl_title;
    }
}
