/*
 * Binds a list of teacher records, each a map of string keys to values, to list rows. getView
 * inflates a new row or reuses one, keeps its views in a holder, and fills the text, a rank badge,
 * a head picture and a nested photo grid from one map. The nested grid adapter shares the outer
 * inflater, image loader and context. Tapping a photo opens a full-screen viewer with the whole
 * photo list and the tapped index. Missing values become text through string concatenation, so an
 * absent key shows as the word null rather than failing.
 */
package com.drarivel.xinhuape.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chatuidemo.widget.roundedimageview.RoundedImageView;
import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.activity.ShowBigImageActivity;
import com.drarivel.xinhuape.utils.FinalBitmapUtil;
import com.drarivel.xinhuape.utils.StringUtil;
import com.drarivel.xinhuape.utils.Utils;

import java.util.ArrayList;
import java.util.Map;

public class TeachersAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Never null after construction, because a null list passed in is replaced by an empty one, so
     * getCount returns 0.
     */
    private ArrayList<Map<String, Object>> mList;
    /**
     * Image loader shared by the rows' head pictures and the nested grid's photos.
     */
    private FinalBitmapUtil fb;

    public TeachersAdapter(Context context, ArrayList<Map<String, Object>> list) {
        this.context = context;
        if (list != null) {
            mList = list;
        } else {
            mList = new ArrayList<Map<String, Object>>();
        }
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fb = FinalBitmapUtil.create(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mList.hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHodler hodler = null;
        // Views are inflated and looked up only for a new row. A recycled row brings its holder
        // back from its tag, so the find calls run once per row view.
        if (convertView == null) {
            hodler = new viewHodler();
            convertView = mInflater.inflate(R.layout.item_teacher, null);
            hodler.iv_headpic = (RoundedImageView) convertView.findViewById(R.id.iv_headpic);
            hodler.tv_declaration = (TextView) convertView.findViewById(R.id.tv_declaration);
            hodler.tv_grade = (TextView) convertView.findViewById(R.id.tv_grade);
            hodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            hodler.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            hodler.gv = (GridView) convertView.findViewById(R.id.gridview);
            hodler.iv_grade = (ImageView) convertView.findViewById(R.id.iv_grade);
            hodler.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
            convertView.setTag(hodler);
        } else {
            hodler = (viewHodler) convertView.getTag();
        }
        Map<String, Object> map = mList.get(position);
        hodler.tv_declaration.setText(map.get("intro") + "");
        // Adding an empty string turns a missing rank into the text null before the emptiness
        // check. A non-numeric rank makes parseInt throw NumberFormatException.
        if (!StringUtil.isEmpty(map.get("rank") + "")) {
            int lev = Integer.parseInt(map.get("rank") + "");
            Utils.setRank(context, lev, hodler.iv_grade);
        } else {
            // Clears the badge so a recycled row doesn't keep the previous teacher's rank image.
            hodler.iv_grade.setImageDrawable(null);
        }
        // Set even without a rank: rank 3 gives LV3, and a missing rank gives LVnull.
        hodler.tv_grade.setText("LV" + map.get("rank"));
        hodler.tv_name.setText(map.get("name") + "");
        hodler.tv_type.setText(map.get("technical_post") + "");
        hodler.tv_age.setText(map.get("age") + "");
        // Unchecked cast: the pictures value must be an ArrayList of maps, or a ClassCastException
        // is thrown here.
        ArrayList<Map<String, String>> pics = (ArrayList<Map<String, String>>) map.get("pictures");
        if (pics != null && pics.size() > 0) {
            // a recycled row may have had its grid hidden
            hodler.gv.setVisibility(View.VISIBLE);
            // A fresh grid adapter on every bind, so the grid shows only this row's pictures.
            hodler.gv.setAdapter(new gvAdapter(pics));
        } else {
            hodler.gv.setVisibility(View.GONE);
        }


        fb.displayForHeader(hodler.iv_headpic, Utils.getLogo("" + map.get("logo")));
        return convertView;
    }

    /**
     * Fills one row's photo grid from maps whose pic entry holds a path. Each cell is inflated
     * anew, with no reuse of convertView.
     */
    class gvAdapter extends BaseAdapter {
        private ArrayList<Map<String, String>> pics;

        public gvAdapter(ArrayList<Map<String, String>> pics) {
            this.pics = pics;
        }

        @Override
        public int getCount() {
            return pics.size();
        }

        @Override
        public Object getItem(int position) {
            return pics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return pics.hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            convertView = mInflater.inflate(R.layout.item_gridview_image, null);
            ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            String pic = pics.get(position).get("pic");
            // Every backslash is stripped before the path is joined to the server base address, so
            // a\/b.jpg becomes a/b.jpg.
            if (pic.contains("\\")) {
                pic = pic.replace("\\", "");
            }
            fb.displayForPicture(iv_image, "http://app-server.example/" + pic);
            iv_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is final, so the listener captures the tapped cell's index. The
                    // full list goes along as a Serializable extra, so its maps must be
                    // serializable too.
                    Intent intent = new Intent(context, ShowBigImageActivity.class);
                    intent.putExtra(ShowBigImageActivity.POSITION, position);
                    intent.putExtra("list", pics);
                    intent.putExtra("action", "save");
                    context.startActivity(intent);
                }
            });
            return convertView;
        }
    }


    /**
     * Holds a row's looked-up views and is stored as that row's tag.
     */
    class viewHodler {
        RoundedImageView iv_headpic;
        TextView tv_declaration;
        TextView tv_grade;
        TextView tv_name;
        TextView tv_type;
        GridView gv;
        ImageView iv_grade;
        TextView tv_age;
    }
}
