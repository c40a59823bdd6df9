/*
 * Adapts a list of icon, title and count entries to ListView rows. A row layout is inflated once
 * per recycled view and reused through a holder kept in the view's tag. A non-blank count is
 * appended to the title in red parentheses via HTML; a blank count shows the bare title.
 * CategoryItem takes its title either as a string resource or as literal text.
 */
package com.sellalia.oa.ui.common;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalia.oa.R;

import java.util.List;

/**
 * 显示种类列表的适配器
 */
public class CategoryViewAdapter extends BaseAdapter {

    /**
     * The given list is used as is, with no copy made here.
     */
    private List<CategoryItem> mCategoryItems = null;

    private Context mContext;

    /**
     * 默认构造函数
     * 
     * @param context
     *            上下文对象
     * @param items
     *            种类列表
     */
    public CategoryViewAdapter(Context context, List<CategoryItem> items) {
        mCategoryItems = items;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mCategoryItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the CategoryItem, so callers look the item up in their
        // own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryItemHolder holder;
        // A null convertView needs a new row and holder; a recycled row brings its holder back
        // through getTag.
        if (convertView == null) {
            /** 构造ItemHolder对象，保存视图信息 */
            holder = new CategoryItemHolder();
            /** 生成对应的item视图 */
            convertView = View.inflate(mContext, R.layout.common_list_item, null);
            holder.mLeftIcon = (ImageView) convertView.findViewById(R.id.left_icon);
            holder.mTitle = (TextView) convertView.findViewById(R.id.title);
            /** 保存视图对象到ListView中的每个item中 */
            convertView.setTag(holder);
        } else {
            holder = (CategoryItemHolder) convertView.getTag();
        }

        /** 设置显示的信息 */
        CategoryItem item = mCategoryItems.get(position);
        holder.mLeftIcon.setImageResource(item.mIconId);
        String title;
        // mCount must not be null since trim is called on it. A count of "3" with title Pending
        // shows Pending(3) with the 3 in red, while "" or "  " shows just Pending.
        if (item.mCount.trim().length() != 0) {
            title = item.mTitle + "(" + "<center><font color='#FF0000'>" + item.mCount
                    + "</font></center>" + ")";
            holder.mTitle.setText(Html.fromHtml(title));
        } else {
            holder.mTitle.setText(item.mTitle);
        }
        return convertView;
    }

    /**
     * 保存Item视图中的组件对象
     */
    private class CategoryItemHolder {
        /** 左侧小图标 */
        public ImageView mLeftIcon;

        /** 文本 */
        public TextView mTitle;
    }

    /**
     * 类别Item
     */
    public static class CategoryItem {

        /** Item对应的图标idICON */
        public int mIconId;

        /** Item对应的标题文本 */
        public String mTitle;

        /** Item显示的数量 */
        public String mCount;

        /**
         * The resource title is resolved to text once, at construction.
         */
        public CategoryItem(Context context, int iconId, int title, String count) {
            mIconId = iconId;
            mTitle = context.getString(title);
            mCount = count;
        }

        public CategoryItem(Context context, int iconId, String title, String count) {
            mIconId = iconId;
            mTitle = title;
            mCount = count;
        }

    }
}
