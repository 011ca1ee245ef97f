/*
 * Feeds SidebarGenericItem nodes into a multi-level list. getSubObjects returns each node's
 * children, containers count as expandable, and getViewForObject builds or reuses a
 * SidebarGenericItemView and styles it by nesting level and by the current selection. The reflow
 * mode is fixed when the adapter is built, and the sidebar config is read again on each call.
 * setSelection stores the highlighted item and redraws the rows so the highlight moves.
 */
package com.talmelin.core.ui.reader.sidebar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talmelin.core.R;
import com.talmelin.core.config.v3.book.ConfigBookSidebarLevel;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.ui.Utils;
import com.talmelin.core.ui.widgets.multilevellistview.ItemInfo;
import com.talmelin.core.ui.widgets.multilevellistview.MultiLevelListAdapter;
import com.talmelin.core.utils.HtmlUtils;

import java.util.ArrayList;
import java.util.List;

public class SidebarGenericListAdapter extends MultiLevelListAdapter {

    private Context context;
    private LayoutInflater inflater;
    private SidebarGenericItem selection;
    private Boolean isReflow;

    public SidebarGenericListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        // The rendition is read once, so an adapter built for one book keeps that book's reflow
        // mode.
        this.isReflow = ReaderEngine.getInstance().getBook().getRendition() == Book.BookRendition.REFLOW;
    }

    public Context getContext() {
        return context;
    }

    public SidebarGenericItem getSelection() {
        return this.selection;
    }

    @Override
    protected List<?> getSubObjects(Object object) {
        // These flags are read on every call, so config changes apply the next time a node's
        // children are fetched.
        boolean includesThumbnails = ReaderEngine.getInstance().getConfigBook().sidebar.show_thumbnails.getValue();
        boolean pageAlwaysExpanded = ReaderEngine.getInstance().getConfigBook().sidebar.page_always_expanded.getValue();

        if (isReflow) {
            SidebarGenericItem node = (SidebarGenericItem) object;

            // In reflow mode, an anchor container whose anchors are not yet expanded yields its
            // link items in place of its regular children.
            if (node.isAnchorContainer() && !node.getAnchorsExpanded()) {
                return SidebarGenericItem.getLinkItems(node);
            }
        }
        return SidebarGenericItem.getItems((SidebarGenericItem) object, isReflow, includesThumbnails, pageAlwaysExpanded);
    }

    @Override
    protected View getViewForObject(Object object, View view, ItemInfo itemInfo) {
        // A recycled view is reused through its tag, which holds the view itself. Because rows are
        // reused, each visibility and style below must be set on every path, not only changed on
        // some.
        SidebarGenericItemView wrapper = null;
        if (view == null) {
            wrapper = new SidebarGenericItemView(getContext());
            view = wrapper;
            view.setTag(wrapper);
        } else {
            wrapper = (SidebarGenericItemView) view.getTag();
        }

        SidebarGenericItem item = (SidebarGenericItem) object;

        /** todo : handle html titles properly (italic, bold...) */
        String name = item.getName();

        wrapper.getTitleView().setText(HtmlUtils.fromHtml(name));

        /** title view margin **/
        int stepPadding = Utils.dpToPx(getContext(), 12); /** pad between levels**/

        /** get widget level padding **/
        int textRightPadding = item.getLevel() * stepPadding;


        // The view sits 12dp further in for each level through its right margin. For example,
        // level 2 gives 24dp, after dpToPx converts it for the screen density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Marges : left, top, right, bottom
        params.setMargins(0, 0, textRightPadding, 0);

        wrapper.getItemMarger().setLayoutParams(params);

        if (item.getThumbnailPath() == null) {
            wrapper.getThumbnailView().setVisibility(View.GONE);
        } else {
            wrapper.getThumbnailView().setVisibility(View.VISIBLE);
        }

        // Only top-level expandable rows that are not pages get the separator and a bold title.
        // Other rows use INVISIBLE, which hides the separator but keeps its space, so titles stay
        // aligned.
        if (item.getLevel() == 0 && !item.getContent().isPage() && itemInfo.isExpandable()) {
            wrapper.getArrowSeparator().setVisibility(View.VISIBLE);
            wrapper.getTitleView().setTypeface(null, Typeface.BOLD);
        } else {
            wrapper.getArrowSeparator().setVisibility(View.INVISIBLE);
            wrapper.getTitleView().setTypeface(null, Typeface.NORMAL);
        }

        /** expandable if is not a page and is expandable **/
        if (!item.getContent().isPage() && itemInfo.isExpandable()) {
            // The arrow points down when the row is open and right when it is closed.
            wrapper.getArrowView().setImageResource(itemInfo.isExpanded() ? R.drawable.ic_arrow_down_blue : R.drawable.ic_arrow_right_blue);
            wrapper.getArrowView().setVisibility(View.VISIBLE);
            wrapper.getFileIcon().setVisibility(View.GONE);
        } else {
            wrapper.getArrowView().setVisibility(View.GONE);
        }

        /** file icon only for pages **/
        if (item.getContent().isPage()){
            // Page rows show the file icon. The anchor check below runs later and can hide it
            // again.
            wrapper.getFileIcon().setVisibility(View.VISIBLE);
        } else {
            wrapper.getFileIcon().setVisibility(View.GONE);
        }

        /** if item is expandable but can't be expanded **/
        if (itemInfo.isExpandable() && item.getContent().isPage()){
            wrapper.getTitleView().setText(HtmlUtils.fromHtml(item.getName()));
        }

        /** hide item file item icon if i'm a link**/
        if(item.isAnchorItem()){
            // This runs after the page rule, so anchor links never show the file icon, even when
            // their content is a page.
            wrapper.getFileIcon().setVisibility(View.GONE);
        }

        ArrayList<ConfigBookSidebarLevel> levels = ReaderEngine.getInstance().getConfigBook().sidebar.levels;
        ConfigBookSidebarLevel level = null;

        // For example, with three configured levels, an expandable top row uses entry 0, a top row
        // that cannot expand uses entry 1, and a row at level 4 uses entry 0.
        Integer itemLevel = item.getLevel();
        // A top-level row that cannot expand uses the style of level 1, not level 0, when there is
        // one. Levels past the end of the configured list fall back to level 0.
        if (itemLevel == 0 && !itemInfo.isExpandable() && levels.size() > 1) {
            level = levels.get(1);
        } else if (itemLevel < levels.size()) {
            level = levels.get(itemLevel);
        } else if (levels.size() > 0) {
            level = levels.get(0);
        }

        Log.d("Sidebar", itemLevel + ": '" + name + "', color:" + Integer.toHexString(level.background_color.getValue()));

        wrapper.getArrowView().setColorFilter(ConfigManager.getInstance().getConfigApp().theme.getTheme().selectionColor, PorterDuff.Mode.SRC_IN);
        wrapper.setItemSelectedBackgroundColor(level.selection_color.getValue());
        // Open rows draw their normal text in the selected text color. Closed rows use the level's
        // plain text color.
        if (itemInfo.isExpandable() && itemInfo.isExpanded()) {
            wrapper.setSelectionTextColor(level.selected_text_color.getValue());
            wrapper.setTextColor(level.selected_text_color.getValue());
        } else {
            /** todo : define selection color **/
            wrapper.setSelectionTextColor(level.selected_text_color.getValue());
            wrapper.setTextColor(level.text_color.getValue());
        }
        wrapper.setItemNotSelectedBackgroundColor(level.background_color.getValue());

        /** todo : handle condition properly **/
        wrapper.deselect();
        if (selection != null) {
            // Anchor rows are matched by link. Other rows are matched by content, and only when
            // the selection itself is not an anchor.
            if (item.isAnchorItem()) {
                if (item.getLink() == this.selection.getLink()) {
                    wrapper.select();
                } else {
                    wrapper.deselect();
                }
            } else if (!selection.isAnchorItem() && item.getContent().equals(this.selection.getContent())) {
                wrapper.select();
            } else {
                wrapper.deselect();
            }
        }

        return view;
    }

    @Override
    protected boolean isExpandable(Object object) {
        // Only containers can expand. Page rows may still report expandable, which the title and
        // arrow rules above handle.
        return ((SidebarGenericItem) object).isContainer();
    }

    public void setSelection(SidebarGenericItem selection) {
        this.selection = selection;
        // Redraws the visible rows so getViewForObject can move the highlight to the new item.
        notifyDataSetChanged();
    }
}
