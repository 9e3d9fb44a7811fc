/*
 * Binds a feed of shared posts. Each row shows the poster's avatar, name, level badge, time, text,
 * praise and comment counts, and zero, one or a grid of pictures. Data comes from per-post maps.
 * The adapter writes the row position back into each map and tags the praise and comment
 * containers with that map, so the MyClick callback given to the constructor can tell which post a
 * praise tap belongs to. Tapping the avatar opens one of three share-list screens, chosen by the
 * poster's type and by whether the poster id equals UserInfo's id. Tapping a picture opens
 * ShowBigImageActivity over the post's whole picture list.
 */
package com.drarivel.xinhuape.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.widget.roundedimageview.RoundedImageView;
import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.activity.MyShareListActivity;
import com.drarivel.xinhuape.activity.OthersShareListActivity;
import com.drarivel.xinhuape.activity.ShowBigImageActivity;
import com.drarivel.xinhuape.activity.TeacherShareListActivity;
import com.drarivel.xinhuape.bean.UserInfo;
import com.drarivel.xinhuape.utils.FinalBitmapUtil;
import com.drarivel.xinhuape.utils.MyClick;
import com.drarivel.xinhuape.utils.Utils;

import java.util.ArrayList;
import java.util.Map;

public class ShareAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Map<String, Object>> mList;
    private LayoutInflater mInflater;
    private FinalBitmapUtil fb;
    /**
     * Screen density, used to turn the 3dp picture spacing into pixels.
     */
    private float density;
    /**
     * Receives praise taps with code 2. The tapped view's tag holds the post map.
     */
    private MyClick myClick;

    public ShareAdapter(Context context, ArrayList<Map<String, Object>> list,
            MyClick click) {
        mContext = context;
        // A null list becomes an empty one. Otherwise the caller's list is kept by reference.
        if (list != null) {
            mList = list;
        } else {
            mList = new ArrayList<Map<String, Object>>();
        }
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fb = FinalBitmapUtil.create(mContext);
        density = context.getResources().getDisplayMetrics().density;
        this.myClick = click;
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
        viewHolder vh;
        if (convertView == null) {
            vh = new viewHolder();
            convertView = mInflater.inflate(R.layout.item_share, null);
            vh.tv_commentNum = (TextView) convertView.findViewById(R.id.tv_comment_num);
            vh.iv_comment = (ImageView) convertView.findViewById(R.id.iv_comment);
            vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            vh.tv_grade = (TextView) convertView.findViewById(R.id.tv_grade);
            vh.iv_grade = (ImageView) convertView.findViewById(R.id.iv_grade);
            vh.iv_head = (RoundedImageView) convertView.findViewById(R.id.iv_headPic);
            vh.tv_praiseNum = (TextView) convertView.findViewById(R.id.tv_praise_num);
            vh.layoutPics = (LinearLayout) convertView.findViewById(R.id.container_pics);
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            vh.ivPic = (ImageView) convertView.findViewById(R.id.container_pic);
            vh.ivPicFrame = (ImageView) convertView.findViewById(R.id.iv_pic_frame);
            vh.ll_good = (LinearLayout) convertView.findViewById(R.id.ll_good);
            vh.ll_comm = (LinearLayout) convertView.findViewById(R.id.ll_comm);
            vh.iv_good = (ImageView) convertView.findViewById(R.id.iv_praise);
            vh.linearLayout1 = (LinearLayout) convertView.findViewById(R.id.linearLayout1);
            convertView.setTag(vh);
        } else {
            vh = (viewHolder) convertView.getTag();
        }
        final Map<String, Object> map = mList.get(position);
        // Storing the position changes the caller's map. The praise callback reads it back through
        // the view tag to find the post.
        map.put("position", position);
        vh.ll_good.setTag(map);
        vh.ll_comm.setTag(map);
        // rank is parsed from its string form, so a missing value ("null") throws
        // NumberFormatException. For example, rank 3 shows "LV3" and the badge Utils.setRank picks
        // for 3.
        int rank = Integer.parseInt(map.get("rank") + "");
        Utils.setRank(mContext, rank, vh.iv_grade);
        vh.tv_grade.setText("LV" + rank);
        String islove = map.get("is_love") + "";
        // A post already praised (is_love "1") disables the praise icon. Any other value,
        // including a missing one, enables it, which also resets a recycled row.
        if ("1".equals(islove)) {
            vh.iv_good.setEnabled(false);
        } else {
            vh.iv_good.setEnabled(true);
        }
        vh.iv_head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String user_id = map.get("user_id") + "";
                Intent intent;
                String type = map.get("type") + "";
                // Type "1" always opens TeacherShareListActivity with both type and pid. Other
                // types split on whether the poster is the current user.
                if (type.equals("1")) {
                    // 老师或者发布站内信的人
                    intent = new Intent(mContext, TeacherShareListActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("pid", user_id);
                } else {
                    // Only OthersShareListActivity gets the type extra. Both branches receive the
                    // poster id as pid just below.
                    if (UserInfo.getId().equals(user_id)) {
                        // 自己
                        intent = new Intent(mContext, MyShareListActivity.class);
                    } else {
                        // 别人
                        intent = new Intent(mContext, OthersShareListActivity.class);
                        intent.putExtra("type", type);
                    }
                    intent.putExtra("pid", user_id);
                }
                mContext.startActivity(intent);
            }
        });
        vh.ll_good.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The view passed is ll_good, whose tag is the post map set above. 2 is the code
                // this adapter sends for a praise tap.
                myClick.myClick(v, 2);
            }
        });
        // The prefix makes logoUrl non-null. Backslashes are then stripped, so a logo value of
        // a\/b.png becomes the host prefix followed by a/b.png.
        String logoUrl = "http://images.example/" + map.get("logo");
        if (logoUrl != null && logoUrl.contains("\\")) {
            logoUrl = logoUrl.replace("\\", "");
        }
        fb.displayForHeader(vh.iv_head, logoUrl);
        // These keys must be present, because calling toString on a missing value throws
        // NullPointerException.
        vh.tv_commentNum.setText(map.get("comment_nums").toString());
        vh.tv_content.setText(map.get("content").toString());
        vh.tv_name.setText(map.get("name").toString());
        vh.tv_praiseNum.setText(map.get("love_nums").toString());
        vh.tv_time.setText(map.get("add_time").toString());
        // ============图片显示===============================
        final ArrayList<Map<String, String>> picslist = (ArrayList<Map<String, String>>) map
                .get("pictures");
        // pictures must be a non-null list. With size 0, the grid, the single image and its frame
        // are all hidden.
        if (picslist.size() == 0) {
            vh.layoutPics.setVisibility(View.GONE);
            vh.ivPic.setVisibility(View.GONE);
            vh.ivPicFrame.setVisibility(View.GONE);
        } else if (picslist != null && picslist.size() > 1) {
            vh.layoutPics.setVisibility(View.VISIBLE);
            vh.ivPic.setVisibility(View.GONE);
            vh.ivPicFrame.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = null;
            LinearLayout layout = null;
            // Width is read at bind time; before the first layout pass it is 0 and the screen
            // width, which the row fills, is used instead.
            int w = vh.linearLayout1.getWidth();
            if (w == 0)
                w = mContext.getResources().getDisplayMetrics().widthPixels;
            // Pictures share the row width less 100 px, split into three square cells. With a 1080
            // px width, right_w is 980 and each cell is 326 px.
            int right_w = w - 100;
            // Clearing removes grid rows left from the previously bound post.
            vh.layoutPics.removeAllViews();
            for (int i = 0; i < picslist.size(); i++) {
                Map<String, String> pic_map = picslist.get(i);
                // Copied into a final variable so each click listener opens the viewer at its own
                // index.
                final int Imageposition = i;
                // A new horizontal row starts at indexes 0, 3 and 6, giving three pictures per
                // row. For example, five pictures make rows of 3 and 2.
                if (i == 0 || i == 3 || i == 6) {
                    layout = new LinearLayout(mContext);
                    LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.setLayoutParams(pa);
                    vh.layoutPics.addView(layout);
                }
                FrameLayout frameLayout = (FrameLayout) mInflater.inflate(
                        R.layout.item_pictures_with_frame, null);
                ImageView iv = (ImageView) frameLayout.findViewById(R.id.iv_pic);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                fb.displayForPicture(iv, "http://images.example/" + pic_map.get("pic"));
                iv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ShowBigImageActivity.class);
                        intent.putExtra(ShowBigImageActivity.POSITION, Imageposition);
                        intent.putExtra("list", picslist);
                        intent.putExtra("action", "save");
                        mContext.startActivity(intent);
                    }
                });
                params = new LinearLayout.LayoutParams(right_w / 3, right_w / 3);
                // 每行最后一张(2,5,8)右边距为0
                int margin = (int) (3 * density);
                if (i != 2 && i != 5 && i != 8) {
                    params.setMargins(0, margin, margin, 0);
                } else {
                    params.setMargins(0, margin, 0, 0);
                }
                // Adds the cell to the row most recently started, which is the current layout.
                layout.addView(frameLayout, params);
            }
        } else if (picslist != null && picslist.size() == 1) {
            // A single picture uses the fixed ivPic and its frame instead of the grid. Tapping it
            // opens the viewer at index 0 with the one-item list.
            Map<String, String> pic_map = picslist.get(0);
            vh.layoutPics.setVisibility(View.GONE);
            vh.ivPic.setVisibility(View.VISIBLE);
            vh.ivPicFrame.setVisibility(View.VISIBLE);
            fb.displayForPicture(vh.ivPic, "http://images.example/" + pic_map.get("pic"));
            vh.ivPic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ShowBigImageActivity.class);
                    intent.putExtra(ShowBigImageActivity.POSITION, 0);
                    intent.putExtra("list", picslist);
                    intent.putExtra("action", "save");
                    mContext.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Builds an image view that stretches its picture to fit and uses the frame drawable as
     * background.
     */
    private ImageView initImageView() {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundResource(R.drawable.icon_image_kuang);
        return imageView;
    }

    /**
     * Caches the share row's child views. It is created once per inflated row and reused through
     * the view tag.
     */
    class viewHolder {
        RoundedImageView iv_head;
        ImageView iv_comment, iv_good, ivPic;
        ImageView ivPicFrame;
        LinearLayout layoutPics;
        LinearLayout ll_good, ll_comm, linearLayout1;

        ImageView iv_grade;
        TextView tv_content, tv_praiseNum, tv_commentNum, tv_name, tv_grade, tv_time;
    }

}
