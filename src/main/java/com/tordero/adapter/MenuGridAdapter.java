/*
 * Fills grid cells from R.layout.menu_gridview_item with pictures whose paths come from each map's
 * imgUrl value. getView reuses a recycled cell through its MenuViewHolder tag or inflates a new
 * one. On every call it then asks the adapter's single NewsPicDownloader to load the picture into
 * the cell's ImageView. The no-argument constructor leaves the context and list null.
 */
package com.tordero.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welratra.sjmeishi.R;
import com.tordero.assist.BaseApp;
import com.tordero.download.NewsPicDownloader;

import java.util.HashMap;
import java.util.List;

public class MenuGridAdapter extends BaseAdapter {

    private Context mContext;
    List<HashMap<String, Object>> lstImageItem;
    private final NewsPicDownloader newPicDownloader = new NewsPicDownloader();
    public NewsPicDownloader getImageDownloader() {
        return newPicDownloader;
    }
    public MenuGridAdapter() {
        
    }
    public MenuGridAdapter(Activity activity, List<HashMap<String, Object>> data) {
        mContext = activity;
        lstImageItem = data;
    }

    @Override
    public int getCount() {
        return lstImageItem.size();
    }

    @Override
    public Object getItem(int position) {

        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new MenuViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_gridview_item, null);
            viewHolder.menuPic = (ImageView) convertView.findViewById(R.id.ItemImage);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MenuViewHolder) convertView.getTag();
        }
        // The address is BaseApp.APP_SERVICE plus imgUrl, and the storage name is imgUrl with
        // slashes turned to dots, e.g. menu/a.png becomes menu.a.png; a missing imgUrl key throws
        // in toString.
        String url = BaseApp.APP_SERVICE + lstImageItem.get(position).get("imgUrl").toString();  
        newPicDownloader.download(lstImageItem.get(position).get("imgUrl").toString().replace('/', '.'),url, viewHolder.menuPic);
        return convertView;
    }
    /**
     * getView fills only menuPic.
     */
    private final class MenuViewHolder {
        public ImageView menuPic;
        public TextView menuTitle;
    }

}
