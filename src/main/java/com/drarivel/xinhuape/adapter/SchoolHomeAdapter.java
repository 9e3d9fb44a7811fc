/*
 * Shows school-home menu tiles, each built from a string map whose "text" is the label and whose
 * "type" picks both the tile background and the screen opened on tap. Types 1 to 4 map to
 * SchoolIntorActiviy, SchoolNewsActivity, TeachersActivity and EmailBoxActivity, with yellow,
 * orange, blue and pink backgrounds. The background and the target are chosen by the same type
 * value in two parallel if-chains, so adding a type means editing both.
 */
package com.drarivel.xinhuape.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.activity.EmailBoxActivity;
import com.drarivel.xinhuape.activity.SchoolIntorActiviy;
import com.drarivel.xinhuape.activity.SchoolNewsActivity;
import com.drarivel.xinhuape.activity.TeachersActivity;

import java.util.ArrayList;
import java.util.Map;

public class SchoolHomeAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<Map<String, String>> mList;

    public SchoolHomeAdapter(Context c, ArrayList<Map<String, String>> list) {
        context = c;
        // A null list becomes an empty one. Otherwise the caller's list is kept by reference.
        if (list != null) {
            mList = list;
        } else {
            mList = new ArrayList<Map<String, String>>();
        }
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHodler vh;
        if (convertView == null) {
            vh = new viewHodler();
            convertView = mInflater.inflate(R.layout.item_school, null);
            vh.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            vh.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
            vh.rl_base = (RelativeLayout) convertView.findViewById(R.id.rl_base);
            convertView.setTag(vh);
        } else {
            vh = (viewHodler) convertView.getTag();
        }
        Map<String, String> map = mList.get(position);
        // type must be a numeric string; a missing key makes parseInt throw NumberFormatException.
        // It is final so the click listener can read it.
        final int type = Integer.parseInt(map.get("type"));
        vh.tv_text.setText(map.get("text"));
        // A type outside 1 to 4 sets no background, so a recycled tile keeps the background of the
        // tile it showed before.
        if(type == 1){
            vh.rl_base.setBackgroundResource(R.drawable.bg_yelow);
        }else if(type == 2){
            vh.rl_base.setBackgroundResource(R.drawable.bg_organge);
        }else if(type ==3){
            vh.rl_base.setBackgroundResource(R.drawable.bg_blue);
        }else if(type == 4){
            vh.rl_base.setBackgroundResource(R.drawable.bg_pink);
        }
        // A new listener replaces the old one on each bind and captures this row's type. For
        // example, type 3 opens TeachersActivity, and any type outside 1 to 4 does nothing on tap.
        vh.rl_base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type == 1){
                    Intent intent = new Intent(context,SchoolIntorActiviy.class);
                    context.startActivity(intent);
                }else if(type == 2){
                    Intent intent = new Intent(context,SchoolNewsActivity.class);
                    context.startActivity(intent);
                }else if(type ==3){
                    Intent intent = new Intent(context,TeachersActivity.class);
                    context.startActivity(intent);
                }else if(type == 4){
                    Intent intent = new Intent(context,EmailBoxActivity.class);
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    class viewHodler {
        ImageView iv_image;
        TextView tv_text;
        RelativeLayout rl_base;
    }
}
